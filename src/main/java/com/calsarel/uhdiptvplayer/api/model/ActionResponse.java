/*
 * Gson model for a generic action reply holding a status, a response message and a numeric code.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActionResponse {

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("response")
    public String response;

    @Expose
    @SerializedName("response_code")
    public int responseCode;

    public ActionResponse() {
    }

}
