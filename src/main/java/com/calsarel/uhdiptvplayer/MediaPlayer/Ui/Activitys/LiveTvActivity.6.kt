package com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.devbrackets.android.exomedia.a.c_2
import com.devbrackets.android.exomedia.a.h
import com.google.android.material.navigation.NavigationView
import com.calsarel.uhdiptvplayer.MainActivity
import com.calsarel.uhdiptvplayer.MediaPlayer.playlist.PlaylistItem
import com.calsarel.uhdiptvplayer.R
import com.calsarel.uhdiptvplayer.RefrofitApi.ApiClient
import com.calsarel.uhdiptvplayer.RefrofitApi.ApiModels.ChannelPageResponse
import com.calsarel.uhdiptvplayer.RefrofitApi.ApiModels.Datum
import com.calsarel.uhdiptvplayer.RefrofitApi.ApiModels.Js2
import com.calsarel.uhdiptvplayer.RefrofitApi.ApiModels.PlaylistListResponse
import com.calsarel.uhdiptvplayer.adapter.LiveAdapter
import com.calsarel.uhdiptvplayer.database.DatabaseHelper
import com.calsarel.uhdiptvplayer.listener.InfoListener
import com.calsarel.uhdiptvplayer.listener.PositionListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

@SuppressLint("Registered")
class LiveTvActivity : Activity(), c_2, h, NavigationView.OnNavigationItemSelectedListener,
    PositionListener, InfoListener {

    lateinit var navigationView: NavigationView
    lateinit var categoryLayout: LinearLayout
    lateinit var categoryRecycler: RecyclerView
    lateinit var channelLayout: LinearLayout
    lateinit var channelRecycler: RecyclerView
    lateinit var rootLayout: ConstraintLayout
    lateinit var imageButton: ImageButton
    lateinit var titleText: TextView
    lateinit var infoText: TextView
    lateinit var imageView: ImageView
    lateinit var progressBar: ProgressBar
    lateinit var helper: DatabaseHelper
    private lateinit var playlistManager: com.devbrackets.android.playlistcore.a.a_2<PlaylistItem>
    private var channelList2: ArrayList<Datum> = ArrayList()

    companion object

    // Loads the live categories, then all channels, and stores them for the selected server.
    private fun loadGenres(baseUrl: String, macAddress: String, token: String) {
        // Both requests go through the same no-redirect service and carry the same bearer token
        // and MAC address.
        val apiService = ApiClient.createApiServiceNoRedirect(this, baseUrl)
        val genresCall: Call<PlaylistListResponse> = apiService.fetchChannels("portal.php?type=itv&action=get_genres&JsHttpRequest=1-xml", "Bearer $token",
            "mac=$macAddress"
        )
        // With a VPN active, no request is sent and the user is taken back to the splash screen.
        if (!ApiClient.isVpnActive()) {
            genresCall.enqueue(object : Callback<PlaylistListResponse> {
                override fun onResponse(call: Call<PlaylistListResponse>, responseKategori: Response<PlaylistListResponse>) {
                    if (responseKategori.isSuccessful) {
                        // Only a non-empty category list goes on to the channel request; an empty
                        // one shows the retry dialog instead.
                        if (responseKategori.body()?.getJs()?.size!! > 0) {
                            // The first category is removed from the response list itself, so
                            // every later read of this body, including the copies saved to the
                            // database, sees the shortened list.
                            responseKategori.body()!!.getJs().removeAt(0)
                            var stbKategoriList = ArrayList<Js2>()
                            stbKategoriList.clear()
                            // This makes the local list the response list itself; the clear() just
                            // above only emptied a throwaway list.
                            stbKategoriList = responseKategori.body()?.getJs() as ArrayList<Js2>
                            // When isActive() is true, the filtered categories are appended to the
                            // existing live categories rather than replacing them. Otherwise the
                            // whole list, unfiltered, becomes the live categories.
                            if (isActive(this@LiveTvActivity)) {
                                val length3 = stbKategoriList.size
                                for (i3 in 0..length3 - 1) {
                                    val str = stbKategoriList.get(i3)
                                    // Leave out categories whose title contains "adult"
                                    if (!(str.title.toLowerCase(Locale.ENGLISH).contains("adult".toLowerCase(Locale.ENGLISH)) || str.title.toLowerCase(Locale.ENGLISH).contains("adult".toLowerCase(Locale.ENGLISH)))) {
                                        getLiveCategories(this@LiveTvActivity).add(stbKategoriList.get(i3))
                                    }
                                }
                            } else {
                                setLiveCategories(this@LiveTvActivity, responseKategori.body()?.getJs() as ArrayList<Js2>)
                            }
                            var channelPlaylist: Js2
                            val length4 = getLiveCategories(this@LiveTvActivity).size
                            // Names and ids are added together, so the same index in both lists
                            // refers to the same category.
                            for (i4 in 0..length4 - 1) {
                                channelPlaylist = getLiveCategories(this@LiveTvActivity).get(i4)
                                getCategoryNames(this@LiveTvActivity).add(channelPlaylist.title)
                                getServerNames(this@LiveTvActivity).add(channelPlaylist.id)
                            }
                            // The first remaining category is the one opened after a successful
                            // save, so at least one category must survive the filtering.
                            channelPlaylist = getLiveCategories(this@LiveTvActivity).get(0)
                            setCategoryAdapter(this@LiveTvActivity, LiveAdapter(this@LiveTvActivity, getCategoryNames(this@LiveTvActivity), getServerNames(this@LiveTvActivity)))
                            getVideoPlayerRecycler().setAdapter(getCategoryAdapter(this@LiveTvActivity))

                            // Channels are requested only from inside the genres callback, so the
                            // category adapter is already in place when they arrive.
                            val channelsCall: Call<ChannelPageResponse> = apiService.fetchCategories("portal.php?type=itv&action=get_all_channels&force_ch_link_check=&JsHttpRequest=1-xml",  // Endpoint URL
                                "Bearer $token",  // Authorization Header
                                "mac=$macAddress"  // Mac address in query
                            )
                            // The VPN check is repeated before the second request; here an active
                            // VPN reloads channels instead of returning to the splash screen.
                            if (!ApiClient.isVpnActive()) {
                                channelsCall.enqueue(object : Callback<ChannelPageResponse> {
                                    override fun onResponse(call: Call<ChannelPageResponse>, response: Response<ChannelPageResponse>) {
                                        if (response.isSuccessful) {
                                            if (response.body()?.getJs()?.getData()?.size!! > 0) {
                                                setChannelList(this@LiveTvActivity, (response.body()?.getJs()?.getData() as ArrayList<Datum>))
                                                var saved: Boolean
                                                // serverNo records which slot was cleared, so the
                                                // failure path below clears that same slot again.
                                                var serverNo: Int = 0
                                                try {
                                                    // selectedServer 0 to 3 maps to storage slots 1 to
                                                    // 4, each with its own URL. For example,
                                                    // selectedServer 2 writes slot 3 with server3Url.
                                                    // Any other value saves nothing and leaves saved
                                                    // false.
                                                    if (MainActivity.selectedServer == 0) {
                                                        serverNo = 1
                                                        // The slot is cleared before the insert, so it holds
                                                        // only the data from this load.
                                                        helper.clearServer1()
                                                        saved = helper.insertServer1("sunucu1", MainActivity.server1Url, token, responseKategori.body()?.getJs() as ArrayList<Js2>, getChannelList(this@LiveTvActivity))!!
                                                    } else if (MainActivity.selectedServer == 1) {
                                                        serverNo = 2
                                                        helper.clearServer2()
                                                        saved = helper.insertServer2("sunucu2", MainActivity.server2Url, token, responseKategori.body()?.getJs() as ArrayList<Js2>, getChannelList(this@LiveTvActivity))!!
                                                    } else if (MainActivity.selectedServer == 2) {
                                                        serverNo = 3
                                                        helper.clearServer3()
                                                        saved = helper.insertServer3("sunucu3", MainActivity.server3Url, token, responseKategori.body()?.getJs() as ArrayList<Js2>, getChannelList(this@LiveTvActivity))!!
                                                    } else if (MainActivity.selectedServer == 3) {
                                                        serverNo = 4
                                                        helper.clearServer4()
                                                        saved = helper.insertServer4("sunucu4", MainActivity.server4Url, token, responseKategori.body()?.getJs() as ArrayList<Js2>, getChannelList(this@LiveTvActivity))!!
                                                    } else {
                                                        saved = false
                                                        serverNo = 0
                                                    }
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                    saved = false
                                                }
                                                // Only a successful save dismisses the loading
                                                // dialog and opens the first category. The category
                                                // id must parse as an Int here.
                                                if (saved) {
                                                    getLoadingDialog(this@LiveTvActivity)?.dismiss()
                                                    filterByCategoryId(channelPlaylist.title, channelPlaylist.id.toInt(), false)
                                                } else {
                                                    // After a failed save the slot is emptied, so no
                                                    // partial rows are left behind.
                                                    if (serverNo == 1) {
                                                        helper.clearServer1()
                                                    } else if (serverNo == 2) {
                                                        helper.clearServer2()
                                                    } else if (serverNo == 3) {
                                                        helper.clearServer3()
                                                    } else if (serverNo == 4) {
                                                        helper.clearServer4()
                                                    }

                                                    // The loading dialog is shown again as a
                                                    // non-cancelable spinner while refreshCategory
                                                    // retries. Each failure path passes its own number.
                                                    getLoadingDialog(this@LiveTvActivity)?.apply {
                                                        setCancelable(false)
                                                        setMessage(getResources().getString(R.string.sunucuMessage)) // Setting the message of the dialog box
                                                        setTitle(getResources().getString(R.string.sunucuTitle))
                                                        setProgressStyle(ProgressDialog.STYLE_SPINNER) // Spinner style
                                                        progress = 0
                                                        setMax(100) // Maximum progress value
                                                        show()
                                                    }
                                                    refreshCategory(this@LiveTvActivity, 1439)
                                                }
                                            } else {
                                                getLoadingDialog(this@LiveTvActivity)?.apply {
                                                    setCancelable(false)
                                                    setMessage(getResources().getString(R.string.sunucuMessage)) // Setting the message of the dialog box
                                                    setTitle(getResources().getString(R.string.sunucuTitle))
                                                    setProgressStyle(ProgressDialog.STYLE_SPINNER) // Spinner style
                                                    progress = 0
                                                    setMax(100) // Maximum progress value
                                                    show()
                                                }
                                                refreshCategory(this@LiveTvActivity, 1449)
                                            }
                                        } else {
                                            // An unsuccessful status only cancels the call. The
                                            // dialog is not updated and no retry is started on
                                            // this path.
                                            call.cancel()

                                        }
                                    }

                                    // A network failure on the channel request follows the same
                                    // retry path as an empty channel list.
                                    override fun onFailure(call: Call<ChannelPageResponse>, t: Throwable) {
                                        call.cancel()
                                        getLoadingDialog(this@LiveTvActivity)?.apply {
                                            setCancelable(false)
                                            setMessage(getResources().getString(R.string.sunucuMessage)) // Setting the message of the dialog box
                                            setTitle(getResources().getString(R.string.sunucuTitle))
                                            setProgressStyle(ProgressDialog.STYLE_SPINNER) // Spinner style
                                            progress = 0
                                            setMax(100) // Maximum progress value
                                            show()
                                        }
                                        refreshCategory(this@LiveTvActivity, 1465)
                                    }
                                })
                            } else {
                                reloadChannels(this@LiveTvActivity)

                            }
                        } else {
                            getLoadingDialog(this@LiveTvActivity)?.apply {
                                setCancelable(false)
                                setMessage(getResources().getString(R.string.sunucuMessage)) // Setting the message of the dialog box
                                setTitle(getResources().getString(R.string.sunucuTitle))
                                setProgressStyle(ProgressDialog.STYLE_SPINNER) // Spinner style
                                progress = 0
                                setMax(100) // Maximum progress value
                                show()
                            }
                            refreshCategory(this@LiveTvActivity, 1479)
                        }
                    } else {
                        // As with the channel request, an unsuccessful status only cancels the
                        // call, with no dialog update or retry.
                        call.cancel()
                    }
                }

                // A network failure on the genres request shows the retry dialog just like an
                // empty category list does.
                override fun onFailure(call: Call<PlaylistListResponse>, t: Throwable) {
                    call.cancel()
                    getLoadingDialog(this@LiveTvActivity)?.apply {
                        setCancelable(false)
                        setMessage(getResources().getString(R.string.sunucuMessage)) // Setting the message of the dialog box
                        setTitle(getResources().getString(R.string.sunucuTitle))
                        setProgressStyle(ProgressDialog.STYLE_SPINNER) // Spinner style
                        progress = 0
                        setMax(100) // Maximum progress value
                        show()
                    }
                    refreshCategory(this@LiveTvActivity, 1496)
                }
            })
        } else {
            returnToSplash()
        }
    }

}
