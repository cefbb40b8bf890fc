// Stand-in for ExoMedia 4's VideoControlsSeekListener (the real library is a renderer, not served at
// this API).
package com.devbrackets.android.exomedia.ui.listener;

public interface VideoControlsSeekListener {
    boolean onSeekStarted();

    boolean onSeekEnded(long seekTime);
}
