/*
 * Gson model for the MAC status check reply, reading only "status".
 */
package com.calsarel.uhdiptvplayer.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusResponse {

    @Expose
    @SerializedName("status")
    public String status;

    public StatusResponse() {
    }

}
