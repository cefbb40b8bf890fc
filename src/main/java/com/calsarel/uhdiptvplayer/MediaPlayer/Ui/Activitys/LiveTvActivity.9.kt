package com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.devbrackets.android.exomedia.a.c_2
import com.devbrackets.android.exomedia.a.h
import com.devbrackets.android.playlistcore.a.a_2
import com.google.android.material.navigation.NavigationView
import com.calsarel.uhdiptvplayer.MainActivity
import com.calsarel.uhdiptvplayer.MediaPlayer.b.ChannelHistory
import com.calsarel.uhdiptvplayer.MediaPlayer.b.PlaylistItem
import com.calsarel.uhdiptvplayer.R
import com.calsarel.uhdiptvplayer.c.ContentAdapter
import com.calsarel.uhdiptvplayer.listener.InfoListener
import com.calsarel.uhdiptvplayer.listener.PositionListener
import com.calsarel.uhdiptvplayer.api.ApiClient
import com.calsarel.uhdiptvplayer.api.model.Channel
import com.calsarel.uhdiptvplayer.api.model.LocaleResponse
import com.calsarel.uhdiptvplayer.api.model.ScriptDetailResponse
import com.calsarel.uhdiptvplayer.api.model.TokenResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity receives player, playlist, navigation, position and info callbacks, and requests
 * stream links from the portal for the selected channel.
 */
@SuppressLint("Registered")
class LiveTvActivity : Activity(), c_2, h, NavigationView.OnNavigationItemSelectedListener, PositionListener, InfoListener {

    companion object

    private var busy2: Boolean = false
    private var currentPosition: Int = 0

    lateinit var navigationView: NavigationView

    lateinit var categoryLayout: LinearLayout

    lateinit var categoryRecycler: RecyclerView

    lateinit var channelLayout: LinearLayout

    lateinit var channelRecycler: RecyclerView

    lateinit var rootLayout: ConstraintLayout

    lateinit var fullscreenCons: ConstraintLayout

    lateinit var serverChangeButton: ImageButton

    lateinit var textView: TextView

    lateinit var imageView: ImageView

    lateinit var helper: ContentAdapter

    private lateinit var playlistManager: a_2<PlaylistItem>

    private var currentIndex2: Int = 0

    private var channelList2: ArrayList<Channel> = arrayListOf()

