/*
 * Unwraps the "js" object of a token reply. getToken().getToken() yields the string, and the first
 * call can return null.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @Expose
    @SerializedName("js")
    private Token token;

    public TokenResponse() {
    }

    public Token getToken() {
        return token;
    }

}
