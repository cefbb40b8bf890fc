package com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.devbrackets.android.exomedia.a.c_2
import com.devbrackets.android.exomedia.a.h
import com.google.android.material.navigation.NavigationView
import com.calsarel.uhdiptvplayer.MediaPlayer.b.ChannelHistory
import com.calsarel.uhdiptvplayer.MediaPlayer.b.PlaylistItem
import com.calsarel.uhdiptvplayer.R
import com.calsarel.uhdiptvplayer.adapter.CategoryAdapter
import com.calsarel.uhdiptvplayer.adapter.LiveAdapter
import com.calsarel.uhdiptvplayer.listener.InfoListener
import com.calsarel.uhdiptvplayer.listener.PositionListener
import com.calsarel.uhdiptvplayer.api.ApiClient
import com.calsarel.uhdiptvplayer.api.model.Channel
import com.calsarel.uhdiptvplayer.api.model.LocaleResponse
import com.calsarel.uhdiptvplayer.api.model.Playlist
import com.calsarel.uhdiptvplayer.api.model.TokenResponse
import com.calsarel.uhdiptvplayer.h.LiveChannel
import java.util.Locale

/**
 * Live TV screen: lists channels, filters them by group title or category id, and opens a portal
 * session for a MAC address before loading channels.
 */
