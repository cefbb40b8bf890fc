/*
 * Unwraps the "js" object of a command reply. getScript().getCmd() yields the command string.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScriptResponse {

    @Expose
    @SerializedName("js")
    private Command script;

    public ScriptResponse() {
    }

    public Command getScript() {
        return script;
    }

}
