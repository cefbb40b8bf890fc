/*
 * Shows channels as vood_channel_cardview cells with the channel's name and a screenshot loaded by
 * Glide, and highlights the row at selectedPosition. The adapter works directly on the list given
 * to its constructor: addChannels appends to it and clear empties it, and each is followed by a
 * full refresh. Clicks go to the supplied ItemClickListener with the clicked holder's current
 * adapter position.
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
import com.calsarel.uhdiptvplayer.R;
import com.calsarel.uhdiptvplayer.api.model.Channel;
import com.calsarel.uhdiptvplayer.listener.ItemClickListener;

import java.util.List;

public class VoodChannelAdapter extends RecyclerView.Adapter<VoodChannelAdapter.VoodChannelViewHolder> {
    private Context context;
    /**
     * The caller's list is used directly, not copied, and it must be mutable for addChannels and
     * clear to work.
     */
    private List<Channel> channels;
    ItemClickListener listener;
    private int selectedPosition = 0;

    public VoodChannelAdapter(Context context, List<Channel> channels, ItemClickListener listener) {
        this.context = context;
        this.channels = channels;
        this.listener = listener;
    }

    public class VoodChannelViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleText;
        public ConstraintLayout container;

        public VoodChannelViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.voodChannelImage);
            titleText = itemView.findViewById(R.id.voodChannelText);
            container = itemView.findViewById(R.id.voodChannelLayout);
        }
    }

    @Override
    public VoodChannelViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return inflateViewHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(VoodChannelViewHolder voodChannelViewHolder, int i) {
        bindItem(voodChannelViewHolder, i);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Appends after the existing rows. For example, 20 shown channels plus 10 more gives 30 rows,
     * with the new ones at positions 20 to 29. selectedPosition is left unchanged.
     */
    public void addChannels(List<Channel> channels) {
        this.channels.addAll(channels);
        notifyDataSetChanged();
    }

    /**
     * A full refresh is needed because the previously highlighted index is not kept, and that row
     * must also redraw.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public VoodChannelViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View adapterItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.vood_channel_cardview, parent, false);
        VoodChannelViewHolder voodChannelViewHolder = new VoodChannelViewHolder(adapterItem);
        // The listener is attached once per holder and evaluates voodChannelViewHolder.getAdapterPosition() at
        // click time, so it is not rebuilt when the holder is recycled.
        adapterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, voodChannelViewHolder.getAdapterPosition());
            }
        });
        return voodChannelViewHolder;
    }

    public void bindItem(VoodChannelViewHolder voodChannelViewHolder, int i) {
        Channel channel = channels.get(i);
        voodChannelViewHolder.titleText.setText(channel.getName());
        // error_image is shown while loading, when the load fails and when the URI is null.
        Glide.with(context).load(channel.getScreenshotUri()).placeholder(R.drawable.error_image).error(R.drawable.error_image).fallback(R.drawable.error_image).into(voodChannelViewHolder.imageView);

        // Both branches set the background so a recycled holder does not keep an earlier
        // highlight.
        if(selectedPosition == i) {
            voodChannelViewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.card_border_selected));
        } else {
            voodChannelViewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.card_border));
        }
    }

    /**
     * selectedPosition keeps its value, so once channels are added again the same index is
     * highlighted.
     */
    public void clear() {
        channels.clear();
        notifyDataSetChanged();
    }
}
