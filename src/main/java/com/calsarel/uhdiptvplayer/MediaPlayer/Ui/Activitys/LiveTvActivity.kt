/*
 * Runs the channel screen for MAC portal servers ("stb") and M3U playlists ("ts"), and also a
 * single-item "vood" playback mode. A portal load goes through connectToPortal and loadGenres to
 * filterByCategoryId, which either takes channels already held in stbChannels or pages them in
 * through loadChannels; a link is then requested through requestStreamLink, or through
 * requestLocalhostStreamLink, which continues into resolveAndPlay. Both the M3U filter and each
 * resolved portal link write into ChannelHistory.entries, and setupPlayer turns that shared list
 * into the player's playlist through loadSamples. The enabled state of sunucuChangeClick doubles
 * as a not-busy flag that gates taps, and leaving stops new requests once the screen closes. Most
 * failures end in resetAndLoad, which asks the backend for a new link for the current server and
 * reloads, and most network calls first check ApiClient.isVpnActive() and go to returnToSplash
 * instead.
 */
package com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.devbrackets.android.exomedia.listener.OnErrorListener
import com.devbrackets.android.exomedia.ui.listener.VideoControlsSeekListener
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.devbrackets.android.playlistcore.manager.ListPlaylistManager
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.material.navigation.NavigationView
import com.calsarel.uhdiptvplayer.MainActivity
import com.calsarel.uhdiptvplayer.MediaPlayer.App
import com.calsarel.uhdiptvplayer.MediaPlayer.data.ChannelHistory
import com.calsarel.uhdiptvplayer.MediaPlayer.data.PlaylistItem
import com.calsarel.uhdiptvplayer.MediaPlayer.presenter.PlayerPresenter
import com.calsarel.uhdiptvplayer.MediaPlayer.controller.ExoVideoController
import com.calsarel.uhdiptvplayer.R
import com.calsarel.uhdiptvplayer.SplashScreenActivity
import com.calsarel.uhdiptvplayer.adapter.CategoryAdapter
import com.calsarel.uhdiptvplayer.adapter.LiveAdapter
import com.calsarel.uhdiptvplayer.database.ContentAdapter
import com.calsarel.uhdiptvplayer.listener.InfoListener
import com.calsarel.uhdiptvplayer.listener.PositionListener
import com.calsarel.uhdiptvplayer.api.ApiClient
import com.calsarel.uhdiptvplayer.api.ApiService
import com.calsarel.uhdiptvplayer.api.model.AccountInfo
import com.calsarel.uhdiptvplayer.api.model.ActionResponse
import com.calsarel.uhdiptvplayer.api.model.Channel
import com.calsarel.uhdiptvplayer.api.model.ChannelPageResponse
import com.calsarel.uhdiptvplayer.api.model.LocaleResponse
import com.calsarel.uhdiptvplayer.api.model.Playlist
import com.calsarel.uhdiptvplayer.api.model.PlaylistListResponse
import com.calsarel.uhdiptvplayer.api.model.ProgramEntry
import com.calsarel.uhdiptvplayer.api.model.ProgramListResponse
import com.calsarel.uhdiptvplayer.api.model.ScriptDetailResponse
import com.calsarel.uhdiptvplayer.api.model.TokenResponse
import com.calsarel.uhdiptvplayer.model.LiveChannel
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Live TV screen. The "setStbOnclick" extra chooses between the VOD layout and the drawer layout.
 * The drawer shows either passed category names or stb server categories, and the server button
 * moves through four servers.
 *
 * It lists channels, filters them by group title or category id, and opens a portal session for a
 * MAC address before loading channels.
 *
 * The activity receives player, playlist, navigation, position and info callbacks, and requests
 * stream links from the portal for the selected channel.
 *
 * Silences lint's check that flags Activity subclasses not declared in the manifest.
 */
