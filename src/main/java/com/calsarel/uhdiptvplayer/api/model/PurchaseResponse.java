/*
 * Gson model for the purchase and avatar upload replies, reading only "status".
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseResponse {

    @Expose
    @SerializedName("status")
    public String status;

    public PurchaseResponse() {

    }

}
