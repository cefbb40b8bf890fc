package com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys

import android.annotation.SuppressLint
import android.app.Activity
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
import com.calsarel.uhdiptvplayer.R
import com.calsarel.uhdiptvplayer.MediaPlayer.b.ChannelHistory
import com.calsarel.uhdiptvplayer.MediaPlayer.b.PlaylistItem
import com.calsarel.uhdiptvplayer.c.ContentAdapter
import com.calsarel.uhdiptvplayer.listener.InfoListener
import com.calsarel.uhdiptvplayer.listener.PositionListener
import com.calsarel.uhdiptvplayer.api.ApiClient
import com.calsarel.uhdiptvplayer.api.ApiService
import com.calsarel.uhdiptvplayer.api.model.Channel
import com.calsarel.uhdiptvplayer.api.model.ProfileResponse
import com.calsarel.uhdiptvplayer.api.model.TokenResponse
import java.util.ArrayList
import java.util.Locale

@SuppressLint("Registered")
class LiveTvActivity : Activity(), c_2, h, NavigationView.a_2, PositionListener, InfoListener {
    companion object

    private var busy2 = false
    lateinit var navigationView: NavigationView
    lateinit var homeButton: LinearLayout
    lateinit var categoryRecycler: RecyclerView

    lateinit var bottomLayout: LinearLayout

    lateinit var channelRecycler: RecyclerView
    lateinit var fullscreenCons: ConstraintLayout
    lateinit var rootLayout: ConstraintLayout
    lateinit var serverChangeButton: ImageButton
    lateinit var subtitleText: TextView
    lateinit var logoImage: ImageView

    lateinit var helper: ContentAdapter
    private lateinit var playlistManager: com.devbrackets.android.playlistcore.a.a_2<PlaylistItem>
    private var currentIndex2 = 0
    private var channelList2 = ArrayList<Channel>()

