// Stand-in for ExoMedia 4's VideoView (the real one renders through ExoPlayer, which is not served at
// this API): a plain player that opens the stream URL off the main thread, reads a few bytes, and
// reports a failure to the OnErrorListener on the main thread.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.google.android.exoplayer2.analytics.AnalyticsListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Nothing is decoded or drawn here beyond a black background; the real VideoView renders the
 * stream through ExoPlayer.
 */
public class VideoView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoControls videoControls = new VideoControls(this);
    private OnErrorListener onErrorListener;
    private AnalyticsListener analyticsListener;
    private boolean handleAudioFocus = true;
    private Uri videoUri;
    private boolean playing;
    private long currentPosition;
    // Bumped by every new URI, stop and release, so a late result of an older open is dropped.
    private int generation;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public VideoControls getVideoControls() {
        return videoControls;
    }

    public void showControls() {
        videoControls.show();
    }

    /**
     * The flag is only stored; unlike the real view, nothing here requests or gives up audio
     * focus.
     */
    public void setHandleAudioFocus(boolean handleAudioFocus) {
        this.handleAudioFocus = handleAudioFocus;
    }

    /**
     * The listener is only stored and never called, whereas the real view reports playback events
     * to it.
     */
    public void setAnalyticsListener(AnalyticsListener listener) {
        analyticsListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * The position changes only through setVideoURI and seekTo; unlike the real view, it does not
     * advance while playing.
     */
    public long getCurrentPosition() {
        return currentPosition;
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        currentPosition = 0;
        final int opened = ++generation;
        new Thread(() -> {
            try {
                open(uri);
            } catch (final Exception e) {
                mainHandler.post(() -> {
                    if (opened == generation) {
                        playing = false;
                        if (onErrorListener != null) {
                            onErrorListener.onError(e);
                        }
                    }
                });
            }
        }).start();
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void seekTo(long milliseconds) {
        currentPosition = milliseconds;
    }

    public void stopPlayback() {
        generation++;
        playing = false;
    }

    public void release() {
        stopPlayback();
        videoUri = null;
    }

    private static void open(Uri uri) throws IOException {
        URLConnection connection = new URL(uri.toString()).openConnection();
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code >= 400) {
                    throw new IOException("Response code: " + code);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                if (in.read(new byte[188]) < 0) {
                    throw new EOFException("Empty stream: " + uri);
                }
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
