/*
 * Unwraps the "js" object of a settings reply. getInfo() returns null if that key is missing.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocaleResponse {

    @Expose
    @SerializedName("js")
    private LocaleInfo info;

    public LocaleResponse() {
    }

    public LocaleInfo getInfo() {
        return info;
    }
}