@SuppressLint("Registered")
open class LiveTvActivity : Activity(), c_2, h,
    NavigationView.a_2, PositionListener, InfoListener {
    private var currentEpg: String? = null
    private var serverUrl: String? = null
    private var token: String? = null
    private var macAddress: String? = null

    private var currentIndex = 0
    /**
     * When 0, the first entry of a group-title filter result is dropped before it is shown.
     */
    private var categoryMode = 0
    private var channelList: ArrayList<LiveChannel>? = null
    private var channelAdapter: CategoryAdapter? = null

    private var playlistManager: com.devbrackets.android.playlistcore.a.a_2<PlaylistItem>? = null
    private var channelAdapter2: LiveAdapter? = null
    private lateinit var stbLiveKategori: ArrayList<Playlist>

    private var currentIndex2 = 0

    private var allChannels: ArrayList<LiveChannel> = ArrayList()

    private var channelList2: ArrayList<Channel> = ArrayList()
    private var channelItems: ArrayList<Channel> = ArrayList()
    private var categoryNames: ArrayList<String?> = arrayListOf()
    private var categoryIds: ArrayList<String?> = arrayListOf()
    private var password: String? = null

    lateinit var drawerLayout: DrawerLayout
    lateinit var navigationView: NavigationView
    lateinit var menuLayout: LinearLayout
    lateinit var videoPlayerRecycler: RecyclerView
    lateinit var fullscreenClick: LinearLayout
    lateinit var liveKanallarRecycler: RecyclerView
    lateinit var playerLayout: ConstraintLayout
    lateinit var channelInfoLayout: ConstraintLayout
    lateinit var controllerLayout: ConstraintLayout
    lateinit var sunucuChangeClick: ImageButton
    lateinit var sunucuText: TextView
    lateinit var channelLogo: ImageView
    lateinit var pb: ProgressBar


    /**
     * The match is a case-insensitive substring test on groupTitle using the default locale, so an
     * empty query keeps every channel.
     */
    fun filterChannelsByQuery(query: String) {
        val lowerCaseQuery = query.lowercase(Locale.getDefault())
        ChannelHistory.entries.clear()
        channelAdapter?.c()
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
        if (categoryMode == 0) {
            try {
                // If the list is empty this throws; the exception is caught and printed so the new
                // adapter is still built.
                ChannelHistory.entryList().removeAt(0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        drawerLayout.f(GravityCompat.START)
        pb.visibility = View.GONE
        val helper = CategoryAdapter(this, ChannelHistory.entryList(), password)
        channelAdapter = helper
        liveKanallarRecycler.adapter = helper
        channelAdapter?.c()
        // Reset because the old index may point past the end of the rebuilt list.
        currentIndex = 0
        setupPlayer()
    }

    fun filterByCategoryId(categoryId: String, categoryIdInt: Int, state: Boolean) {
        // Holds the category id of the most recent category filter.
        currentEpg = categoryId
        channelItems.clear()

        ChannelHistory.entries.clear()
        channelAdapter?.c()
        // Ids are compared as strings, so categoryIdInt 7 matches only "7", not "07".
        channelList2.filterTo(channelItems) {
            it.categoryId == categoryIdInt.toString()
        }
        try {
            // The first match is always discarded; with no matches the exception is caught and the
            // empty branch below runs.
            channelItems.removeAt(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        onStop()
        drawerLayout.f(GravityCompat.START)

        // An empty filtered list means this category has no cached channels, so they are fetched
        // from the server instead.
        if (channelItems.size != 0) {
            pb.visibility = View.GONE

            channelAdapter = CategoryAdapter(this, channelItems, password, 0)

            liveKanallarRecycler.adapter = channelAdapter
            channelAdapter?.c()
            val channel = channelItems[0]
            // Links that point at localhost take the other stream request.
            val streamUrl = channel.cmd
                .lowercase(Locale.ENGLISH)
                .contains("localhost")
            // Both requests take the same arguments; only the localhost test on the first
            // channel's cmd picks between them.
            if (streamUrl) {
                requestStreamLink2(serverUrl.toString(),token.toString(),macAddress.toString()+"",channel.cmd,channel.id,
                    channel.name,channel.logo,categoryId, 0, state)


            } else {
                requestStreamLink(serverUrl.toString(), token.toString(), macAddress.toString()+"", channel.cmd,
                    channel.id, channel.name, channel.logo, categoryId, 0,state)
            }
        } else {
            pb.visibility = View.VISIBLE
            // Stays disabled while the channel request is in flight.
            sunucuChangeClick.isEnabled=false
            loadChannels(serverUrl.toString(),token.toString(),macAddress.toString(),categoryIdInt.toString())
        }
    }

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

        // All state from a previous portal is cleared before any request so its channels and
        // categories cannot mix with the new one.
        categoryIds.clear()
        categoryNames.clear()
        channelList2.clear()
        channelList?.clear()

        channelItems.clear()
        stbLiveKategori.clear()
        ChannelHistory.entries.clear()
        channelAdapter2?.d()
        channelAdapter2?.c()

        channelAdapter?.d()
        channelAdapter?.c()

        pb.visibility = View.VISIBLE


        // The client and the handshake use the full portal address, not the trimmed serverUrl
        // stored above.
        val apiService = ApiClient.createApiServiceForUrl(this,portalUrl)
        val tokenCall = apiService.fetchToken("portal.php?action=handshake&type=stb&", mac)
        // While a VPN is active no request is sent and the app returns to the splash screen; the
        // profile request repeats this check.
        if (!ApiClient.isVpnActive()) {
            tokenCall.a(object :
                c.d<TokenResponse?> {
                override fun a(
                    call: c.b_2<TokenResponse?>,
                    response: c.l<TokenResponse?>
                ) {
                    if (response.c()) {
                        // The handshake token is sent as a Bearer header on the profile request
                        // and passed on to setChannelDetails.
                        selectedChannel = response.d()?.payload?.token
                        val profileCall = apiService.fetchSettings(
                            "portal.php?type=stb&action=get_profile",
                            "Bearer $selectedChannel",
                            "mac=$mac"
                        )
                        if (!ApiClient.isVpnActive()) {
                            profileCall.a(object :
                                c.d<LocaleResponse?> {
                                override fun a(
                                    call: c.b_2<LocaleResponse?>,
                                    response: c.l<LocaleResponse?>
                                ) {
                                    if (response.c()) {
                                        val localeInfo =
                                            response.d()?.info?.locale
                                        // A profile without locale data is treated like a failed
                                        // request: the blocking dialog is shown and channel setup
                                        // does not start.
                                        if (localeInfo != null) {
                                            setChannelDetails(
                                                portalUrl,
                                                mac,
                                                selectedChannel.toString()
                                            )
                                        } else {

                                            // The dialog is not cancelable, so the user cannot
                                            // dismiss it and continue with a half-set-up session.
                                            loadingDialog?.setCancelable(false)
                                            loadingDialog?.setMessage(resources.getString(R.string.sunucuMessage))
                                            loadingDialog?.setTitle(resources.getString(R.string.sunucuTitle))
                                            loadingDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                                            loadingDialog?.setProgress(0)
                                            loadingDialog?.max = 100
                                            loadingDialog?.show()
                                            // Each failure path reports its own code so the cause
                                            // can be told apart.
                                            reportServerError(1263)
                                        }
                                    } else {
                                        call.a()
                                        loadingDialog?.setCancelable(false)
                                        loadingDialog?.setMessage(resources.getString(R.string.sunucuMessage))
                                        loadingDialog?.setTitle(resources.getString(R.string.sunucuTitle))
                                        loadingDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                                        loadingDialog?.setProgress(0)
                                        loadingDialog?.max = 100
                                        loadingDialog?.show()
                                        reportServerError(1274)
                                    }
                                }

                                override fun a(
                                    call: c.b_2<LocaleResponse?>,
                                    t: Throwable
                                ) {
                                    call.a()
                                    loadingDialog?.setCancelable(false)
                                    loadingDialog?.setMessage(resources.getString(R.string.sunucuMessage))
                                    loadingDialog?.setTitle(resources.getString(R.string.sunucuTitle))
                                    loadingDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                                    loadingDialog?.setProgress(0)
                                    loadingDialog?.max = 100
                                    loadingDialog?.show()
                                    reportServerError(1287)
                                }
                            })
                        } else returnToSplash()
                    } else {
                        call.a()
                        loadingDialog?.setCancelable(false)
                        loadingDialog?.setMessage(resources.getString(R.string.sunucuMessage))
                        loadingDialog?.setTitle(resources.getString(R.string.sunucuTitle))
                        loadingDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                        loadingDialog?.setProgress(0)
                        loadingDialog?.max = 100
                        loadingDialog?.show()
                        reportServerError(1302)
                    }
                }

                override fun a(call: c.b_2<TokenResponse?>, t: Throwable) {
                    call.a()
                    reportServerError(1308)
                }
            })
        } else returnToSplash()
    }

    companion object {
    }


}
