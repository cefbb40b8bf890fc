/*
 * Reads the "js" array of playlist or genre replies. getPlaylists returns null when the key is
 * absent, not an empty list.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlaylistListResponse {

    @Expose
    @SerializedName("js")
    private ArrayList<Playlist> playlists = null;

    public PlaylistListResponse() {
    }

    public ArrayList<Playlist> getPlaylists() {
        return playlists;
    }

}
