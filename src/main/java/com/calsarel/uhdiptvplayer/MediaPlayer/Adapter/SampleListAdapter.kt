/*
 * Feeds ChannelEntry titles into a BaseAdapter list, inflating R.layout.simple_text_item only when
 * no row can be recycled and caching the row's TextView in a ViewHolder kept in the row's tag.
 */
package com.calsarel.uhdiptvplayer.MediaPlayer.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.calsarel.uhdiptvplayer.MediaPlayer.data.ChannelHistory.ChannelEntry
import com.calsarel.uhdiptvplayer.R

class SampleListAdapter(context: Context, private val items: List<ChannelEntry>) : BaseAdapter() {
    private val inflater: LayoutInflater

    override fun getCount(): Int {
        return items.size
    }

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * The position doubles as the id, so an item's id changes whenever the items before it shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val holder: ViewHolder
        if (view == null) {
            view = inflater.inflate(R.layout.simple_text_item, null)

            holder = ViewHolder()
            holder.textView = view!!.findViewById<TextView>(R.id.simple_text_text_view)
            view.tag = holder
        } else {
            // Recycled rows come from this adapter's own inflate branch, which set the tag to a
            // ViewHolder, so the cast holds for them.
            holder = view.tag as ViewHolder
        }

        holder.textView!!.text = items[position].title
        return view
    }

    private class ViewHolder {
        var textView: TextView? = null
    }
}
