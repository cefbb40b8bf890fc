/*
 * Gson model for the user details reply. "fullname" maps to fullName and "left" to remaining. All
 * values are kept as strings, including remaining.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("fullname")
    public String fullName;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("image")
    public String image;

    @Expose
    @SerializedName("left")
    public String remaining;

    public UserInfo() {
    }

}
