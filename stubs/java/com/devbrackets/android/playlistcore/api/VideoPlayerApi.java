// Stand-in for PlaylistCore's VideoPlayerApi (the real library drives an ExoMedia renderer service and
// is not served at this API): the player calls ListPlaylistManager makes.
package com.devbrackets.android.playlistcore.api;

public interface VideoPlayerApi<I extends PlaylistItem> {
    boolean isPlaying();

    void playItem(I item);

    void play();

    void pause();

    void stop();

    void release();

    void seekTo(long milliseconds);
}
