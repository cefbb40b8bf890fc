package com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.calsarel.uhdiptvplayer.MainActivity
import com.calsarel.uhdiptvplayer.MediaPlayer.playlist.ChannelHistory
import com.calsarel.uhdiptvplayer.MediaPlayer.playlist.MediaItem
import com.calsarel.uhdiptvplayer.adapter.CategoryAdapter
import com.calsarel.uhdiptvplayer.adapter.LiveAdapter
import com.calsarel.uhdiptvplayer.content.ContentAdapter
import com.calsarel.uhdiptvplayer.listener.InfoListener
import com.calsarel.uhdiptvplayer.listener.PositionListener
import com.calsarel.uhdiptvplayer.model.LiveChannel
import com.calsarel.uhdiptvplayer.api.ApiClient
import com.calsarel.uhdiptvplayer.api.model.AccountInfo
import com.calsarel.uhdiptvplayer.api.model.ActionResponse
import com.calsarel.uhdiptvplayer.api.model.Channel
import com.calsarel.uhdiptvplayer.api.model.Playlist
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@SuppressLint("Registered")
open class LiveTvActivity : Activity(), com.devbrackets.android.exomedia.a.c_2,
    com.devbrackets.android.exomedia.a.h,
    NavigationView.OnNavigationItemSelectedListener, InfoListener, PositionListener {
    private lateinit var stbLiveKategori: ArrayList<Channel>

    private var channelNames: ArrayList<LiveChannel>? = null

    private var categoryAdapter: CategoryAdapter? = null

    private var liveAdapter: LiveAdapter? = null

    private var failPosition = 0

    var isLoaded = false

    lateinit var navigationView: NavigationView

    lateinit var categoryLayout: LinearLayout

    lateinit var categoryRecyclerView: RecyclerView

    lateinit var channelLayout: LinearLayout

    lateinit var channelRecyclerView: RecyclerView

    lateinit var playerLayout: ConstraintLayout

    lateinit var controlsLayout: ConstraintLayout

    lateinit var sunucuChange: ImageButton

    lateinit var channelTitle: TextView

    lateinit var channelInfo: TextView

    lateinit var channelLogo: ImageView

    lateinit var contentAdapter: ContentAdapter

    private var playlistManager: com.devbrackets.android.playlistcore.a.a_2<MediaItem>? = null

    private var playlists = arrayListOf<Playlist>()

    private var playlistCache = arrayListOf<Playlist>()

    private var categoryTitles = arrayListOf<String>()

    private var categoryChannels = arrayListOf<String>()

    companion object

    // Clears all loaded lists and adapters, then asks the server for the new address of the
    // selected server and loads its channels.
    private fun resetAndLoad(code:Int) {
        Toast.makeText(this, "Code : $code", Toast.LENGTH_LONG).show()
        categoryChannels.clear()
        categoryTitles.clear()
        playlists.clear()
        failPosition = 0
        channelNames?.clear()
        playlistCache.clear()
        stbLiveKategori.clear()
        ChannelHistory.history.clear()
        liveAdapter?.clear()
        liveAdapter?.refresh()
        categoryAdapter?.clear()
        categoryAdapter?.refresh()
        isLoaded = true

        val apiService = ApiClient.createApiService(applicationContext)
        val subId = if (MainActivity.currentServerIndex == 0) 1 else 0
        val subId2 = if (MainActivity.currentServerIndex == 1) 2 else subId
        val subId3 = if (MainActivity.currentServerIndex == 2) 3 else subId2
        val subId4 = if (MainActivity.currentServerIndex == 3) 4 else subId3
        val accountCall = apiService.fetchCategoryChannels(
            "api/v1/",
            "newurl",
            ApiClient.getMacAddress(applicationContext),
            MainActivity.subscriptionId,subId4
        )
        val vpnActive = ApiClient.isVpnActive()
        if (!vpnActive)
            accountCall.enqueue(object : Callback<ActionResponse> {
                override fun onResponse(
                    call: Call<ActionResponse>,
                    response: Response<ActionResponse>
                ) {
                    if (response.isSuccessful) {
                        if (response.body()?.status == "success") {
                            val accountCall = apiService.fetchAccountInfo("api/v1/","data",ApiClient.getMacAddress(applicationContext))
                            if (!ApiClient.isVpnActive())
                                accountCall.enqueue(object : Callback<AccountInfo> {
                                    override fun onResponse(
                                        call: Call<AccountInfo>,
                                        response: Response<AccountInfo>
                                    ) {
                                        if (response.isSuccessful) {
                                            if (response.body()?.status == "success") {
                                                isLoaded = true
                                                loadingDialog?.dismiss()
                                                if (MainActivity.currentServerIndex == 0) {
                                                    MainActivity.server1Address = response.body()?.extra1
                                                    val networks = MainActivity.server1Address.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                    when (networks.size) {
                                                        2 -> {
                                                            categoryName = "stb"
                                                            channelName = networks[0]
                                                            val parts = channelName.toString().split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                            channelName = parts[0] + "//" + parts[2] + "/"
                                                            epgName = networks[1]
                                                            isFullscreen = false
                                                            setChannelInfo(networks[0], networks[1])
                                                        }
                                                        1 -> {
                                                            categoryName = "ts"
                                                            loadPlaylist(response.body()?.extra1.toString())
                                                        }
                                                        else -> {}
                                                    }
                                                } else if (MainActivity.currentServerIndex == 1) {
                                                    MainActivity.server2Address = response.body()?.extra2
                                                    val networks = MainActivity.server2Address.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                    when (networks.size) {
                                                        2 -> {
                                                            categoryName = "stb"
                                                            channelName = networks[0]
                                                            val parts = channelName.toString().split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                            channelName = parts[0] + "//" + parts[2] + "/"
                                                            epgName = networks[1]
                                                            isFullscreen = false
                                                            setChannelInfo(networks[0], networks[1])
                                                        }
                                                        1 -> {
                                                            categoryName = "ts"
                                                            loadPlaylist(response.body()?.extra2.toString())
                                                        }
                                                        else -> {}
                                                    }
                                                } else if (MainActivity.currentServerIndex == 2) {
                                                    MainActivity.server3Address = response.body()?.extra3
                                                    val networks = MainActivity.server3Address.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                    when (networks.size) {
                                                        2 -> {
                                                            categoryName = "stb"
                                                            channelName = networks[0]
                                                            val parts = channelName.toString().split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                            channelName = parts[0] + "//" + parts[2] + "/"
                                                            epgName = networks[1]
                                                            isFullscreen = false
                                                            setChannelInfo(networks[0], networks[1])
                                                        }
                                                        1 -> {
                                                            categoryName = "ts"
                                                            loadPlaylist(response.body()?.extra3.toString())
                                                        }
                                                        else -> {}
                                                    }
                                                } else if (MainActivity.currentServerIndex == 3) {
                                                    MainActivity.server4Address = response.body()?.extra4
                                                    val networks = MainActivity.server4Address.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                    when (networks.size) {
                                                        2 -> {
                                                            categoryName = "stb"
                                                            channelName = networks[0]
                                                            val parts = channelName.toString().split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                            channelName = parts[0] + "//" + parts[2] + "/"
                                                            epgName = networks[1]
                                                            isFullscreen = false
                                                            setChannelInfo(networks[0], networks[1])
                                                        }
                                                        1 -> {
                                                            categoryName = "ts"
                                                            loadPlaylist(response.body()?.extra4.toString())
                                                        }
                                                        else -> {}
                                                    }
                                                }
                                            }
                                        }else{
                                            call.cancel()
                                            loadingDialog?.dismiss()
                                            sunucuChange.isEnabled = true
                                        }
                                    }

                                    override fun onFailure(call: Call<AccountInfo>, t: Throwable) {
                                        call.cancel()
                                        loadingDialog?.dismiss()
                                        sunucuChange.isEnabled = true
                                    }
                                })
                            else
                            reloadChannels()
                        }
                        else{
                            if (response.body()?.responseCode == 543553){
                                setChannelMeta("Response Failed! Code: ${response.code()}","Response :${response.body()?.response}"
                                    ," response code : ${response.body()?.responseCode}",
                                    "Yetkiye Duyurulur","Response :${response.body()?.response}")
                            }
                        }
                    }
                    else {
                        loadingDialog?.dismiss()
                        call.cancel()
                        sunucuChange.isEnabled = true
                    }
                }

                override fun onFailure(call: Call<ActionResponse>, t: Throwable) {
                    call.cancel()
                    loadingDialog?.dismiss()
                    sunucuChange.isEnabled = true
                }

            })
        else
            returnToSplash()
    }
}
