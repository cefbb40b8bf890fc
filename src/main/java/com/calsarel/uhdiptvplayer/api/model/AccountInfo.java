/*
 * Gson model for the account info reply. "lock" maps to locked, and "p1" to "p4" map to four
 * server link strings. An absent boolean or int key leaves false or 0, so a missing response_code
 * reads as 0.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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
    public String server1Link;

    @Expose
    @SerializedName("p2")
    public String server2Link;

    @Expose
    @SerializedName("p3")
    public String server3Link;

    @Expose
    @SerializedName("p4")
    public String server4Link;

    public AccountInfo() {
    }

}
