package com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import c.b_2
import c.d
import c.l
import com.devbrackets.android.exomedia.a.h
import com.devbrackets.android.exomedia.listener.OnErrorListener
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.devbrackets.android.playlistcore.a.a_2
import com.google.android.material.navigation.NavigationView
import com.calsarel.uhdiptvplayer.MainActivity
import com.calsarel.uhdiptvplayer.MediaPlayer.App
import com.calsarel.uhdiptvplayer.MediaPlayer.b.PlaylistItem
import com.calsarel.uhdiptvplayer.MediaPlayer.b.SamplesList
import com.calsarel.uhdiptvplayer.MediaPlayer.c.PlayerPresenter
import com.calsarel.uhdiptvplayer.MediaPlayer.d.ExoVideoController
import com.calsarel.uhdiptvplayer.R
import com.calsarel.uhdiptvplayer.SplashScreenActivity
import com.calsarel.uhdiptvplayer.c.ContentAdapter
import com.calsarel.uhdiptvplayer.listener.InfoListener
import com.calsarel.uhdiptvplayer.listener.PositionListener
import com.calsarel.uhdiptvplayer.api.ApiClient
import com.calsarel.uhdiptvplayer.api.model.ActionResponse
import com.calsarel.uhdiptvplayer.api.model.Channel
import com.calsarel.uhdiptvplayer.h.LiveChannel

@Suppress("IMPLICIT_CAST_TO_ANY")
@SuppressLint("Registered")
open class LiveTvActivity : Activity(), OnErrorListener,  NavigationView.OnNavigationItemSelectedListener, PositionListener, h, InfoListener {
    private  var playlistManager: a_2<PlaylistItem>? = null

    private var mediaDataManager: PlayerPresenter? = null
    private var mediaSource: ExoVideoController ? = null
    private var autoPlay = true
    private var selectedIndex = 0

    private var allChannels = ArrayList<LiveChannel>()
    private var channelList2 = ArrayList<Channel>()
    internal lateinit var categoryRecycler: RecyclerView
    internal lateinit var channelRecycler: RecyclerView
    internal lateinit var subtitleText: TextView
    internal lateinit var rootLayout: ConstraintLayout
    internal lateinit var fullscreenCons: ConstraintLayout
    internal lateinit var drawerLayout: DrawerLayout
    private var defaultLayoutParams: ViewGroup.LayoutParams? = null
    internal lateinit var helper: ContentAdapter
    internal lateinit var navigationView: NavigationView
    internal lateinit var bottomLayout: LinearLayout
    internal lateinit var homeButton: LinearLayout
    internal lateinit var liveToolbarCard: androidx.cardview.widget.CardView
    internal lateinit var fullScreenImage: ImageView
    internal lateinit var sunucuChangeClick: ImageButton
    private lateinit var contentType: String
    private var loaded: Boolean = false
    private var currentIndex2 = 0
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var busy2 = false


    private fun sendReport(errorType: String, errorOrj: String, itemName:String, url:String, loadTime:String) {
        // Call the report endpoint passing all parameters
        val call: b_2<ActionResponse> = ApiClient.createApiService(this).sendAction("api/v1/", "report",errorType,errorOrj,itemName,url,loadTime)

        // The request is built before the VPN check but is only enqueued when no VPN is active.
        // Otherwise the stored login flags are cleared and the splash screen opens instead.
        if (ApiClient.isVpnActive)
        {
            // Blocked: reset the login state and go back to the splash screen
            returnToSplash()
        }
        else
        {
            // Enqueue the asynchronous call
            call.a(object : d<ActionResponse> {
                override fun a(call: b_2<ActionResponse>, response: l<ActionResponse>) {
                    if (response.c()) {
                        // Successful response
                        val actionResponse = response.d()
                        // Only a status of exactly "success" closes the screen. Any other status
                        // or a null body leaves the loading dialog and this activity as they are,
                        // and the button is not re-enabled.
                        if (actionResponse?.status == "success") {
                            // Show a success toast message
                            Toast.makeText(this@LiveTvActivity, resources.getString(R.string.code10), Toast.LENGTH_LONG).show()
                            MainActivity.needsReload = true
                            // Dismiss the loading dialog
                            loadingDialog?.dismiss()
                            finish()
                        }
                    } else {
                        call.a() // Cancel the call
                        loadingDialog?.dismiss()
                        // Inform the user of error
                        Toast.makeText(this@LiveTvActivity, "Response Failed!\n Code: ${response.a()}", Toast.LENGTH_LONG).show()
                        // Enable the UI element for retry
                        sunucuChangeClick.isEnabled = true
                    }
                }

                // This mirrors the unsuccessful-response branch, so both failure paths leave the
                // UI ready for another attempt.
                override fun a(call: b_2<ActionResponse>, t: Throwable) {
                    call.a()
                    loadingDialog?.dismiss()
                    Toast.makeText(this@LiveTvActivity, "Response Failed!", Toast.LENGTH_LONG).show()
                    sunucuChangeClick.isEnabled = true
                }
            })
        }
    }