@Suppress("IMPLICIT_CAST_TO_ANY")
@SuppressLint("Registered")
open class LiveTvActivity : Activity(), OnErrorListener, VideoControlsSeekListener,
    NavigationView.OnNavigationItemSelectedListener,
    PositionListener, InfoListener {
    /**
     * Index into liveStbYayinList of the channel last tried. playItem sets it to the tapped row,
     * onInfo and resetAndLoad set it to 0, and onError advances it by one per error so that each
     * error tries the next channel. For example, a failure at row 2 tries row 3, then row 4.
     */
    private var failPosition = 0
    /**
     * Page number sent with each get_ordered_list request. loadChannels raises it by one after
     * each non-empty page and sets it back to 1 when an empty page ends the chain. A chain that
     * stops early on a failure leaves it at the page it reached.
     */
    var currentPage: Int = 1
    /**
     * Step counter of the retry ladder in resolveAndPlay for the current channel, counting from 0
     * up to 4. It goes back to 0 on a 302 reply, on the back button, on a server change, and when
     * the 401 ladder runs out; setLinkRetryCount and getLinkRetryCount expose it.
     */
    private var linkRetryCount: Int = 0

    lateinit var liveToolbarCard: CardView
    /**
     * Copied into MainActivity.isNewstart2 when the on-screen back button closes the screen. The
     * server button sets it to true before switching.
     */
    var isPaused = false
    /**
     * When true, categories whose lowercased title contains "adult" are left out, both from stored
     * lists in onCreate and from portal replies in loadGenres. onCreate loads it from the
     * "selectedEbeveyn" preference.
     */
    private var parentalFilterOn = true
    private var busy = false
    /**
     * Set to true only in onBackPressed, just before finish, and set back to false in onCreate.
     * While it is true, requestStreamLink, requestLocalhostStreamLink, resolveAndPlay, loadEpg and
     * onError return without acting, so callbacks that arrive after the user leaves start no new
     * requests or playback.
     */
    private var leaving = false
    var controlsVisible = false
    /**
     * Created only in the drawer branch of onCreate, so in "vood" mode it stays null and every ?.
     * call on it does nothing. Failure paths set it up as a non-cancelable spinner before calling
     * resetAndLoad. Successful reloads and failed backend calls dismiss it.
     */
    private var progressDialog: ProgressDialog? = null
    lateinit var drawerLayout: DrawerLayout

    /**
     * Set by onPause for non-"vood" content and cleared by onDestroy. It lets onResume tell a
     * return from the background apart from the first start.
     */
    private var rebuildOnResume: Boolean = false
    /**
     * True while the normal layout shows, false in fullscreen.
     */
    var windowed: Boolean = true

    /**
     * Layout params of fullscreenCons, saved in onCreate before any toggle. The fullscreen toggle
     * and onBackPressed both put this same object back, so onBackPressed can detect fullscreen
     * with a plain reference check.
     */
    var defaultLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * The "loginPref" preferences file. onCreate reads the parental flag from it, and
     * returnToSplash writes the login flags back to false through prefsEditor.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null

    /**
     * Player API URLs for live and VOD categories. buildCategoryUrls builds them from a get.php
     * link, and only loadPlaylist reads them, right afterwards.
     */
    private var liveCategoriesUrl: String? = null
    private var vodCategoriesUrl: String? = null
    private var playlistManager: ListPlaylistManager<PlaylistItem>? = null

    /**
     * Adapter of the channel list in liveKanallarRecycler. Each filter call makes a new one: over
     * ChannelHistory.entries for M3U lists, and over liveStbYayinList for portal lists. loadEpg
     * uses it to label the selected row.
     */
    private var channelAdapter: CategoryAdapter? = null
    /**
     * Adapter of the category list in the drawer header. It is replaced whenever categories are
     * rebuilt, and it is cleared on a server change, a portal login or a reset.
     */
    private var categoryListAdapter: LiveAdapter? = null
    /**
     * All channels of the current portal, taken from storage or from get_all_channels;
     * filterByCategoryId picks one category out of it by genreId. onCreate points it at the
     * MainActivity.allChannels object itself, so until another list is assigned, clear() here also
     * empties that shared list.
     */
    private var stbChannels: ArrayList<Channel> = ArrayList()
    private var epgList: ArrayList<ProgramEntry>? = null
    /**
     * Parsed M3U channels, which filterChannelsByQuery searches by group title. onCreate points it
     * at the MainActivity.channelList object itself, so until it is reassigned, the clear() in
     * loadPlaylist also empties that list.
     */
    private var allChannels: ArrayList<LiveChannel> = ArrayList()
    private var channelList: ArrayList<LiveChannel>? = null
    /**
     * Details of the stream now playing, written when a link is played. After the app returns from
     * the background, onResume rebuilds a one-entry playlist from them.
     */
    private var playingUrl: String? = null
    private var playingTitle: String? = null
    private var playingGroup: String? = null
    private var playingImageUrl: String? = null

    lateinit var contentType: String

    lateinit var rootLayout: ConstraintLayout
    lateinit var liveCons1: ConstraintLayout
    lateinit var epgHeaderLayout: ConstraintLayout
    private var currentCategoryTitle: String? = null

    private var imageText: String? = null
    /**
     * Scratch values of the loadPlaylist parser, filled from each info line. They are fields and
     * are not reset per line, so when a pattern finds nothing, the next channel inherits the
     * previous channel's value.
     */
    private var channelName: String? = null
    private var channelLogo: String? = null
    private var channelGroup: String? = null
    /**
     * Portal address reduced to scheme, host and a trailing slash. Link, channel and guide
     * requests that take it as an argument use it as their base.
     */
    private var serverUrl: String? = null
    /**
     * MAC address sent as the mac= parameter of portal requests. It comes from the "setStbMac"
     * extra or from the second comma field of a server link.
     */
    private var macAddress: String? = null
    /**
     * Player errors in a row for the current channel list. playItem in portal mode and the back
     * button set it to 0, and onError resets it once it passes its cap.
     */
    var playerErrorCount: Int = 0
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
    /**
     * Channels of the selected portal category, in list order. filterByCategoryId fills it from
     * stbChannels, loadChannels appends each fetched page, and the channel adapter shows it.
     * playItem, onError and resolveAndPlay index into it, so its order decides which channel is
     * tried next after a failure.
     */
    private var liveStbYayinList: ArrayList<Channel> = ArrayList()
    /**
     * Kept parallel to categoryTitles in stb mode: the id at index i belongs to the title at index i.
     */
    private var categoryIds: ArrayList<String> = ArrayList()
    lateinit var sunucuText: TextView
    lateinit var liveKanallarRecycler: RecyclerView
    lateinit var progressBar: ProgressBar
    lateinit var videoPlayerRecycler: RecyclerView

    /**
     * Category names shown in the drawer. They come from the "liveKategori" extra, from the
     * category lists loadPlaylist fetches, or from portal genres; in the portal case categoryIds
     * is filled alongside.
     */
    private var categoryTitles: ArrayList<String> = ArrayList()
    /**
     * Source mode: "stb" for MAC portals, "ts" for M3U playlists, or the raw "stbSystem" extra at
     * start. onCreate compares it with equals, while onInfo, playItem and onError only test
     * contains("stb").
     */
    private var stbSystem: String = ""

    /**
     * mediaDataManager is the app's media component, fetched again on each loadSamples call.
     * setupPlayer attaches a new videoController to it, and onStop detaches that controller and
     * releases the component.
     */
    private var videoController: ExoVideoController? = null
    private var mediaDataManager: PlayerPresenter? = null

    /**
     * Bearer token for portal requests. It starts as MainActivity.authToken. It is replaced by the
     * stored token on a server switch with a non-empty link, by the handshake in connectToPortal,
     * and by each successful retry handshake.
     */
    private var portalToken: String? = null

    /**
     * Default Realm instance opened in onCreate. helper uses it to read and write the stored
     * categories, channels and tokens of the four server slots.
     */
    private var realm: Realm? = null
    lateinit var helper: ContentAdapter
    /**
     * Start index handed to setParameters when the playlist is built. resolveAndPlay also uses it
     * as the cursor it moves forward through liveStbYayinList when a link fails.
     */
    private var selectedIndex = 0

    /**
     * Set from the "kategoriPosition" extra. It decides which category list loadPlaylist builds
     * and whether filterChannelsByQuery drops the first match.
     */
    private var categoryMode = 0  // 0:Live, 1:Movie, 2:Serie
    /**
     * Categories shown in stb mode. When the parental filter is on, it holds only the titles that
     * passed the filter.
     *
     * Private lateinit with no null state, so there is no null check to rely on. Code must assign
     * it before any read.
     */
    private lateinit var stbLiveKategori: ArrayList<Playlist>
    /**
     * Set from the "setStbVod" extra. While it is true, onCreate and the cached server-switch path
     * skip listing the stored categories.
     */
    private var hazirmivod = false
    /**
     * Set to true once a playlist load or a reset has run, whether or not it succeeded.
     * onBackPressed copies it into MainActivity.needsReload.
     */
    private var loaded = false

    /**
     * Builds the screen in one of two ways. For "vood" it shows the single-video layout and plays
     * the item the intent names. Otherwise it gathers categories and channels, binds the drawer
     * layout and its buttons, shows the first category, and wires sunucuChangeClick to move
     * through the four servers.
     */
    @SuppressLint("WrongConstant", "CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        leaving = false
        // requestWindowFeature has to run before any setContentView, and both branches below call
        // setContentView later.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Init realm & helper
        realm = Realm.getDefaultInstance()
        helper = ContentAdapter(realm, this)

        // Starts as an empty anonymous ArrayList subclass that the filtered stb path adds to. The
        // unfiltered path and later loads replace it with another list instead.
        stbLiveKategori = object : ArrayList<Playlist>() {}

        // MainActivity.authToken is the token shared with the rest of the app, and stream link
        // retries write new tokens back to it.
        portalToken = MainActivity.authToken
        prefs = getSharedPreferences("loginPref", Context.MODE_PRIVATE)
        prefs?.edit()
        // The parental flag "selectedEbeveyn" is read only once "loginBoolean" exists. Before
        // that, parentalFilterOn stays true and the filter below applies.
        if (prefs?.contains("loginBoolean")!!) {
            parentalFilterOn = prefs?.getBoolean("selectedEbeveyn", parentalFilterOn)!!
        }

        // getStringExtra returns a platform type, so storing a missing extra in the non-null
        // lateinit contentType throws. onStop, onPause, onResume, onError and onBackPressed all
        // read contentType, so this line must run before them.
        contentType = intent.getStringExtra("setStbOnclick")
        if (contentType.equals("vood")) {
            // The single-video layout binds only the exit button. The drawer views stay unassigned
            // in this mode, and the methods that use them check contentType first.
            setContentView(R.layout.video_player_vood)
            val exitBtn = findViewById<LinearLayout>(R.id.videoViewExit)
            // In "vood" mode onStop releases nothing; onPause pauses the media component and
            // onDestroy releases it.
            exitBtn.setOnClickListener { finish() }
            initVodPlayer()
        } else {
            categoryTitles.clear()
            // MainActivity listelerini al
            allChannels = MainActivity.channelList
            // These are plain reference assignments, so allChannels and stbChannels become the
            // same list objects as MainActivity's, not copies. Clearing or filling them here
            // therefore changes MainActivity's lists too.
            stbChannels = MainActivity.allChannels

            // stbSystem is declared non-null, so a missing "stbSystem" extra makes this assignment
            // throw.
            stbSystem = intent.getStringExtra("stbSystem")

            if (!stbSystem.equals("stb")) {
                // Outside stb mode the "liveKategori" extra is required; !! throws if it is
                // absent. The list must also be non-empty, because categoryTitles[0] is read below.
                categoryTitles = intent.getStringArrayListExtra("liveKategori")!!
                // Mode 0 (live) is the default when the extra is missing.
                categoryMode = intent.getIntExtra("kategoriPosition", 0)
            } else {
                // stb modu: helper'dan doldur
                var list: ArrayList<Playlist> = ArrayList()
                // Reads the stored categories of the slot matching currentServerIndex. An index
                // outside 0..3 leaves list empty, so no categories are shown.
                when (MainActivity.currentServerIndex) {
                    0 -> list = helper.getChannelsOne() as ArrayList<Playlist>
                    1 -> list = helper.getChannelsTwo() as ArrayList<Playlist>
                    2 -> list = helper.getChannelsThree() as ArrayList<Playlist>
                    3 -> list = helper.getChannelsFour() as ArrayList<Playlist>
                }
                // Parental filter: skip adult categories
                if (parentalFilterOn) {
                    // A category is kept when its title, lowercased in the ENGLISH locale, lacks
                    // "adult". For example, "Adult Movies" is dropped and "Sports" is kept.
                    for (i in list.indices) {
                        if (!list[i].title.lowercase(Locale.ENGLISH).contains("adult".lowercase(Locale.ENGLISH)) &&
                            !list[i].title.lowercase(Locale.ENGLISH).contains("adult".lowercase(Locale.ENGLISH))
                        ) {
                            stbLiveKategori.add(list[i])
                        }
                    }
                } else {
                    // Without the filter, stbLiveKategori becomes the helper's own list object, so
                    // later clear() calls on it also empty that list.
                    stbLiveKategori = list
                }

                // Video link ayarla
                serverUrl = intent.getStringExtra("setStbLink")
                // Normalize URL: keep scheme and host only
                val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                serverUrl = (parts[0] + "//" + parts[2] + "/")
                // In this path the MAC arrives as a separate extra, while server switches take it
                // from the second comma field of the server link.
                macAddress = intent.getStringExtra("setStbMac")
                hazirmivod = intent.getBooleanExtra("setStbVod", false)
            }

            // From here on, the drawer layout serves both stb and M3U sources.
            setContentView(R.layout.video_player_drawer)

            // Toolbar/drawer & view refs
            drawerLayout = findViewById(R.id.live_drawerLayout)
            navigationView = findViewById(R.id.live_nav_view)

            // The category list sits in the navigation drawer's header view, not in the activity
            // layout, so it is found through getHeaderView(0).
            val headerView = navigationView.getHeaderView(0)
            videoPlayerRecycler = headerView.findViewById(R.id.videoPlayerRecycler)
            liveKanallarRecycler = findViewById(R.id.videoPlayerGrid)
            navigationView.setNavigationItemSelectedListener(this)

            // View bindings
            homeButton = findViewById(R.id.live_line1)
            fullscreenClick = findViewById(R.id.live_line2)
            castClick = findViewById(R.id.live_line3)
            liveToolbarCard = findViewById(R.id.live_cardview1)
            liveCons1 = findViewById(R.id.live_cons1)
            epgHeaderLayout = findViewById(R.id.live_cons2)
            fullscreenCons = findViewById(R.id.live_cons3)
            sunucuChangeClick = findViewById(R.id.live_change)
            // Because it starts disabled, sunucuChangeClick acts as the not-busy flag of the whole
            // screen. Home, back, channel taps and stb category taps show a toast until a load or
            // link request finishes and enables it again.
            sunucuChangeClick.isEnabled = false

            val rootparams = liveCons1.layoutParams
            val imageParams = liveToolbarCard.layoutParams
            // Integer arithmetic. For example, a halfScreenWidth of 960 and a card height of 120
            // give 960 + 60 = 1020 pixels.
            rootparams.width = MainActivity.halfScreenWidth + imageParams.height / 2
            liveCons1.layoutParams = rootparams

            sunucuText = findViewById(R.id.live_line_text)
            sunucuTextEpg1 = findViewById(R.id.videoPlayerEpgText1)
            sunucuTextEpg2 = findViewById(R.id.videoPlayerEpgText2)
            fullScreenImage = findViewById(R.id.live_fullscreenimage)
            progressBar = findViewById(R.id.videoPlayerProgress)

            homeButton.setOnClickListener {
                if (sunucuChangeClick.isEnabled) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START)
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START)
                    }
                } else {
                    Toast.makeText(this, resources.getString(R.string.sunucuMessage), Toast.LENGTH_SHORT).show()
                }
            }

            // Back button
            val backBtn = findViewById<LinearLayout>(R.id.videoPlayerBack)
            // The on-screen back button finishes directly, without the drawer and fullscreen steps
            // that onBackPressed goes through.
            backBtn.setOnClickListener {
                if (sunucuChangeClick.isEnabled) {
                    // isPaused reaches MainActivity through the static isNewstart2 before the
                    // screen finishes.
                    MainActivity.isNewstart2 = isPaused
                    controlsVisible = true
                    linkRetryCount = 0

                    finish()
                } else {
                    Toast.makeText(this, resources.getString(R.string.sunucuMessage), Toast.LENGTH_SHORT).show()
                }
            }

            castClick.setOnClickListener {
                try {
                    // Opens the system cast settings in a fresh task. If no activity handles the
                    // intent, startActivity throws ActivityNotFoundException, which the catch
                    // turns into a toast.
                    val intent = Intent(Settings.ACTION_CAST_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, this.resources.getString(R.string.castErorText), Toast.LENGTH_LONG).show()
                }
            }

            // Fullscreen toggle
            defaultLayoutParams = fullscreenCons.layoutParams
            fullscreenClick.setOnClickListener {
                // True means the normal layout is showing, and a click switches to fullscreen.
                if (windowed) {
                    windowed = false
                    fullScreenImage.setImageDrawable(resources.getDrawable(R.drawable.ic_fullscreen_exit))
                    liveToolbarCard.setVisibility(View.GONE)
                    // setControlsEnabled acts only in television UI mode, where fullscreen hides
                    // the channel list and disables the buttons, sunucuChangeClick included.
                    setControlsEnabled(false)
                    // Layout width/height -> MATCH_PARENT
                    fullscreenCons.layoutParams = ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                } else {
                    windowed = true

                    fullScreenImage.setImageDrawable(resources.getDrawable(R.drawable.ic_fullscreen))
                    liveToolbarCard.setVisibility(View.VISIBLE)
                    setControlsEnabled(true)
                    // Fullscreen kaldır -> eski layout params geri
                    fullscreenCons.layoutParams = defaultLayoutParams
                }
            }

            // The only place progressDialog is created, so "vood" mode has none.
            progressDialog = ProgressDialog(this)

            videoPlayerRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            liveKanallarRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

            // Outside stb mode the passed category names are shown without ids, and the first one
            // is filtered at once.
            if (!stbSystem.equals("stb")) {
                categoryListAdapter = LiveAdapter(this, categoryTitles)
                videoPlayerRecycler.adapter = categoryListAdapter
                // Starts on the first passed category. An empty categoryTitles throws here.
                filterChannelsByQuery(categoryTitles[0])
            } else {
                if (!hazirmivod) {
                    // Load categories for current server
                    for (i in stbLiveKategori.indices) {
                        categoryTitles.add(stbLiveKategori[i].title)
                        categoryIds.add(stbLiveKategori[i].id)
                    }

                    try {
                        // An empty stbLiveKategori makes [0] throw, and a non-numeric id makes
                        // toInt throw. Both land in the catch, which only enables
                        // sunucuChangeClick so the user can move to another server.
                        val kategoriFirst = stbLiveKategori[0]
                        categoryListAdapter = LiveAdapter(this, categoryTitles, categoryIds)
                        videoPlayerRecycler.adapter = categoryListAdapter
                        // Marks the first category as selected, matching the filter that follows.
                        categoryListAdapter?.setSelectedPosition(0)
                        // useHandshake true lets the first link request fetch a new token once if
                        // it fails at the transport level.
                        filterByCategoryId(kategoriFirst.title, kategoriFirst.id.toInt(), true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        sunucuChangeClick.isEnabled = true
                    }
                }
            }

            // Başlat: server şu anki label göster
            when (MainActivity.currentServerIndex) {
                0 -> sunucuText.text = resources.getString(R.string.sunucu1)
                1 -> sunucuText.text = resources.getString(R.string.sunucu2)
                2 -> sunucuText.text = resources.getString(R.string.sunucu3)
                3 -> sunucuText.text = resources.getString(R.string.sunucu4)
            }

            // Sunucu değiştir
            sunucuChangeClick.setOnClickListener {
                // Each click moves to the next of four servers, 0→1→2→3→0. For the target server,
                // stored categories and channels are reused when the stored link equals the server
                // link; otherwise the server loads from its link. A link with two comma fields is
                // a portal URL and MAC, and a link with one field is an M3U URL.
                linkRetryCount = 0
                setLinkRetryCount(0)
                selectedIndex = 0
                // onStop is called directly to detach and release the current player before the
                // lists are emptied.
                onStop()
                sunucuChangeClick.isEnabled = false
                isPaused = true
                MainActivity.isNewstart2 = true
                // categoryIds and categoryTitles are rebuilt together below and must stay the same length.
                categoryIds.clear()
                categoryTitles.clear()
                stbChannels.clear()
                channelList?.clear()
                allChannels.clear()
                stbLiveKategori.clear()
                // ChannelHistory.entries is the list loadSamples turns into the playlist, so
                // clearing it keeps the old server's stream out of the next playlist.
                ChannelHistory.entries.clear()
                categoryListAdapter?.clear()
                categoryListAdapter?.notifyDataSetChanged()
                channelAdapter?.clear()
                channelAdapter?.notifyDataSetChanged()
                progressBar.setVisibility(View.VISIBLE)

                // Sunucu döngüsü
                when (MainActivity.currentServerIndex) {
                    // The four cases repeat the same steps, each with its own link, storage slot
                    // and label.
                    0 -> {
                        // 1. -> 2. Sunucu
                        MainActivity.currentServerIndex = 1
                        sunucuText.text = resources.getString(R.string.sunucu2)
                        // A non-empty link goes through the stored data of slot two first. An
                        // empty link skips storage and goes to the split in the last else below.
                        if (MainActivity.server2Link != "") {
                            // Slot 0 of the stored server info is compared with the current link,
                            // and slot 1 becomes portalToken, whether or not the two links match.
                            val kontrolLink = helper.getValueTwo(0)
                            portalToken = helper.getValueTwo(1)

                            // A stored link equal to the current link means the stored categories
                            // and channels belong to this server, so they are shown without
                            // network calls.
                            if (MainActivity.server2Link == kontrolLink) {
                                stbLiveKategori = helper.getChannelsTwo() as ArrayList<Playlist>
                                stbChannels = helper.getMediaTwo() as ArrayList<Channel>
                                val data = MainActivity.server2Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                // In the cached path this only restores serverUrl and macAddress.
                                // connectToPortal is not called because the stored categories and
                                // channels are used instead.
                                if (data.size == 2) {
                                    stbSystem = "stb"
                                    serverUrl = data[0]
                                    val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                    serverUrl = parts[0] + "//" + parts[2] + "/"
                                    macAddress = data[1]
                                    hazirmivod = false
                                }

                                // Stored data with no categories or no channels is unusable: the
                                // slot is cleared and the server is loaded again from its link.
                                if (stbLiveKategori.size == 0 || stbChannels.size == 0) {
                                    helper.clearRecordsTwo()
                                    val data2 = MainActivity.server2Link.toString()
                                        .split(",")
                                        .dropLastWhile { it.isEmpty() }
                                    // Two comma fields mean "portal URL,MAC" and start a portal
                                    // login, and one field is read as an M3U playlist URL. Any
                                    // other field count does nothing.
                                    if (data2.size == 2) {
                                        stbSystem = "stb"
                                        serverUrl = data2[0]
                                        val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                        serverUrl = parts[0] + "//" + parts[2] + "/"
                                        macAddress = data2[1]
                                        hazirmivod = false
                                        // connectToPortal receives the full link, not the reduced
                                        // serverUrl, and reduces it again itself.
                                        connectToPortal(data2[0], data2[1])
                                    } else if (data2.size == 1) {
                                        stbSystem = "ts"
                                        // loadPlaylist reads the whole playlist before it returns.
                                        loadPlaylist(MainActivity.server2Link.toString())
                                    }
                                } else if (!hazirmivod) {
                                    for (i in stbLiveKategori.indices) {
                                        categoryTitles.add(stbLiveKategori[i].title)
                                        categoryIds.add(stbLiveKategori[i].id)
                                    }
                                    try {
                                        val kategoriFirst = stbLiveKategori[0]
                                        categoryListAdapter = LiveAdapter(this, categoryTitles, categoryIds)
                                        videoPlayerRecycler.adapter = categoryListAdapter
                                        filterByCategoryId(kategoriFirst.title, kategoriFirst.id.toInt(), true)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        sunucuChangeClick.isEnabled = true
                                    }
                                }
                            } else {
                                // The stored records belong to a different link, so they are
                                // cleared before the new link is loaded.
                                helper.clearRecordsTwo()
                                val data = MainActivity.server2Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                if (data.size == 2) {
                                    stbSystem = "stb"
                                    serverUrl = data[0]
                                    val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                    serverUrl = parts[0] + "//" + parts[2] + "/"
                                    macAddress = data[1]
                                    hazirmivod = false
                                    connectToPortal(data[0], data[1])
                                } else if (data.size == 1) {
                                    stbSystem = "ts"
                                    loadPlaylist(MainActivity.server2Link.toString())
                                }
                            }
                        } else {
                            // No stored data is consulted here. An empty link splits into no
                            // fields, so neither branch runs, and the server button stays disabled
                            // with the progress bar showing.
                            val data = MainActivity.server2Link.toString()
                                .split(",")
                                .dropLastWhile { it.isEmpty() }
                            if (data.size == 2) {
                                stbSystem = "stb"
                                serverUrl = data[0]
                                val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                serverUrl = parts[0] + "//" + parts[2] + "/"
                                macAddress = data[1]
                                hazirmivod = false
                                connectToPortal(data[0], data[1])
                            } else if (data.size == 1) {
                                stbSystem = "ts"
                                loadPlaylist(MainActivity.server2Link.toString())
                            }
                        }
                    }
                    // The same steps as the case above, for slot three and server3Link.
                    1 -> {
                        // 2. -> 3. Sunucu
                        MainActivity.currentServerIndex = 2
                        sunucuText.text = resources.getString(R.string.sunucu3)
                        if (MainActivity.server3Link != "") {
                            val kontrolLink = helper.getValueThree(0)
                            portalToken = helper.getValueThree(1)

                            if (MainActivity.server3Link == kontrolLink) {
                                stbLiveKategori = helper.getChannelsThree() as ArrayList<Playlist>
                                stbChannels = helper.getMediaThree() as ArrayList<Channel>
                                val data = MainActivity.server3Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                if (data.size == 2) {
                                    stbSystem = "stb"
                                    serverUrl = data[0]
                                    val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                    serverUrl = parts[0] + "//" + parts[2] + "/"
                                    macAddress = data[1]
                                    hazirmivod = false
                                }

                                if (stbLiveKategori.size == 0 || stbChannels.size == 0) {
                                    helper.clearRecordsThree()
                                    val data2 = MainActivity.server3Link.toString()
                                        .split(",")
                                        .dropLastWhile { it.isEmpty() }
                                    if (data2.size == 2) {
                                        stbSystem = "stb"
                                        serverUrl = data2[0]
                                        val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                        serverUrl = parts[0] + "//" + parts[2] + "/"
                                        macAddress = data2[1]
                                        hazirmivod = false
                                        connectToPortal(data2[0], data2[1])
                                    } else if (data2.size == 1) {
                                        stbSystem = "ts"
                                        loadPlaylist(MainActivity.server3Link.toString())
                                    }
                                } else if (!hazirmivod) {
                                    for (i in stbLiveKategori.indices) {
                                        categoryTitles.add(stbLiveKategori[i].title)
                                        categoryIds.add(stbLiveKategori[i].id)
                                    }
                                    try {
                                        val kategoriFirst = stbLiveKategori[0]
                                        categoryListAdapter = LiveAdapter(this, categoryTitles, categoryIds)
                                        videoPlayerRecycler.adapter = categoryListAdapter
                                        filterByCategoryId(kategoriFirst.title, kategoriFirst.id.toInt(), true)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        sunucuChangeClick.isEnabled = true
                                    }
                                }
                            } else {
                                helper.clearRecordsThree()
                                val data = MainActivity.server3Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                if (data.size == 2) {
                                    stbSystem = "stb"
                                    serverUrl = data[0]
                                    val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                    serverUrl = parts[0] + "//" + parts[2] + "/"
                                    macAddress = data[1]
                                    hazirmivod = false
                                    connectToPortal(data[0], data[1])
                                } else if (data.size == 1) {
                                    stbSystem = "ts"
                                    loadPlaylist(MainActivity.server3Link.toString())
                                }
                            }
                        } else {
                            val data = MainActivity.server3Link.toString()
                                .split(",")
                                .dropLastWhile { it.isEmpty() }
                            if (data.size == 2) {
                                stbSystem = "stb"
                                serverUrl = data[0]
                                val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                serverUrl = parts[0] + "//" + parts[2] + "/"
                                macAddress = data[1]
                                hazirmivod = false
                                connectToPortal(data[0], data[1])
                            } else if (data.size == 1) {
                                stbSystem = "ts"
                                loadPlaylist(MainActivity.server3Link.toString())
                            }
                        }
                    }
                    // The same steps again, for slot four and server4Link.
                    2 -> {
                        // 3. -> 4. Sunucu
                        MainActivity.currentServerIndex = 3
                        sunucuText.text = resources.getString(R.string.sunucu4)
                        if (MainActivity.server4Link != "") {
                            val kontrolLink = helper.getValueFour(0)
                            portalToken = helper.getValueFour(1)

                            if (MainActivity.server4Link == kontrolLink) {
                                stbLiveKategori = helper.getChannelsFour() as ArrayList<Playlist>
                                stbChannels = helper.getMediaFour() as ArrayList<Channel>
                                val data = MainActivity.server4Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                if (data.size == 2) {
                                    stbSystem = "stb"
                                    serverUrl = data[0]
                                    val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                    serverUrl = parts[0] + "//" + parts[2] + "/"
                                    macAddress = data[1]
                                    hazirmivod = false
                                }

                                if (stbLiveKategori.size == 0 || stbChannels.size == 0) {
                                    helper.clearRecordsFour()
                                    val data2 = MainActivity.server4Link.toString()
                                        .split(",")
                                        .dropLastWhile { it.isEmpty() }
                                    if (data2.size == 2) {
                                        stbSystem = "stb"
                                        serverUrl = data2[0]
                                        val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                        serverUrl = parts[0] + "//" + parts[2] + "/"
                                        macAddress = data2[1]
                                        hazirmivod = false
                                        connectToPortal(data2[0], data2[1])
                                    } else if (data2.size == 1) {
                                        stbSystem = "ts"
                                        loadPlaylist(MainActivity.server4Link.toString())
                                    }
                                } else if (!hazirmivod) {
                                    for (i in stbLiveKategori.indices) {
                                        categoryTitles.add(stbLiveKategori[i].title)
                                        categoryIds.add(stbLiveKategori[i].id)
                                    }
                                    try {
                                        val kategoriFirst = stbLiveKategori[0]
                                        categoryListAdapter = LiveAdapter(this, categoryTitles, categoryIds)
                                        videoPlayerRecycler.adapter = categoryListAdapter
                                        filterByCategoryId(kategoriFirst.title, kategoriFirst.id.toInt(), true)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        sunucuChangeClick.isEnabled = true
                                    }
                                }
                            } else {
                                helper.clearRecordsFour()
                                val data = MainActivity.server4Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                if (data.size == 2) {
                                    stbSystem = "stb"
                                    serverUrl = data[0]
                                    val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                    serverUrl = parts[0] + "//" + parts[2] + "/"
                                    macAddress = data[1]
                                    hazirmivod = false
                                    connectToPortal(data[0], data[1])
                                } else if (data.size == 1) {
                                    stbSystem = "ts"
                                    loadPlaylist(MainActivity.server4Link.toString())
                                }
                            }
                        } else {
                            val data = MainActivity.server4Link.toString()
                                .split(",")
                                .dropLastWhile { it.isEmpty() }
                            if (data.size == 2) {
                                stbSystem = "stb"
                                serverUrl = data[0]
                                val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                serverUrl = parts[0] + "//" + parts[2] + "/"
                                macAddress = data[1]
                                connectToPortal(data[0], data[1])
                            } else if (data.size == 1) {
                                stbSystem = "ts"
                                loadPlaylist(MainActivity.server4Link.toString())
                            }
                        }
                    }
                    // The same steps for slot one and server1Link, which closes the cycle.
                    3 -> {
                        // 4. -> 1. Sunucu
                        MainActivity.currentServerIndex = 0
                        sunucuText.text = resources.getString(R.string.sunucu1)
                        if (MainActivity.server1Link != "") {
                            val kontrolLink = helper.getValueOne(0)
                            portalToken = helper.getValueOne(1)

                            if (MainActivity.server1Link == kontrolLink) {
                                stbLiveKategori = helper.getChannelsOne() as ArrayList<Playlist>
                                stbChannels = helper.getMediaOne() as ArrayList<Channel>
                                val data = MainActivity.server1Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                if (data.size == 2) {
                                    stbSystem = "stb"
                                    serverUrl = data[0]
                                    val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                    serverUrl = parts[0] + "//" + parts[2] + "/"
                                    macAddress = data[1]
                                    hazirmivod = false
                                }

                                if (stbLiveKategori.size == 0 || stbChannels.size == 0) {
                                    helper.clearRecordsOne()
                                    val data2 = MainActivity.server1Link.toString()
                                        .split(",")
                                        .dropLastWhile { it.isEmpty() }
                                    if (data2.size == 2) {
                                        stbSystem = "stb"
                                        serverUrl = data2[0]
                                        val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                        serverUrl = parts[0] + "//" + parts[2] + "/"
                                        macAddress = data2[1]
                                        connectToPortal(data2[0], data2[1])
                                    } else if (data2.size == 1) {
                                        stbSystem = "ts"
                                        loadPlaylist(MainActivity.server1Link.toString())
                                    }
                                } else if (!hazirmivod) {
                                    for (i in stbLiveKategori.indices) {
                                        categoryTitles.add(stbLiveKategori[i].title)
                                        categoryIds.add(stbLiveKategori[i].id)
                                    }
                                    try {
                                        val kategoriFirst = stbLiveKategori[0]
                                        categoryListAdapter = LiveAdapter(this, categoryTitles, categoryIds)
                                        videoPlayerRecycler.adapter = categoryListAdapter
                                        filterByCategoryId(kategoriFirst.title, kategoriFirst.id.toInt(), true)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        sunucuChangeClick.isEnabled = true
                                    }
                                }
                            } else {
                                helper.clearRecordsOne()
                                val data = MainActivity.server1Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                if (data.size == 2) {
                                    stbSystem = "stb"
                                    serverUrl = data[0]
                                    val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                    serverUrl = parts[0] + "//" + parts[2] + "/"
                                    macAddress = data[1]
                                    connectToPortal(data[0], data[1])
                                } else if (data.size == 1) {
                                    stbSystem = "ts"
                                    loadPlaylist(MainActivity.server1Link.toString())
                                }
                            }
                        } else {
                            val data = MainActivity.server1Link.toString()
                                .split(",")
                                .dropLastWhile { it.isEmpty() }
                            if (data.size == 2) {
                                stbSystem = "stb"
                                serverUrl = data[0]
                                val parts = serverUrl.toString().split("/").dropLastWhile { it.isEmpty() }
                                serverUrl = parts[0] + "//" + parts[2] + "/"
                                macAddress = data[1]
                                connectToPortal(data[0], data[1])
                            } else if (data.size == 1) {
                                stbSystem = "ts"
                                loadPlaylist(MainActivity.server1Link.toString())
                            }
                        }
                    }
                    else -> {
                        // no-op
                    }
                }
            }
        }
    }

    /**
     * Only in television UI mode does this show or hide the channel list and enable or disable the
     * home, back, cast and server buttons; on other devices it changes nothing. Enabling also
     * enables sunucuChangeClick, which the rest of the screen reads as the not-busy flag.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            liveKanallarRecycler.visibility = if (enabled) {
                View.VISIBLE
            } else {
                View.GONE
            }
            homeButton.isEnabled = enabled
            findViewById<LinearLayout>(R.id.videoPlayerBack).isEnabled = enabled
            castClick.isEnabled = enabled
            sunucuChangeClick.isEnabled = enabled
        }
    }

    /**
     * Any drawer menu item only closes the drawer and is reported as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawerLayout.closeDrawer(Gravity.START)
        return true
    }

    /**
     * Reads an M3U playlist from playlistUrl and turns each info line, together with the URL line
     * after it, into a LiveChannel. It then builds the category list for categoryMode and shows
     * the first category. url.openStream() and readLine block the calling thread until the whole
     * playlist has been read.
     */
    fun loadPlaylist(playlistUrl: String) {

        allChannels.clear()
        categoryTitles.clear()

        try {
            var line: String? = ""
            var infoLineRead = false
            var skipFirstLine = false

            val url = URL(playlistUrl)
            val reader = BufferedReader(InputStreamReader(url.openStream()))
            // The category URLs are derived from the same link before parsing, because the
            // category step after the loop reads them.
            buildCategoryUrls(playlistUrl)

            // The header line is skipped; after it each info line is followed by its stream URL line
            while (reader.readLine().also { line = it } != null) {
                when {
                    // The first line, the #EXTM3U header in standard playlists, is skipped. After
                    // it the lines must alternate strictly between an info line and its URL, so
                    // one missing URL line shifts every pair that follows.
                    !skipFirstLine -> skipFirstLine = true
                    !infoLineRead -> {
                        infoLineRead = true
                        // Greedy captures between attribute names. Example: for a line holding
                        // tvg-name="News" tvg-logo="x.png" group-title="Live",News the name
                        // capture is "News" followed by a space, and stripQuotes turns it into
                        // News with that trailing space kept.
                        var matcher: Matcher = Pattern.compile("tvg-name=(.*)tvg-logo=").matcher(line)
                        if (matcher.find())
                            channelName = stripQuotes(matcher.group(1))

                        matcher = Pattern.compile("tvg-logo=(.*)group-title=").matcher(line)
                        if (matcher.find())
                            channelLogo = stripQuotes(matcher.group(1))

                        // The quotes sit outside the capture group, so nothing needs stripping.
                        // Greedy matching runs to the last quote-comma pair on the line, which
                        // gives Live in the example above.
                        matcher = Pattern.compile("group-title=\"(.*)\",").matcher(line)
                        if (matcher.find())
                            channelGroup = matcher.group(1)
                    }
                    else -> {
                        // The URL line is paired with the most recently parsed name, logo and
                        // group.
                        val channel = LiveChannel(channelName, channelLogo, channelGroup, line)
                        allChannels.add(channel)
                        infoLineRead = false
                    }
                }
            }
            reader.close()

            // The VOD category names are fetched in every mode, and the live names are fetched as
            // well in mode 0.
            val vodKategoriList = MainActivity.fetchCategoryNames(vodCategoriesUrl)
            if(categoryMode == 0 )
            {
                // Live mode replaces categoryTitles, while modes 1 and 2 append to the list cleared above.
                categoryTitles = MainActivity.fetchCategoryNames(liveCategoriesUrl)
            }
            if(categoryMode == 1 )
            {
                for (i in vodKategoriList.indices) {
                    // Mode 1 keeps the VOD categories whose lowercased name lacks "dizi", and mode
                    // 2 keeps only those that contain it. For example, "DIZI HD" goes to mode 2
                    // only.
                    if (vodKategoriList[i].lowercase(Locale.ENGLISH).contains("dizi".lowercase(Locale.ENGLISH))||
                        vodKategoriList[i].lowercase(Locale.ENGLISH).contains("dizi".lowercase(Locale.ENGLISH))) {
                        continue
                    } else {
                        categoryTitles.add(vodKategoriList[i])
                    }
                }
            }
            if(categoryMode == 2 )
            {
                for (i in vodKategoriList.indices) {
                    if (vodKategoriList[i].lowercase(Locale.ENGLISH).contains("dizi".lowercase(Locale.ENGLISH))||
                        vodKategoriList[i].lowercase(Locale.ENGLISH).contains("dizi".lowercase(Locale.ENGLISH))) {
                        categoryTitles.add(vodKategoriList[i])
                    } else {
                        continue
                    }
                }
            }
            videoPlayerRecycler.adapter = LiveAdapter(this,categoryTitles)
            // An empty category list makes [0] throw IndexOutOfBoundsException, which neither
            // catch below handles.
            val firstCategory = categoryTitles[0]
            progressDialog?.dismiss()
            filterChannelsByQuery(firstCategory)
            loaded = true

        }catch (e: MalformedURLException)
        {
            // A link that is not a valid URL, such as the text "null" from a null server link,
            // files a report through sendReport instead of resetting; loaded is set either way.
            loaded = true
            e.printStackTrace()
            sendReport("Link Hatası",
                "havuzda link bitti galiba bi kontrol et yetki",
                "apk ne",
                "VideoPlayerActivity url ayıklama sınıfı",
                e.message.toString())

        } catch (e: IOException) {
            // Network or read errors show the blocking spinner and hand over to resetAndLoad,
            // which asks the backend for a new link for this server.
            loaded = true
            e.printStackTrace()
            progressDialog?.setCancelable(false)
            progressDialog?.setMessage(resources.getString(R.string.sunucuMessage))
            progressDialog?.setTitle(resources.getString(R.string.sunucuTitle))
            progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog?.progress = 0
            progressDialog?.max = 100
            progressDialog?.show()
            resetAndLoad(984)
        }
    }

    fun buildCategoryUrls(playlistUrl: String) {

        // The patterns are greedy, so when a key appears more than once, each capture runs to the
        // last occurrence of the text that follows it.
        val baseUrlPattern = Pattern.compile("(.*)get.php")
        val usernamePattern = Pattern.compile("username=(.*)&password=")
        val passwordPattern = Pattern.compile("password=(.*)&type=")

        val baseUrlMatcher = baseUrlPattern.matcher(playlistUrl)
        val baseUrl = if (baseUrlMatcher.find()) baseUrlMatcher.group(1) else null

        val usernameMatcher = usernamePattern.matcher(playlistUrl)
        val username = if (usernameMatcher.find()) usernameMatcher.group(1) else null

        val passwordMatcher = passwordPattern.matcher(playlistUrl)
        val password = if (passwordMatcher.find()) passwordMatcher.group(1) else null

        liveCategoriesUrl = "${baseUrl}player_api.php?username=$username&password=$password&action=get_live_categories"
        vodCategoriesUrl =        "${baseUrl}player_api.php?username=$username&password=$password&action=get_vod_categories"
    }

    /**
     * Categories without "stb" are filtered locally. For "stb" categories, id must be numeric
     * or toInt throws NumberFormatException, and calls are ignored while busy.
     */
    override fun onInfo(title: String?, position: Int, id: String) {
        if(!stbSystem.contains("stb")) {
            filterChannelsByQuery(title.toString())
        } else {
            if(!busy) {
                if (sunucuChangeClick.isEnabled) {
                    // failPosition restarts at 0 because the new category's list replaces the one
                    // it pointed into.
                    failPosition = 0
                    sunucuChangeClick.isEnabled = false
                    categoryListAdapter?.setSelectedPosition(position)
                    // With useHandshake false, a transport failure on this request goes straight
                    // to the dialog and resetAndLoad, with no token refresh.
                    filterByCategoryId(title.toString(), id.toInt(), false)
                } else {
                    Toast.makeText(
                        this@LiveTvActivity,
                        resources.getString(R.string.sunucuMessage),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * A tap is accepted only while sunucuChangeClick is enabled, and it disables the button until
     * the request or setup that follows enables it again.
     */
    override fun onPositionSelected(position: Int) {
        if (sunucuChangeClick.isEnabled) {
            sunucuChangeClick.isEnabled = false
            playItem(position)
        } else {
            Toast.makeText(this@LiveTvActivity, resources.getString(R.string.sunucuMessage), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * In M3U mode the tapped row becomes the start index of a playlist over all listed channels.
     * In portal mode a link is requested for that row of liveStbYayinList.
     */
    private fun playItem(index: Int) {
        failPosition = index
        selectedIndex = index
        if(!stbSystem.contains("stb")) {
            setupPlayer()
            // An M3U entry plays without a link request, so nothing else enables the controls again.
            sunucuChangeClick.isEnabled = true
        } else {
            // The current player is detached and released before the new link is requested.
            onStop()
            playerErrorCount = 0
            // index must be a valid row of liveStbYayinList, the list the channel adapter shows,
            // or this throws.
            val datum = liveStbYayinList[selectedIndex]
            // A cmd containing "localhost", ignoring case, goes to requestLocalhostStreamLink with index
            // 0. Any other cmd goes to requestStreamLink with selectedIndex.
            val isLocalhost = datum.cmd.lowercase(Locale.ENGLISH).contains("localhost".lowercase(Locale.ENGLISH))
            if(isLocalhost) {
                requestLocalhostStreamLink(serverUrl.toString(), portalToken.toString(), "$macAddress", datum.cmd, datum.id, datum.name, datum.logo, currentCategoryTitle.toString(), 0,false)
            } else {
                requestStreamLink(serverUrl.toString(), portalToken.toString(), "$macAddress", datum.cmd, datum.id, datum.name, datum.logo, currentCategoryTitle.toString(), selectedIndex,false)
            }
        }
    }

    /**
     * Rebuilds ChannelHistory.entries from the M3U channels whose group title contains query,
     * ignoring case in the default locale, then shows them and plays from the first row. It is a
     * substring test, so a query "News" also matches a group "World News HD".
     */
    fun filterChannelsByQuery(query: String) {
        val lowerCaseQuery = query.lowercase(Locale.getDefault())
        ChannelHistory.entries.clear()
        // The old adapter is told about the cleared list before a new adapter replaces it.
        channelAdapter?.notifyDataSetChanged()
        channelList?.clear()

        allChannels.forEach { channel ->
            if (channel.groupTitle.lowercase(Locale.getDefault()).contains(lowerCaseQuery)) {
                ChannelHistory.entries.add(
                    ChannelHistory.ChannelEntry(
                        channel.name,
                        channel.url,
                        channel.logo,
                        channel.groupTitle
                    )
                )
            }
        }
        // In live mode the first match is dropped. With no matches removeAt throws, and the catch
        // absorbs it and leaves an empty list.
        if (categoryMode == 0) {
            try {
                ChannelHistory.entries.removeAt(0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        drawerLayout.closeDrawer(GravityCompat.START)
        progressBar.visibility = View.GONE
        // The M3U list is loaded here, which ends the disabled state set in onCreate.
        sunucuChangeClick.isEnabled = true
        // The adapter is given ChannelHistory.entries, the same list loadSamples reads, so a
        // tapped row index is also the playlist index that playItem passes on.
        val adapter = CategoryAdapter(this, ChannelHistory.entries, stbSystem)
        channelAdapter = adapter
        liveKanallarRecycler.adapter = adapter
        channelAdapter?.notifyDataSetChanged()
        selectedIndex = 0
        // selectedIndex 0 makes setupPlayer start at the first remaining channel.
        setupPlayer()
    }

    /**
     * Copies the portal channels of one category from stbChannels into liveStbYayinList and asks
     * for a link to the first of them. When stbChannels holds none for the category, it pages them
     * in through loadChannels, which asks for the first link itself when it is done.
     */
    fun filterByCategoryId(categoryTitle: String, categoryId: Int, useHandshake: Boolean) {
        // Holds the category title of the most recent category filter.
        currentCategoryTitle = categoryTitle
        liveStbYayinList.clear()

        ChannelHistory.entries.clear()
        channelAdapter?.notifyDataSetChanged()
        // Ids are compared as strings, so categoryId 7 matches only "7", not "07".
        stbChannels.filterTo(liveStbYayinList) {
            it.genreId == categoryId.toString()
        }
        // The first match is dropped. With no matches removeAt throws, the catch absorbs it, and
        // the empty list leads to loadChannels below.
        try {
            liveStbYayinList.removeAt(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // onStop detaches and releases the player before another link is requested.
        onStop()
        drawerLayout.closeDrawer(GravityCompat.START)

        if (liveStbYayinList.size != 0) {
            progressBar.visibility = View.GONE

            // The adapter is built over liveStbYayinList itself, so the rows shown and the indices
            // used by playItem and onError refer to the same list.
            channelAdapter = CategoryAdapter(this, liveStbYayinList, stbSystem, 0)

            liveKanallarRecycler.adapter = channelAdapter
            channelAdapter?.notifyDataSetChanged()
            val channel = liveStbYayinList[0]
            // Links that point at localhost take the other stream request.
            val isLocalhost = channel.cmd
                .lowercase(Locale.ENGLISH)
                .contains("localhost")
            if (isLocalhost) {
                requestLocalhostStreamLink(serverUrl.toString(),portalToken.toString(),macAddress.toString()+"",channel.cmd,channel.id,
                    channel.name,channel.logo,categoryTitle, 0, useHandshake)


            } else {
                requestStreamLink(serverUrl.toString(), portalToken.toString(), macAddress.toString()+"", channel.cmd,
                    channel.id, channel.name, channel.logo, categoryTitle, 0,useHandshake)
            }
        } else {
            // sunucuChangeClick stays disabled until loadChannels finishes its pages or a page
            // request fails.
            progressBar.visibility = View.VISIBLE
            sunucuChangeClick.isEnabled=false
            loadChannels(serverUrl.toString(),portalToken.toString(),macAddress.toString(),categoryId.toString())
        }
    }

    /**
     * Logs in to a MAC portal. It clears all lists, sends a handshake for a token, checks the
     * profile with that token, and passes on to loadGenres when the profile has locale info. Each
     * failed step shows the blocking spinner and calls resetAndLoad with its own number, except a
     * handshake transport failure, which calls resetAndLoad without showing the dialog.
     */
    private fun connectToPortal(portalUrl: String, mac: String) {
        // Keep only the scheme and host of the portal address.
        serverUrl = portalUrl
            .split("/")
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()[0] + "//" + portalUrl
            .split("/")
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()[2] + "/"
        macAddress = mac

        // categoryIds and categoryTitles are cleared together because loadGenres refills them as
        // parallel lists.
        categoryIds.clear()
        categoryTitles.clear()
        stbChannels.clear()
        channelList?.clear()

        liveStbYayinList.clear()
        stbLiveKategori.clear()
        ChannelHistory.entries.clear()
        categoryListAdapter?.clear()
        categoryListAdapter?.notifyDataSetChanged()

        channelAdapter?.clear()
        channelAdapter?.notifyDataSetChanged()

        progressBar.visibility = View.VISIBLE


        // The service uses portalUrl with its full path, while serverUrl above keeps only scheme
        // and host. The handshake and profile calls go to this full base.
        val apiService = ApiClient.createApiServiceForUrl(this,portalUrl)
        val tokenCall = apiService.fetchToken("portal.php?action=handshake&type=stb&", mac)
        if (!ApiClient.isVpnActive()) {
            tokenCall.enqueue(object :
                Callback<TokenResponse?> {
                override fun onResponse(
                    call: Call<TokenResponse?>,
                    response: Response<TokenResponse?>
                ) {
                    if (response.isSuccessful) {
                        // The handshake token is sent as a Bearer header on the profile request
                        // and passed on to loadGenres.
                        portalToken = response.body()?.token?.token
                        // The profile call confirms the token before any genre request, and only
                        // its locale field is checked.
                        val profileCall = apiService.fetchSettings(
                            "portal.php?type=stb&action=get_profile",
                            "Bearer $portalToken",
                            "mac=$mac"
                        )
                        if (!ApiClient.isVpnActive()) {
                            profileCall.enqueue(object :
                                Callback<LocaleResponse?> {
                                override fun onResponse(
                                    call: Call<LocaleResponse?>,
                                    response: Response<LocaleResponse?>
                                ) {
                                    if (response.isSuccessful) {
                                        val localeInfo =
                                            response.body()?.info?.locale
                                        // A profile reply without locale info is handled like a
                                        // failed login.
                                        if (localeInfo != null) {
                                            loadGenres(
                                                portalUrl,
                                                mac,
                                                portalToken.toString()
                                            )
                                        } else {

                                            progressDialog?.setCancelable(false)
                                            progressDialog?.setMessage(resources.getString(R.string.sunucuMessage))
                                            progressDialog?.setTitle(resources.getString(R.string.sunucuTitle))
                                            progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                                            progressDialog?.setProgress(0)
                                            progressDialog?.max = 100
                                            progressDialog?.show()
                                            resetAndLoad(1263)
                                        }
                                    } else {
                                        call.cancel()
                                        progressDialog?.setCancelable(false)
                                        progressDialog?.setMessage(resources.getString(R.string.sunucuMessage))
                                        progressDialog?.setTitle(resources.getString(R.string.sunucuTitle))
                                        progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                                        progressDialog?.setProgress(0)
                                        progressDialog?.max = 100
                                        progressDialog?.show()
                                        resetAndLoad(1274)
                                    }
                                }

                                override fun onFailure(
                                    call: Call<LocaleResponse?>,
                                    t: Throwable
                                ) {
                                    call.cancel()
                                    progressDialog?.setCancelable(false)
                                    progressDialog?.setMessage(resources.getString(R.string.sunucuMessage))
                                    progressDialog?.setTitle(resources.getString(R.string.sunucuTitle))
                                    progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                                    progressDialog?.setProgress(0)
                                    progressDialog?.max = 100
                                    progressDialog?.show()
                                    resetAndLoad(1287)
                                }
                            })
                        } else returnToSplash()
                    } else {
                        call.cancel()
                        progressDialog?.setCancelable(false)
                        progressDialog?.setMessage(resources.getString(R.string.sunucuMessage))
                        progressDialog?.setTitle(resources.getString(R.string.sunucuTitle))
                        progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                        progressDialog?.setProgress(0)
                        progressDialog?.max = 100
                        progressDialog?.show()
                        resetAndLoad(1302)
                    }
                }

                // A transport failure of the handshake calls resetAndLoad directly, without
                // showing the spinner.
                override fun onFailure(call: Call<TokenResponse?>, t: Throwable) {
                    call.cancel()
                    resetAndLoad(1308)
                }
            })
        } else returnToSplash()
    }

    // Loads the live categories, then all channels, and stores them for the selected server.
    private fun loadGenres(baseUrl: String, macAddress: String, token: String) {
        // Loads the portal's genres and all of its channels, stores them in the slot for
        // currentServerIndex, and shows the first category once the store succeeds. The service
        // used here does not follow redirects.
        val apiService = ApiClient.createApiServiceNoRedirect(this, baseUrl)
        val genresCall: Call<PlaylistListResponse> = apiService.fetchPlaylists("portal.php?type=itv&action=get_genres&JsHttpRequest=1-xml", "Bearer $token",
            "mac=$macAddress"
        )
        if (!ApiClient.isVpnActive()) {
            genresCall.enqueue(object : Callback<PlaylistListResponse> {
                override fun onResponse(call: Call<PlaylistListResponse>, responseKategori: Response<PlaylistListResponse>) {
                    if (responseKategori.isSuccessful) {
                        // Processing continues only when the reply holds at least one genre.
                        if (responseKategori.body()?.getPlaylists()?.size!! > 0) {
                            responseKategori.body()!!.getPlaylists().removeAt(0)
                            var stbKategoriList = ArrayList<Playlist>()
                            stbKategoriList.clear()
                            stbKategoriList = responseKategori.body()?.getPlaylists() as ArrayList<Playlist>
                            // When parentalFilterOn is true, the filtered categories are appended to the
                            // existing live categories rather than replacing them. Otherwise the
                            // whole list, unfiltered, becomes the live categories.
                            if (parentalFilterOn) {
                                val length3 = stbKategoriList.size
                                for (i3 in 0..length3 - 1) {
                                    val category = stbKategoriList.get(i3)
                                    // Leave out categories whose title contains "adult"
                                    if (!(category.title.toLowerCase(Locale.ENGLISH).contains("adult".toLowerCase(Locale.ENGLISH)) || category.title.toLowerCase(Locale.ENGLISH).contains("adult".toLowerCase(Locale.ENGLISH)))) {
                                        stbLiveKategori.add(stbKategoriList.get(i3))
                                    }
                                }
                            } else {
                                stbLiveKategori = responseKategori.body()?.getPlaylists() as ArrayList<Playlist>
                            }
                            var channelPlaylist: Playlist
                            val length4 = stbLiveKategori.size
                            for (i4 in 0..length4 - 1) {
                                channelPlaylist = stbLiveKategori.get(i4)
                                categoryTitles.add(channelPlaylist.title)
                                categoryIds.add(channelPlaylist.id)
                            }
                            // The first category left after filtering is shown once the channels
                            // are stored. At least one category must survive the filter, or get(0)
                            // throws.
                            channelPlaylist = stbLiveKategori.get(0)
                            categoryListAdapter = LiveAdapter(this@LiveTvActivity, categoryTitles, categoryIds)
                            videoPlayerRecycler.setAdapter(categoryListAdapter)

                            // A single request fetches every channel of the portal, and
                            // filterByCategoryId later picks a category out of them by genreId.
                            val channelsCall: Call<ChannelPageResponse> = apiService.fetchAllChannels("portal.php?type=itv&action=get_all_channels&force_ch_link_check=&JsHttpRequest=1-xml",  // Endpoint URL
                                "Bearer $token",  // Authorization Header
                                "mac=$macAddress"  // Mac address in query
                            )
                            // The VPN check is repeated before the second request; here too an
                            // active VPN returns to the splash screen.
                            if (!ApiClient.isVpnActive()) {
                                channelsCall.enqueue(object : Callback<ChannelPageResponse> {
                                    override fun onResponse(call: Call<ChannelPageResponse>, response: Response<ChannelPageResponse>) {
                                        if (response.isSuccessful) {
                                            if (response.body()?.getPage()?.getData()?.size!! > 0) {
                                                // stbChannels now refers to the reply's list, and
                                                // this is the list the slot stores below.
                                                stbChannels = (response.body()?.getPage()?.getData() as ArrayList<Channel>)
                                                var saved: Boolean
                                                var serverNo: Int = 0
                                                try {
                                                    // currentServerIndex 0 to 3 maps to storage slots 1 to
                                                    // 4, each with its own URL. For example,
                                                    // currentServerIndex 2 writes slot 3 with server3Link.
                                                    // Any other value saves nothing and leaves saved
                                                    // false.
                                                    if (MainActivity.currentServerIndex == 0) {
                                                        serverNo = 1
                                                        helper.clearRecordsOne()
                                                        saved = helper.addRecordOne("sunucu1", MainActivity.server1Link, token, responseKategori.body()?.getPlaylists() as ArrayList<Playlist>, stbChannels)!!
                                                    } else if (MainActivity.currentServerIndex == 1) {
                                                        serverNo = 2
                                                        helper.clearRecordsTwo()
                                                        saved = helper.addRecordTwo("sunucu2", MainActivity.server2Link, token, responseKategori.body()?.getPlaylists() as ArrayList<Playlist>, stbChannels)!!
                                                    } else if (MainActivity.currentServerIndex == 2) {
                                                        serverNo = 3
                                                        helper.clearRecordsThree()
                                                        saved = helper.addRecordThree("sunucu3", MainActivity.server3Link, token, responseKategori.body()?.getPlaylists() as ArrayList<Playlist>, stbChannels)!!
                                                    } else if (MainActivity.currentServerIndex == 3) {
                                                        serverNo = 4
                                                        helper.clearRecordsFour()
                                                        saved = helper.addRecordFour("sunucu4", MainActivity.server4Link, token, responseKategori.body()?.getPlaylists() as ArrayList<Playlist>, stbChannels)!!
                                                    } else {
                                                        saved = false
                                                        serverNo = 0
                                                    }
                                                } catch (e: Exception) {
                                                    // Any exception while saving counts as not saved,
                                                    // including a null result from addRecord hitting the
                                                    // !!.
                                                    e.printStackTrace()
                                                    saved = false
                                                }
                                                // The category is shown only after the store
                                                // succeeds, and its id must be numeric for toInt.
                                                if (saved) {
                                                    progressDialog?.dismiss()
                                                    filterByCategoryId(channelPlaylist.title, channelPlaylist.id.toInt(), false)
                                                } else {
                                                    // A failed save clears the slot that was being
                                                    // written before the reset starts.
                                                    if (serverNo == 1) {
                                                        helper.clearRecordsOne()
                                                    } else if (serverNo == 2) {
                                                        helper.clearRecordsTwo()
                                                    } else if (serverNo == 3) {
                                                        helper.clearRecordsThree()
                                                    } else if (serverNo == 4) {
                                                        helper.clearRecordsFour()
                                                    }

                                                    // The loading dialog is shown again as a
                                                    // non-cancelable spinner while resetAndLoad
                                                    // retries. Each failure path passes its own number.
                                                    progressDialog?.apply {
                                                        setCancelable(false)
                                                        setMessage(getResources().getString(R.string.sunucuMessage)) // Setting the message of the dialog box
                                                        setTitle(getResources().getString(R.string.sunucuTitle))
                                                        setProgressStyle(ProgressDialog.STYLE_SPINNER) // Spinner style
                                                        progress = 0
                                                        setMax(100) // Maximum progress value
                                                        show()
                                                    }
                                                    resetAndLoad(1439)
                                                }
                                            } else {
                                                progressDialog?.apply {
                                                    setCancelable(false)
                                                    setMessage(getResources().getString(R.string.sunucuMessage)) // Setting the message of the dialog box
                                                    setTitle(getResources().getString(R.string.sunucuTitle))
                                                    setProgressStyle(ProgressDialog.STYLE_SPINNER) // Spinner style
                                                    progress = 0
                                                    setMax(100) // Maximum progress value
                                                    show()
                                                }
                                                resetAndLoad(1449)
                                            }
                                        } else {
                                            // A non-successful channels reply only cancels the
                                            // call: the progress bar stays up and
                                            // sunucuChangeClick stays disabled.
                                            call.cancel()

                                        }
                                    }

                                    override fun onFailure(call: Call<ChannelPageResponse>, t: Throwable) {
                                        call.cancel()
                                        progressDialog?.apply {
                                            setCancelable(false)
                                            setMessage(getResources().getString(R.string.sunucuMessage)) // Setting the message of the dialog box
                                            setTitle(getResources().getString(R.string.sunucuTitle))
                                            setProgressStyle(ProgressDialog.STYLE_SPINNER) // Spinner style
                                            progress = 0
                                            setMax(100) // Maximum progress value
                                            show()
                                        }
                                        resetAndLoad(1465)
                                    }
                                })
                            } else {
                                returnToSplash()

                            }
                        } else {
                            progressDialog?.apply {
                                setCancelable(false)
                                setMessage(getResources().getString(R.string.sunucuMessage)) // Setting the message of the dialog box
                                setTitle(getResources().getString(R.string.sunucuTitle))
                                setProgressStyle(ProgressDialog.STYLE_SPINNER) // Spinner style
                                progress = 0
                                setMax(100) // Maximum progress value
                                show()
                            }
                            resetAndLoad(1479)
                        }
                    } else {
                        // A non-successful genres reply likewise only cancels the call, with the
                        // progress bar still up and sunucuChangeClick disabled.
                        call.cancel()
                    }
                }

                override fun onFailure(call: Call<PlaylistListResponse>, t: Throwable) {
                    call.cancel()
                    progressDialog?.apply {
                        setCancelable(false)
                        setMessage(getResources().getString(R.string.sunucuMessage)) // Setting the message of the dialog box
                        setTitle(getResources().getString(R.string.sunucuTitle))
                        setProgressStyle(ProgressDialog.STYLE_SPINNER) // Spinner style
                        progress = 0
                        setMax(100) // Maximum progress value
                        show()
                    }
                    resetAndLoad(1496)
                }
            })
        } else {
            returnToSplash()
        }
    }

    // Requests the stream link of a channel. If the request fails and useHandshake is set,
    // a new token is fetched through the portal handshake and the request is sent once more.
    private fun requestStreamLink(
        serverUrl: String,
        token: String,
        macAddress: String,
        cmd: String,
        channelId: String,
        channelName: String,
        logoUrl: String,
        categoryTitle: String,
        index: Int,
        useHandshake: Boolean
    ) {
        // Everything in this method, including the network calls, runs only while leaving is false.
        // When it is true, the call does nothing.
        if (!leaving) {
            // The playlist source is emptied first, so a successful reply below adds exactly one
            // entry. The guide request runs alongside the link request.
            ChannelHistory.entries.clear()
            loadEpg(serverUrl, token, macAddress, channelId)


        // create_link asks the portal to turn the channel's cmd into a playable link.
        val apiService = ApiClient.createApiServiceForUrl(this, serverUrl)
        var call =
            apiService.fetchChannelCommand(
                "portal.php?type=itv&action=create_link",
                "Bearer $token",
                "mac=$macAddress",
                cmd)


                if (ApiClient.isVpnActive()) {
                    returnToSplash()
                } else {

                    call.enqueue(object : Callback<ScriptDetailResponse> {
                        override fun onResponse(
                            call: Call<ScriptDetailResponse>,
                            response: Response<ScriptDetailResponse>
                        ) {
                            if (response.isSuccessful) {
                                // Any successful reply enables sunucuChangeClick before the link
                                // is inspected.
                                sunucuChangeClick.isEnabled = true
                                val urlLine =
                                    response.body()?.scriptDetail?.cmd
                                // Links carrying a play token get the channel id put in place of the link id
                                if (urlLine?.toLowerCase(Locale.ENGLISH)!!
                                        .contains(
                                            "play_token".toLowerCase(
                                                Locale.ENGLISH
                                            )
                                        ) ||
                                    urlLine!!.toLowerCase(Locale.ENGLISH).contains(
                                        "play_token".toLowerCase(
                                            Locale.ENGLISH
                                        )
                                    )
                                ) {
                                    // The "ffmpeg " prefix is stripped and the id from the reply
                                    // is replaced by channelId. With id 17 and channelId "42",
                                    // "ffmpeg live/17?play_token=t" becomes
                                    // "live/42?play_token=t". String.replace changes every
                                    // occurrence, so a short id like "1" also alters other digits
                                    // in the link. If scriptDetail is null, the searched text is
                                    // "null".
                                    val extractedUrl =
                                        response.body()?.scriptDetail?.cmd
                                            ?.replace("ffmpeg ", "")
                                            ?.replace(response.body()?.scriptDetail?.id.toString(), channelId)
                                    // The EPG fields and the history entry are written before
                                    // setupPlayer, so playback starts with the new link
                                    // already stored.
                                    playingUrl = extractedUrl.toString()
                                    playingTitle = channelName
                                    playingImageUrl = logoUrl
                                    playingGroup = categoryTitle
                                    ChannelHistory.entries.add(
                                        ChannelHistory.ChannelEntry(
                                            channelName,
                                            extractedUrl.toString(),
                                            logoUrl,
                                            categoryTitle
                                        )
                                    )
                                    // selectedIndex is 0 because the playlist now holds only this
                                    // entry.
                                    selectedIndex = 0
                                    setupPlayer()
                                } else {
                                    val cleanCmd = cmd.replace("ffmpeg ", "")
                                    playingUrl = cleanCmd
                                    playingTitle = channelName
                                    playingImageUrl = logoUrl
                                    playingGroup = categoryTitle
                                    ChannelHistory.entries.add(
                                        ChannelHistory.ChannelEntry(
                                            channelName,
                                            cleanCmd,
                                            logoUrl,
                                            categoryTitle
                                        )
                                    )
                                    selectedIndex = 0
                                    setupPlayer()
                                }
                            } else {
                                sunucuChangeClick.isEnabled = true
                                call.cancel()
                            }
                        }

                        // Only a transport failure reaches this path and may trigger the
                        // handshake. A reply that arrives but fails response.isSuccessful goes to the
                        // branch above, which just re-enables the server button and calls
                        // call.cancel().
                        override fun onFailure(call: Call<ScriptDetailResponse>, t: Throwable) {
                            call.cancel()
                            if (useHandshake) {
                                // The handshake goes to the same serverUrl-based service as the
                                // request that failed.
                                val handshakeCall = apiService.fetchToken(
                                    "portal.php?action=handshake&type=stb&",
                                    macAddress
                                )

                                // On the retry path, an active VPN also returns to the splash, and
                                // the handshake is not sent.
                                if (ApiClient.isVpnActive()) {
                                    returnToSplash()
                                } else {
                                    handshakeCall.enqueue(object : Callback<TokenResponse> {
                                        override fun onResponse(
                                            call: Call<TokenResponse>,
                                            response: Response<TokenResponse>
                                        ) {
                                            if (response.isSuccessful) {
                                                val newToken = response.body()?.token?.token
                                                // The profile check must succeed before the new
                                                // token is stored or used.
                                                val profileCall = apiService.fetchSettings(
                                                    "portal.php?type=stb&action=get_profile",
                                                    "Bearer $newToken",
                                                    "mac=$macAddress"
                                                )

                                                if (ApiClient.isVpnActive()) {
                                                    returnToSplash()
                                                } else {
                                                    profileCall.enqueue(object : Callback<LocaleResponse> {
                                                        override fun onResponse(
                                                            call: Call<LocaleResponse>,
                                                            response: Response<LocaleResponse>
                                                        ) {
                                                            if (response.isSuccessful) {
                                                                // The new token replaces the shared
                                                                // MainActivity.authToken and portalToken, and the
                                                                // helper's setToken method for the current slot
                                                                // receives both the old and the new token.
                                                                MainActivity.authToken = newToken.toString()
                                                                portalToken = newToken.toString()
                                                                if (MainActivity.currentServerIndex == 0) {
                                                                    helper.setTokenOne(
                                                                        token,
                                                                        newToken.toString()
                                                                    )
                                                                    // The retry passes useHandshake = false, so one
                                                                    // original request triggers at most one handshake.
                                                                    // If the retry fails again, it falls through to the
                                                                    // loading dialog and resetAndLoad instead.
                                                                    requestStreamLink(
                                                                        serverUrl,
                                                                        newToken.toString(),
                                                                        macAddress,
                                                                        cmd,
                                                                        channelId,
                                                                        channelName,
                                                                        logoUrl,
                                                                        categoryTitle,
                                                                        index,
                                                                        false
                                                                    )
                                                                } else if (MainActivity.currentServerIndex == 1) {
                                                                    helper.setTokenTwo(
                                                                        token,
                                                                        newToken.toString()
                                                                    )
                                                                    requestStreamLink(
                                                                        serverUrl,
                                                                        newToken.toString(),
                                                                        macAddress,
                                                                        cmd,
                                                                        channelId,
                                                                        channelName,
                                                                        logoUrl,
                                                                        categoryTitle,
                                                                        index,
                                                                        false
                                                                    )
                                                                } else if (MainActivity.currentServerIndex == 2) {
                                                                    helper.setTokenThree(
                                                                        token,
                                                                        newToken.toString()
                                                                    )
                                                                    requestStreamLink(
                                                                        serverUrl,
                                                                        newToken.toString(),
                                                                        macAddress,
                                                                        cmd,
                                                                        channelId,
                                                                        channelName,
                                                                        logoUrl,
                                                                        categoryTitle,
                                                                        index,
                                                                        false
                                                                    )
                                                                } else if (MainActivity.currentServerIndex == 3) {
                                                                    helper.setTokenFour(
                                                                        token,
                                                                        newToken.toString()
                                                                    )
                                                                    requestStreamLink(
                                                                        serverUrl,
                                                                        newToken.toString(),
                                                                        macAddress,
                                                                        cmd,
                                                                        channelId,
                                                                        channelName,
                                                                        logoUrl,
                                                                        categoryTitle,
                                                                        index,
                                                                        false
                                                                    )
                                                                }
                                                            } else {
                                                                // Failures inside this retry chain only cancel: they
                                                                // leave sunucuChangeClick unchanged and play
                                                                // nothing.
                                                                call.cancel()
                                                            }
                                                        }

                                                        override fun onFailure(
                                                            call: Call<LocaleResponse>,
                                                            t: Throwable
                                                        ) {
                                                            call.cancel()
                                                        }
                                                    })
                                                }
                                            } else {
                                                call.cancel()
                                            }
                                        }

                                        override fun onFailure(call: Call<TokenResponse>, t: Throwable) {
                                            call.cancel()
                                        }
                                    })
                                }
                            } else {
                                // Each dialog call has its own null check, so a null
                                // progressDialog skips all of them, while resetAndLoad still
                                // runs. The dialog is shown as a non-cancelable spinner with
                                // progress 0 of 100.
                                if (progressDialog != null) {
                                    progressDialog!!.setCancelable(false)
                                }
                                if (progressDialog != null) {
                                    progressDialog!!.setMessage(
                                        resources.getString(
                                            R.string.sunucuMessage
                                        )
                                    )
                                }
                                if (progressDialog != null) {
                                    progressDialog!!.setTitle(resources.getString(R.string.sunucuTitle))
                                }
                                if (progressDialog != null) {
                                    progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                                }
                                if (progressDialog != null) {
                                    progressDialog!!.setProgress(0)
                                }
                                if (progressDialog != null) {
                                    progressDialog!!.setMax(100)
                                }
                                if (progressDialog != null) {
                                    progressDialog!!.show()
                                }
                                resetAndLoad(1673)
                            }
                        }
                    })
                }
            }
        }

    /**
     * Pages through one genre, appending each page to liveStbYayinList and calling itself for the
     * next page until a page comes back empty. It then shows the list, adds it to
     * MainActivity.allChannels, rewrites the stored slot, and asks for a link to the first
     * remaining channel. Example: two pages of 14 channels followed by an empty third page give 28
     * channels before the first is dropped.
     */
    private fun loadChannels(baseUrl: String, token: String, macAddress: String, genreId: String) {
            favoriteList.clear()

            // The page number comes from the shared currentPage field, so two chains running at
            // once would advance the same counter.
            val channelCall = ApiClient.createApiServiceForUrl(this@LiveTvActivity,baseUrl).fetchGenreChannels("portal.php?type=itv&action=get_ordered_list&", "Bearer $token","mac=$macAddress", genreId, currentPage)

            val channelCallback: Callback<ChannelPageResponse?> = object : Callback<ChannelPageResponse?> {
                override fun onResponse(call: Call<ChannelPageResponse?>, response: Response<ChannelPageResponse?>) {
                    if (response.isSuccessful) {
                        // An empty page ends the chain.
                        if (response.body()?.getPage()?.getData()?.size == 0) {
                            currentPage = 1
                            progressBar.visibility = View.GONE
                            // The adapter is built over liveStbYayinList before its first channel
                            // is removed below.
                            channelAdapter = CategoryAdapter(this@LiveTvActivity, liveStbYayinList, stbSystem, 0)

                            liveKanallarRecycler.adapter = channelAdapter
                            channelAdapter?.notifyDataSetChanged()

                            // While stbChannels still refers to MainActivity.allChannels, as set
                            // in onCreate, these channels also show up for later
                            // filterByCategoryId calls.
                            MainActivity.allChannels.addAll(liveStbYayinList)
                            MainActivity.needsReload = true

                            try {
                                when (MainActivity.currentServerIndex) {
                                    0 -> {
                                        // The slot's stored categories are read back and written
                                        // again, together with the enlarged
                                        // MainActivity.allChannels and the token in
                                        // MainActivity.authToken.
                                        val favoritesResult1: ArrayList<Playlist> = helper.getChannelsOne() as ArrayList<Playlist>
                                        helper.clearRecordsOne()
                                        helper.addRecordOne(
                                            "sunucu1",
                                            MainActivity.server1Link,
                                            MainActivity.authToken,
                                            favoritesResult1,
                                            MainActivity.allChannels
                                        )
                                    }
                                    1 -> {
                                        val favoritesResult2: ArrayList<Playlist> = helper.getChannelsTwo() as ArrayList<Playlist>
                                        helper.clearRecordsTwo()
                                        helper.addRecordTwo(
                                            "sunucu2",
                                            MainActivity.server2Link,
                                            MainActivity.authToken,
                                            favoritesResult2,
                                            MainActivity.allChannels
                                        )
                                    }
                                    2 -> {
                                        val favoritesResult3: ArrayList<Playlist> = helper.getChannelsThree() as ArrayList<Playlist>
                                        helper.clearRecordsThree()
                                        helper.addRecordThree(
                                            "sunucu3",
                                            MainActivity.server3Link,
                                            MainActivity.authToken,
                                            favoritesResult3,
                                            MainActivity.allChannels
                                        )
                                    }
                                    3 -> {
                                        val favoritesResult4: ArrayList<Playlist> = helper.getChannelsFour() as ArrayList<Playlist>
                                        helper.clearRecordsFour()
                                        helper.addRecordFour(
                                            "sunucu4",
                                            MainActivity.server4Link,
                                            MainActivity.authToken,
                                            favoritesResult4,
                                            MainActivity.allChannels
                                        )
                                    }
                                }

                                // Drop the first channel of the list
                                liveStbYayinList.remove(liveStbYayinList[0])
            
                                // After the removal above, element 0 is the next channel. A list
                                // that held fewer than two channels makes one of these index reads
                                // throw, and the catch then only enables sunucuChangeClick.
                                val firstChannel = liveStbYayinList[0]

                                    // Case-insensitive check. Commands containing "localhost" go
                                    // through requestLocalhostStreamLink and all others through
                                    // requestStreamLink, with the same arguments.
                                    if (firstChannel.getCmd().lowercase(Locale.ENGLISH).contains("localhost".lowercase(Locale.ENGLISH))) {
                                        requestLocalhostStreamLink(
                                                            serverUrl.toString(),
                                                            portalToken.toString(),
                                                            macAddress + "",
                                                            firstChannel.getCmd(),
                                                            firstChannel.getId(),
                                                            firstChannel.getName(),
                                                            firstChannel.getLogo(),
                                                            currentCategoryTitle.toString(),
                                                            0,
                                                            true
                                                        )
                                    } else {
                                        requestStreamLink(
                                                            serverUrl.toString(),
                                                            portalToken.toString(),
                                                            macAddress + "",
                                                            firstChannel.getCmd(),
                                                            firstChannel.getId(),
                                                            firstChannel.getName(),
                                                            firstChannel.getLogo(),
                                                            currentCategoryTitle.toString(),
                                                            0,
                                                            true
                                                        )
                                    }
            
                            } catch (e: Exception) {
                                e.printStackTrace()
                                sunucuChangeClick.isEnabled = true
                            }
            
                            return
                        } else {
                            // Each non-empty page is appended in the portal's order, which the
                            // failure walk later follows.
                            for (channel in response.body()?.getPage()?.getData()!!) {
                                liveStbYayinList.add(channel)
                            }
            
                            currentPage = currentPage + 1
                            // Recursively call loadChannels to fetch next page
                            loadChannels(baseUrl, token, macAddress, genreId)
                        }
                    } else {
                        // A non-successful response ends the chain without resetting currentPage
                        // or re-enabling the server button.
                        call.cancel()
                    }
                }
            
                override fun onFailure(call: Call<ChannelPageResponse?>, t: Throwable) {
                    call.cancel()
                    // A transport failure ends paging and enables sunucuChangeClick. currentPage
                    // keeps its value, so the next loadChannels starts from that page rather than
                    // from page 1.
                    sunucuChangeClick.isEnabled = true
                }
            }
                    when (ApiClient.isVpnActive()) {
                        false -> channelCall.enqueue(channelCallback)
                        true -> returnToSplash()
                    }
    }

    /**
     * Requests the short guide for one channel, writes the first two programs with their start and
     * end times into the two guide lines, and labels the selected row of the channel list.
     */
    private fun loadEpg(portalUrl: String, authToken: String, macAddress: String, dataId: String) {
        // Cleared even when leaving is set and no request follows.
        epgList?.clear()

        // While leaving is true no guide request is made.
        if (!leaving) {

            val epgCall = ApiClient.createApiServiceForUrl(this@LiveTvActivity,portalUrl).fetchPrograms("portal.php?type=itv&action=get_short_epg&JsHttpRequest=1-xml", "Bearer $authToken","mac=$macAddress", dataId, 3)

            val loadEpgCallback: Callback<ProgramListResponse?> = object : Callback<ProgramListResponse?> {
                @SuppressLint("SetTextI18n")
                override fun onResponse(
                    call: Call<ProgramListResponse?>,
                    response: Response<ProgramListResponse?>
                ) {
                    if (response.isSuccessful) {
                        val epgName: String
                        // An empty program list shows the epgText1 string in both lines and as the
                        // row label.
                        if (response.body()?.getPrograms()?.size == 0) {
                            epgName = resources.getString(R.string.epgText1)
                            sunucuTextEpg1.text = epgName
                            sunucuTextEpg2.text = epgName
                        } else {
                            // The row label is the epgText string followed by the first program's
                            // name.
                            epgName = resources.getString(R.string.epgText) + response.body()?.getPrograms()
                                ?.get(0)?.getName()

                            sunucuTextEpg1.text =
                                    (response.body()?.getPrograms()?.get(0)?.getName()
                                        .toString() + " " + response.body()?.getPrograms()?.get(
                                        0
                                    )?.getStartTime() + " - " + response.body()?.getPrograms()
                                        ?.get(0)?.getEndTime())
                            // The second line reads program 1, so this branch needs at least two
                            // programs.
                            sunucuTextEpg2.text =
                                    (response.body()?.getPrograms()?.get(1)?.getName()
                                        .toString() + " " + response.body()?.getPrograms()?.get(
                                        1
                                    )?.getStartTime() + " - " + response.body()?.getPrograms()
                                        ?.get(1)?.getEndTime())
                        }

                        // The label goes to the row at selectedIndex as it stands when the reply
                        // arrives.
                        channelAdapter?.setSelectedChannel(selectedIndex, epgName)
                    } else {
                        val epgName = resources.getString(R.string.epgText1)

                        sunucuTextEpg1.text = epgName
                        sunucuTextEpg2.text = epgName
                        channelAdapter?.setSelectedChannel(selectedIndex, epgName)
                        call.cancel()
                    }
                }

                // On a transport failure only the row label changes, and the two guide lines keep
                // the previous channel's text.
                override fun onFailure(call: Call<ProgramListResponse?>, t: Throwable) {
                    call.cancel()

                    val epgName = resources.getString(R.string.epgText1)

                        channelAdapter?.setSelectedChannel(selectedIndex, epgName)
                }
            }

            when (ApiClient.isVpnActive()) {
                false -> epgCall.enqueue(loadEpgCallback)
                true -> returnToSplash()
            }
        }
    }

    // Requests a playable link for the channel; on failure it handshakes for a new token and retries once.
    private fun requestLocalhostStreamLink(
        srv: String,
        token: String,
        mac: String,
        cmd: String,
        channelId: String,
        channelName: String,
        logoUrl: String,
        categoryTitle: String,
        position: Int,
        retry: Boolean
    ) {
        // While leaving is set, the method returns at once with no request, no callback and no
        // change to the server button.
        if (!leaving) {
            // Unlike requestStreamLink, this starts no guide request; resolveAndPlay starts one
            // when the host answers.
            ChannelHistory.entries.clear()

            // The srv argument, not serverUrl, serves as the base, so retries stay on the portal
            // they started with.
            val apiService = ApiClient.createApiServiceForUrl(this, srv)
            val call = apiService.fetchChannelCommand(
                "portal.php?type=itv&action=create_link",
                "Bearer $token",
                "mac=$mac",
                cmd
            )
            if(!ApiClient.isVpnActive()) {
                call.enqueue(object : Callback<ScriptDetailResponse> {
                    override fun onResponse(
                        call: Call<ScriptDetailResponse>,
                        response: Response<ScriptDetailResponse>,
                    ) {
                        if (response.isSuccessful) {
                            // If the reply carries no cmd, result is null and resolveAndPlay
                            // receives the text "null".
                            val fixUrl = response.body()?.scriptDetail?.cmd?.replace("ffmpeg ", "")
                            val result = fixUrl?.replace(response.body()?.scriptDetail?.id.toString(), channelId)
                            // The original srv, mac, cmd and channelId, together with the retry flag,
                            // are passed along with the URL.
                            resolveAndPlay(
                                result.toString(),
                                channelName,
                                logoUrl,
                                categoryTitle,
                                position,
                                retry,
                                srv,
                                token,
                                mac,
                                cmd,
                                channelId
                            )
                        } else {
                            // A non-successful reply enables sunucuChangeClick and does not retry.
                            call.cancel()
                            sunucuChangeClick.setEnabled(true)
                        }
                    }

                    override fun onFailure(call: Call<ScriptDetailResponse>, t: Throwable) {
                        call.cancel()
                        // The retried request below passes false, so one request triggers at most
                        // one handshake, and that false also reaches resolveAndPlay as isChange.
                        if (retry) {
                            val handshakeCall = apiService.fetchToken(
                                "portal.php?action=handshake&type=stb&",
                                mac
                            )

                            // If a VPN becomes active between steps of the retry chain,
                            // returnToSplash runs here, as it does for the first request.
                            if(!ApiClient.isVpnActive()) handshakeCall.enqueue(object : Callback<TokenResponse> {
                                override fun onResponse(
                                    call: Call<TokenResponse>,
                                    response: Response<TokenResponse>,
                                ) {
                                    if (response.isSuccessful) {
                                        val newToken = response.body()?.token?.token

                                        val profileCall = apiService.fetchSettings(
                                            "portal.php?type=stb&action=get_profile",
                                            "Bearer $newToken",
                                            "mac=$mac"
                                        )

                                        if(!ApiClient.isVpnActive()) profileCall.enqueue(object : Callback<LocaleResponse> {
                                            override fun onResponse(
                                                call: Call<LocaleResponse>,
                                                response: Response<LocaleResponse>,
                                            ) {
                                                if (response.isSuccessful) {
                                                    MainActivity.authToken = newToken.toString()
                                                    portalToken = newToken.toString()
                                                    // Store the new token for the active server, then retry without another handshake
                                                    if(MainActivity.currentServerIndex == 0) {
                                                        helper.setTokenOne(token, newToken.toString())
                                                        requestLocalhostStreamLink(srv,
                                                            newToken.toString(),
                                                            mac,
                                                            cmd,
                                                            channelId,
                                                            channelName,
                                                            logoUrl,
                                                            categoryTitle,
                                                            position,
                                                            false
                                                        )
                                                    } else if(MainActivity.currentServerIndex == 1) {
                                                        helper.setTokenTwo(token, newToken.toString())
                                                        requestLocalhostStreamLink(srv,
                                                            newToken.toString(),
                                                            mac,
                                                            cmd,
                                                            channelId,
                                                            channelName,
                                                            logoUrl,
                                                            categoryTitle,
                                                            position,
                                                            false
                                                        )
                                                    } else if(MainActivity.currentServerIndex == 2) {
                                                        helper.setTokenThree(token, newToken.toString())
                                                        requestLocalhostStreamLink(srv,
                                                            newToken.toString(),
                                                            mac,
                                                            cmd,
                                                            channelId,
                                                            channelName,
                                                            logoUrl,
                                                            categoryTitle,
                                                            position,
                                                            false
                                                        )
                                                    } else if(MainActivity.currentServerIndex == 3) {
                                                        helper.setTokenFour(token, newToken.toString())
                                                        requestLocalhostStreamLink(srv,
                                                            newToken.toString(),
                                                            mac,
                                                            cmd,
                                                            channelId,
                                                            channelName,
                                                            logoUrl,
                                                            categoryTitle,
                                                            position,
                                                            false
                                                        )
                                                    }

                                                } else {
                                                    call.cancel()
                                                }
                                            }

                                            override fun onFailure(
                                                call: Call<LocaleResponse>,
                                                t: Throwable,
                                            ) {
                                                call.cancel()
                                            }
                                        })else returnToSplash()
                                    } else {
                                        call.cancel()
                                    }
                                }

                                override fun onFailure(
                                    call: Call<TokenResponse>,
                                    t: Throwable,
                                ) {
                                    call.cancel()
                                }
                            })else returnToSplash()
                        } else {
                            // This is reached when the retried request also fails. The dialog
                            // cannot be dismissed by the user, and each setter is skipped when
                            // progressDialog is null.
                            progressDialog?.setCancelable(false)
                            progressDialog?.setMessage(resources.getString(R.string.sunucuMessage))
                            progressDialog?.setTitle(resources.getString(R.string.sunucuTitle))
                            progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                            progressDialog?.progress = 0
                            progressDialog?.max = 100
                            progressDialog?.show()
                            resetAndLoad(1979)
                        }
                    }
                })
            }else returnToSplash()
        }
    }

    /**
     * Stores the position without checking it against stbChannels bounds. getLinkRetryCount
     * returns it unchanged.
     */
    fun setLinkRetryCount(position: Int) {
        linkRetryCount = position
    }

    fun getLinkRetryCount(): Int {
        return linkRetryCount
    }

    /**
     * Sends the link from create_link to its host without following redirects, and plays the
     * Location of a 302 reply. A 401 walks a ladder: one fresh handshake for the same channel,
     * then up to three later channels of liveStbYayinList, then the spinner and resetAndLoad.
     * Other statuses get one handshake retry when isChange is true and the same ladder when it is
     * false. A transport failure gets that retry when isChange is true and goes straight to the
     * spinner when it is false.
     */
    private fun resolveAndPlay(
        url: String,
        channelName: String,
        logoUrl: String,
        categoryTitle: String,
        idx: Int,
        isChange: Boolean,
        portalUrl: String,
        authToken: String,
        mac: String,
        command: String,
        channelId: String
    ) {
        // While leaving is set, the call does nothing at all: no request, no callback, and the
        // controls keep their current state.
        if (!leaving) {
            val urls = url.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var baseUrl = urls[0] + "//" + urls[2] + "/"
            var endpoint = urls[3] + "/" + urls[4] + "/" + urls[5]
            val hostParts = urls[2].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // A four-digit port such as 8080 leaves the host unchanged.
            val portLength = hostParts[1].length
            var service: ApiService? = null
            if (portLength == 4) {
                service = ApiClient.createApiServiceNoRedirect(this, baseUrl)
            } else {
                // Ports that are not four digits long are written twice (e.g. 80 becomes 8080)
                val host = hostParts[0] + ":" + hostParts[1] + hostParts[1]
                baseUrl = urls[0] + "//" + host + "/"
                service = ApiClient.createApiServiceNoRedirect(this, baseUrl)
                endpoint = endpoint.replace(":", "%3A")
            }
            // service is built again from the final baseUrl, replacing the instances made in the
            // branches above.
            service = ApiClient.createApiServiceNoRedirect(this, baseUrl)
            val call = service!!.fetchRaw(endpoint)
            // Nothing is sent while ApiClient.isVpnActive() reports true. The user gets
            // returnToSplash() instead.
            if (!ApiClient.isVpnActive()) {
                call.enqueue(object : Callback<Any?> {
                    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                        // Location is read for every reply. Without the header it is null, and the
                        // 302 branch turns it into the text "null".
                        val location = response.headers().get("Location")
                        // The guide request runs for every reply, whatever its status.
                        loadEpg(
                            portalUrl,
                            authToken,
                            mac,
                            channelId
                        )
                        // Only a 302 counts as success, and a 200 falls to the last branch like
                        // any other status.
                        if (response.code() == 302) {
                            sunucuChangeClick.isEnabled = true
                            // A played link ends the ladder, so the next failure starts again at
                            // step 0.
                            linkRetryCount = 0
                            playingUrl = location.toString()
                            playingTitle = channelName
                            playingImageUrl = logoUrl
                            playingGroup = categoryTitle
                            ChannelHistory.entries.add(
                                ChannelHistory.ChannelEntry(
                                    channelName,
                                    location.toString(),
                                    logoUrl,
                                    categoryTitle
                                )
                            )
                            // selectedIndex goes back to 0 because the playlist holds only the new
                            // entry, so a later 401 ladder moves on from row 1 of
                            // liveStbYayinList.
                            selectedIndex = 0
                            setupPlayer()
                            call.cancel()
                        } else if (response.code() == 401) {
                            call.cancel()
                            // linkRetryCount caps the attempts for one failing channel. At 0 a
                            // new handshake is made for the same channel and the counter becomes
                            // 1. From 1 to 3, each failure moves to the next EPG channel and
                            // raises the counter. At 4 the dialog below is shown. Example: 0 →
                            // handshake, 1 → channel +1, 2 → channel +2, 3 → channel +3, 4 →
                            // dialog.
                            if (linkRetryCount < 4) {
                                if (linkRetryCount != 0) {
                                    selectedIndex = selectedIndex + 1
                                    if (selectedIndex < liveStbYayinList.size) {
                                        linkRetryCount = linkRetryCount + 1
                                        val next = liveStbYayinList.get(selectedIndex)
                                        // The lowercasing uses a fixed locale, so the match does
                                        // not depend on the device language. Commands that contain
                                        // "localhost" go through requestLocalhostStreamLink with a
                                        // retry count of 0. All others go through
                                        // requestStreamLink with the stored retry count.
                                        val isLocalhost =
                                            next.cmd.lowercase(Locale.ENGLISH).contains(
                                                "localhost".lowercase(Locale.ENGLISH)
                                            ) || next.cmd.lowercase(Locale.ENGLISH).contains(
                                                "localhost".lowercase(
                                                    Locale.ENGLISH
                                                )
                                            )
                                        if (isLocalhost) {
                                            requestLocalhostStreamLink(
                                                serverUrl.toString(),
                                                portalToken.toString(),
                                                macAddress + "",
                                                next.cmd,
                                                next.id,
                                                next.name,
                                                next.logo,
                                                currentCategoryTitle.toString(),
                                                0,
                                                false
                                            )
                                        } else {
                                            requestStreamLink(
                                                serverUrl.toString(),
                                                portalToken.toString(),
                                                macAddress + "",
                                                next.cmd,
                                                next.id,
                                                next.name,
                                                next.logo,
                                                currentCategoryTitle.toString(),
                                                selectedIndex,
                                                false
                                            )
                                        }
                                    } else {
                                        // Past the end of the list the ladder stops, and only
                                        // sunucuChangeClick is enabled.
                                        sunucuChangeClick.isEnabled = true
                                    }
                                } else {
                                    linkRetryCount = linkRetryCount + 1
                                    // selectedIndex is not advanced on this step, so the handshake
                                    // retries the same channel. An index already past the end
                                    // sends nothing and leaves the button disabled.
                                    if (selectedIndex < liveStbYayinList.size) {
                                        // The handshake goes to portalUrl through a service that
                                        // does not follow redirects.
                                        val tokenCall = ApiClient.createApiServiceNoRedirect(
                                            this@LiveTvActivity,
                                            portalUrl
                                        ).fetchToken(
                                            "portal.php?action=handshake&type=stb&",
                                            mac
                                        )
                                        // Same VPN rule as the first request: while a VPN is
                                        // active, the handshake is not sent and the splash screen
                                        // opens instead.
                                        if (!ApiClient.isVpnActive()) {
                                            tokenCall.enqueue(object : Callback<TokenResponse?> {
                                                override fun onResponse(
                                                    call: Call<TokenResponse?>,
                                                    response: Response<TokenResponse?>
                                                ) {
                                                    if (response.isSuccessful) {
                                                        val token: String? = response.body()?.token?.token
                                                        // The profile request uses service, whose base is
                                                        // the stream host, while the handshake above went to
                                                        // portalUrl.
                                                        val profileCall = service!!.fetchSettings(
                                                            "portal.php?type=stb&action=get_profile",
                                                            "Bearer " + token,
                                                            "mac=" + mac
                                                        )
                                                        if (!ApiClient.isVpnActive()) {
                                                            profileCall.enqueue(object : Callback<LocaleResponse?> {
                                                                override fun onResponse(
                                                                    call: Call<LocaleResponse?>,
                                                                    response: Response<LocaleResponse?>
                                                                ) {
                                                                    if (response.isSuccessful) {
                                                                        MainActivity.authToken = token.toString()
                                                                        portalToken = token.toString()
                                                                        // The token is stored under authToken in the slot
                                                                        // matching currentServerIndex 0 to 3, then the channel is
                                                                        // retried with the new token and isChange false. Any
                                                                        // other currentServerIndex stores nothing and makes no
                                                                        // retry.
                                                                        if (MainActivity.currentServerIndex == 0) {
                                                                            helper.setTokenOne(authToken, token.toString())
                                                                            requestLocalhostStreamLink(
                                                                                portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                channelName, logoUrl, categoryTitle, idx, false
                                                                            )
                                                                        } else if (MainActivity.currentServerIndex == 1) {
                                                                            helper.setTokenTwo(authToken, token.toString())
                                                                            requestLocalhostStreamLink(
                                                                                portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                channelName, logoUrl, categoryTitle, idx, false
                                                                            )
                                                                        } else if (MainActivity.currentServerIndex == 2) {
                                                                            helper.setTokenThree(authToken, token.toString())
                                                                            requestLocalhostStreamLink(
                                                                                portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                channelName, logoUrl, categoryTitle, idx, false
                                                                            )
                                                                        } else if (MainActivity.currentServerIndex == 3) {
                                                                            helper.setTokenFour(authToken, token.toString())
                                                                            requestLocalhostStreamLink(
                                                                                portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                channelName, logoUrl, categoryTitle, idx, false
                                                                            )
                                                                        }
                                                                    } else {
                                                                        call.cancel()
                                                                    }
                                                                }

                                                                override fun onFailure(
                                                                    call: Call<LocaleResponse?>,
                                                                    t: Throwable
                                                                ) {
                                                                    call.cancel()
                                                                }
                                                            })
                                                        } else {
                                                            // ApiClient.isVpnActive() is checked again before
                                                            // every follow-up request. A VPN that appears
                                                            // between steps stops the chain and opens the
                                                            // splash screen instead.
                                                            returnToSplash()
                                                        }
                                                    } else {
                                                        call.cancel()
                                                    }
                                                }

                                                override fun onFailure(
                                                    call: Call<TokenResponse?>,
                                                    t: Throwable
                                                ) {
                                                    call.cancel()
                                                }
                                            })
                                        } else {
                                            returnToSplash()
                                        }
                                    }
                                }
                            } else {
                                // Once four attempts are used up, a non-cancelable progress dialog
                                // is shown (a spinner) and the category is refreshed.
                                // progressDialog may be null, and then each setter is
                                // skipped but the refresh still runs.
                                val dialog = progressDialog
                                dialog?.setCancelable(false)
                                dialog?.setMessage(resources.getString(R.string.sunucuMessage))
                                dialog?.setTitle(resources.getString(R.string.sunucuTitle))
                                dialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                                dialog?.setProgress(0)
                                dialog?.max = 100
                                dialog?.show()
                                linkRetryCount = 0
                                // Each exhaustion path passes its own value to resetAndLoad:
                                // 2199 after 401, 2502 after other statuses, 2627 after a
                                // transport failure.
                                resetAndLoad(2199)
                            }
                        } else {
                            // Any status other than 302 or 401 lands here, including 200.
                            call.cancel()
                            // With isChange true, a handshake and profile check run, and then the
                            // same channel is tried again with isChange false, so a second failure
                            // takes the ladder or the spinner instead.
                            if (isChange) {
                                val tokenCall = ApiClient.createApiServiceNoRedirect(
                                    this@LiveTvActivity,
                                    portalUrl
                                ).fetchToken(
                                    "portal.php?action=handshake&type=stb&",
                                    mac
                                )
                                if (!ApiClient.isVpnActive()) {
                                    tokenCall.enqueue(object : Callback<TokenResponse?> {
                                        override fun onResponse(
                                            call: Call<TokenResponse?>,
                                            response: Response<TokenResponse?>
                                        ) {
                                            if (response.isSuccessful) {
                                                val token: String? = response.body()?.token?.token
                                                val profileCall = service!!.fetchSettings(
                                                    "portal.php?type=stb&action=get_profile",
                                                    "Bearer " + token,
                                                    "mac=" + mac
                                                )
                                                if (!ApiClient.isVpnActive()) {
                                                    profileCall.enqueue(object : Callback<LocaleResponse?> {
                                                        override fun onResponse(
                                                            call: Call<LocaleResponse?>,
                                                            response: Response<LocaleResponse?>
                                                        ) {
                                                            if (response.isSuccessful) {
                                                                MainActivity.authToken = token.toString()
                                                                portalToken = token.toString()
                                                                if (MainActivity.currentServerIndex == 0) {
                                                                    helper.setTokenOne(authToken, token.toString())
                                                                    requestLocalhostStreamLink(
                                                                        portalUrl, token.toString(), mac,
                                                                        command, channelId, channelName, logoUrl, categoryTitle, idx, false
                                                                    )
                                                                } else if (MainActivity.currentServerIndex == 1) {
                                                                    helper.setTokenTwo(authToken, token.toString())
                                                                    requestLocalhostStreamLink(
                                                                        portalUrl, token.toString(), mac,
                                                                        command, channelId, channelName, logoUrl, categoryTitle, idx, false
                                                                    )
                                                                } else if (MainActivity.currentServerIndex == 2) {
                                                                    helper.setTokenThree(authToken, token.toString())
                                                                    requestLocalhostStreamLink(
                                                                        portalUrl, token.toString(), mac,
                                                                        command, channelId, channelName, logoUrl, categoryTitle, idx, false
                                                                    )
                                                                } else if (MainActivity.currentServerIndex == 3) {
                                                                    helper.setTokenFour(authToken, token.toString())
                                                                    requestLocalhostStreamLink(
                                                                        portalUrl, token.toString(), mac,
                                                                        command, channelId, channelName, logoUrl, categoryTitle, idx, false
                                                                    )
                                                                }
                                                            } else {
                                                                call.cancel()
                                                                // Every failure in this chain enables
                                                                // sunucuChangeClick again.
                                                                sunucuChangeClick.isEnabled = true
                                                            }
                                                        }

                                                        override fun onFailure(
                                                            call: Call<LocaleResponse?>,
                                                            t: Throwable
                                                        ) {
                                                            call.cancel()
                                                            sunucuChangeClick.isEnabled = true
                                                        }
                                                    })
                                                } else {
                                                    returnToSplash()
                                                }
                                            } else {
                                                call.cancel()
                                                sunucuChangeClick.isEnabled = true
                                            }
                                        }

                                        override fun onFailure(
                                            call: Call<TokenResponse?>,
                                            t: Throwable
                                        ) {
                                            call.cancel()
                                            sunucuChangeClick.isEnabled = true
                                        }
                                    })
                                } else {
                                    returnToSplash()
                                }
                            } else if (linkRetryCount < 4) {
                                // The same ladder as after a 401, reached here when isChange is
                                // false.
                                if (linkRetryCount != 0) {
                                    selectedIndex = selectedIndex + 1
                                    if (selectedIndex < liveStbYayinList.size) {
                                        linkRetryCount = linkRetryCount + 1
                                        val next = liveStbYayinList.get(selectedIndex)
                                        val isLocalhost =
                                            next.cmd.lowercase(Locale.ENGLISH).contains(
                                                "localhost".lowercase(Locale.ENGLISH)
                                            ) || next.cmd.lowercase(Locale.ENGLISH).contains(
                                                "localhost".lowercase(
                                                    Locale.ENGLISH
                                                )
                                            )
                                        if (isLocalhost) {
                                            requestLocalhostStreamLink(
                                                serverUrl.toString(),
                                                portalToken.toString(),
                                                macAddress + "",
                                                next.cmd,
                                                next.id,
                                                next.name,
                                                next.logo,
                                                currentCategoryTitle.toString(),
                                                0,
                                                false
                                            )
                                        } else {
                                            requestStreamLink(
                                                serverUrl.toString(),
                                                portalToken.toString(),
                                                macAddress + "",
                                                next.cmd,
                                                next.id,
                                                next.name,
                                                next.logo,
                                                currentCategoryTitle.toString(),
                                                selectedIndex,
                                                false
                                            )
                                        }
                                    } else {
                                        sunucuChangeClick.isEnabled = true
                                    }
                                } else {
                                    linkRetryCount = linkRetryCount + 1
                                    if (selectedIndex < liveStbYayinList.size) {
                                        val tokenCall = ApiClient.createApiServiceNoRedirect(
                                            this@LiveTvActivity,
                                            portalUrl
                                        ).fetchToken(
                                            "portal.php?action=handshake&type=stb&",
                                            mac
                                        )
                                        if (!ApiClient.isVpnActive()) {
                                            tokenCall.enqueue(object : Callback<TokenResponse?> {
                                                override fun onResponse(
                                                    call: Call<TokenResponse?>,
                                                    response: Response<TokenResponse?>
                                                ) {
                                                    if (response.isSuccessful) {
                                                        val token: String? = response.body()?.token?.token
                                                        val profileCall = service!!.fetchSettings(
                                                            "portal.php?type=stb&action=get_profile",
                                                            "Bearer " + token,
                                                            "mac=" + mac
                                                        )
                                                        if (!ApiClient.isVpnActive()) {
                                                            profileCall.enqueue(object : Callback<LocaleResponse?> {
                                                                override fun onResponse(
                                                                    call: Call<LocaleResponse?>,
                                                                    response: Response<LocaleResponse?>
                                                                ) {
                                                                    if (response.isSuccessful) {
                                                                        MainActivity.authToken = token.toString()
                                                                        portalToken = token.toString()
                                                                        if (MainActivity.currentServerIndex == 0) {
                                                                            helper.setTokenOne(authToken, token.toString())
                                                                            requestLocalhostStreamLink(
                                                                                portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                channelName, logoUrl, categoryTitle, idx, false
                                                                            )
                                                                        } else if (MainActivity.currentServerIndex == 1) {
                                                                            helper.setTokenTwo(authToken, token.toString())
                                                                            requestLocalhostStreamLink(
                                                                                portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                channelName, logoUrl, categoryTitle, idx, false
                                                                            )
                                                                        } else if (MainActivity.currentServerIndex == 2) {
                                                                            helper.setTokenThree(authToken, token.toString())
                                                                            requestLocalhostStreamLink(
                                                                                portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                channelName, logoUrl, categoryTitle, idx, false
                                                                            )
                                                                        } else if (MainActivity.currentServerIndex == 3) {
                                                                            helper.setTokenFour(authToken, token.toString())
                                                                            requestLocalhostStreamLink(
                                                                                portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                channelName, logoUrl, categoryTitle, idx, false
                                                                            )
                                                                        }
                                                                    } else {
                                                                        call.cancel()
                                                                    }
                                                                }

                                                                override fun onFailure(
                                                                    call: Call<LocaleResponse?>,
                                                                    t: Throwable
                                                                ) {
                                                                    call.cancel()
                                                                }
                                                            })
                                                        } else {
                                                            returnToSplash()
                                                        }
                                                    } else {
                                                        call.cancel()
                                                    }
                                                }

                                                override fun onFailure(
                                                    call: Call<TokenResponse?>,
                                                    t: Throwable
                                                ) {
                                                    call.cancel()
                                                }
                                            })
                                        } else {
                                            returnToSplash()
                                        }
                                    } else {
                                        // Unlike the 401 ladder, an index past the end on the
                                        // handshake step enables sunucuChangeClick.
                                        sunucuChangeClick.isEnabled = true
                                    }
                                }
                            } else {
                                val dialog = progressDialog
                                dialog?.setCancelable(false)
                                dialog?.setMessage(resources.getString(R.string.sunucuMessage))
                                dialog?.setTitle(resources.getString(R.string.sunucuTitle))
                                dialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                                dialog?.setProgress(0)
                                dialog?.max = 100
                                dialog?.show()
                                resetAndLoad(2502)
                            }
                        }
                    }

                    override fun onFailure(call: Call<Any?>, t: Throwable) {
                        call.cancel()
                        // A transport failure with isChange true takes the same handshake retry as
                        // above.
                        if (isChange) {
                            val tokenCall = ApiClient.createApiServiceNoRedirect(
                                this@LiveTvActivity,
                                portalUrl
                            ).fetchToken(
                                "portal.php?action=handshake&type=stb&",
                                mac
                            )
                            if (!ApiClient.isVpnActive()) {
                                tokenCall.enqueue(object : Callback<TokenResponse?> {
                                    override fun onResponse(
                                        call: Call<TokenResponse?>,
                                        response: Response<TokenResponse?>
                                    ) {
                                        if (response.isSuccessful) {
                                            val token: String? = response.body()?.token?.token
                                            val profileCall = service!!.fetchSettings(
                                                "portal.php?type=stb&action=get_profile",
                                                "Bearer " + token,
                                                "mac=" + mac
                                            )
                                            if (!ApiClient.isVpnActive()) {
                                                profileCall.enqueue(object : Callback<LocaleResponse?> {
                                                    override fun onResponse(
                                                        call: Call<LocaleResponse?>,
                                                        response: Response<LocaleResponse?>
                                                    ) {
                                                        if (response.isSuccessful) {
                                                            MainActivity.authToken = token.toString()
                                                            portalToken = token.toString()
                                                            if (MainActivity.currentServerIndex == 0) {
                                                                helper.setTokenOne(authToken, token.toString())
                                                                requestLocalhostStreamLink(
                                                                    portalUrl, token.toString(), mac,
                                                                    command, channelId, channelName, logoUrl, categoryTitle, idx, false
                                                                )
                                                            } else if (MainActivity.currentServerIndex == 1) {
                                                                helper.setTokenTwo(authToken, token.toString())
                                                                requestLocalhostStreamLink(
                                                                    portalUrl, token.toString(), mac,
                                                                    command, channelId, channelName, logoUrl, categoryTitle, idx, false
                                                                )
                                                            } else if (MainActivity.currentServerIndex == 2) {
                                                                helper.setTokenThree(authToken, token.toString())
                                                                requestLocalhostStreamLink(
                                                                    portalUrl, token.toString(), mac,
                                                                    command, channelId, channelName, logoUrl, categoryTitle, idx, false
                                                                )
                                                            } else if (MainActivity.currentServerIndex == 3) {
                                                                helper.setTokenFour(authToken, token.toString())
                                                                requestLocalhostStreamLink(
                                                                    portalUrl, token.toString(), mac,
                                                                    command, channelId, channelName, logoUrl, categoryTitle, idx, false
                                                                )
                                                            }
                                                        } else {
                                                            call.cancel()
                                                            sunucuChangeClick.isEnabled = true
                                                        }
                                                    }

                                                    override fun onFailure(
                                                        call: Call<LocaleResponse?>,
                                                        t: Throwable
                                                    ) {
                                                        call.cancel()
                                                        sunucuChangeClick.isEnabled = true
                                                    }
                                                })
                                            } else {
                                                returnToSplash()
                                            }
                                        } else {
                                            call.cancel()
                                            sunucuChangeClick.isEnabled = true
                                        }
                                    }

                                    override fun onFailure(
                                        call: Call<TokenResponse?>,
                                        t: Throwable
                                    ) {
                                        call.cancel()
                                        sunucuChangeClick.isEnabled = true
                                    }
                                })
                            } else {
                                returnToSplash()
                            }
                        } else {
                            // Without isChange, a transport failure skips the ladder and goes
                            // straight to the spinner and resetAndLoad.
                            val dialog = progressDialog
                            dialog?.setCancelable(false)
                            dialog?.setMessage(resources.getString(R.string.sunucuMessage))
                            dialog?.setTitle(resources.getString(R.string.sunucuTitle))
                            dialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                            dialog?.setProgress(0)
                            dialog?.max = 100
                            dialog?.show()
                            resetAndLoad(2627)
                        }
                    }
                })
            } else {
                returnToSplash()
            }
        }
    }

    /**
     * Removes every double quote and keeps surrounding spaces, so a quoted News followed by a
     * space becomes News with that space.
     */
    private fun stripQuotes(s: String): String {
        return s.replace("\"", "")
    }

    /**
     * For live content it detaches the controller and releases the media component. Besides the
     * lifecycle call, the class calls it directly on a server change and before new link requests
     * in playItem, filterByCategoryId and onError.
     */
    override fun onStop() {
        super.onStop()
        if (!contentType.contains("vood")) {
            // The !! runs only when mediaDataManager is set, and loadSamples sets it just before
            // setupPlayer assigns videoController.
            mediaDataManager?.removeVideoApi(videoController!!)
            mediaDataManager?.release()
        }
    }

    /**
     * The media component is released on destroy for "vood" content as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaDataManager?.release()

        rebuildOnResume = false
    }

    override fun onResume() {
        super.onResume()
        if (!contentType.contains("vood")) {


            // rebuildOnResume is true only after a live pause, so a first resume does not rebuild the
            // player.
            if (rebuildOnResume) {

                ChannelHistory.entries.clear()
                // Before any link has played, the playing* fields are null and become the text
                // "null" here.
                ChannelHistory.entries.add(
                    ChannelHistory.ChannelEntry(
                        playingTitle.toString(),
                        playingUrl.toString(),
                        playingImageUrl.toString(),
                        playingGroup.toString()
                    )
                )
                // The rebuilt playlist holds one entry, so playback restarts at index 0 with the
                // saved link.
                selectedIndex = 0
                setupPlayer()
            }
        }


    }


    /**
     * Live content is rebuilt on the next resume rather than paused, while "vood" content is
     * paused here.
     */
    override fun onPause() {
        super.onPause()
        if (!contentType.contains("vood")) {
            rebuildOnResume = true
        } else {
            mediaDataManager?.pause()
        }
    }

    /**
     * After a player error, moves to the next channel when stbSystem contains "stb", or only
     * releases the player for other sources, until a cap is reached; then the spinner and
     * resetAndLoad take over. The returned value goes back to the VideoView's error handling.
     */
    override fun onError(e: Exception?): Boolean {

        // Nothing is read from the playlist manager, so this is always false
        val managerResult: Boolean? = if (playlistManager != null) null else null
        val playerError = managerResult == true
        // While leaving is set, errors are ignored and nothing is retried.
        if (!leaving) {
            if (!contentType.contains("vood")) {
                // sunucuChangeClick stays disabled until the next link request enables it or the
                // end of the list is reached.
                sunucuChangeClick.setEnabled(false)
                if (stbSystem.contains("stb")) {
                    if (!playerError) {
                        // Each error tries the next entry of liveStbYayinList. Starting from
                        // playerErrorCount = 0 and failPosition = 0, errors 1 to 5 try entries 1 to
                        // 5, and the sixth error shows the dialog.
                        if (playerErrorCount <= 4) {
                            // The failed player is detached and released before the next channel
                            // is requested.
                            onStop()
                            if (playerErrorCount != 0) {
                                failPosition++

                                if (failPosition < liveStbYayinList.size) {
                                    // datum is the entry right after the one that failed.
                                    val datum = liveStbYayinList[failPosition]


                                    if ((datum.cmd.lowercase(Locale.ENGLISH).contains(
                                            "localhost".lowercase(
                                                Locale.ENGLISH
                                            )
                                        ) ||
                                                datum.cmd.lowercase(Locale.ENGLISH).contains(
                                                    "localhost".lowercase(
                                                        Locale.ENGLISH
                                                    )
                                                ))
                                    ) {


                                        requestLocalhostStreamLink(
                                            serverUrl.toString(),
                                            portalToken.toString(),
                                            macAddress + "",
                                            datum.cmd,
                                            datum.id,
                                            datum.name,
                                            datum.logo,
                                            currentCategoryTitle.toString(),
                                            0,
                                            false
                                        )
                                    } else {
                                        requestStreamLink(
                                            serverUrl.toString(),
                                            portalToken.toString(),
                                            macAddress + "",
                                            datum.cmd,
                                            datum.id,
                                            datum.name,
                                            datum.logo,
                                            currentCategoryTitle.toString(),
                                            selectedIndex,
                                            false
                                        )
                                    }
                                    playerErrorCount++
                                } else {
                                    // Past the end of the list nothing more is tried. Only
                                    // sunucuChangeClick is enabled, and playerErrorCount keeps its
                                    // value.
                                    sunucuChangeClick.setEnabled(true)
                                }
                            } else {
                                // On the first error both counters advance before the request.
                                // Later errors advance playerErrorCount after it. Either way, each
                                // error moves to one new entry.
                                failPosition++
                                playerErrorCount++

                                if (failPosition < liveStbYayinList.size) {
                                    val datum = liveStbYayinList[failPosition]


                                    if (datum.cmd.lowercase(Locale.ENGLISH)
                                            .contains("localhost".lowercase(Locale.ENGLISH))
                                        ||
                                        datum.cmd.lowercase(Locale.ENGLISH)
                                            .contains("localhost".lowercase(Locale.ENGLISH))
                                    ) {


                                        requestLocalhostStreamLink(
                                            serverUrl.toString(),
                                            portalToken.toString(),
                                            macAddress + "",
                                            datum.cmd,
                                            datum.id,
                                            datum.name,
                                            datum.logo,
                                            currentCategoryTitle.toString(),
                                            0,
                                            false
                                        )
                                    } else {
                                        requestStreamLink(
                                            serverUrl.toString(),
                                            portalToken.toString(),
                                            macAddress + "",
                                            datum.cmd,
                                            datum.id,
                                            datum.name,
                                            datum.logo,
                                            currentCategoryTitle.toString(),
                                            selectedIndex,
                                            false
                                        )
                                    }
                                } else {
                                    sunucuChangeClick.setEnabled(true)
                                }
                            }
                        } else {
                            // Reset before the reload so the count starts afresh for the next
                            // list.
                            playerErrorCount = 0

                            progressDialog?.setCancelable(false)
                            progressDialog?.setMessage(getResources().getString(R.string.sunucuMessage))
                            progressDialog?.setTitle(getResources().getString(R.string.sunucuTitle))
                            progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                            progressDialog?.setProgress(0)
                            progressDialog?.setMax(100)
                            progressDialog?.show()


                            resetAndLoad(2893)
                        }
                    }
                } else {
                    if (!playerError) {
                        // Non-stb streams have no alternative entries, so the player is only
                        // released here and the controls are enabled again for the user's next
                        // choice. After five errors (playerErrorCount 0 to 3, then 4) the dialog and
                        // reload take over.
                        if (playerErrorCount <= 3) {
                            playerErrorCount++
                            failPosition++
                            onStop()
                            sunucuChangeClick.setEnabled(true)
                        } else {
                            playerErrorCount = 0

                            progressDialog?.setCancelable(false)
                            progressDialog?.setMessage(getResources().getString(R.string.sunucuMessage))
                            progressDialog?.setTitle(getResources().getString(R.string.sunucuTitle))
                            progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                            progressDialog?.setProgress(0)
                            progressDialog?.setMax(100)
                            progressDialog?.show()


                            resetAndLoad(2792)
                        }
                    }
                }

            } else {
                // For "vood" content an error only shows a toast.
                Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show()
            }
        }
        return playerError
    }

    // Clears all loaded lists and adapters, then asks the server for the new address of the
    // selected server and loads its channels.
    private fun resetAndLoad(code:Int) {
        // Each caller passes its own number, and the long toast shows it so the failing path can
        // be told apart.
        Toast.makeText(this, "Code : $code", Toast.LENGTH_LONG).show()
        categoryIds.clear()
        categoryTitles.clear()
        stbChannels.clear()
        failPosition = 0
        channelList?.clear()
        allChannels.clear()
        stbLiveKategori.clear()
        ChannelHistory.entries.clear()
        categoryListAdapter?.clear()
        categoryListAdapter?.notifyDataSetChanged()
        channelAdapter?.clear()
        channelAdapter?.notifyDataSetChanged()
        loaded = true

        val apiService = ApiClient.createApiService(applicationContext)
        // Maps currentServerIndex 0 to 3 onto poolId 1 to 4, and any other index onto 0. Example:
        // index 2 gives subId 0 and subId2 0, then subId3 becomes 3, which poolId keeps.
        val subId = if (MainActivity.currentServerIndex == 0) 1 else 0
        val subId2 = if (MainActivity.currentServerIndex == 1) 2 else subId
        val subId3 = if (MainActivity.currentServerIndex == 2) 3 else subId2
        val poolId = if (MainActivity.currentServerIndex == 3) 4 else subId3
        // Asks the backend for a new link for this server, sending the device MAC and
        // MainActivity.subscriptionId.
        val poolCall = apiService.addUserToPool(
            "api/v1/",
            "newurl",
            ApiClient.getMacAddress(applicationContext),
            MainActivity.subscriptionId,poolId
        )
        if (!ApiClient.isVpnActive())
            poolCall.enqueue(object : Callback<ActionResponse> {
                override fun onResponse(
                    call: Call<ActionResponse>,
                    response: Response<ActionResponse>
                ) {
                    if (response.isSuccessful) {
                        if (response.body()?.status == "success") {
                            // After a successful pool request the account data is fetched, which
                            // carries the link of each server.
                            val accountCall = apiService.fetchAccountInfo("api/v1/","data",ApiClient.getMacAddress(applicationContext))
                            if (!ApiClient.isVpnActive())
                                accountCall.enqueue(object : Callback<AccountInfo> {
                                    override fun onResponse(
                                        call: Call<AccountInfo>,
                                        response: Response<AccountInfo>
                                    ) {
                                        if (response.isSuccessful) {
                                            if (response.body()?.status == "success") {
                                                // Only the current server's link is updated from the
                                                // reply and then split on commas. Two fields start a
                                                // portal login and one starts an M3U load; any other
                                                // count does nothing beyond the already dismissed
                                                // dialog.
                                                loaded = true
                                                progressDialog?.dismiss()
                                                if (MainActivity.currentServerIndex == 0) {
                                                    MainActivity.server1Link = response.body()?.server1Link
                                                    val linkParts = MainActivity.server1Link.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                    when (linkParts.size) {
                                                        2 -> {
                                                            stbSystem = "stb"
                                                            serverUrl = linkParts[0]
                                                            val parts = serverUrl.toString().split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                            serverUrl = parts[0] + "//" + parts[2] + "/"
                                                            macAddress = linkParts[1]
                                                            hazirmivod = false
                                                            connectToPortal(linkParts[0], linkParts[1])
                                                        }
                                                        1 -> {
                                                            stbSystem = "ts"
                                                            loadPlaylist(response.body()?.server1Link.toString())
                                                        }
                                                        else -> {}
                                                    }
                                                } else if (MainActivity.currentServerIndex == 1) {
                                                    MainActivity.server2Link = response.body()?.server2Link
                                                    val linkParts = MainActivity.server2Link.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                    when (linkParts.size) {
                                                        2 -> {
                                                            stbSystem = "stb"
                                                            serverUrl = linkParts[0]
                                                            val parts = serverUrl.toString().split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                            serverUrl = parts[0] + "//" + parts[2] + "/"
                                                            macAddress = linkParts[1]
                                                            hazirmivod = false
                                                            connectToPortal(linkParts[0], linkParts[1])
                                                        }
                                                        1 -> {
                                                            stbSystem = "ts"
                                                            loadPlaylist(response.body()?.server2Link.toString())
                                                        }
                                                        else -> {}
                                                    }
                                                } else if (MainActivity.currentServerIndex == 2) {
                                                    MainActivity.server3Link = response.body()?.server3Link
                                                    val linkParts = MainActivity.server3Link.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                    when (linkParts.size) {
                                                        2 -> {
                                                            stbSystem = "stb"
                                                            serverUrl = linkParts[0]
                                                            val parts = serverUrl.toString().split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                            serverUrl = parts[0] + "//" + parts[2] + "/"
                                                            macAddress = linkParts[1]
                                                            hazirmivod = false
                                                            connectToPortal(linkParts[0], linkParts[1])
                                                        }
                                                        1 -> {
                                                            stbSystem = "ts"
                                                            loadPlaylist(response.body()?.server3Link.toString())
                                                        }
                                                        else -> {}
                                                    }
                                                } else if (MainActivity.currentServerIndex == 3) {
                                                    MainActivity.server4Link = response.body()?.server4Link
                                                    val linkParts = MainActivity.server4Link.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                    when (linkParts.size) {
                                                        2 -> {
                                                            stbSystem = "stb"
                                                            serverUrl = linkParts[0]
                                                            val parts = serverUrl.toString().split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                            serverUrl = parts[0] + "//" + parts[2] + "/"
                                                            macAddress = linkParts[1]
                                                            hazirmivod = false
                                                            connectToPortal(linkParts[0], linkParts[1])
                                                        }
                                                        1 -> {
                                                            stbSystem = "ts"
                                                            loadPlaylist(response.body()?.server4Link.toString())
                                                        }
                                                        else -> {}
                                                    }
                                                }
                                            }
                                        }else{
                                            // A non-successful account reply or a failure
                                            // dismisses the dialog and enables sunucuChangeClick,
                                            // with no further retry.
                                            call.cancel()
                                            progressDialog?.dismiss()
                                            sunucuChangeClick.isEnabled = true
                                        }
                                    }

                                    override fun onFailure(call: Call<AccountInfo>, t: Throwable) {
                                        call.cancel()
                                        progressDialog?.dismiss()
                                        sunucuChangeClick.isEnabled = true
                                    }
                                })
                            else
                            returnToSplash()
                        }
                        else{
                            // A reply whose status is not "success" files a report only for this
                            // one responseCode. For any other code nothing happens, and the dialog
                            // stays shown.
                            if (response.body()?.responseCode == 543553){
                                sendReport("Response Failed! Code: ${response.code()}","Response :${response.body()?.response}"
                                    ," response code : ${response.body()?.responseCode}",
                                    "Yetkiye Duyurulur","Response :${response.body()?.response}")
                            }
                        }
                    }
                    else {
                        progressDialog?.dismiss()
                        call.cancel()
                        sunucuChangeClick.isEnabled = true
                    }
                }

                // A failed pool request dismisses the dialog and enables sunucuChangeClick, and
                // nothing else is retried.
                override fun onFailure(call: Call<ActionResponse>, t: Throwable) {
                    call.cancel()
                    progressDialog?.dismiss()
                    sunucuChangeClick.isEnabled = true
                }

            })
        else
            returnToSplash()
    }


    /**
     * Posts a report with five text fields to the backend's report action. A "success" status
     * shows a toast, sets MainActivity.needsReload and finishes the screen. A failed reply or a
     * transport failure dismisses the dialog and enables sunucuChangeClick.
     */
    private fun sendReport(reportTitle: String, reportMsg: String, reportApk:String, reportLocation:String, reportFrom:String) {
        // Call the report endpoint passing all parameters
        val call: Call<ActionResponse> = ApiClient.createApiService(this).sendReport("api/v1/", "report",reportTitle,reportMsg,reportApk,reportLocation,reportFrom)

        if (ApiClient.isVpnActive())
        {
            // Blocked: reset the login state and go back to the splash screen
            returnToSplash()
        }
        else
        {
            // Enqueue the asynchronous call
            call.enqueue(object : Callback<ActionResponse> {
                override fun onResponse(call: Call<ActionResponse>, response: Response<ActionResponse>) {
                    if (response.isSuccessful) {
                        // Successful response
                        val actionResponse = response.body()
                        // A successful reply whose status is not "success" does nothing and leaves
                        // any dialog shown.
                        if (actionResponse?.status == "success") {
                            // Show a success toast message
                            Toast.makeText(this@LiveTvActivity, resources.getString(R.string.code10), Toast.LENGTH_LONG).show()
                            MainActivity.needsReload = true
                            // Dismiss the loading dialog
                            progressDialog?.dismiss()
                            finish()
                        }
                    } else {
                        call.cancel() // Cancel the call
                        progressDialog?.dismiss()
                        // Inform the user of error
                        Toast.makeText(this@LiveTvActivity, "Response Failed!\n Code: ${response.code()}", Toast.LENGTH_LONG).show()
                        // Enable the UI element for retry
                        sunucuChangeClick.isEnabled = true
                    }
                }

                override fun onFailure(call: Call<ActionResponse>, t: Throwable) {
                    call.cancel()
                    progressDialog?.dismiss()
                    Toast.makeText(this@LiveTvActivity, "Response Failed!", Toast.LENGTH_LONG).show()
                    sunucuChangeClick.isEnabled = true
                }
            })
        }
    }


    /**
     * Seek start and end are forwarded to the media component, and both methods return true, even
     * when mediaDataManager is null.
     */
    override fun onSeekStarted(): Boolean {
        mediaDataManager?.invokeSeekStarted()
        return true
    }


    override fun onSeekEnded(seekTime: Long): Boolean {
        mediaDataManager?.invokeSeekEnded(seekTime)
        return true
    }

    /**
     * Turns ChannelHistory.entries into the player's playlist through loadSamples, sets this
     * activity as the VideoView's error and seek listener, attaches a new ExoVideoController and
     * starts playback. Each call creates a new controller, and the previous one is detached only
     * when onStop runs.
     */
    private fun setupPlayer() {
        loadSamples()
        // The VideoView is told not to manage audio focus itself.
        findViewById<VideoView>(R.id.videoView).setHandleAudioFocus(false)
        findViewById<VideoView>(R.id.videoView).setAnalyticsListener(EventLogger(null))
        // Errors go to this activity's onError, and seeks go to onSeekStarted and onSeekEnded,
        // which pass them on to mediaDataManager.
        findViewById<VideoView>(R.id.videoView).setOnErrorListener(this)
        findViewById<VideoView>(R.id.videoView).videoControls?.setSeekListener(this)
        // videoController is assigned right before its use, so the !! on the next line cannot throw.
        videoController = ExoVideoController(findViewById(R.id.videoView))
        mediaDataManager?.addVideoApi(videoController!!)

        mediaDataManager?.play(0L, false)
    }

    /**
     * Fetches the media component from the App and gives it one PlaylistItem per ChannelHistory
     * entry, in order, starting at selectedIndex.
     */
    private fun loadSamples() {
        //Loads the Playlist
        mediaDataManager = (applicationContext as App).getMediaComponent()
        val items = ArrayList<PlaylistItem>()
        for(entry in ChannelHistory.entries) {
            items.add(PlaylistItem(entry, false))
        }
        // selectedIndex is the chosen row of an M3U list, or 0 once a portal link is stored.
        mediaDataManager?.setParameters(items, selectedIndex)
        mediaDataManager?.setId(6L)
    }

    /**
     * Reapplies immersive fullscreen whenever the window regains focus, since the system can show
     * the bars again while focus is elsewhere.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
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

    /**
     * Back is refused with a toast while sunucuChangeClick is disabled. Otherwise it first closes
     * an open drawer, next leaves fullscreen, and only then leaves the screen.
     */
    override fun onBackPressed() {
        if (!contentType.contains("vood")) {
            if (sunucuChangeClick.isEnabled) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                } else {
                    // A reference check: entering fullscreen assigns new params, so any object
                    // other than defaultLayoutParams means fullscreen is on.
                    if (fullscreenCons.layoutParams != defaultLayoutParams) {
                        windowed = true
                        fullScreenImage.setImageDrawable(resources.getDrawable(R.drawable.ic_fullscreen))
                        liveToolbarCard.visibility = View.VISIBLE
                        fullscreenCons.layoutParams = defaultLayoutParams
                    } else {
                        // needsReload tells MainActivity whether a load ran on this screen.
                        if (loaded) MainActivity.needsReload = true
                        else MainActivity.needsReload = false
                        // leaving makes pending callbacks stop before they start new requests or
                        // playback.
                        leaving = true
                        playerErrorCount = 0
                        finish()
                        // super.onBackPressed runs as well after finish.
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

    /**
     * Sets "loginBoolean" and "selectedBoolean" to false, opens the splash screen and closes this
     * whole task. It is what every ApiClient.isVpnActive() check in this class leads to when the
     * check returns true.
     */
    private fun returnToSplash() {
        val intent = Intent(applicationContext, SplashScreenActivity::class.java)
        prefsEditor = prefs?.edit()
        prefsEditor?.putBoolean("loginBoolean", false)
        prefsEditor?.putBoolean("selectedBoolean", false)
        prefsEditor?.apply()
        startActivity(intent)
        // finishAndRemoveTask closes this screen and removes its task from recents.
        finishAndRemoveTask()
    }

    // Plays the item the "vood" intent names: it becomes the only entry of the playlist.
    private fun initVodPlayer() {
        ChannelHistory.entries.clear()
        // The name and URL come from the "voodName" and "voodUrl" extras, the logo is empty and
        // the group is "vood".
        ChannelHistory.entries.add(ChannelHistory.ChannelEntry(intent.getStringExtra("voodName"), intent.getStringExtra("voodUrl"), "", "vood"))
        setupPlayer()
    }
}
