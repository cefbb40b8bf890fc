/*
 * Adapts playlistcore's video player interface to an ExoMedia VideoView, so the playlist manager
 * drives playback through this object and each call goes straight to the wrapped view. playItem is
 * the only method that changes the source: it sets the item's URL and starts it, while play
 * resumes whatever the view already holds.
 */
package com.calsarel.uhdiptvplayer.MediaPlayer.controller;

import android.net.Uri;

import com.calsarel.uhdiptvplayer.MediaPlayer.data.PlaylistItem;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.devbrackets.android.playlistcore.api.VideoPlayerApi;

/**
 * The playlist's video API over a VideoView: an item plays by handing its URL to the view.
 */
public class ExoVideoController implements VideoPlayerApi<PlaylistItem> {
    private final VideoView videoView;

    public ExoVideoController(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void playItem(PlaylistItem item) {
        // Parsed from getMediaUrl, which for these items is the channel entry's URL.
        videoView.setVideoURI(Uri.parse(item.getMediaUrl()));
        videoView.start();
    }

    @Override
    public void play() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void stop() {
        videoView.stopPlayback();
    }

    @Override
    public void release() {
        videoView.release();
    }

    @Override
    public void seekTo(long milliseconds) {
        videoView.seekTo(milliseconds);
    }
}