    /**
     * This returns true even when mediaDataManager is null and nothing is called.
     */
    override fun d(): Boolean {
        mediaDataManager?.s()
        return true
    }


    override fun a(position: Long): Boolean {
        mediaDataManager?.b(position)
        return true
    }

    private fun setupPlayer() {
        // This must run first because it assigns mediaDataManager. Without it, every safe call
        // below would silently do nothing.
        loadSamples()
        findViewById<VideoView>(R.id.videoView).setHandleAudioFocus(false)
        findViewById<VideoView>(R.id.videoView).setAnalyticsListener(com.google.android.exoplayer2.l.j(null) as com.google.android.exoplayer2.a.b_2)
        findViewById<VideoView>(R.id.videoView).setOnErrorListener(this)
        // mediaSource is assigned right before its use, so the !! on the next line cannot throw.
        mediaSource = ExoVideoController(findViewById(R.id.videoView))
        mediaDataManager?.a(mediaSource!!)

        mediaDataManager?.a(0L, false)
    }

    private fun loadSamples() {
        //Loads the Playlist
        mediaDataManager = (applicationContext as App).getMediaComponent()
        val items = ArrayList<PlaylistItem>()
        // Each sample becomes one PlaylistItem with false as its second argument. An empty sample
        // list gives an empty playlist.
        for(newStr in SamplesList.getVideoSamples()) {
            items.add(PlaylistItem(newStr, false))
        }
        // selectedIndex is never reassigned in this class, so this always passes 0.
        mediaDataManager?.a(items, selectedIndex)
        mediaDataManager?.a(6L)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The flags are re-applied on every focus gain because the system can reset them while the
        // window is unfocused. IMMERSIVE_STICKY lets swiped-in bars hide again by themselves.
        if (hasFocus) {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    override fun onBackPressed() {
        // Content whose type contains "vood" skips the drawer, fullscreen and button checks and
        // just closes.
        if (!contentType.contains("vood")) {
            // While sunucuChangeClick is disabled, back only shows a toast and never leaves the
            // screen.
            if (sunucuChangeClick.isEnabled) {
                // Back works in steps: it closes an open start drawer first, then leaves
                // fullscreen, and only then exits.
                if (drawerLayout.g(GravityCompat.START)) {
                    drawerLayout.f(GravityCompat.START)
                } else {
                    // Fullscreen is detected by comparing against the saved defaultLayoutParams.
                    // Restoring them also counts as leaving fullscreen.
                    if (fullscreenCons.layoutParams != defaultLayoutParams) {
                        autoPlay = true
                        fullScreenImage.setImageDrawable(resources.getDrawable(R.drawable.ic_fullscreen))
                        liveToolbarCard.visibility = View.VISIBLE
                        fullscreenCons.layoutParams = defaultLayoutParams
                    } else {
                        // needsReload simply mirrors loaded.
                        if (loaded) MainActivity.needsReload = true
                        else MainActivity.needsReload = false
                        busy2 = true
                        currentIndex2 = 0
                        finish()
                        super.onBackPressed()
                    }
                }
            } else
                Toast.makeText(
                    this,
                    resources.getString(R.string.sunucuMessage),
                    Toast.LENGTH_SHORT
                ).show()
        } else {
            finish()
            super.onBackPressed()
        }

    }

    private fun returnToSplash() {
        val intent = Intent(applicationContext, SplashScreenActivity::class.java)
        // If prefs is null, the login flags are not cleared, but the splash screen still starts.
        prefsEditor = prefs?.edit()
        prefsEditor?.putBoolean("loginBoolean", false)
        prefsEditor?.putBoolean("selectedBoolean", false)
        prefsEditor?.apply()
        startActivity(intent)
        // Removing the whole task keeps back navigation from returning to this activity.
        finishAndRemoveTask()
    }

    companion object

 }
