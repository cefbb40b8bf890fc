package com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.devbrackets.android.exomedia.a.c_2
import com.devbrackets.android.exomedia.a.h
import com.google.android.material.navigation.NavigationView
import com.calsarel.uhdiptvplayer.MainActivity
import com.calsarel.uhdiptvplayer.MediaPlayer.model.MediaItem
import com.calsarel.uhdiptvplayer.R
import com.calsarel.uhdiptvplayer.adapter.CategoryAdapter
import com.calsarel.uhdiptvplayer.database.ContentAdapter
import com.calsarel.uhdiptvplayer.listener.InfoListener
import com.calsarel.uhdiptvplayer.listener.PositionListener
import com.calsarel.uhdiptvplayer.RefrofitApi.ApiClient
import com.calsarel.uhdiptvplayer.RefrofitApi.ApiModels.ChannelPageResponse
import com.calsarel.uhdiptvplayer.RefrofitApi.ApiModels.ProgramListResponse
import com.calsarel.uhdiptvplayer.RefrofitApi.ApiModels.Js2
import com.calsarel.uhdiptvplayer.RefrofitApi.ApiModels.ProgramEntry
import com.calsarel.uhdiptvplayer.RefrofitApi.ApiModels.Channel
import com.calsarel.uhdiptvplayer.model.LiveChannel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.Locale

@SuppressLint("Registered")
class LiveTvActivity : Activity(), c_2, h, NavigationView.OnNavigationItemSelectedListener, PositionListener, InfoListener{

    companion object

    lateinit var helper: ContentAdapter

    lateinit var navigationView: NavigationView
    lateinit var homeButton: LinearLayout

    private var favoriteList: ArrayList<Channel> = ArrayList()

    lateinit var bottomLayout: LinearLayout

    lateinit var serverChangeButton: ImageButton

    lateinit var fullscreenCons: ConstraintLayout

    lateinit var categoryRecycler: RecyclerView

    lateinit var liveKanallarRecycler: RecyclerView

    lateinit var infoCons: ConstraintLayout

    lateinit var menuCons: ConstraintLayout

    lateinit var sunucuTextEpg1: TextView

    lateinit var sunucuTextEpg2: TextView

    lateinit var channelLogo: ImageView

    private var playlistManager: com.devbrackets.android.playlistcore.a.a_2<MediaItem>? = null

    private var liveChannels: ArrayList<LiveChannel> = ArrayList()


    private var busy2: Boolean = false

    private var epgEntries: ArrayList<ProgramEntry>? = null

    private var channelList2: ArrayList<Channel> = ArrayList()

    private var currentIndex2 = 0

    /**
     * 1-based page number for the channel list request. It is advanced after each non-empty page
     * and put back to 1 once an empty page ends the listing.
     */
    var currentIndex: Int = 1


