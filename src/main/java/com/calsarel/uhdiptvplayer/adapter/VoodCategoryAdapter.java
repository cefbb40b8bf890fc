/*
 * Shows category names from vood_kategori_cardview, each paired with a value from a parallel list,
 * and highlights the row at selectedPosition. The click handler is attached once when a holder is
 * created and reads the holder's adapter position and the value stored at bind time, so a recycled
 * holder reports its current row. Clicks go to the ItemClickListener passed to the constructor.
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
import com.calsarel.uhdiptvplayer.listener.ItemClickListener;

import java.util.List;

public class VoodCategoryAdapter extends RecyclerView.Adapter<VoodCategoryAdapter.VoodCategoryViewHolder> {
    Context context;
    List<String> names, values;
    ItemClickListener listener;
    private int selectedPosition = 0;

    public VoodCategoryAdapter(Context context, List<String> names, List<String> values, ItemClickListener listener) {
        this.context = context;
        this.names = names;
        this.values = values;
        this.listener = listener;
    }

    public class VoodCategoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set from values on every bind, so it matches the row the holder currently shows.
         */
        public String value;
        public TextView titleText;
        public LinearLayout container;

        public VoodCategoryViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.vood_kategori_text);
            container = itemView.findViewById(R.id.vood_kategori_linear);
        }
    }
    @Override
    public VoodCategoryViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return inflateViewHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(VoodCategoryViewHolder kategoriViewHolder, int i) {
        bindItem(kategoriViewHolder, i);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    // Inflates the cell layout from vood_kategori_cardview.xml
    public VoodCategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View adapterItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.vood_kategori_cardview, parent, false);
        VoodCategoryViewHolder viewHolder = new VoodCategoryViewHolder(adapterItem);
        adapterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the item was removed
                // before the click is handled.
                listener.onItemClickWithTag(view, viewHolder.getAdapterPosition(), viewHolder.value);
            }
        });
        return viewHolder;
    }

    public void bindItem(VoodCategoryViewHolder kategoriViewHolder, int i) {
        String currentItem = names.get(i);
        kategoriViewHolder.titleText.setText(currentItem);
        // values must have at least as many entries as names, because the count comes from names.
        kategoriViewHolder.value = values.get(i);

        if(selectedPosition == i) {
            kategoriViewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.card_border_selected));
        } else {
            kategoriViewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.card_border));
        }
    }

    /**
     * Clears both lists in place, so the caller's lists are emptied as well. selectedPosition
     * keeps its value.
     */
    public void clear() {
        names.clear();
        values.clear();
        notifyDataSetChanged();
    }

    /**
     * A full refresh is needed because only the new index is stored, and the old highlighted row
     * must also redraw.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
