package com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.devbrackets.android.exomedia.a.c_2
import com.devbrackets.android.exomedia.a.h
import com.devbrackets.android.playlistcore.a.a_2
import com.google.android.material.navigation.NavigationView
import com.calsarel.uhdiptvplayer.MediaPlayer.b.ChannelHistory
import com.calsarel.uhdiptvplayer.MediaPlayer.b.PlaylistItem
import com.calsarel.uhdiptvplayer.MediaPlayer.c.PlayerPresenter
import com.calsarel.uhdiptvplayer.MediaPlayer.d.ExoVideoController
import com.calsarel.uhdiptvplayer.R
import com.calsarel.uhdiptvplayer.listener.InfoListener
import com.calsarel.uhdiptvplayer.listener.PositionListener
import com.calsarel.uhdiptvplayer.api.model.Channel
import java.util.Locale

@SuppressLint("Registered")
open class LiveTvActivity : Activity(), c_2, h, NavigationView.OnNavigationItemSelectedListener, PositionListener, InfoListener {
    private var loading = false

    private var epgChannel: String? = null
    private var epgTitle: String? = null
    private var epgDescription: String? = null
    private var epgTime: String? = null

    private var mediaSource: ExoVideoController? = null
    private var mediaDataManager: PlayerPresenter? = null

    private var progressDialog: ProgressDialog? = null
    lateinit var rootLayout: ConstraintLayout
    lateinit var channelRecycler: RecyclerView
    lateinit var navigationView: NavigationView
    lateinit var categoryRecycler: RecyclerView
    lateinit var bottomLayout: LinearLayout
    lateinit var sunucuChangeClick: ImageButton
    private var selectedIndex = 0
    private var categoryName = ""
    private var contentType = ""
    private var epgName: String? = null
    private var currentEpg: String? = null
    private var channelName: String? = null
    private var password: String? = null
    private var failPosition = 0
    private var busy2 = false
    private var currentIndex2 = 0
    private var playlistManager: a_2<PlaylistItem>? = null
    private var liveStbYayinList: ArrayList<Channel> = ArrayList()

    /**
     * Removes every double quote, not just surrounding ones: "\"a\"b\"" becomes "ab".
     */
    private fun stripQuotes(s: String): String {
        return s.replace("\"", "")
    }

    /**
     * Live content drops its player when the activity stops, so onResume has to build it again.
     * Content whose type contains "vood" keeps its player and is only paused in onPause.
     */
    override fun onStop() {
        super.onStop()
        if (!contentType.contains("vood")) {
            mediaDataManager?.removeVideoController(mediaSource!!)
            mediaDataManager?.release()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaDataManager?.release()

        loading = false
    }

    override fun onResume() {
        super.onResume()
        if (!contentType.contains("vood")) {


            // loading is true only after a live pause, so a first resume does not rebuild the
            // player.
            if (loading) {

                // History keeps exactly one entry, the current programme. A null field is stored
                // as the text "null".
                ChannelHistory.entries.clear()
                ChannelHistory.entries.add(
                    ChannelHistory.ChannelEntry(
                        epgTitle.toString(),
                        epgChannel.toString(),
                        epgTime.toString(),
                        epgDescription.toString()
                    )
                )
                // The rebuilt player starts from the first item.
                selectedIndex = 0
                setupPlayer()
            }
        }


    }


    override fun onPause() {
        super.onPause()
        if (!contentType.contains("vood")) {
            // Marks that onResume must recreate the released player.
            loading = true
        } else {
            mediaDataManager?.pause()
        }
    }

    override fun a(e: Exception?): Boolean {

        // Nothing is read from the playlist manager, so this is always false
        val managerResult: Boolean? = if (playlistManager != null) null else null
        val playerError = managerResult == true
        // While busy2 is set, errors are ignored and nothing is retried.
        if (!busy2) {
            if (!contentType.contains("vood")) {
                // Server switching stays disabled while automatic retries run. It is enabled again
                // only when the channel list runs out.
                sunucuChangeClick.setEnabled(false)
                if (categoryName.contains("stb")) {
                    if (!playerError) {
                        // Each error tries the next entry of liveStbYayinList. Starting from
                        // currentIndex2 = 0 and failPosition = 0, errors 1 to 5 try entries 1 to
                        // 5, and the sixth error shows the dialog.
                        if (currentIndex2 <= 4) {
                            onStop()
                            if (currentIndex2 != 0) {
                                failPosition++

                                if (failPosition < liveStbYayinList.size) {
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


                                        // A cmd containing "localhost" needs a second link
                                        // request, which always gets index 0. Other links use
                                        // selectedIndex.
                                        requestStreamLink2(
                                            channelName.toString(),
                                            password.toString(),
                                            epgName + "",
                                            datum.cmd,
                                            datum.id,
                                            datum.name,
                                            datum.logo,
                                            currentEpg.toString(),
                                            0,
                                            false
                                        )
                                    } else {
                                        requestStreamLink(
                                            channelName.toString(),
                                            password.toString(),
                                            epgName + "",
                                            datum.cmd,
                                            datum.id,
                                            datum.name,
                                            datum.logo,
                                            currentEpg.toString(),
                                            selectedIndex,
                                            false
                                        )
                                    }
                                    currentIndex2++
                                } else {
                                    sunucuChangeClick.setEnabled(true)
                                }
                            } else {
                                // On the first error both counters advance before the request.
                                // Later errors advance currentIndex2 after it. Either way, each
                                // error moves to one new entry.
                                failPosition++
                                currentIndex2++

                                if (failPosition < liveStbYayinList.size) {
                                    val datum = liveStbYayinList[failPosition]


                                    if (datum.cmd.lowercase(Locale.ENGLISH)
                                            .contains("localhost".lowercase(Locale.ENGLISH))
                                        ||
                                        datum.cmd.lowercase(Locale.ENGLISH)
                                            .contains("localhost".lowercase(Locale.ENGLISH))
                                    ) {


                                        requestStreamLink2(
                                            channelName.toString(),
                                            password.toString(),
                                            epgName + "",
                                            datum.cmd,
                                            datum.id,
                                            datum.name,
                                            datum.logo,
                                            currentEpg.toString(),
                                            0,
                                            false
                                        )
                                    } else {
                                        requestStreamLink(
                                            channelName.toString(),
                                            password.toString(),
                                            epgName + "",
                                            datum.cmd,
                                            datum.id,
                                            datum.name,
                                            datum.logo,
                                            currentEpg.toString(),
                                            selectedIndex,
                                            false
                                        )
                                    }
                                } else {
                                    sunucuChangeClick.setEnabled(true)
                                }
                            }
                        } else {
                            // The counter resets but failPosition does not, so the next retry
                            // round continues further down the list.
                            currentIndex2 = 0

                            // The dialog cannot be cancelled, so it stays on screen while
                            // resetAndLoad runs.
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
                        // released here. After five errors (currentIndex2 0 to 3, then 4) the
                        // dialog and reload take over.
                        if (currentIndex2 <= 3) {
                            currentIndex2++
                            failPosition++
                            onStop()

                        } else {
                            currentIndex2 = 0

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
                // For content whose type contains "vood", errors only show a message and are never
                // retried.
                Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show()
            }
        }
        return playerError
    }

    companion object
}
