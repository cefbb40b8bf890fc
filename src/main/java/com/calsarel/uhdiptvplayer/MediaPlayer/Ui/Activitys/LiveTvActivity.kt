package com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys

import com.calsarel.uhdiptvplayer.api.model.Playlist
import java.io.BufferedReader
import kotlin.jvm.internal.Ref
import kotlin.jvm.functions.Function0

open class LiveTvActivity {
    /**
     * contains, indexOf and lastIndexOf route back to the ArrayList versions, so lookups use
     * Playlist equality and return -1 when the item is absent.
     */
    internal class SampleList : ArrayList<Playlist>() {

        val itemCount: Int
            get() = this@SampleList.size

        fun containsItem(element: Playlist): Boolean {
            return super.contains(element)
        }

        fun indexOfItem(element: Playlist): Int {
            return super.indexOf(element)
        }

        fun lastIndexOfItem(element: Playlist): Int {
            return super.lastIndexOf(element)
        }

        override operator fun contains(element: Playlist): Boolean {
            return containsItem(element)
        }

        override fun indexOf(element: Playlist): Int {
            return indexOfItem(element)
        }

        override fun lastIndexOf(element: Playlist): Int {
            return lastIndexOfItem(element)
        }
    }

    /**
     * This stores each line in the shared ref and also returns it. At end of stream both the ref
     * and the result become null.
     */
    private class ReadLineFunction(private val line: Ref.ObjectRef<String>, private val reader: Ref.ObjectRef<BufferedReader>) : Function0<String?> {
        override fun invoke(): String? {
            line.element = reader.element.readLine()
            return line.element
        }
    }


}
