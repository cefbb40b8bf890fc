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
import c.b_2
import c.d
import c.l
import com.devbrackets.android.exomedia.a.c_2
import com.devbrackets.android.exomedia.a.h
import com.devbrackets.android.playlistcore.a.a_2
import com.google.android.material.navigation.NavigationView
import com.calsarel.uhdiptvplayer.MainActivity
import com.calsarel.uhdiptvplayer.R
import com.calsarel.uhdiptvplayer.MediaPlayer.model.ChannelHistory
import com.calsarel.uhdiptvplayer.MediaPlayer.model.PlaylistItem
import com.calsarel.uhdiptvplayer.helper.ContentAdapter
import com.calsarel.uhdiptvplayer.listener.InfoListener
import com.calsarel.uhdiptvplayer.listener.PositionListener
import com.calsarel.uhdiptvplayer.api.ApiClient
import com.calsarel.uhdiptvplayer.api.model.Channel
import com.calsarel.uhdiptvplayer.api.model.LocaleResponse
import com.calsarel.uhdiptvplayer.api.model.ScriptDetailResponse
import com.calsarel.uhdiptvplayer.api.model.TokenResponse
import java.util.Locale

@SuppressLint("Registered")
class LiveTvActivity : Activity(), c_2, h,
    NavigationView.OnNavigationItemSelectedListener, PositionListener, InfoListener {
    companion object

    private var busy2: Boolean = false

    lateinit var navigationView: NavigationView
    lateinit var homeButton: LinearLayout
    lateinit var categoryRecycler: RecyclerView
    lateinit var bottomLayout: LinearLayout
    lateinit var channelRecycler: RecyclerView
    var currentIndex: Int = 1
    lateinit var fullscreenCons: ConstraintLayout
    lateinit var rootLayout: ConstraintLayout
    lateinit var serverChangeButton: ImageButton
    lateinit var subtitleText: TextView
    lateinit var logoImage: ImageView
    lateinit var helper: ContentAdapter
    private lateinit var playlistManager: a_2<PlaylistItem>
    private var currentIndex2 = 0
    private var channelList2 = ArrayList<Channel>()

    // Requests the stream link of a channel. If the request fails and useHandshake is set,
    // a new token is fetched through the portal handshake and the request is sent once more.
    private fun requestStreamLink(
        serverUrl: String,
        token: String,
        macAddress: String,
        cmd: String,
        channelId: String,
        channelName: String,
        epgTime: String,
        epgDescription: String,
        index: Int,
        useHandshake: Boolean
    ) {
        // Everything in this method, including the network calls, runs only while busy2 is false.
        // When it is true, the call does nothing.
        if (!busy2) {
            // History is cleared and the EPG is loaded before the link request is sent. On the
            // handshake retry, this runs again with the new token.
            ChannelHistory.channels.clear()
            loadEpg(serverUrl, token, macAddress, channelId)


        val apiService2 = ApiClient.createApiServiceForUrl(this, serverUrl)
        var call =
            apiService2.createLink(
                "portal.php?type=itv&action=create_link",
                "Bearer $token",
                "mac=$macAddress",
                cmd)


                // With a VPN active, no link request is sent and the screen goes back to the
                // splash.
                if (ApiClient.isVpnActive()) {
                    returnToSplash()
                } else {

                    call.a(object : d<ScriptDetailResponse> {
                        override fun a(
                            call: b_2<ScriptDetailResponse>,
                            response: l<ScriptDetailResponse>
                        ) {
                            if (response.c()) {
                                // The server button is re-enabled on every reply that arrives,
                                // successful or not, but not when the request fails in transport.
                                serverChangeButton.isEnabled = true
                                val body = response.d()
                                val urlLine =
                                    body?.result()?.cmd()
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
                                    // in the link. If result() is null, the searched text is
                                    // "null".
                                    val extractedUrl =
                                        response.d()?.result()?.cmd()
                                            ?.replace("ffmpeg ", "")
                                            ?.replace(response.d()?.result()?.id().toString(), channelId)
                                    // The EPG fields and the history entry are written before
                                    // restartPlayback, so playback starts with the new link
                                    // already stored.
                                    setEpgChannel(this@LiveTvActivity, extractedUrl.toString())
                                    setEpgTitle(this@LiveTvActivity,channelName)
                                    setEpgTime(this@LiveTvActivity, epgTime)
                                    setEpgDescription(this@LiveTvActivity,epgDescription)
                                    ChannelHistory.channels.add(
                                        ChannelHistory.ChannelEntry(
                                            channelName,
                                            extractedUrl.toString(),
                                            epgTime,
                                            epgDescription
                                        )
                                    )
                                    // A successful link resets the retry count to 0 before
                                    // playback restarts.
                                    setRetryCount(this@LiveTvActivity, 0)
                                    restartPlayback(this@LiveTvActivity)
                                } else {
                                    // Without a play token, the server's reply is not used. The
                                    // link comes from the cmd passed in, with only the "ffmpeg "
                                    // prefix removed.
                                    val cleanCmd = cmd.replace("ffmpeg ", "")
                                    setEpgChannel(this@LiveTvActivity, cleanCmd)
                                    setEpgTitle(this@LiveTvActivity,channelName)
                                    setEpgTime(this@LiveTvActivity, epgTime)
                                    setEpgDescription(this@LiveTvActivity,epgDescription)
                                    ChannelHistory.channels.add(
                                        ChannelHistory.ChannelEntry(
                                            channelName,
                                            cleanCmd,
                                            epgTime,
                                            epgDescription
                                        )
                                    )
                                    setRetryCount(this@LiveTvActivity, 0)
                                    restartPlayback(this@LiveTvActivity)
                                }
                            } else {
                                serverChangeButton.isEnabled = true
                                call.a()
                            }
                        }

                        // Only a transport failure reaches this path and may trigger the
                        // handshake. A reply that arrives but fails response.c() goes to the
                        // branch above, which just re-enables the server button and calls
                        // call.a().
                        override fun a(call: b_2<ScriptDetailResponse>, t: Throwable) {
                            call.a()
                            if (useHandshake) {
                                val handshakeCall = apiService2.handshake(
                                    "portal.php?action=handshake&type=stb&",
                                    macAddress
                                )

                                // On the retry path, an active VPN reloads the channels instead of
                                // returning to the splash, and the handshake is not sent.
                                if (ApiClient.isVpnActive()) {
                                    reloadChannels(this@LiveTvActivity)
                                } else {
                                    handshakeCall.a(object : d<TokenResponse> {
                                        override fun a(
                                            call: b_2<TokenResponse>,
                                            response: l<TokenResponse>
                                        ) {
                                            if (response.c()) {
                                                // If the reply has no token, newToken is null. It is
                                                // still used in the profile request header and,
                                                // through toString(), when saved.
                                                val newToken = response.d()?.result()?.token()
                                                val profileCall = apiService2.getProfile(
                                                    "portal.php?type=stb&action=get_profile",
                                                    "Bearer $newToken",
                                                    "mac=$macAddress"
                                                )

                                                if (ApiClient.isVpnActive()) {
                                                    reloadChannels(this@LiveTvActivity)
                                                } else {
                                                    profileCall.a(object : d<LocaleResponse> {
                                                        override fun a(
                                                            call: b_2<LocaleResponse>,
                                                            response: l<LocaleResponse>
                                                        ) {
                                                            if (response.c()) {
                                                                // The new token is saved only after get_profile
                                                                // succeeds. A token whose profile request fails is
                                                                // never stored and never retried.
                                                                MainActivity.authToken = newToken.toString()
                                                                setSelectedChannel(this@LiveTvActivity,newToken.toString())
                                                                // currentServerIndex picks which stored server token
                                                                // in helper is swapped from the old token to the new
                                                                // one. For values other than 0 to 3, the token is
                                                                // still saved above, but no token is swapped and the
                                                                // link is not requested again.
                                                                if (MainActivity.currentServerIndex == 0) {
                                                                    helper.replaceFirstServerToken(
                                                                        token,
                                                                        newToken.toString()
                                                                    )
                                                                    // The retry passes useHandshake = false, so one
                                                                    // original request triggers at most one handshake.
                                                                    // If the retry fails again, it falls through to the
                                                                    // loading dialog and refreshCategory instead.
                                                                    requestStreamLink(
                                                                        serverUrl,
                                                                        newToken.toString(),
                                                                        macAddress,
                                                                        cmd,
                                                                        channelId,
                                                                        channelName,
                                                                        epgTime,
                                                                        epgDescription,
                                                                        index,
                                                                        false
                                                                    )
                                                                } else if (MainActivity.currentServerIndex == 1) {
                                                                    helper.replaceSecondServerToken(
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
                                                                        epgTime,
                                                                        epgDescription,
                                                                        index,
                                                                        false
                                                                    )
                                                                } else if (MainActivity.currentServerIndex == 2) {
                                                                    helper.replaceThirdServerToken(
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
                                                                        epgTime,
                                                                        epgDescription,
                                                                        index,
                                                                        false
                                                                    )
                                                                } else if (MainActivity.currentServerIndex == 3) {
                                                                    helper.replaceFourthServerToken(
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
                                                                        epgTime,
                                                                        epgDescription,
                                                                        index,
                                                                        false
                                                                    )
                                                                }
                                                            } else {
                                                                call.a()
                                                            }
                                                        }

                                                        override fun a(
                                                            call: b_2<LocaleResponse>,
                                                            t: Throwable
                                                        ) {
                                                            call.a()
                                                        }
                                                    })
                                                }
                                            } else {
                                                call.a()
                                            }
                                        }

                                        override fun a(call: b_2<TokenResponse>, t: Throwable) {
                                            call.a()
                                        }
                                    })
                                }
                            } else {
                                // Each dialog call has its own null check, so a null
                                // loadingDialog2 skips all of them, while refreshCategory still
                                // runs. The dialog is shown as a non-cancelable spinner with
                                // progress 0 of 100.
                                if (loadingDialog2 != null) {
                                    loadingDialog2!!.setCancelable(false)
                                }
                                if (loadingDialog2 != null) {
                                    loadingDialog2!!.setMessage(
                                        resources.getString(
                                            R.string.sunucuMessage
                                        )
                                    )
                                }
                                if (loadingDialog2 != null) {
                                    loadingDialog2!!.setTitle(resources.getString(R.string.sunucuTitle))
                                }
                                if (loadingDialog2 != null) {
                                    loadingDialog2!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                                }
                                if (loadingDialog2 != null) {
                                    loadingDialog2!!.setProgress(0)
                                }
                                if (loadingDialog2 != null) {
                                    loadingDialog2!!.setMax(100)
                                }
                                if (loadingDialog2 != null) {
                                    loadingDialog2!!.show()
                                }
                                refreshCategory(this@LiveTvActivity, 1673)
                            }
                        }
                    })
                }
            }
        }
    }
