package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model; missing keys leave booleans false and ints 0, so an absent lock reads as unlocked.
 */
public class AccountInfo {

    @Expose
    @SerializedName("lock")
    public boolean locked;

    @Expose
    @SerializedName("payment")
    public boolean payment;

    @Expose
    @SerializedName("isDemo")
    public boolean isDemo;

    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("response_code")
    public int responseCode;

    @Expose
    @SerializedName("p1")
    public String extra1;

    @Expose
    @SerializedName("p2")
    public String extra2;

    @Expose
    @SerializedName("p3")
    public String extra3;

    @Expose
    @SerializedName("p4")
    public String extra4;

    public AccountInfo() {
    }

}
