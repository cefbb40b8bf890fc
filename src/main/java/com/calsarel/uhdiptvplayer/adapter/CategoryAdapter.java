/*
 * Feeds a RecyclerView with kategori_cardview cells, taking rows from one of two lists chosen by
 * the source string fixed at construction. In "stb" mode each row shows a channel's name, logo and
 * 1-based number, and the row at selectedPosition is highlighted along with the stored EPG text.
 * In any other mode a row shows only an entry's title and image. Clicks go to the hosting context
 * as a PositionListener, and setSelectedChannel and clear change what is shown by triggering a
 * full rebind.
 */
package com.calsarel.uhdiptvplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calsarel.uhdiptvplayer.MediaPlayer.data.ChannelHistory.ChannelEntry;
import com.calsarel.uhdiptvplayer.R;
import com.calsarel.uhdiptvplayer.api.model.Channel;
import com.calsarel.uhdiptvplayer.listener.PositionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows either channels or playlist entries, depending on source. With "stb" it uses channels;
 * with any other value it uses entries. Each constructor sets only one of the two lists, so
 * source has to match the constructor that was used.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private String source = null;
    private PositionListener callback;
    private List<ChannelEntry> entries;
    private List<Channel> channels;
    /**
     * selectedPosition starts at 0, so in stb mode the first row is highlighted before any
     * setSelectedChannel call.
     */
    private int selectedPosition = 0, boundPosition = -1;
    /**
     * Text shown only on the selected stb row; it stays null until setSelectedChannel supplies it.
     */
    private String epgText;


    /**
     * Constructor for "stb" mode. Only channels is set and entries stays null. Pass "stb" as
     * source here, or counting and binding will read the null list.
     */
    public CategoryAdapter(Context ctx, ArrayList<Channel> channels, String source, int y) {
        context = ctx;
        this.channels = channels;
        this.source = source;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Constructor for the non-stb mode: only entries is set and channels stays null, so source
     * must not be "stb" here.
     */
    public CategoryAdapter(Context ctx, List<ChannelEntry> entries, String source) {
        context = ctx;
        this.entries = entries;
        this.source = source;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Empties the list the current mode uses in place, so the list the caller passed in is cleared
     * too. source must be non-null because equals is called on it.
     */
    public void clear() {
        if(!source.equals("stb"))
            entries.clear();
        else
            channels.clear();
        notifyDataSetChanged();
    }

    /**
     * Outside stb mode the call is ignored, since entry rows have no selection or EPG views. The
     * full refresh lets both the old and the new selected row redraw.
     */
    public void setSelectedChannel(int position, String text) {
        if(source.equals("stb")) {
            selectedPosition = position;
            epgText = text;

            notifyDataSetChanged();
        }
    }

    // Holds the views of one kategori_cardview.xml cell
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText, epgText;
        ImageView imageView, selectedImage;
        TextView numberText;
        ConstraintLayout layout;

        public CategoryViewHolder(View view) {
            super(view);
            view.setOnClickListener(this::onClick);
            titleText = view.findViewById(R.id.kategori_text);
            numberText = view.findViewById(R.id.kategori_text_position);
            imageView = view.findViewById(R.id.kategori_image);
            layout = view.findViewById(R.id.channel_view);
            selectedImage = view.findViewById(R.id.kategori_selected_image);
            epgText = view.findViewById(R.id.kategori_epg_text);
        }

        @Override
        public void onClick(View view) {
            // The context is cast at click time, so a context that does not implement
            // PositionListener throws ClassCastException only when a row is first clicked.
            callback = (PositionListener) context;
            callback.onPositionSelected(getLayoutPosition());
        }
    }

    @Override
    public int getItemCount() {
        if(source.equals("stb"))
            return channels.size();
        else
            return entries.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kategori_cardview, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int i) {
        boundPosition = i;
        // Entry rows set only the title and image; the number, selection marker and EPG views are
        // not touched in this branch.
        if(!source.equals("stb")) {
            categoryViewHolder.titleText.setText(entries.get(i).getTitle());
            // Glide shows the launcher icon while loading, when the load fails and when the URL is
            // null.
            Glide.with(context).load(entries.get(i).getImageUrl()).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).fallback(R.drawable.ic_launcher).into(categoryViewHolder.imageView);
        } else {
            categoryViewHolder.titleText.setText(channels.get(i).getName());
            Glide.with(context).load(channels.get(i).getLogo()).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).fallback(R.drawable.ic_launcher).into(categoryViewHolder.imageView);

            // Both branches set every styled view because recycled holders keep the previous row's
            // look. The else branch hides and blanks EPG text left over from an earlier selected
            // row.
            if(selectedPosition == i) {
                categoryViewHolder.selectedImage.setVisibility(View.VISIBLE);
                categoryViewHolder.layout.setBackground(context.getResources().getDrawable(R.drawable.card_border_live_channel_selected));
                categoryViewHolder.epgText.setVisibility(View.VISIBLE);
                categoryViewHolder.epgText.setText(epgText);
            } else {
                categoryViewHolder.selectedImage.setVisibility(View.GONE);
                categoryViewHolder.layout.setBackground(context.getResources().getDrawable(R.drawable.card_border));
                categoryViewHolder.epgText.setVisibility(View.GONE);
                categoryViewHolder.epgText.setText("");
            }

            // Numbers are 1-based: the row at position 0 shows "1" and position 9 shows "10".
            int number = i + 1;
            categoryViewHolder.numberText.setText(String.valueOf(number));
        }
    }
}
