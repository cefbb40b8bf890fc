package com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.devbrackets.android.exomedia.a.c_2
import com.devbrackets.android.exomedia.a.h
import com.google.android.material.navigation.NavigationView
import com.calsarel.uhdiptvplayer.MainActivity
import com.calsarel.uhdiptvplayer.R
import com.calsarel.uhdiptvplayer.adapter.LiveAdapter
import com.calsarel.uhdiptvplayer.listener.InfoListener
import com.calsarel.uhdiptvplayer.listener.PositionListener
import com.calsarel.uhdiptvplayer.api.model.Channel
import com.calsarel.uhdiptvplayer.playlist.LiveChannel

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.io.IOException
import java.net.URL
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

@SuppressLint("Registered")
class LiveTvActivity : Activity(), c_2, h, NavigationView.OnNavigationItemSelectedListener, PositionListener, InfoListener {

    private var liveCategoriesUrl: String? = null
    private var serverName: String? = null
    private var channelAdapter2: LiveAdapter? = null

    lateinit var drawerLayout: DrawerLayout
    lateinit var navigationView: NavigationView
    lateinit var homeButon: LinearLayout

    private var progressDialog: ProgressDialog? = null

    lateinit var videoPlayerRecycler: RecyclerView
    private var loaded = false

    private var failPosition = 0

    lateinit var liveKanallarRecycler: RecyclerView

    private var channelName: String? = null
    private var channelLogo: String? = null
    private var channelGroup: String? = null
    private var channelName2: String? = null
    private var epgName: String? = null
    private var currentEpg: String? = null
    private var password: String? = null

    private var allChannels = ArrayList<LiveChannel>()
    private var liveStbYayinList = ArrayList<Channel>()
    private var myList = ArrayList<String>()

    lateinit var castClick: LinearLayout
    private var categoryMode = 0  // 0:Live, 1:Movie, 2:Serie
    lateinit var bottomLayout: LinearLayout
    lateinit var sunucuChangeClick: ImageButton
    lateinit var rootLayout: ConstraintLayout

    private var currentIndex2 = 0
    private var busy = false
    private var selectedIndex = 0
    private var categoryName: String = ""

    companion object
    {

    }

    private fun setControlsEnabled(enabled: Boolean) {
        val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            liveKanallarRecycler.visibility = if (enabled) {
                View.VISIBLE
            } else {
                View.GONE
            }
            homeButon.isEnabled = enabled
            findViewById<LinearLayout>(R.id.videoPlayerBack).isEnabled = enabled
            castClick.isEnabled = enabled
            sunucuChangeClick.isEnabled = enabled
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawerLayout.f(Gravity.START)
        return true
    }