    /**
     * Resolves a channel's stream address by requesting url and expecting a 302 whose Location is
     * the stream. A 401, another status or a transport failure leads to a token handshake, to
     * trying the next EPG channel, or to a category refresh. The result arrives in callbacks, so
     * this method returns before any of it is applied.
     */
    private fun resolveAndPlay(
        url: String,
        epgChannel: String,
        epgTitle: String,
        epgTime: String,
        idx: Int,
        isChange: Boolean,
        portalUrl: String,
        categoryName: String,
        mac: String,
        command: String,
        channelId: String
    ) {
        // While busy2 is set, the call does nothing at all: no request, no callback, and the
        // controls keep their current state.
        if (!busy2) {
            val urls = url.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // baseUrl keeps the trailing "/" so that endpoint, which has no leading slash,
            // resolves beneath it.
            var baseUrl = urls[0] + "//" + urls[2] + "/"
            var endpoint = urls[3] + "/" + urls[4] + "/" + urls[5]
            // The host must carry an explicit port. Without a ":" the split has one element and
            // hostParts[1] throws.
            val hostParts = urls[2].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Only the digit count of the port decides the branch. "host:8080" keeps the URL as
            // given, while "host:80" goes to the rewrite below.
            val portLength = hostParts[1].length
            var service: ApiService? = null
            if (portLength == 4) {
                service = ApiClient.createApiServiceNoRedirect(this, baseUrl)
            } else {
                // Ports that are not four digits long are written twice (e.g. 80 becomes 8080)
                val host = hostParts[0] + ":" + hostParts[1] + hostParts[1]
                baseUrl = urls[0] + "//" + host + "/"
                service = ApiClient.createApiServiceNoRedirect(this, baseUrl)
                // Only the rewritten-port path percent-encodes colons in the path, so "a/b:c/d"
                // becomes "a/b%3Ac/d". A four-digit-port endpoint keeps its colons.
                endpoint = endpoint.replace(":", "%3A")
            }
            service = ApiClient.createApiServiceNoRedirect(this, baseUrl)
            // The endpoint is requested relative to baseUrl, including any rewritten port.
            val call = service!!.fetchRaw(endpoint)
            // Nothing is sent while ApiClient.isVpnActive() reports true. The user gets
            // showVpnWarning() instead.
            if (!ApiClient.isVpnActive()) {
                call.a(object : c.d<Any?> {
                    override fun a(call: c.b_2<Any?>, response: c.l<Any?>) {
                        // The 302 branch takes the stream address from this Location header. The
                        // request must come back with the redirect instead of it being followed,
                        // or the status seen here is not 302. The header is read for every status
                        // but used only on 302.
                        val location = response.b().a("Location")
                        // This runs for every status, before the status is checked, so channel
                        // info is updated even when the stream is not resolved.
                        updateChannelInfo(
                            this@LiveTvActivity,
                            portalUrl,
                            categoryName,
                            mac,
                            channelId
                        )
                        val codeVal = response.a()
                        if (codeVal == 302) {
                            // A resolved stream clears the attempt counter and re-enables the
                            // controls, so a later failure starts again from the handshake step.
                            controlView.isEnabled = true
                            currentPosition2 = 0
                            // The Location value becomes the selected channel. toString() turns a
                            // missing header into the text "null".
                            setSelectedChannel(this@LiveTvActivity, location.toString())
                            setEpgTitle(this@LiveTvActivity, epgChannel)
                            setEpgTime(this@LiveTvActivity, epgTitle)
                            setEpgDescription(this@LiveTvActivity, epgTime)
                            // Every successful resolve appends to ChannelHistory.entries. Nothing
                            // here removes or deduplicates, so zapping back to the same channel
                            // adds another entry.
                            ChannelHistory.entries.add(
                                ChannelHistory.ChannelEntry(
                                    epgChannel,
                                    location.toString(),
                                    epgTitle,
                                    epgTime
                                )
                            )
                            // The retry count is cleared before playback restarts, so the new
                            // stream does not inherit earlier failures.
                            setRetryCount(this@LiveTvActivity, 0)
                            restartPlayback(this@LiveTvActivity)
                            call.a()
                        } else if (response.a() == 401) {
                            call.a()
                            // currentPosition2 caps the attempts for one failing channel. At 0 a
                            // new handshake is made for the same channel and the counter becomes
                            // 1. From 1 to 3, each failure moves to the next EPG channel and
                            // raises the counter. At 4 the dialog below is shown. Example: 0 →
                            // handshake, 1 → channel +1, 2 → channel +2, 3 → channel +3, 4 →
                            // dialog.
                            if (currentPosition2 < 4) {
                                if (currentPosition2 != 0) {
                                    // The index is raised before the bounds check, so after the
                                    // last channel it stays one past the end. No further channel
                                    // is tried until it is reset elsewhere.
                                    selectedIndex = selectedIndex + 1
                                    // When the list runs out, only the controls are re-enabled.
                                    // The counter is left as it is, and no dialog is shown.
                                    if (selectedIndex < getEpgChannels(this@LiveTvActivity).size) {
                                        currentPosition2 = currentPosition2 + 1
                                        val next = getEpgChannels(this@LiveTvActivity).get(selectedIndex)
                                        // The lowercasing uses a fixed locale, so the match does
                                        // not depend on the device language. Commands that contain
                                        // "localhost" go through updateChannelExtended with a
                                        // retry count of 0. All others go through
                                        // setChannelExtended with the stored retry count.
                                        val lower =
                                            next.cmd.lowercase(Locale.ENGLISH).contains(
                                                "localhost".lowercase(Locale.ENGLISH)
                                            ) || next.cmd.lowercase(Locale.ENGLISH).contains(
                                                "localhost".lowercase(
                                                    Locale.ENGLISH
                                                )
                                            )
                                        if (lower) {
                                            updateChannelExtended(
                                                this@LiveTvActivity,
                                                getChannelName(this@LiveTvActivity).toString(),
                                                getSelectedChannel(this@LiveTvActivity).toString(),
                                                getEpgName(this@LiveTvActivity) + "",
                                                next.cmd,
                                                next.id,
                                                next.name,
                                                next.logo,
                                                currentPosition.toString(),
                                                0,
                                                false
                                            )
                                        } else {
                                            setChannelExtended(
                                                this@LiveTvActivity,
                                                getChannelName(this@LiveTvActivity).toString(),
                                                getSelectedChannel(this@LiveTvActivity).toString(),
                                                getEpgName(this@LiveTvActivity) + "",
                                                next.cmd,
                                                next.id,
                                                next.name,
                                                next.logo,
                                                currentPosition.toString(),
                                                getRetryCount(this@LiveTvActivity),
                                                false
                                            )
                                        }
                                    } else {
                                        controlView.isEnabled = true
                                    }
                                } else {
                                    currentPosition2 = currentPosition2 + 1
                                    // The handshake goes to portalUrl, but the profile request
                                    // below goes through service, which is built on baseUrl. Both
                                    // must reach the same portal for the token to be accepted.
                                    if (selectedIndex < getEpgChannels(this@LiveTvActivity).size) {
                                        // The handshake sends mac separately from the query
                                        // string, which ends in "&" for that reason.
                                        val tokenCall = ApiClient.createApiServiceNoRedirect(
                                            this@LiveTvActivity,
                                            portalUrl
                                        ).fetchToken(
                                            "portal.php?action=handshake&type=stb&",
                                            mac
                                        )
                                        // Same VPN rule as the first request: while a VPN is
                                        // active, the handshake is not sent and the channels are
                                        // reloaded instead.
                                        if (!ApiClient.isVpnActive()) {
                                            tokenCall.a(object : c.d<TokenResponse?> {
                                                override fun a(
                                                    call: c.b_2<TokenResponse?>,
                                                    response: c.l<TokenResponse?>
                                                ) {
                                                    if (response.c()) {
                                                        // A missing token is not rejected. String
                                                        // concatenation sends "Bearer null", and toString()
                                                        // below stores the text "null".
                                                        val token: String? = response.d()?.result?.token
                                                        val profileCall = service!!.fetchSettings(
                                                            "portal.php?type=stb&action=get_profile",
                                                            "Bearer " + token,
                                                            "mac=" + mac
                                                        )
                                                        if (!ApiClient.isVpnActive()) {
                                                            profileCall.a(object : c.d<ProfileResponse?> {
                                                                override fun a(
                                                                    call: c.b_2<ProfileResponse?>,
                                                                    response: c.l<ProfileResponse?>
                                                                ) {
                                                                    if (response.c()) {
                                                                        // The token is published and saved only after the
                                                                        // profile request succeeds. A handshake whose token
                                                                        // the profile call refuses leaves the old token in
                                                                        // place.
                                                                        MainActivity.authToken = token.toString()
                                                                        setAuthToken(this@LiveTvActivity, token.toString())
                                                                        // The token is stored under categoryName in the slot
                                                                        // matching serverType 0 to 3, then the channel is
                                                                        // retried with the new token and isChange false. Any
                                                                        // other serverType stores nothing and makes no
                                                                        // retry.
                                                                        if (MainActivity.serverType == 0) {
                                                                            tokenStore.setFirstPortalToken(categoryName, token.toString())
                                                                            updateChannelExtended(
                                                                                this@LiveTvActivity, portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                epgChannel, epgTitle, epgTime, idx, false
                                                                            )
                                                                        } else if (MainActivity.serverType == 1) {
                                                                            tokenStore.setSecondPortalToken(categoryName, token.toString())
                                                                            updateChannelExtended(
                                                                                this@LiveTvActivity, portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                epgChannel, epgTitle, epgTime, idx, false
                                                                            )
                                                                        } else if (MainActivity.serverType == 2) {
                                                                            tokenStore.setThirdPortalToken(categoryName, token.toString())
                                                                            updateChannelExtended(
                                                                                this@LiveTvActivity, portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                epgChannel, epgTitle, epgTime, idx, false
                                                                            )
                                                                        } else if (MainActivity.serverType == 3) {
                                                                            tokenStore.setFourthPortalToken(categoryName, token.toString())
                                                                            updateChannelExtended(
                                                                                this@LiveTvActivity, portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                epgChannel, epgTitle, epgTime, idx, false
                                                                            )
                                                                        }
                                                                    } else {
                                                                        // A refused profile request on the 401 path does not
                                                                        // re-enable the controls. The isChange path below
                                                                        // does.
                                                                        call.a()
                                                                    }
                                                                }

                                                                override fun a(
                                                                    call: c.b_2<ProfileResponse?>,
                                                                    t: Throwable
                                                                ) {
                                                                    call.a()
                                                                }
                                                            })
                                                        } else {
                                                            // ApiClient.isVpnActive() is checked again before
                                                            // every follow-up request. A VPN that appears
                                                            // between steps stops the chain and reloads the
                                                            // channels instead.
                                                            reloadChannels(this@LiveTvActivity)
                                                        }
                                                    } else {
                                                        call.a()
                                                    }
                                                }

                                                override fun a(
                                                    call: c.b_2<TokenResponse?>,
                                                    t: Throwable
                                                ) {
                                                    call.a()
                                                }
                                            })
                                        } else {
                                            reloadChannels(this@LiveTvActivity)
                                        }
                                    }
                                }
                            } else {
                                // Once four attempts are used up, a non-cancelable progress dialog
                                // is shown (style 0 is the spinner) and the category is refreshed.
                                // getLoadingDialog may return null, and then each setter is
                                // skipped but the refresh still runs.
                                val status = getLoadingDialog(this@LiveTvActivity)
                                status?.setCancelable(false)
                                status?.setMessage(resources.getString(R.string.sunucuMessage))
                                status?.setTitle(resources.getString(R.string.sunucuTitle))
                                status?.setProgressStyle(0)
                                status?.setProgress(0)
                                status?.max = 100
                                status?.show()
                                // The counter is reset here, so the next failure starts again with
                                // a handshake. The dialog on the non-401 path does not reset it.
                                currentPosition2 = 0
                                // Each exhaustion path passes its own value to refreshCategory:
                                // 2199 after 401, 2502 after other statuses, 2627 after a
                                // transport failure.
                                refreshCategory(this@LiveTvActivity, 2199)
                            }
                        } else {
                            // Any status other than 302 or 401 lands here. With isChange set, a
                            // new handshake is made at once and the attempt counter is not
                            // touched. Failures on that path re-enable the controls instead of
                            // trying another channel.
                            call.a()
                            if (isChange) {
                                val tokenCall = ApiClient.createApiServiceNoRedirect(
                                    this@LiveTvActivity,
                                    portalUrl
                                ).fetchToken(
                                    "portal.php?action=handshake&type=stb&",
                                    mac
                                )
                                if (!ApiClient.isVpnActive()) {
                                    tokenCall.a(object : c.d<TokenResponse?> {
                                        override fun a(
                                            call: c.b_2<TokenResponse?>,
                                            response: c.l<TokenResponse?>
                                        ) {
                                            if (response.c()) {
                                                val token: String? = response.d()?.result?.token
                                                val profileCall = service!!.fetchSettings(
                                                    "portal.php?type=stb&action=get_profile",
                                                    "Bearer " + token,
                                                    "mac=" + mac
                                                )
                                                if (!ApiClient.isVpnActive()) {
                                                    profileCall.a(object : c.d<ProfileResponse?> {
                                                        override fun a(
                                                            call: c.b_2<ProfileResponse?>,
                                                            response: c.l<ProfileResponse?>
                                                        ) {
                                                            // Same token storage as the 401 path. The retry also
                                                            // passes isChange false, so a further non-302 on it
                                                            // goes through the attempt counter rather than
                                                            // another immediate handshake.
                                                            if (response.c()) {
                                                                MainActivity.authToken = token.toString()
                                                                setAuthToken(this@LiveTvActivity, token.toString())
                                                                if (MainActivity.serverType == 0) {
                                                                    tokenStore.setFirstPortalToken(categoryName, token.toString())
                                                                    updateChannelExtended(
                                                                        this@LiveTvActivity, portalUrl, token.toString(), mac,
                                                                        command, channelId, epgChannel, epgTitle, epgTime, idx, false
                                                                    )
                                                                } else if (MainActivity.serverType == 1) {
                                                                    tokenStore.setSecondPortalToken(categoryName, token.toString())
                                                                    updateChannelExtended(
                                                                        this@LiveTvActivity, portalUrl, token.toString(), mac,
                                                                        command, channelId, epgChannel, epgTitle, epgTime, idx, false
                                                                    )
                                                                } else if (MainActivity.serverType == 2) {
                                                                    tokenStore.setThirdPortalToken(categoryName, token.toString())
                                                                    updateChannelExtended(
                                                                        this@LiveTvActivity, portalUrl, token.toString(), mac,
                                                                        command, channelId, epgChannel, epgTitle, epgTime, idx, false
                                                                    )
                                                                } else if (MainActivity.serverType == 3) {
                                                                    tokenStore.setFourthPortalToken(categoryName, token.toString())
                                                                    updateChannelExtended(
                                                                        this@LiveTvActivity, portalUrl, token.toString(), mac,
                                                                        command, channelId, epgChannel, epgTitle, epgTime, idx, false
                                                                    )
                                                                }
                                                            } else {
                                                                call.a()
                                                                // Each failure on the isChange path re-enables the
                                                                // controls, so the user can pick another channel.
                                                                controlView.isEnabled = true
                                                            }
                                                        }

                                                        override fun a(
                                                            call: c.b_2<ProfileResponse?>,
                                                            t: Throwable
                                                        ) {
                                                            call.a()
                                                            controlView.isEnabled = true
                                                        }
                                                    })
                                                } else {
                                                    reloadChannels(this@LiveTvActivity)
                                                }
                                            } else {
                                                call.a()
                                                controlView.isEnabled = true
                                            }
                                        }

                                        override fun a(
                                            call: c.b_2<TokenResponse?>,
                                            t: Throwable
                                        ) {
                                            call.a()
                                            controlView.isEnabled = true
                                        }
                                    })
                                } else {
                                    reloadChannels(this@LiveTvActivity)
                                }
                            } else if (currentPosition2 < 4) {
                                if (currentPosition2 != 0) {
                                    selectedIndex = selectedIndex + 1
                                    if (selectedIndex < getEpgChannels(this@LiveTvActivity).size) {
                                        currentPosition2 = currentPosition2 + 1
                                        val next = getEpgChannels(this@LiveTvActivity).get(selectedIndex)
                                        val lower =
                                            next.cmd.lowercase(Locale.ENGLISH).contains(
                                                "localhost".lowercase(Locale.ENGLISH)
                                            ) || next.cmd.lowercase(Locale.ENGLISH).contains(
                                                "localhost".lowercase(
                                                    Locale.ENGLISH
                                                )
                                            )
                                        if (lower) {
                                            updateChannelExtended(
                                                this@LiveTvActivity,
                                                getChannelName(this@LiveTvActivity).toString(),
                                                getSelectedChannel(this@LiveTvActivity).toString(),
                                                getEpgName(this@LiveTvActivity) + "",
                                                next.cmd,
                                                next.id,
                                                next.name,
                                                next.logo,
                                                currentPosition.toString(),
                                                0,
                                                false
                                            )
                                        } else {
                                            setChannelExtended(
                                                this@LiveTvActivity,
                                                getChannelName(this@LiveTvActivity).toString(),
                                                getSelectedChannel(this@LiveTvActivity).toString(),
                                                getEpgName(this@LiveTvActivity) + "",
                                                next.cmd,
                                                next.id,
                                                next.name,
                                                next.logo,
                                                currentPosition.toString(),
                                                getRetryCount(this@LiveTvActivity),
                                                false
                                            )
                                        }
                                    } else {
                                        controlView.isEnabled = true
                                    }
                                } else {
                                    // The handshake step is taken only while selectedIndex is
                                    // still inside the EPG list. Otherwise the controls are
                                    // re-enabled.
                                    currentPosition2 = currentPosition2 + 1
                                    if (selectedIndex < getEpgChannels(this@LiveTvActivity).size) {
                                        val tokenCall = ApiClient.createApiServiceNoRedirect(
                                            this@LiveTvActivity,
                                            portalUrl
                                        ).fetchToken(
                                            "portal.php?action=handshake&type=stb&",
                                            mac
                                        )
                                        if (!ApiClient.isVpnActive()) {
                                            tokenCall.a(object : c.d<TokenResponse?> {
                                                override fun a(
                                                    call: c.b_2<TokenResponse?>,
                                                    response: c.l<TokenResponse?>
                                                ) {
                                                    if (response.c()) {
                                                        val token: String? = response.d()?.result?.token
                                                        val profileCall = service!!.fetchSettings(
                                                            "portal.php?type=stb&action=get_profile",
                                                            "Bearer " + token,
                                                            "mac=" + mac
                                                        )
                                                        if (!ApiClient.isVpnActive()) {
                                                            profileCall.a(object : c.d<ProfileResponse?> {
                                                                override fun a(
                                                                    call: c.b_2<ProfileResponse?>,
                                                                    response: c.l<ProfileResponse?>
                                                                ) {
                                                                    if (response.c()) {
                                                                        MainActivity.authToken = token.toString()
                                                                        setAuthToken(this@LiveTvActivity, token.toString())
                                                                        if (MainActivity.serverType == 0) {
                                                                            tokenStore.setFirstPortalToken(categoryName, token.toString())
                                                                            updateChannelExtended(
                                                                                this@LiveTvActivity, portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                epgChannel, epgTitle, epgTime, idx, false
                                                                            )
                                                                        } else if (MainActivity.serverType == 1) {
                                                                            tokenStore.setSecondPortalToken(categoryName, token.toString())
                                                                            updateChannelExtended(
                                                                                this@LiveTvActivity, portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                epgChannel, epgTitle, epgTime, idx, false
                                                                            )
                                                                        } else if (MainActivity.serverType == 2) {
                                                                            tokenStore.setThirdPortalToken(categoryName, token.toString())
                                                                            updateChannelExtended(
                                                                                this@LiveTvActivity, portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                epgChannel, epgTitle, epgTime, idx, false
                                                                            )
                                                                        } else if (MainActivity.serverType == 3) {
                                                                            tokenStore.setFourthPortalToken(categoryName, token.toString())
                                                                            updateChannelExtended(
                                                                                this@LiveTvActivity, portalUrl,
                                                                                token.toString(), mac, command, channelId,
                                                                                epgChannel, epgTitle, epgTime, idx, false
                                                                            )
                                                                        }
                                                                    } else {
                                                                        call.a()
                                                                    }
                                                                }

                                                                override fun a(
                                                                    call: c.b_2<ProfileResponse?>,
                                                                    t: Throwable
                                                                ) {
                                                                    call.a()
                                                                }
                                                            })
                                                        } else {
                                                            reloadChannels(this@LiveTvActivity)
                                                        }
                                                    } else {
                                                        call.a()
                                                    }
                                                }

                                                override fun a(
                                                    call: c.b_2<TokenResponse?>,
                                                    t: Throwable
                                                ) {
                                                    call.a()
                                                }
                                            })
                                        } else {
                                            reloadChannels(this@LiveTvActivity)
                                        }
                                    } else {
                                        controlView.isEnabled = true
                                    }
                                }
                            } else {
                                val status = getLoadingDialog(this@LiveTvActivity)
                                status?.setCancelable(false)
                                status?.setMessage(resources.getString(R.string.sunucuMessage))
                                status?.setTitle(resources.getString(R.string.sunucuTitle))
                                status?.setProgressStyle(0)
                                status?.setProgress(0)
                                status?.max = 100
                                status?.show()
                                refreshCategory(this@LiveTvActivity, 2502)
                            }
                        }
                    }

                    // A transport failure skips the attempt counter entirely. With isChange a new
                    // handshake is tried, otherwise the server dialog is shown after the first
                    // failure.
                    override fun a(call: c.b_2<Any?>, t: Throwable) {
                        call.a()
                        if (isChange) {
                            val tokenCall = ApiClient.createApiServiceNoRedirect(
                                this@LiveTvActivity,
                                portalUrl
                            ).fetchToken(
                                "portal.php?action=handshake&type=stb&",
                                mac
                            )
                            if (!ApiClient.isVpnActive()) {
                                tokenCall.a(object : c.d<TokenResponse?> {
                                    override fun a(
                                        call: c.b_2<TokenResponse?>,
                                        response: c.l<TokenResponse?>
                                    ) {
                                        if (response.c()) {
                                            val token: String? = response.d()?.result?.token
                                            val profileCall = service!!.fetchSettings(
                                                "portal.php?type=stb&action=get_profile",
                                                "Bearer " + token,
                                                "mac=" + mac
                                            )
                                            if (!ApiClient.isVpnActive()) {
                                                profileCall.a(object : c.d<ProfileResponse?> {
                                                    override fun a(
                                                        call: c.b_2<ProfileResponse?>,
                                                        response: c.l<ProfileResponse?>
                                                    ) {
                                                        if (response.c()) {
                                                            MainActivity.authToken = token.toString()
                                                            setAuthToken(this@LiveTvActivity, token.toString())
                                                            if (MainActivity.serverType == 0) {
                                                                tokenStore.setFirstPortalToken(categoryName, token.toString())
                                                                updateChannelExtended(
                                                                    this@LiveTvActivity, portalUrl, token.toString(), mac,
                                                                    command, channelId, epgChannel, epgTitle, epgTime, idx, false
                                                                )
                                                            } else if (MainActivity.serverType == 1) {
                                                                tokenStore.setSecondPortalToken(categoryName, token.toString())
                                                                updateChannelExtended(
                                                                    this@LiveTvActivity, portalUrl, token.toString(), mac,
                                                                    command, channelId, epgChannel, epgTitle, epgTime, idx, false
                                                                )
                                                            } else if (MainActivity.serverType == 2) {
                                                                tokenStore.setThirdPortalToken(categoryName, token.toString())
                                                                updateChannelExtended(
                                                                    this@LiveTvActivity, portalUrl, token.toString(), mac,
                                                                    command, channelId, epgChannel, epgTitle, epgTime, idx, false
                                                                )
                                                            } else if (MainActivity.serverType == 3) {
                                                                tokenStore.setFourthPortalToken(categoryName, token.toString())
                                                                updateChannelExtended(
                                                                    this@LiveTvActivity, portalUrl, token.toString(), mac,
                                                                    command, channelId, epgChannel, epgTitle, epgTime, idx, false
                                                                )
                                                            }
                                                        } else {
                                                            call.a()
                                                            controlView.isEnabled = true
                                                        }
                                                    }

                                                    override fun a(
                                                        call: c.b_2<ProfileResponse?>,
                                                        t: Throwable
                                                    ) {
                                                        call.a()
                                                        controlView.isEnabled = true
                                                    }
                                                })
                                            } else {
                                                reloadChannels(this@LiveTvActivity)
                                            }
                                        } else {
                                            call.a()
                                            controlView.isEnabled = true
                                        }
                                    }

                                    override fun a(
                                        call: c.b_2<TokenResponse?>,
                                        t: Throwable
                                    ) {
                                        call.a()
                                        controlView.isEnabled = true
                                    }
                                })
                            } else {
                                reloadChannels(this@LiveTvActivity)
                            }
                        } else {
                            // Shown right after one transport failure when isChange is false. The
                            // attempt counter is not used on this path.
                            val loader = getLoadingDialog(this@LiveTvActivity)
                            loader?.setCancelable(false)
                            loader?.setMessage(resources.getString(R.string.sunucuMessage))
                            loader?.setTitle(resources.getString(R.string.sunucuTitle))
                            loader?.setProgressStyle(0)
                            loader?.setProgress(0)
                            loader?.max = 100
                            loader?.show()
                            refreshCategory(this@LiveTvActivity, 2627)
                        }
                    }
                })
            } else {
                // With a VPN active, the request is never sent, so none of the callbacks above run
                // and the controls keep their current state.
                showVpnWarning()
            }
        }
    }
}
