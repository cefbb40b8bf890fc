// Stand-in for PlaylistCore's ListPlaylistManager (the real one runs a media service around an ExoMedia
// renderer and is not served at this API): keeps the items and the current index and plays the
// current item through the registered video APIs.
package com.devbrackets.android.playlistcore.manager;

import android.app.Application;

import com.devbrackets.android.playlistcore.api.PlaylistItem;
import com.devbrackets.android.playlistcore.api.VideoPlayerApi;

import java.util.ArrayList;
import java.util.List;

public class ListPlaylistManager<I extends PlaylistItem> {
    protected final Application application;
    private final List<VideoPlayerApi<I>> videoApis = new ArrayList<>();
    private List<I> items = new ArrayList<>();
    private int currentPosition;
    private long id;
    private boolean pausedForSeek;

    public ListPlaylistManager(Application application) {
        this.application = application;
    }

    public void setParameters(List<I> items, int startIndex) {
        this.items = items;
        currentPosition = startIndex;
    }

    public void setId(long id) {
        this.id = id;
    }

    public I getCurrentItem() {
        return currentPosition >= 0 && currentPosition < items.size() ? items.get(currentPosition) : null;
    }

    public void addVideoApi(VideoPlayerApi<I> videoApi) {
        videoApis.add(videoApi);
    }

    public void removeVideoApi(VideoPlayerApi<I> videoApi) {
        videoApis.remove(videoApi);
    }

    public void play(long seekPosition, boolean startPaused) {
        I item = getCurrentItem();
        if (item == null) {
            return;
        }
        for (VideoPlayerApi<I> api : videoApis) {
            api.playItem(item);
            if (seekPosition > 0) {
                api.seekTo(seekPosition);
            }
            if (startPaused) {
                api.pause();
            }
        }
    }

    public void pause() {
        for (VideoPlayerApi<I> api : videoApis) {
            api.pause();
        }
    }

    public void invokeSeekStarted() {
        for (VideoPlayerApi<I> api : videoApis) {
            if (api.isPlaying()) {
                pausedForSeek = true;
                api.pause();
            }
        }
    }

    public void invokeSeekEnded(long seekPosition) {
        for (VideoPlayerApi<I> api : videoApis) {
            api.seekTo(seekPosition);
            if (pausedForSeek) {
                api.play();
            }
        }
        pausedForSeek = false;
    }

    // Stops and lets go of every registered player; the items stay for the next play().
    public void release() {
        for (VideoPlayerApi<I> api : videoApis) {
            api.stop();
            api.release();
        }
        videoApis.clear();
    }
}
