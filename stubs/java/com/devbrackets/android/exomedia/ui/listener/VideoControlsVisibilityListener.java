// Stand-in for ExoMedia 4's VideoControlsVisibilityListener (the real library is a renderer, not
// served at this API).
package com.devbrackets.android.exomedia.ui.listener;

public interface VideoControlsVisibilityListener {
    void onControlsShown();

    void onControlsHidden();
}
