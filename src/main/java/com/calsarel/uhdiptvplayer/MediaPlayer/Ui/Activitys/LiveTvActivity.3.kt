package com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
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
import com.devbrackets.android.exomedia.a.c_2
import com.devbrackets.android.exomedia.a.h
import com.google.android.material.navigation.NavigationView
import com.calsarel.uhdiptvplayer.MainActivity
import com.calsarel.uhdiptvplayer.MediaPlayer.data.ChannelHistory
import com.calsarel.uhdiptvplayer.MediaPlayer.data.PlaylistItem
import com.calsarel.uhdiptvplayer.R
import com.calsarel.uhdiptvplayer.RefrofitApi.ApiModels.Datum
import com.calsarel.uhdiptvplayer.RefrofitApi.ApiModels.Js2
import com.calsarel.uhdiptvplayer.Utils.YayinDetay
import com.calsarel.uhdiptvplayer.adapter.LiveAdapter
import com.calsarel.uhdiptvplayer.database.ContentAdapter
import com.calsarel.uhdiptvplayer.listener.InfoListener
import com.calsarel.uhdiptvplayer.listener.PositionListener
import io.realm.x
import java.util.Locale

/**
 * Live TV screen. The "setStbOnclick" extra chooses between the VOD layout and the drawer layout.
 * The drawer shows either passed category names or stb server categories, and the server button
 * moves through four servers.
 */
