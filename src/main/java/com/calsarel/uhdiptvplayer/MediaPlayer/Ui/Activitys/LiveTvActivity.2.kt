package com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.SharedPreferences
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.devbrackets.android.exomedia.a.c_2
import com.devbrackets.android.exomedia.a.h
import com.google.android.material.navigation.NavigationView
import com.calsarel.uhdiptvplayer.MediaPlayer.playlist.PlaylistItem
import com.calsarel.uhdiptvplayer.MediaPlayer.presenter.PlayerPresenter
import com.calsarel.uhdiptvplayer.MediaPlayer.controller.ExoVideoController
import com.calsarel.uhdiptvplayer.adapter.CategoryAdapter
import com.calsarel.uhdiptvplayer.adapter.LiveAdapter
import com.calsarel.uhdiptvplayer.helper.ContentAdapter
import com.calsarel.uhdiptvplayer.listener.InfoListener
import com.calsarel.uhdiptvplayer.listener.PositionListener
import com.calsarel.uhdiptvplayer.api.model.Channel
import com.calsarel.uhdiptvplayer.model.api.LiveCategory
import com.calsarel.uhdiptvplayer.api.model.ProgramEntry
import com.calsarel.uhdiptvplayer.entity.LiveChannel

import io.realm.x
import java.util.ArrayList

/**
 * Silences lint's check that flags Activity subclasses not declared in the manifest.
 */
@SuppressLint("Registered")
class LiveTvActivity : Activity(), c_2, h,
    NavigationView.a_2,
    InfoListener, PositionListener {
    private var failPosition = 0
    private var currentIndex = 1
    private var currentPosition: Int = 0

    /**
     * The lateinit views below must be assigned before their first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var liveToolbarCard: CardView
    var isPaused = false
    /**
     * Starts true, unlike the other state flags here, which start false.
     */
    private var active = true
    private var busy = false
    var controlsVisible = false
    private var progressDialog: ProgressDialog? = null
    lateinit var drawerLayout: DrawerLayout

    private var loading: Boolean = false
    /**
     * Defaults to true. Nothing in this class turns it off before other code does.
     */
    var autoPlay: Boolean = true

    var defaultLayoutParams: ViewGroup.LayoutParams? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null

    private var serverName: String? = null
    private var playlistManager: com.devbrackets.android.playlistcore.a.a_2<PlaylistItem>? = null

    private var channelAdapter: CategoryAdapter? = null
    private var channelAdapter2: LiveAdapter? = null
    private var channelList2: ArrayList<Channel> = ArrayList()
    private var epgList: ArrayList<ProgramEntry>? = null
    /**
     * Non-null and starts empty, so it can be iterated without a null check. channelList and
     * epgList are nullable and stay null until assigned, which is not the same as empty.
     */
    private var allChannels: ArrayList<LiveChannel> = ArrayList()
    private var channelList: ArrayList<LiveChannel>? = null
    private var epgChannel: String? = null
    private var epgTitle: String? = null
    private var epgDescription: String? = null
    private var epgTime: String? = null

    private var contentType: String? = null

    lateinit var rootLayout: ConstraintLayout
    lateinit var epgHeaderLayout: ConstraintLayout
    private var currentEpg: String? = null

    private var imageText: String? = null
    private var channelName: String? = null
    private var channelName2: String? = null
    private var epgName: String? = null
    var currentIndex2: Int = 0
    private var favoriteList: ArrayList<Channel> = ArrayList()
    lateinit var navigationView: NavigationView
    lateinit var fullscreenClick: LinearLayout
    lateinit var sunucuTextEpg1: TextView
    lateinit var sunucuTextEpg2: TextView
    lateinit var fullScreenImage: ImageView
    lateinit var fullscreenCons: ConstraintLayout
    lateinit var sunucuChangeClick: ImageButton

    lateinit var castClick: LinearLayout

    lateinit var homeButton: LinearLayout
    private var channelItems: ArrayList<Channel> = ArrayList()
    private var categoryIds: ArrayList<String> = ArrayList()
    lateinit var sunucuText: TextView
    lateinit var liveKanallarRecycler: RecyclerView
    lateinit var pb: ProgressBar
    lateinit var videoPlayerRecycler: RecyclerView

    private var categoryNames: ArrayList<String> = ArrayList()
    private var categoryName: String? = null
    private var contentType2: String? = null

    /**
     * A val built with the activity instance, so it is never replaced for the life of this
     * activity.
     */
    private val videoAdapter = com.devbrackets.android.exomedia.core.video.a.a_2()
    private var mediaSource: ExoVideoController? = null
    private var mediaDataManager: PlayerPresenter? = null

    private var password: String? = null

    private var realm: x? = null
    lateinit var helper: ContentAdapter
    private var selectedIndex = 0

    private var categoryMode = 0
    /**
     * Private lateinit with no null state, so there is no null check to rely on. Code must assign
     * it before any read.
     */
    private lateinit var stbLiveKategori: ArrayList<LiveCategory>
    var currentUrl: String? = null

    companion object
}
