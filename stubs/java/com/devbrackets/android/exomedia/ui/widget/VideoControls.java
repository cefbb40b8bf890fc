// Stand-in for ExoMedia 4's VideoControls (the real library is a renderer, not served at this API):
// shown on request, hidden again after 2 s while the video plays, telling the visibility listener.
package com.devbrackets.android.exomedia.ui.widget;

import android.os.Handler;
import android.os.Looper;

import com.devbrackets.android.exomedia.ui.listener.VideoControlsSeekListener;
import com.devbrackets.android.exomedia.ui.listener.VideoControlsVisibilityListener;

/**
 * Only the shown and hidden state is tracked here; the real VideoControls is a view with play,
 * seek and navigation widgets.
 */
public class VideoControls {
    private static final long HIDE_DELAY = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoView videoView;
    private VideoControlsVisibilityListener visibilityListener;
    private VideoControlsSeekListener seekListener;
    private boolean visible;

    VideoControls(VideoView videoView) {
        this.videoView = videoView;
    }

    public void setVisibilityListener(VideoControlsVisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setSeekListener(VideoControlsSeekListener listener) {
        seekListener = listener;
    }

    public boolean isVisible() {
        return visible;
    }

    public void show() {
        handler.removeCallbacksAndMessages(null);
        visible = true;
        if (visibilityListener != null) {
            visibilityListener.onControlsShown();
        }
        if (videoView.isPlaying()) {
            handler.postDelayed(this::hide, HIDE_DELAY);
        }
    }

    public void hide() {
        handler.removeCallbacksAndMessages(null);
        if (!visible) {
            return;
        }
        visible = false;
        if (visibilityListener != null) {
            visibilityListener.onControlsHidden();
        }
    }
}