@SuppressLint("Registered")
class LiveTvActivity : Activity(),
    c_2, h,
    NavigationView.OnNavigationItemSelectedListener, PositionListener, InfoListener {

    // Bundle extras
    private var categoryName: String? = null
    private var contentType: String? = null

    // State
    private var busy2 = false
    private var active = true
    private var password: String? = null
    private var categoryMode = 0
    /**
     * When true, the stb category list is not built.
     */
    private var hazirmivod = false
    private var LINK: String? = null
    private var getmac: String? = null
    private var selectedIndex = 0

    /**
     * Kept parallel to myList in stb mode: the id at index i belongs to the title at index i.
     */
    private var categoryIds = ArrayList<String>()

    // UI
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var videoPlayerRecycler: RecyclerView
    lateinit var liveKanallarRecycler: RecyclerView
    lateinit var sunucuChangeClick: ImageButton
    lateinit var sunucuText: TextView
    lateinit var titleText: TextView
    lateinit var subtitleText: TextView
    lateinit var logoImage: ImageView
    lateinit var progressBar: ProgressBar

    // Layouts
    lateinit var liveCons1: ConstraintLayout
    lateinit var fullscreenCons: ConstraintLayout
    lateinit var epgHeaderLayout: ConstraintLayout
    lateinit var liveToolbarCard: CardView
    lateinit var fullscreenClick: LinearLayout
    lateinit var homeButon: LinearLayout
    lateinit var castClick: LinearLayout
    var defaultLayoutParams: ViewGroup.LayoutParams? = null

    // Data
    lateinit var helper: ContentAdapter
    private var playlistManager: com.devbrackets.android.playlistcore.a.a_2<PlaylistItem>? = null
    private var channelAdapter2: LiveAdapter? = null
    private var allChannels: ArrayList<YayinDetay> = ArrayList()
    private var channelList2: ArrayList<Datum> = ArrayList()
    private var myList: ArrayList<String> = ArrayList()
    /**
     * Categories shown in stb mode. When the parental filter is on, it holds only the titles that
     * passed the filter.
     */
    private lateinit var stbLiveKategori: ArrayList<Js2>

    // Storage
    private var prefs: SharedPreferences? = null
    private var realm: x? = null
    private var progressDialog: ProgressDialog? = null

    companion object

    @SuppressLint("WrongConstant", "CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        busy2 = false
        // Window features must be requested before any content view is set, so this runs ahead of
        // both setContentView calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Init realm & helper
        realm = x.m()
        helper = ContentAdapter(realm, this)

        // Starts empty. The parental filter below adds to it, or it is replaced by the helper's
        // list.
        stbLiveKategori = object : ArrayList<Js2>() {}

        password = MainActivity.authToken
        prefs = getSharedPreferences("loginPref", Context.MODE_PRIVATE)
        prefs?.edit()
        // The parental flag "selectedEbeveyn" is read only once "loginBoolean" exists. Before
        // that, active stays true and the filter below applies.
        if (prefs?.contains("loginBoolean")!!) {
            active = prefs?.getBoolean("selectedEbeveyn", active)!!
        }

        // Extract intent extras in one place
        val extras = intent
        contentType = extras.getStringExtra("setStbOnclick")
        if (contentType.equals("vood")) {
            setContentView(R.layout.video_player_vood)
            val exitBtn = findViewById<LinearLayout>(R.id.videoViewExit)
            exitBtn.setOnClickListener { finish() }
            initVodPlayer()
        } else {
            myList.clear()
            // MainActivity listelerini al
            allChannels = MainActivity.channelList as ArrayList<YayinDetay>
            channelList2 = MainActivity.allChannels as ArrayList<Datum>

            val incomingCat = extras.getStringExtra("stbSystem")
            categoryName = incomingCat

            if (!categoryName.equals("stb")) {
                // Outside stb mode the "liveKategori" extra is required; !! throws if it is
                // absent. The list must also be non-empty, because myList[0] is read below.
                myList = extras.getStringArrayListExtra("liveKategori")!!
                categoryMode = extras.getIntExtra("kategoriPosition", 0)
            } else {
                // stb modu: helper'dan doldur
                val kategoriNamesDemo = listOf(
                    "TR SPOR",
                    "TR ULUSAL",
                    "TR HABER",
                    "TR BELGESEL",
                    "TR SINEMA",
                    "TR DINI",
                    "TR EGITIM",
                    "TR COCUK",
                    "TR MUZIK",
                    ""
                ).toTypedArray()

                var list: ArrayList<Js2> = ArrayList()
                list.clear()
                // Only indices 0..3 load categories. Any other value leaves list empty, so no
                // categories are shown.
                when (MainActivity.currentServerIndex) {
                    0 -> list = helper.getServer1Categories() as ArrayList<Js2>
                    1 -> list = helper.getServer2Categories() as ArrayList<Js2>
                    2 -> list = helper.getServer3Categories() as ArrayList<Js2>
                    3 -> list = helper.getServer4Categories() as ArrayList<Js2>
                }
                // Parental filter: skip adult categories
                if (active) {
                    for (i in list.indices) {
                        // Locale.ENGLISH keeps the lowercasing the same on every device locale, so
                        // a dotted or dotless i cannot stop "adult" from matching.
                        if (!list[i].title.lowercase(Locale.ENGLISH).contains("adult".lowercase(Locale.ENGLISH)) &&
                            !list[i].title.lowercase(Locale.ENGLISH).contains("adult".lowercase(Locale.ENGLISH))
                        ) {
                            stbLiveKategori.add(list[i])
                        }
                    }
                } else {
                    // With the filter off, the helper's list is used as it is, not copied.
                    stbLiveKategori = list
                }

                // Video link ayarla
                LINK = extras.getStringExtra("setStbLink")
                // Normalize URL: keep scheme and host only
                val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                LINK = (parts[0] + "//" + parts[2] + "/")
                getmac = extras.getStringExtra("setStbMac")
                hazirmivod = extras.getBooleanExtra("setStbVod", false)
            }

            setContentView(R.layout.video_player_drawer)

            // Toolbar/drawer & view refs
            drawerLayout = findViewById(R.id.live_drawerLayout)
            navView = findViewById(R.id.live_nav_view)

            val headerView = navView.c(0)
            videoPlayerRecycler = headerView.findViewById(R.id.videoPlayerRecycler)
            liveKanallarRecycler = findViewById(R.id.videoPlayerGrid)
            navView.setNavigationItemSelectedListener(this)

            // View bindings
            homeButon = findViewById(R.id.live_line1)
            fullscreenClick = findViewById(R.id.live_line2)
            castClick = findViewById(R.id.live_line3)
            liveToolbarCard = findViewById(R.id.live_cardview1)
            liveCons1 = findViewById(R.id.live_cons1)
            epgHeaderLayout = findViewById(R.id.live_cons2)
            fullscreenCons = findViewById(R.id.live_cons3)
            sunucuChangeClick = findViewById(R.id.live_change)
            // Disabled until loading finishes. While disabled, the home and back buttons only show
            // a toast. The catch blocks below enable it again when the first category cannot be
            // shown.
            sunucuChangeClick.isEnabled = false

            val rootparams = liveCons1.layoutParams as ViewGroup.LayoutParams
            val imageParams = liveToolbarCard.layoutParams as ViewGroup.LayoutParams
            // The panel is half the screen plus half the toolbar card's height. For example,
            // halfScreenWidth 960 and a card height of 120 give 1020.
            rootparams.width = MainActivity.halfScreenWidth + imageParams.height / 2
            liveCons1.layoutParams = rootparams

            sunucuText = findViewById(R.id.live_line_text)
            titleText = findViewById(R.id.videoPlayerEpgText1)
            subtitleText = findViewById(R.id.videoPlayerEpgText2)
            logoImage = findViewById(R.id.live_fullscreenimage)
            progressBar = findViewById(R.id.videoPlayerProgress)

            homeButon.setOnClickListener {
                if (sunucuChangeClick.isEnabled) {
                    if (drawerLayout.g(GravityCompat.START)) {
                        drawerLayout.f(GravityCompat.START)
                    } else {
                        drawerLayout.e(GravityCompat.START)
                    }
                } else {
                    Toast.makeText(this, resources.getString(R.string.sunucuMessage), Toast.LENGTH_SHORT).show()
                }
            }

            // Back button
            val backBtn = findViewById<LinearLayout>(R.id.videoPlayerBack)
            backBtn.setOnClickListener {
                if (sunucuChangeClick.isEnabled) {
                    // The paused state is stored for MainActivity before the controls and position
                    // are reset.
                    MainActivity.isNewstart2 = isPaused()
                    setControlsVisible(true)
                    setCurrentPosition(0)

                    finish()
                } else {
                    Toast.makeText(this, resources.getString(R.string.sunucuMessage), Toast.LENGTH_SHORT).show()
                }
            }

            castClick.setOnClickListener {
                try {
                    // The catch also handles devices that have no cast settings screen; starting
                    // the intent throws there and a toast is shown instead.
                    val intent = Intent("android.settings.CAST_SETTINGS")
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
                // isAutoPlay() doubles as the fullscreen state here. True means the normal layout
                // is showing, and a click switches to fullscreen.
                if (isAutoPlay()) {
                    setAutoPlay(false)
                    logoImage.setImageDrawable(resources.getDrawable(R.drawable.ic_fullscreen_exit))
                    liveToolbarCard.setVisibility(View.GONE)
                    applyFullscreen(false)
                    // Layout width/height -> MATCH_PARENT
                    fullscreenCons.layoutParams = ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                } else {
                    setAutoPlay(true)

                    val fullscreenDrawable = resources.getDrawable(R.drawable.ic_fullscreen)
                    logoImage.setImageDrawable(fullscreenDrawable)
                    liveToolbarCard.setVisibility(View.VISIBLE)
                    applyFullscreen(true)
                    // Fullscreen kaldır -> eski layout params geri
                    fullscreenCons.layoutParams = defaultLayoutParams
                }
            }

            progressDialog = ProgressDialog(this)

            val llm1 = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            val llm2 = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            videoPlayerRecycler.layoutManager = llm1
            liveKanallarRecycler.layoutManager = llm2

            if (!categoryName.equals("stb")) {
                channelAdapter2 = LiveAdapter(this, myList)
                videoPlayerRecycler.adapter = channelAdapter2
                // Starts on the first passed category. An empty myList throws here.
                filterChannelsByQuery(myList[0])
            } else {
                // When setStbVod is true, no category list is built here.
                if (!hazirmivod) {
                    // Load categories for current server
                    for (i in stbLiveKategori.indices) {
                        myList.add(stbLiveKategori[i].title)
                        categoryIds.add(stbLiveKategori[i].id)
                    }

                    // Covers an empty category list (stbLiveKategori[0]) and a non-numeric id
                    // (toInt). In either case the server button is enabled so the user can move to
                    // another server.
                    try {
                        val kategoriFirst = stbLiveKategori[0]
                        channelAdapter2 = LiveAdapter(this, myList, categoryIds)
                        videoPlayerRecycler.adapter = channelAdapter2
                        channelAdapter2?.c(0)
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
                setCurrentPosition(0)
                setCurrentPosition2(0)
                selectedIndex = 0
                onStop()
                // Disabled again so home and back show the toast while the next server loads.
                sunucuChangeClick.isEnabled = false
                setPaused(true)
                MainActivity.isNewstart2 = true
                // categoryIds and myList are rebuilt together below and must stay the same length.
                categoryIds.clear()
                myList.clear()
                channelList2.clear()
                channels?.clear()
                allChannels.clear()
                stbLiveKategori.clear()
                ChannelHistory.items.clear()
                channelAdapter2?.d()
                channelAdapter2?.c()
                channelAdapter?.d()
                channelAdapter?.c()
                progressBar.setVisibility(View.VISIBLE)

                // Sunucu döngüsü
                when (MainActivity.currentServerIndex) {
                    0 -> {
                        // 1. -> 2. Sunucu
                        MainActivity.currentServerIndex = 1
                        sunucuText.text = resources.getString(R.string.sunucu2)
                        // Three paths for the next server. An empty link skips the cache and
                        // parses the link directly. A link equal to the stored one reuses the
                        // stored categories and channels. A differing link clears the stored data
                        // and loads again.
                        if (MainActivity.server2Link != "") {
                            // Slot 0 of the stored server info is compared with the current link,
                            // and slot 1 becomes password, whether or not the two links match.
                            val kontrolLink = helper.getServer2Info(0)
                            password = helper.getServer2Info(1)
                            val urlcame = MainActivity.server2Link

                            if (urlcame == kontrolLink) {
                                stbLiveKategori = helper.getServer2Categories() as ArrayList<Js2>
                                channelList2 = helper.getServer2Channels() as ArrayList<Datum>
                                // The server link is either "url,mac" (two parts: stb portal) or a
                                // bare playlist URL (one part: "ts"). dropLastWhile drops the
                                // trailing empty piece, so "url," counts as one part and is loaded
                                // as a playlist. Any other count matches neither branch and
                                // nothing is loaded.
                                val data = MainActivity.server2Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                // In the cached path this only restores LINK and getmac.
                                // setChannelInfo is not called because the stored categories and
                                // channels are used instead.
                                if (data.size == 2) {
                                    categoryName = "stb"
                                    LINK = data[0]
                                    val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                    LINK = parts[0] + "//" + parts[2] + "/"
                                    getmac = data[1]
                                    hazirmivod = false
                                }

                                // The cache can only be used if both categories and channels are
                                // present. If either is empty, the stored data for this server is
                                // dropped and loaded again from the link.
                                if (stbLiveKategori.size == 0 || channelList2.size == 0) {
                                    helper.clearServer2()
                                    val data2 = MainActivity.server2Link.toString()
                                        .split(",")
                                        .dropLastWhile { it.isEmpty() }
                                    if (data2.size == 2) {
                                        categoryName = "stb"
                                        LINK = data2[0]
                                        val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                        LINK = parts[0] + "//" + parts[2] + "/"
                                        getmac = data2[1]
                                        hazirmivod = false
                                        setChannelInfo(data2[0], data2[1])
                                    } else if (data2.size == 1) {
                                        categoryName = "ts"
                                        loadPlaylist(MainActivity.server2Link.toString())
                                    }
                                } else if (!hazirmivod) {
                                    for (i in stbLiveKategori.indices) {
                                        myList.add(stbLiveKategori[i].title)
                                        categoryIds.add(stbLiveKategori[i].id)
                                    }
                                    try {
                                        val js2 = stbLiveKategori[0]
                                        channelAdapter2 = LiveAdapter(this, myList, categoryIds)
                                        videoPlayerRecycler.adapter = channelAdapter2
                                        filterByCategoryId(js2.title, js2.id.toInt(), true)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        sunucuChangeClick.isEnabled = true
                                    }
                                }
                            } else {
                                helper.clearServer2()
                                val data = MainActivity.server2Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                if (data.size == 2) {
                                    categoryName = "stb"
                                    LINK = data[0]
                                    val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                    LINK = parts[0] + "//" + parts[2] + "/"
                                    getmac = data[1]
                                    hazirmivod = false
                                    setChannelInfo(data[0], data[1])
                                } else if (data.size == 1) {
                                    categoryName = "ts"
                                    loadPlaylist(MainActivity.server2Link.toString())
                                }
                            }
                        } else {
                            val data = MainActivity.server2Link.toString()
                                .split(",")
                                .dropLastWhile { it.isEmpty() }
                            if (data.size == 2) {
                                categoryName = "stb"
                                LINK = data[0]
                                val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                LINK = parts[0] + "//" + parts[2] + "/"
                                getmac = data[1]
                                hazirmivod = false
                                setChannelInfo(data[0], data[1])
                            } else if (data.size == 1) {
                                categoryName = "ts"
                                loadPlaylist(MainActivity.server2Link.toString())
                            }
                        }
                    }
                    // Same steps as the case above, for server 3.
                    1 -> {
                        // 2. -> 3. Sunucu
                        MainActivity.currentServerIndex = 2
                        sunucuText.text = resources.getString(R.string.sunucu3)
                        if (MainActivity.server3Link != "") {
                            val kontrolLink = helper.getServer3Info(0)
                            password = helper.getServer3Info(1)
                            val urlcame = MainActivity.server3Link

                            if (urlcame == kontrolLink) {
                                stbLiveKategori = helper.getServer3Categories() as ArrayList<Js2>
                                channelList2 = helper.getServer3Channels() as ArrayList<Datum>
                                val data = MainActivity.server3Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                if (data.size == 2) {
                                    categoryName = "stb"
                                    LINK = data[0]
                                    val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                    LINK = parts[0] + "//" + parts[2] + "/"
                                    getmac = data[1]
                                    hazirmivod = false
                                }

                                if (stbLiveKategori.size == 0 || channelList2.size == 0) {
                                    helper.clearServer3()
                                    val data2 = MainActivity.server3Link.toString()
                                        .split(",")
                                        .dropLastWhile { it.isEmpty() }
                                    if (data2.size == 2) {
                                        categoryName = "stb"
                                        LINK = data2[0]
                                        val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                        LINK = parts[0] + "//" + parts[2] + "/"
                                        getmac = data2[1]
                                        hazirmivod = false
                                        setChannelInfo(data2[0], data2[1])
                                    } else if (data2.size == 1) {
                                        categoryName = "ts"
                                        loadPlaylist(MainActivity.server3Link.toString())
                                    }
                                } else if (!hazirmivod) {
                                    for (i in stbLiveKategori.indices) {
                                        myList.add(stbLiveKategori[i].title)
                                        categoryIds.add(stbLiveKategori[i].id)
                                    }
                                    try {
                                        val js2 = stbLiveKategori[0]
                                        channelAdapter2 = LiveAdapter(this, myList, categoryIds)
                                        videoPlayerRecycler.adapter = channelAdapter2
                                        filterByCategoryId(js2.title, js2.id.toInt(), true)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        sunucuChangeClick.isEnabled = true
                                    }
                                }
                            } else {
                                helper.clearServer3()
                                val data = MainActivity.server3Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                if (data.size == 2) {
                                    categoryName = "stb"
                                    LINK = data[0]
                                    val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                    LINK = parts[0] + "//" + parts[2] + "/"
                                    getmac = data[1]
                                    hazirmivod = false
                                    setChannelInfo(data[0], data[1])
                                } else if (data.size == 1) {
                                    categoryName = "ts"
                                    loadPlaylist(MainActivity.server3Link.toString())
                                }
                            }
                        } else {
                            val data = MainActivity.server3Link.toString()
                                .split(",")
                                .dropLastWhile { it.isEmpty() }
                            if (data.size == 2) {
                                categoryName = "stb"
                                LINK = data[0]
                                val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                LINK = parts[0] + "//" + parts[2] + "/"
                                getmac = data[1]
                                hazirmivod = false
                                setChannelInfo(data[0], data[1])
                            } else if (data.size == 1) {
                                categoryName = "ts"
                                loadPlaylist(MainActivity.server3Link.toString())
                            }
                        }
                    }
                    // Same steps as the first case, for server 4.
                    2 -> {
                        // 3. -> 4. Sunucu
                        MainActivity.currentServerIndex = 3
                        sunucuText.text = resources.getString(R.string.sunucu4)
                        if (MainActivity.server4Link != "") {
                            val kontrolLink = helper.getServer4Info(0)
                            password = helper.getServer4Info(1)
                            val urlcame = MainActivity.server4Link

                            if (urlcame == kontrolLink) {
                                stbLiveKategori = helper.getServer4Categories() as ArrayList<Js2>
                                channelList2 = helper.getServer4Channels() as ArrayList<Datum>
                                val data = MainActivity.server4Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                if (data.size == 2) {
                                    categoryName = "stb"
                                    LINK = data[0]
                                    val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                    LINK = parts[0] + "//" + parts[2] + "/"
                                    getmac = data[1]
                                    hazirmivod = false
                                }

                                if (stbLiveKategori.size == 0 || channelList2.size == 0) {
                                    helper.clearServer4()
                                    val data2 = MainActivity.server4Link.toString()
                                        .split(",")
                                        .dropLastWhile { it.isEmpty() }
                                    if (data2.size == 2) {
                                        categoryName = "stb"
                                        LINK = data2[0]
                                        val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                        LINK = parts[0] + "//" + parts[2] + "/"
                                        getmac = data2[1]
                                        hazirmivod = false
                                        setChannelInfo(data2[0], data2[1])
                                    } else if (data2.size == 1) {
                                        categoryName = "ts"
                                        loadPlaylist(MainActivity.server4Link.toString())
                                    }
                                } else if (!hazirmivod) {
                                    for (i in stbLiveKategori.indices) {
                                        myList.add(stbLiveKategori[i].title)
                                        categoryIds.add(stbLiveKategori[i].id)
                                    }
                                    try {
                                        val js2 = stbLiveKategori[0]
                                        channelAdapter2 = LiveAdapter(this, myList, categoryIds)
                                        videoPlayerRecycler.adapter = channelAdapter2
                                        filterByCategoryId(js2.title, js2.id.toInt(), true)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        sunucuChangeClick.isEnabled = true
                                    }
                                }
                            } else {
                                helper.clearServer4()
                                val data = MainActivity.server4Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                if (data.size == 2) {
                                    categoryName = "stb"
                                    LINK = data[0]
                                    val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                    LINK = parts[0] + "//" + parts[2] + "/"
                                    getmac = data[1]
                                    hazirmivod = false
                                    setChannelInfo(data[0], data[1])
                                } else if (data.size == 1) {
                                    categoryName = "ts"
                                    loadPlaylist(MainActivity.server4Link.toString())
                                }
                            }
                        } else {
                            val data = MainActivity.server4Link.toString()
                                .split(",")
                                .dropLastWhile { it.isEmpty() }
                            if (data.size == 2) {
                                categoryName = "stb"
                                LINK = data[0]
                                val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                LINK = parts[0] + "//" + parts[2] + "/"
                                getmac = data[1]
                                setChannelInfo(data[0], data[1])
                            } else if (data.size == 1) {
                                categoryName = "ts"
                                loadPlaylist(MainActivity.server4Link.toString())
                            }
                        }
                    }
                    // Same steps as the first case. The cycle wraps back to server 1.
                    3 -> {
                        // 4. Sunucu -> back part 1. Sunucu
                        MainActivity.currentServerIndex = 0
                        sunucuText.text = resources.getString(R.string.sunucu1)
                        if (MainActivity.server1Link != "") {
                            val kontrolLink = helper.getServer1Info(0)
                            password = helper.getServer1Info(1)
                            val urlcame = MainActivity.server1Link

                            if (urlcame == kontrolLink) {
                                stbLiveKategori = helper.getServer1Categories() as ArrayList<Js2>
                                channelList2 = helper.getServer1Channels() as ArrayList<Datum>
                                val data = MainActivity.server1Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                if (data.size == 2) {
                                    categoryName = "stb"
                                    LINK = data[0]
                                    val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                    LINK = parts[0] + "//" + parts[2] + "/"
                                    getmac = data[1]
                                    hazirmivod = false
                                }

                                if (stbLiveKategori.size == 0 || channelList2.size == 0) {
                                    helper.clearServer1()
                                    val data2 = MainActivity.server1Link.toString()
                                        .split(",")
                                        .dropLastWhile { it.isEmpty() }
                                    if (data2.size == 2) {
                                        categoryName = "stb"
                                        LINK = data2[0]
                                        val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                        LINK = parts[0] + "//" + parts[2] + "/"
                                        getmac = data2[1]
                                        setChannelInfo(data2[0], data2[1])
                                    } else if (data2.size == 1) {
                                        categoryName = "ts"
                                        loadPlaylist(MainActivity.server1Link.toString())
                                    }
                                } else if (!hazirmivod) {
                                    for (i in stbLiveKategori.indices) {
                                        myList.add(stbLiveKategori[i].title)
                                        categoryIds.add(stbLiveKategori[i].id)
                                    }
                                    try {
                                        val js2 = stbLiveKategori[0]
                                        channelAdapter2 = LiveAdapter(this, myList, categoryIds)
                                        videoPlayerRecycler.adapter = channelAdapter2
                                        filterByCategoryId(js2.title, js2.id.toInt(), true)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        sunucuChangeClick.isEnabled = true
                                    }
                                }
                            } else {
                                helper.clearServer1()
                                val data = MainActivity.server1Link.toString()
                                    .split(",")
                                    .dropLastWhile { it.isEmpty() }
                                if (data.size == 2) {
                                    categoryName = "stb"
                                    LINK = data[0]
                                    val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                    LINK = parts[0] + "//" + parts[2] + "/"
                                    getmac = data[1]
                                    setChannelInfo(data[0], data[1])
                                } else if (data.size == 1) {
                                    categoryName = "ts"
                                    loadPlaylist(MainActivity.server1Link.toString())
                                }
                            }
                        } else {
                            val data = MainActivity.server1Link.toString()
                                .split(",")
                                .dropLastWhile { it.isEmpty() }
                            if (data.size == 2) {
                                categoryName = "stb"
                                LINK = data[0]
                                val parts = LINK.toString().split("/").dropLastWhile { it.isEmpty() }
                                LINK = parts[0] + "//" + parts[2] + "/"
                                getmac = data[1]
                                setChannelInfo(data[0], data[1])
                            } else if (data.size == 1) {
                                categoryName = "ts"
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
}
