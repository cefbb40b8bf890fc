/*
 * Extends LiveTvActivity so that the fullscreen button, or the exit button for "vood" content,
 * follows the player's own controls. Two listeners drive it: the video controls' visibility
 * listener shows the button along with the controls and hides it again with them, and a system UI
 * listener shows the controls and the button whenever the status bar comes back. In television UI
 * mode both setters leave the buttons unchanged.
 */
package com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys

import android.app.UiModeManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.devbrackets.android.exomedia.ui.listener.VideoControlsVisibilityListener
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.calsarel.uhdiptvplayer.R

class FullScreenVideoPlayerActivity : LiveTvActivity() {
    private val listener = UiVisibilityListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoView = findViewById<VideoView>(R.id.videoView)
        // When there are no controls, no visibility listener is set and only the system UI
        // listener acts.
        videoView.videoControls?.setVisibilityListener(VideoControlsListener())
        window.decorView.setOnSystemUiVisibilityChangeListener(listener)
    }

    /**
     * This private setupPlayer only sets button visibility. The base class's setupPlayer is
     * private too, so calls made in this class reach this one and do not touch the player.
     */
    private fun setupPlayer() {
        if(!contentType.contains("vood")){
            setFullscreenButtonHidden(true)
        }else{
            setExitHidden(false)
        }
    }

    private fun loadSamples() {
    }
    /**
     * fullscreenClick is bound only in the base class's drawer branch. Callers here reach this
     * method only when contentType lacks "vood".
     */
    fun setFullscreenButtonHidden(hidden: Boolean) {
        val uiModeManager = getSystemService(UI_MODE_SERVICE) as UiModeManager
        val modeType = uiModeManager.currentModeType
        if (modeType != Configuration.UI_MODE_TYPE_TELEVISION) {
        if(hidden) {
            fullscreenClick.setVisibility(View.GONE)
        } else{
            fullscreenClick.setVisibility(View.VISIBLE)
        }
        }
    }
    fun setExitHidden(hidden: Boolean) {
        val uiModeManager = getSystemService(UI_MODE_SERVICE) as UiModeManager
        val modeType = uiModeManager.currentModeType
        if (modeType != Configuration.UI_MODE_TYPE_TELEVISION) {
        if(hidden) {
            findViewById<LinearLayout>(R.id.videoViewExit).visibility = View.GONE
        } else{
            findViewById<LinearLayout>(R.id.videoViewExit).visibility = View.VISIBLE
        }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clearing every system UI flag shows the system bars again.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    private inner class VideoControlsListener : VideoControlsVisibilityListener {
        override fun onControlsShown() {
            loadSamples()
            if(!contentType.contains("vood")){
                setFullscreenButtonHidden(false)
            }else{
                setExitHidden(false)
            }
        }

        /**
         * setupPlayer runs first and already hides the fullscreen button for non-"vood" content.
         * For "vood" content it shows the exit button, which the branch below then hides.
         */
        override fun onControlsHidden() {
            setupPlayer()
            if(!contentType.contains("vood")){
                setFullscreenButtonHidden(true)
            }else{
                setExitHidden(true)
            }
        }
    }

    private inner class UiVisibilityListener : View.OnSystemUiVisibilityChangeListener {
        private var lastVisibility: Int = 0

        override fun onSystemUiVisibilityChange(visibility: Int) {
            lastVisibility = visibility

            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                findViewById<VideoView>(R.id.videoView).showControls()
                if(!contentType.contains("vood")){
                    setFullscreenButtonHidden(false)
                }else{
                    setExitHidden(false)
                }
            }
        }
    }
}
