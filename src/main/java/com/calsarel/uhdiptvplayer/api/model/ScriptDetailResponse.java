/*
 * Unwraps the "js" object of a channel command reply. getScriptDetail() returns null if that key
 * is missing.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScriptDetailResponse {

    @Expose
    @SerializedName("js")
    private ScriptDetail scriptDetail = null;

    public ScriptDetailResponse() {
    }

    public ScriptDetail getScriptDetail() { return scriptDetail; }

}
