/*
 * Holds the "data" array of a channel page. getData returns null when that key is absent.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelData {

    @Expose
    @SerializedName("data")
    private List<Channel> data;

    public ChannelData() {
    }

    public List<Channel> getData() {
        return data;
    }
}