    /**
     * Fetches one page per call. Each successful non-empty page appends to liveStbYayinList and
     * calls this again for the next page. Because the call is enqueued, the chain runs through
     * callbacks rather than growing the stack.
     */
    private fun loadChannels(baseUrl: String, token: String, macAddress: String, xtreamUrl: String) {
            // Runs for every page of the chain, so this list is emptied before each page request.
            favoriteList.clear()

            val channelCall = ApiClient.createApiServiceForUrl(this@LiveTvActivity,baseUrl).getOrderedList("portal.php?type=itv&action=get_ordered_list&", "Bearer $token","mac=$macAddress", xtreamUrl, currentIndex)

            val channelCallback: Callback<ChannelPageResponse?> = object : Callback<ChannelPageResponse?> {
                override fun onResponse(call: Call<ChannelPageResponse?>, response: Response<ChannelPageResponse?>) {
                    if (response.isSuccessful) {
                        // An empty page is the end-of-list signal. A null body or null page data
                        // does not count as empty, because null == 0 is false, so it goes to the
                        // else branch instead.
                        if (response.body()?.getPage()?.getData()?.size == 0) {
                            currentIndex = 1
                            progressBar.visibility = View.GONE
                            setChannelAdapter(CategoryAdapter(this@LiveTvActivity, liveStbYayinList, getCategoryName(), 0))

                            liveKanallarRecycler.adapter = getChannelAdapter()
                            getChannelAdapter()?.clear()
            
                            ArrayList<Channel>().clear()

                            // The full list is appended to the shared channel list, and
                            // needsReload is set so that other screens see there is new data.
                            MainActivity.allChannels.addAll(liveStbYayinList)
                            MainActivity.needsReload = true

                            try {
                                // Favourites for the current slot are read before the slot is
                                // cleared and written back with the new channel list, so reading
                                // them after the clear would lose them. Slot indexes outside 0..3
                                // write nothing.
                                when (MainActivity.currentServerIndex) {
                                    0 -> {
                                        val favoritesResult1: ArrayList<Js2> = helper.getServer1Favorites() as ArrayList<Js2>
                                        helper.clearServer1()
                                        helper.saveServer1(
                                            "sunucu1",
                                            MainActivity.server1Address,
                                            MainActivity.authToken,
                                            favoritesResult1,
                                            MainActivity.allChannels
                                        )
                                    }
                                    1 -> {
                                        val favoritesResult2: ArrayList<Js2> = helper.getServer2Favorites() as ArrayList<Js2>
                                        helper.clearServer2()
                                        helper.saveServer2(
                                            "sunucu2",
                                            MainActivity.server2Address,
                                            MainActivity.authToken,
                                            favoritesResult2,
                                            MainActivity.allChannels
                                        )
                                    }
                                    2 -> {
                                        val favoritesResult3: ArrayList<Js2> = helper.getServer3Favorites() as ArrayList<Js2>
                                        helper.clearServer3()
                                        helper.saveServer3(
                                            "sunucu3",
                                            MainActivity.server3Address,
                                            MainActivity.authToken,
                                            favoritesResult3,
                                            MainActivity.allChannels
                                        )
                                    }
                                    3 -> {
                                        val favoritesResult4: ArrayList<Js2> = helper.getServer4Favorites() as ArrayList<Js2>
                                        helper.clearServer4()
                                        helper.saveServer4(
                                            "sunucu4",
                                            MainActivity.server4Address,
                                            MainActivity.authToken,
                                            favoritesResult4,
                                            MainActivity.allChannels
                                        )
                                    }
                                }

                                // Drop the first channel of the list
                                liveStbYayinList.remove(liveStbYayinList[0])
            
                                // After the removal this is the channel that was second. With
                                // fewer than two channels the list access throws, and the catch
                                // below handles it like any other failure here.
                                val firstChannel = liveStbYayinList[0]

                                    // Case-insensitive check. Commands containing "localhost" go
                                    // through setChannelExtended and all others through
                                    // updateChannelExtended, with the same arguments.
                                    if (firstChannel.getCmd().lowercase(Locale.ENGLISH).contains("localhost".lowercase(Locale.ENGLISH))) {
                                        setChannelExtended(
                                                            channelNumbers = getChannelName().toString(),
                                                            selectedChannel = getSelectedChannel().toString(),
                                                            epgChannelName = getEpgName() + "",
                                                            cmd = firstChannel.getCmd(),
                                                            id = firstChannel.getId(),
                                                            name = firstChannel.getName(),
                                                            logo = firstChannel.getLogo(),
                                                            channelUrl = getCurrentEpg().toString(),
                                                            position = 0,
                                                            state = true
                                                        )
                                    } else {
                                        updateChannelExtended(
                                                            channelNumbers = getChannelName().toString(),
                                                            selectedChannel = getSelectedChannel().toString(),
                                                            epgChannelName = getEpgName() + "",
                                                            cmd = firstChannel.getCmd(),
                                                            id = firstChannel.getId(),
                                                            name = firstChannel.getName(),
                                                            logo = firstChannel.getLogo(),
                                                            channelUrl = getCurrentEpg().toString(),
                                                            position = 0,
                                                            state = true
                                                        )
                                    }
            
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // Re-enables server switching so the user is not stuck after a
                                // failed caching or selection step.
                                serverChangeButton.isEnabled = true
                            }
            
                            return
                        } else {
                            // The non-null assertion throws if the body or its page data is null.
                            for (channel in response.body()?.getPage()?.getData()!!) {
                                liveStbYayinList.add(channel)
                            }
            
                            // Advance before recursing so the next call asks for the following
                            // page.
                            currentIndex = currentIndex + 1
                            // Recursively call loadChannels to fetch next page
                            loadChannels(baseUrl, token, macAddress, xtreamUrl)
                        }
                    } else {
                        // A non-successful response ends the chain without resetting currentIndex
                        // or re-enabling the server button.
                        call.cancel()
                    }
                }
            
                override fun onFailure(call: Call<ChannelPageResponse?>, t: Throwable) {
                    call.cancel()
                    // Network failure ends the chain and allows another server to be chosen.
                    serverChangeButton.isEnabled = true
                }
            }
                    // With a VPN active no request is sent and the screen returns to the splash
                    // flow.
                    when (ApiClient.isVpnActive()) {
                        false -> channelCall.enqueue(channelCallback)
                        true -> returnToSplash()
                    }
    }

