/*
 * Holds the "locale" string found inside a settings reply's "js" object.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocaleInfo {

    @Expose
    @SerializedName("locale")
    private String locale;

    public LocaleInfo() {
    }

    public String getLocale() {
        return locale;
    }
}
