package com.calsarel.uhdiptvplayer.MediaPlayer.presenter;

import android.app.Application;

import com.calsarel.uhdiptvplayer.MediaPlayer.data.PlaylistItem;
import com.devbrackets.android.playlistcore.manager.ListPlaylistManager;

/**
 * The app's playlist manager; App keeps one for the whole process.
 */
public class PlayerPresenter extends ListPlaylistManager<PlaylistItem> {
    public PlayerPresenter(Application application) {
        super(application);
    }
}
