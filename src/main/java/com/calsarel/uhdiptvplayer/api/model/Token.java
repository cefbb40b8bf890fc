/*
 * Holds the "token" string found inside a token reply's "js" object.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Token {

    @Expose
    @SerializedName("token")
    private String token;

    public Token() {
    }

    public String getToken() {
        return token;
    }

}
