/*
 * Holds the "id" and "cmd" strings found inside a channel command reply's "js" object.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScriptDetail {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("cmd")
    private String cmd;

    public ScriptDetail() {
    }

    public String getId() { return id; }

    public String getCmd() {
        return cmd;
    }

}
