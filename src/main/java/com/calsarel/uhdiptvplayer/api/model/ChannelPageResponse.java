/*
 * Unwraps the "js" object of a channel page. getPage().getData() yields the channel list, and
 * either step can be null.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChannelPageResponse {

    @Expose
    @SerializedName("js")
    private ChannelData page;

    public ChannelPageResponse() {
    }

    public ChannelData getPage() {
        return page;
    }
}
