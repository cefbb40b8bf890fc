/*
 * Gson model for the version check reply. "APK" is read as an int, so a missing key leaves 0.
 */
package com.calsarel.uhdiptvplayer.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckVersionResponse {

    @Expose
    @SerializedName("APK")
    public int apkVersion;

    @Expose
    @SerializedName("status")
    public String status;

    public CheckVersionResponse() {
    }

}