    // Requests a playable link for the channel; on failure it handshakes for a new token and retries once.
    private fun requestStreamLink2(
        srv: String,
        token: String,
        mac: String,
        cmd: String,
        name: String,
        image: String,
        genre: String,
        stream_id: String,
        position: Int,
        retry: Boolean
    ) {
        // While busy2 is set, the method returns at once with no request, no callback and no
        // change to the server button.
        if (!busy2) {
            // History is cleared before every request, including the retry issued after a new
            // token.
            ChannelHistory.history.clear()

            val apiService = ApiClient.createApiServiceForUrl(this, srv)
            val call = apiService.fetchChannelCommand(
                "portal.php?type=itv&action=create_link",
                "Bearer $token",
                "mac=$mac",
                cmd
            )
            // The link is only requested when no VPN is active. Otherwise the activity returns to
            // the splash screen and the call is never enqueued.
            if(!ApiClient.isVpnActive()) {
                call.enqueue(object : Callback<ScriptDetailResponse> {
                    override fun onResponse(
                        call: Call<ScriptDetailResponse>,
                        response: Response<ScriptDetailResponse>,
                    ) {
                        if (response.isSuccessful) {
                            val fixUrl = response.body()?.link?.cmd?.replace("ffmpeg ", "")
                            val result = fixUrl?.replace(response.body()?.link?.id.toString(), name)
                            // The original srv, mac, cmd and name, together with the retry flag,
                            // are passed along with the URL.
                            setChannelFull(
                                result.toString(),
                                image,
                                genre,
                                stream_id,
                                position,
                                retry,
                                srv,
                                token,
                                mac,
                                cmd,
                                name
                            )
                        } else {
                            // A non-successful HTTP status does not trigger the handshake retry.
                            // Only onFailure does. This branch just unlocks the server change
                            // button.
                            call.cancel()
                            serverChangeButton.setEnabled(true)
                        }
                    }

                    override fun onFailure(call: Call<ScriptDetailResponse>, t: Throwable) {
                        call.cancel()
                        // retry is true only on the first attempt. Every nested call passes false,
                        // so one request triggers at most one handshake, and a second transport
                        // failure falls through to the dialog branch.
                        if (retry) {
                            val call2 = apiService.fetchToken(
                                "portal.php?action=handshake&type=stb&",
                                mac
                            )

                            // If a VPN becomes active between steps of the retry chain,
                            // reloadChannels runs here, whereas the first request goes to the
                            // splash screen instead.
                            if(!ApiClient.isVpnActive()) call2.enqueue(object : Callback<TokenResponse> {
                                override fun onResponse(
                                    call: Call<TokenResponse>,
                                    response: Response<TokenResponse>,
                                ) {
                                    if (response.isSuccessful) {
                                        val newToken = response.body()?.result?.token

                                        val call3 = apiService.fetchSettings(
                                            "portal.php?type=stb&action=get_profile",
                                            "Bearer $newToken",
                                            "mac=$mac"
                                        )

                                        if(!ApiClient.isVpnActive()) call3.enqueue(object : Callback<LocaleResponse> {
                                            override fun onResponse(
                                                call: Call<LocaleResponse>,
                                                response: Response<LocaleResponse>,
                                            ) {
                                                if (response.isSuccessful) {
                                                    // The new token becomes the global one only after
                                                    // get_profile succeeds with it. If the profile call
                                                    // fails or its status is unsuccessful, the handshake
                                                    // token is dropped and no retry is made.
                                                    MainActivity.authToken = newToken.toString()
                                                    setSelectedChannel(newToken.toString())
                                                    // Store the new token for the active server, then retry without another handshake
                                                    if(MainActivity.currentServerIndex == 0) {
                                                        // Each server slot receives both the old and the new
                                                        // token. If currentServerIndex is outside 0 to 3,
                                                        // the token is still stored globally, but no slot is
                                                        // updated and the link is never re-requested.
                                                        helper.setServer1(token, newToken.toString())
                                                        requestStreamLink2(srv,
                                                            newToken.toString(),
                                                            mac,
                                                            cmd,
                                                            name,
                                                            image,
                                                            genre,
                                                            stream_id,
                                                            position,
                                                            false
                                                        )
                                                    } else if(MainActivity.currentServerIndex == 1) {
                                                        helper.setServer2(token, newToken.toString())
                                                        requestStreamLink2(srv,
                                                            newToken.toString(),
                                                            mac,
                                                            cmd,
                                                            name,
                                                            image,
                                                            genre,
                                                            stream_id,
                                                            position,
                                                            false
                                                        )
                                                    } else if(MainActivity.currentServerIndex == 2) {
                                                        helper.setServer3(token, newToken.toString())
                                                        requestStreamLink2(srv,
                                                            newToken.toString(),
                                                            mac,
                                                            cmd,
                                                            name,
                                                            image,
                                                            genre,
                                                            stream_id,
                                                            position,
                                                            false
                                                        )
                                                    } else if(MainActivity.currentServerIndex == 3) {
                                                        helper.setServer4(token, newToken.toString())
                                                        requestStreamLink2(srv,
                                                            newToken.toString(),
                                                            mac,
                                                            cmd,
                                                            name,
                                                            image,
                                                            genre,
                                                            stream_id,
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
                                        })else reloadChannels()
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
                            })else reloadChannels()
                        } else {
                            // This is reached when the retried request also fails. The dialog
                            // cannot be dismissed by the user, and each setter is skipped when
                            // getLoadingDialog returns null.
                            getLoadingDialog()?.setCancelable(false)
                            getLoadingDialog()?.setMessage(resources.getString(R.string.sunucuMessage))
                            getLoadingDialog()?.setTitle(resources.getString(R.string.sunucuTitle))
                            getLoadingDialog()?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                            getLoadingDialog()?.progress = 0
                            getLoadingDialog()?.max = 100
                            getLoadingDialog()?.show()
                            refreshCategory(1979)
                        }
                    }
                })
            }else returnToSplash()
        }
    }

    /**
     * Stores the position without checking it against channelList2 bounds. getCurrentPosition
     * returns it unchanged.
     */
    fun setCurrentPosition2(position: Int) {
        currentPosition = position
    }

    fun getCurrentPosition(): Int {
        return currentPosition
    }
}
