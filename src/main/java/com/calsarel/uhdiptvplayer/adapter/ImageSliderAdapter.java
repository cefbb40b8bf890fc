/*
 * Supplies pages to an auto image slider from either a list of URLs or a list of drawables, with
 * sourceType choosing which list is read. setLinks and setDrawables swap in a new list, switch the
 * mode and refresh the slider, and both getCount and binding follow the current mode. In drawable
 * mode the first three pages also get a caption string and a bottom margin on the image container.
 */
package com.calsarel.uhdiptvplayer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.calsarel.uhdiptvplayer.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.SliderViewHolder> {


    private Context context;
    private List<Drawable> drawables = new ArrayList<>();
    private List<String> linkUrls = new ArrayList<>();
    /**
     * Must be non-null because equals is called on it. Any value other than "link" or "drawable"
     * makes the slider empty, since getCount then returns 0.
     */
    private String sourceType;
    private CardView cardView;

    public ImageSliderAdapter(Context context, String sourceType, CardView cardView) {
        this.context = context;
        this.sourceType = sourceType;
        this.cardView = cardView;
    }

    /**
     * The given list is stored by reference, so the caller's later changes to it appear after the
     * next refresh.
     */
    public void setLinks(List<String> links) {
        this.linkUrls = links;
        this.sourceType = "link";
        notifyDataSetChanged();
    }

    public void setDrawables(List<Drawable> drawables) {
        this.drawables = drawables;
        this.sourceType = "drawable";
        notifyDataSetChanged();
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated without a parent, so the root's layout attributes from the XML are not turned
        // into layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SliderViewHolder viewHolder, int position) {
        if(sourceType.equals("link")) {
            String link = linkUrls.get(position);

            Glide.with(context).load(link).dontAnimate().into(viewHolder.sliderImage);

        } else if (sourceType.equals("drawable")) {
            Drawable drawable = drawables.get(position);
            if(position == 0) {
                // The new params copy the container's current width and height. setMargins takes
                // pixels, so position 0 gets a 200 px bottom margin, position 1 gets 150 px and
                // position 2 gets 200 px.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewHolder.imageContainer.getLayoutParams());
                params.setMargins(0, 0, 0, 200);
                viewHolder.imageContainer.setLayoutParams(params);

                viewHolder.captionText.setText(context.getResources().getString(R.string.sliderTexts1));
            } else if(position == 1) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewHolder.imageContainer.getLayoutParams());
                params.setMargins(0, 0, 0, 150);
                viewHolder.imageContainer.setLayoutParams(params);

                viewHolder.captionText.setText(context.getResources().getString(R.string.sliderTexts2));
            } else  if(position == 2) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewHolder.imageContainer.getLayoutParams());
                params.setMargins(0, 0, 0, 200);
                viewHolder.imageContainer.setLayoutParams(params);

                viewHolder.captionText.setText(context.getResources().getString(R.string.sliderTexts3));
            }

            // Pages past index 2 get no caption or margin change here, so they keep the values
            // from the layout or from an earlier bind of the same holder.
            Glide.with(context).load(drawable).dontAnimate().into(viewHolder.sliderImage);
        }
    }

    @Override
    public int getCount() {
        // The count follows the current mode. For example, after setLinks with three URLs it
        // returns 3, however many drawables were set before.
        return sourceType.equals("link") ? linkUrls.size() : sourceType.equals("drawable") ? drawables.size() : 0;
    }

    class SliderViewHolder extends SliderViewAdapter.ViewHolder {
        View itemView;
        ImageView sliderImage;
        TextView captionText;
        RelativeLayout imageContainer;
        public SliderViewHolder(View itemView) {
            super(itemView);
            imageContainer = itemView.findViewById(R.id.iv_auto_image_rela);
            sliderImage = itemView.findViewById(R.id.iv_auto_image_slider);
            captionText = itemView.findViewById(R.id.text_slider);
            this.itemView = itemView;
        }
    }

}
