/*
 * Holds the single "cmd" string found inside a script reply's "js" object.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Command {

    @Expose
    @SerializedName("cmd")
    private String cmd;

    public Command() {
    }

    public String getCmd() {
        return cmd;
    }

}