    /**
     * Clears the previous channels and categories, then reads the playlist so that each info line
     * is paired with the line after it, which becomes the stream URL.
     */
    fun loadPlaylist(urlsUrls: String) {

        allChannels.clear()
        myList.clear()

        try {
            var line = ""
            var name = false
            var skipFirstLine = false

            val url = URL(urlsUrls)
            val reader = BufferedReader(InputStreamReader(url.openStream()))
            // The category URLs are set here, before parsing, because the category fetch below
            // reads them.
            buildCategoryUrls(urlsUrls)

            // The header line is skipped; after it each info line is followed by its stream URL line
            while ({ line = reader.readLine(); line }() != null) {
                when {
                    !skipFirstLine -> skipFirstLine = true
                    !name -> {
                        name = true
                        // The greedy group runs up to the last "tvg-logo=" on the line, so the
                        // text passed to stripQuotes still has its quotes and the space before
                        // tvg-logo.
                        var matcher: Matcher = Pattern.compile("tvg-name=(.*)tvg-logo=").matcher(line)
                        // If a pattern does not match, the field keeps the value from the previous
                        // channel.
                        if (matcher.find())
                            channelName = stripQuotes(matcher.group(1))

                        matcher = Pattern.compile("tvg-logo=(.*)group-title=").matcher(line)
                        if (matcher.find())
                            channelLogo = stripQuotes(matcher.group(1))

                        // The quotes are part of this pattern, so the group excludes them and
                        // stops at the last quote-comma pair on the line.
                        matcher = Pattern.compile("group-title=\"(.*)\",").matcher(line)
                        if (matcher.find())
                            channelGroup = matcher.group(1)
                    }
                    else -> {
                        // Any line in this position is taken as the stream URL, whatever its
                        // content.
                        val channel = LiveChannel(channelName, channelLogo, channelGroup, line)
                        allChannels.add(channel)
                        name = false
                    }
                }
            }
            reader.close()

            val nameList: MutableList<String> = ArrayList()
            nameList.clear()
            // The vod category list is fetched in every mode, including live.
            val vodKategoriList = MainActivity.fetchCategoryNames(serverName) as ArrayList<String>
            if(categoryMode == 0 )
            {
                // Live mode replaces myList, while modes 1 and 2 append to the list cleared above.
                myList = MainActivity.fetchCategoryNames(liveCategoriesUrl) as ArrayList<String>
            }
            if(categoryMode == 1 )
            {
                // Mode 1 keeps categories whose name does not contain "dizi", ignoring case; mode
                // 2 keeps only those that do.
                for (i in vodKategoriList.indices) {
                    if (vodKategoriList[i].lowercase(Locale.ENGLISH).contains("dizi".lowercase(Locale.ENGLISH))||
                        vodKategoriList[i].lowercase(Locale.ENGLISH).contains("dizi".lowercase(Locale.ENGLISH))) {
                        continue
                    } else {
                        myList.add(vodKategoriList[i])
                    }
                }
            }
            if(categoryMode == 2 )
            {
                for (i in vodKategoriList.indices) {
                    if (vodKategoriList[i].lowercase(Locale.ENGLISH).contains("dizi".lowercase(Locale.ENGLISH))||
                        vodKategoriList[i].lowercase(Locale.ENGLISH).contains("dizi".lowercase(Locale.ENGLISH))) {
                        myList.add(vodKategoriList[i])
                    } else {
                        continue
                    }
                }
            }
            videoPlayerRecycler.adapter = LiveAdapter(this,myList)
            // An empty category list throws IndexOutOfBoundsException here, which is not one of
            // the two exceptions caught below.
            val firstCategory = myList[0]
            progressDialog?.dismiss()
            filterChannelsByQuery(firstCategory)
            loaded = true

        }catch (e: MalformedURLException)
        {
            // Every caught path also sets loaded, so it marks an attempt as finished, not as
            // successful.
            loaded = true
            e.printStackTrace()
            sendReport("Link Hatası",
                "havuzda link bitti galiba bi kontrol et yetki",
                "apk ne",
                "VideoPlayerActivity url ayıklama sınıfı",
                e.message.toString())

        } catch (e: IOException) {
            // A failed open or read shows a blocking spinner and starts again through
            // resetAndLoad.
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

    fun buildCategoryUrls(getUrl: String) {

        val baseUrlPattern = Pattern.compile("(.*)get.php")
        val usernamePattern = Pattern.compile("username=(.*)&password=")
        val passwordPattern = Pattern.compile("password=(.*)&type=")

        val baseUrlMatcher = baseUrlPattern.matcher(getUrl)
        val baseUrl = if (baseUrlMatcher.find()) baseUrlMatcher.group(1) else null

        val usernameMatcher = usernamePattern.matcher(getUrl)
        val username = if (usernameMatcher.find()) usernameMatcher.group(1) else null

        val passwordMatcher = passwordPattern.matcher(getUrl)
        // This local shadows the password field, so the field is left unchanged.
        val password = if (passwordMatcher.find()) passwordMatcher.group(1) else null

        liveCategoriesUrl = "${baseUrl}player_api.php?username=$username&password=$password&action=get_live_categories"
        serverName =        "${baseUrl}player_api.php?username=$username&password=$password&action=get_vod_categories"
    }

    /**
     * Categories without "stb" are filtered locally. For "stb" categories, gender must be numeric
     * or toInt throws NumberFormatException, and calls are ignored while busy.
     */
    override fun onInfo(categoryId: String?, position: Int, gender: String) {
        if(!categoryName.contains("stb")) {
            filterChannelsByQuery(categoryId.toString())
        } else {
            if(!busy) {
                // sunucuChangeClick.isEnabled acts as an in-progress flag: it is cleared when a
                // request starts, and a toast is shown while it is cleared.
                if (sunucuChangeClick.isEnabled) {
                    failPosition = 0
                    sunucuChangeClick.isEnabled = false
                    channelAdapter2?.setSelectedPosition(position)
                    val parsedValue = gender.toInt()
                    filterByCategoryId(categoryId.toString(), parsedValue, false)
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

    override fun onPositionSelected(position: Int) {
        if (sunucuChangeClick.isEnabled) {
            sunucuChangeClick.isEnabled = false
            playItem(position)
        } else {
            Toast.makeText(this@LiveTvActivity, resources.getString(R.string.sunucuMessage), Toast.LENGTH_SHORT).show()
        }
    }

    private fun playItem(index: Int) {
        failPosition = index
        selectedIndex = index
        if(!categoryName.contains("stb")) {
            setupPlayer()
        } else {
            onStop()
            currentIndex2 = 0
            // selectedIndex must be within liveStbYayinList, or this lookup throws.
            val datum = liveStbYayinList[selectedIndex]
            // A cmd containing "localhost", ignoring case, goes to requestStreamLink2 with index
            // 0. Any other cmd goes to requestStreamLink with selectedIndex.
            val getUrl = datum.cmd.lowercase(Locale.ENGLISH).contains("localhost".lowercase(Locale.ENGLISH))
            if(getUrl) {
                requestStreamLink2(channelName2.toString(), password.toString(), "$epgName", datum.cmd, datum.id, datum.name, datum.logo, currentEpg.toString(), 0,false)
            } else {
                requestStreamLink(channelName2.toString(), password.toString(), "$epgName", datum.cmd, datum.id, datum.name, datum.logo, currentEpg.toString(), selectedIndex,false)
            }
        }
    }
}