    /**
     * Loads the short guide for one channel and shows the first two programmes in the two info
     * lines.
     */
    private fun loadEpg(server1Address: String, authToken: String, macAddress: String, dataId: String) {
        // Cleared even when busy2 is set and no request follows.
        epgEntries?.clear()

        // While busy2 is true no guide request is made.
        if (!busy2) {

            val epgCall = ApiClient.createApiServiceForUrl(this@LiveTvActivity,server1Address).getShortEpg("portal.php?type=itv&action=get_short_epg&JsHttpRequest=1-xml", "Bearer $authToken","mac=$macAddress", dataId, 3)

            val loadEpgCallback: Callback<ProgramListResponse?> = object : Callback<ProgramListResponse?> {
                @SuppressLint("SetTextI18n")
                override fun onResponse(
                    call: Call<ProgramListResponse?>,
                    response: Response<ProgramListResponse?>
                ) {
                    if (response.isSuccessful) {
                        val epgName: String
                        // An empty guide shows the fallback text on both lines and passes the same
                        // text to the adapter.
                        if (response.body()?.getPrograms()?.size == 0) {
                            epgName = resources.getString(R.string.epgText1)
                            sunucuTextEpg1.text = epgName
                            sunucuTextEpg2.text = epgName
                        } else {
                            // The adapter label uses only the first programme's name, while the
                            // info lines show name and start-end times for programmes 0 and 1.
                            epgName = resources.getString(R.string.epgText) + response.body()?.getPrograms()
                                ?.get(0)?.getName()

                            sunucuTextEpg1.text =
                                    (response.body()?.getPrograms()?.get(0)?.getName()
                                        .toString() + " " + response.body()?.getPrograms()?.get(
                                        0
                                    )?.getStartTime() + " - " + response.body()?.getPrograms()
                                        ?.get(0)?.getEndTime())
                            sunucuTextEpg2.text =
                                    (response.body()?.getPrograms()?.get(1)?.getName()
                                        .toString() + " " + response.body()?.getPrograms()?.get(
                                        1
                                    )?.getStartTime() + " - " + response.body()?.getPrograms()
                                        ?.get(1)?.getEndTime())
                        }

                        // Labels the currently selected row with the guide text.
                        getChannelAdapter()?.setSelectedChannel(getSelectedIndex(), epgName)
                    } else {
                        // Non-successful responses show the same fallback text as an empty guide.
                        val epgName = resources.getString(R.string.epgText1)

                        sunucuTextEpg1.text = epgName
                        sunucuTextEpg2.text = epgName
                        getChannelAdapter()?.setSelectedChannel(getSelectedIndex(), epgName)
                        call.cancel()
                    }
                }

                override fun onFailure(call: Call<ProgramListResponse?>, t: Throwable) {
                    call.cancel()

                    // On failure only the adapter label changes. The two info lines keep whatever
                    // they showed before.
                    val epgName = resources.getString(R.string.epgText1)

                        getChannelAdapter()?.setSelectedChannel(getSelectedIndex(), epgName)
                }
            }

            // Same VPN gate as the channel list: no guide request while a VPN is active.
            when (ApiClient.isVpnActive()) {
                false -> epgCall.enqueue(loadEpgCallback)
                true -> returnToSplash()
            }
        }
    }
}
