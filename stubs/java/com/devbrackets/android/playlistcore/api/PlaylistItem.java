// Stand-in for PlaylistCore's PlaylistItem (the real library drives an ExoMedia renderer service and is
// not served at this API): what the video API needs from an item.
package com.devbrackets.android.playlistcore.api;

public interface PlaylistItem {
    String getMediaUrl();

    String getTitle();
}
