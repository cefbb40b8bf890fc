/*
 * Lists plain text rows from live_adapter_cardview and highlights the row at selectedPosition.
 * Clicks go to the hosting context as an InfoListener, carrying the row's name, position and id.
 * names and ids are parallel lists read by the same index, and setSelectedPosition and clear
 * refresh every row.
 */
package com.calsarel.uhdiptvplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.uhdiptvplayer.R;
import com.calsarel.uhdiptvplayer.listener.InfoListener;

import java.util.List;

public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.LiveViewHolder> {
    Context context;
    List<String> names, ids;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 0;
    InfoListener listener;

    /**
     * ids is the same list as names, so every click reports the row name as its id.
     */
    public LiveAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
        this.ids = names;
    }

    public LiveAdapter(Context context, List<String> names, List<String> ids) {
        this.context = context;
        this.names = names;
        this.ids = ids;
    }

    public class LiveViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        public TextView titleText;
        public LinearLayout container;

        public LiveViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleText = itemView.findViewById(R.id.liveText);
            container = itemView.findViewById(R.id.liveLinearLayout);
        }

        // Sets what action will happen when the adapter cell is clicked
        private void setClickListener(String name, int position, String id) {
            // The context must implement InfoListener, or this cast throws during binding. The
            // result goes into the adapter-wide field, so every holder uses the same listener.
            listener = (InfoListener) context;

            // A fresh listener captures this row's name, position and id. Rebinding replaces it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onInfo(name, position, id);
                }
            });
        }
    }

    @Override
    public LiveViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return inflateViewHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(LiveViewHolder liveViewHolder, int i) {
        bindItem(liveViewHolder, i);
    }

    @Override
    public int getItemCount() {
        // The row count comes from names alone; ids is only read at the same indexes.
        return names.size();
    }

    // Inflates the cell layout from live_adapter_cardview.xml
    public LiveViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View adapterItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_adapter_cardview, parent, false);
        return new LiveViewHolder(adapterItem);
    }

    public void bindItem(LiveViewHolder liveViewHolder, int i) {
        // ids must have at least as many entries as names.
        String currentItem = names.get(i), id = ids.get(i);
        liveViewHolder.titleText.setText(currentItem);
        liveViewHolder.setClickListener(currentItem, i, id);
        // Both branches set the background so a recycled holder loses any earlier highlight.
        if (selectedPosition == i) {
            liveViewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.card_border_selected));
        } else {
            liveViewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.card_border));
        }
    }

    /**
     * Clears in place, which empties the caller's lists. With the one-list constructor, names and
     * ids are the same list, so the second clear finds it already empty.
     */
    public void clear() {
        names.clear();
        ids.clear();
        notifyDataSetChanged();
    }

    /**
     * Every row is refreshed because the previously highlighted index is not kept and that row
     * must also redraw.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
