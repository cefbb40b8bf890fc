/*
 * Builds the home menu grid: each MenuItemModel becomes an anasayfa_adapter_cardview cell with its
 * title, image and colour, and the cell's adapter position decides what a click does. Position 0
 * opens FullScreenVideoPlayerActivity, 1 and 2 open VoodActivity, 3 and 4 show a full-screen
 * WarningDialog, and 5 opens AyarlarActivity, with the stb settings passed as extras where needed.
 * The click action is fixed when a cell is bound, so the order of items must match these
 * positions. Clicks on positions above 5 do nothing.
 */
package com.calsarel.uhdiptvplayer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.uhdiptvplayer.AyarlarActivity;
import com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys.FullScreenVideoPlayerActivity;
import com.calsarel.uhdiptvplayer.R;
import com.calsarel.uhdiptvplayer.VoodActivity;
import com.calsarel.uhdiptvplayer.api.model.Playlist;
import com.calsarel.uhdiptvplayer.dialogs.WarningDialog;
import com.calsarel.uhdiptvplayer.model.LiveChannel;
import com.calsarel.uhdiptvplayer.model.MenuItemModel;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {

    /**
     * Every list starts out empty rather than null, so a constructor that skips one leaves a
     * usable empty list.
     */
    private List<MenuItemModel> items = new ArrayList<>();
    private List<LiveChannel> liveChannels = new ArrayList<>();
    private List<String> liveCategories = new ArrayList<>();
    private List<String> secondaryNames = new ArrayList<>();
    private List<String> tertiaryNames = new ArrayList<>();
    private List<Playlist> genres = new ArrayList<>();
    private Context context;
    /**
     * These values are copied unchanged into the extras of the launched activities.
     */
    private String stbSystem = null, stbLink = null, stbMac = null;

    /**
     * With this constructor liveChannels, liveCategories, secondaryNames and tertiaryNames stay
     * empty lists, so the live action sends an empty category list.
     */
    public HomeAdapter(Context ctx, List<MenuItemModel> items, List<Playlist> genres, String stbSystem, String stbLink, String stbMac, int y) {
        context = ctx;
        this.items = items;
        this.genres = genres;
        this.stbSystem = stbSystem;
        this.stbLink = stbLink;
        this.stbMac = stbMac;
    }

    /**
     * This constructor leaves genres empty and stbLink and stbMac null, so the live and
     * VoodActivity launches send null for those two extras.
     */
    public HomeAdapter(Context ctx, List<MenuItemModel> items, List<LiveChannel> liveChannels, List<String> liveCategories, List<String> secondaryNames, List<String> tertiaryNames, String stbSystem) {
        context = ctx;
        this.items = items;
        this.liveChannels = liveChannels;
        this.stbSystem = stbSystem;
        this.liveCategories = liveCategories;
        this.secondaryNames = secondaryNames;
        this.tertiaryNames = tertiaryNames;
    }

    public class HomeViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public LinearLayout backgroundLayout, backgroundLayout2;
        public ImageView imageView;
        public TextView adapterText;

        public HomeViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            imageView = itemView.findViewById(R.id.mainAdapterImageView);
            adapterText = itemView.findViewById(R.id.mainAdapterTextView);
            backgroundLayout = itemView.findViewById(R.id.adapterBg);
            backgroundLayout2 = itemView.findViewById(R.id.adapterBg2);
        }

        // Sets what action will happen when the adapter cell is clicked
        private void setClickAction(final int actionId) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceType")
                @Override

                public void onClick(View view) {
                    if (actionId == 0) {
                        Intent intent = new Intent(view.getContext(), FullScreenVideoPlayerActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the view's
                        // context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // liveCategories must be an ArrayList, because it is cast to one for this
                        // extra.
                        intent.putExtra("liveKategori", (ArrayList<String>) liveCategories);
                        // actionId is always 0 in this branch, so kategoriPosition is always 0.
                        intent.putExtra("kategoriPosition", actionId);
                        intent.putExtra("stbSystem", stbSystem);
                        intent.putExtra("setStbLink", stbLink);
                        intent.putExtra("setStbMac", stbMac);
                        intent.putExtra("setStbVod", false);
                        intent.putExtra("setStbOnclick","live");
                        view.getContext().startActivity(intent);

                    } else if (actionId == 1) {
                        Intent intent = new Intent(view.getContext(), VoodActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Positions 1 and 2 open the same VoodActivity and differ only in the
                        // voodAppName string and the voodAppImage index, which is 0 here and 1 for
                        // position 2.
                        intent.putExtra("voodAppName", view.getContext().getResources().getString(R.string.sinema));
                        intent.putExtra("voodAppImage", 0);
                        intent.putExtra("stbSystem", stbSystem);
                        intent.putExtra("setStbLink", stbLink);
                        intent.putExtra("setStbMac", stbMac);
                        view.getContext().startActivity(intent);

                    } else if (actionId == 2) {
                        Intent intent = new Intent(view.getContext(), VoodActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("voodAppName", view.getContext().getResources().getString(R.string.dizi));
                        intent.putExtra("voodAppImage", 1);
                        intent.putExtra("stbSystem", stbSystem);
                        intent.putExtra("setStbLink", stbLink);
                        intent.putExtra("setStbMac", stbMac);
                        view.getContext().startActivity(intent);

                    } else if (actionId == 3) {
                        // Positions 3 and 4 behave the same. This branch uses the adapter's
                        // context rather than the view's, and the window is stretched to
                        // MATCH_PARENT in both directions after show() so the dialog covers the
                        // whole screen.
                        WarningDialog warningDialog = new WarningDialog(context);
                        warningDialog.show();
                        warningDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    } else if (actionId == 4) {
                        WarningDialog warningDialog = new WarningDialog(context);
                        warningDialog.show();
                        warningDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    } else if (actionId == 5) {
                        // The settings launch carries no extras.
                        Intent intent = new Intent(view.getContext(), AyarlarActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(HomeViewHolder homeViewHolder, int i) {
        bindItem(homeViewHolder, i);
    }

    @Override
    public int getItemCount() {
        // The menu length comes only from items; none of the other lists is counted.
        return items.size();
    }

    // Inflates the cell layout from anasayfa_adapter_cardview.xml
    public HomeViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View adapterItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.anasayfa_adapter_cardview, viewGroup, false);
        return new HomeViewHolder(adapterItem);
    }

    /**
     * Both background layouts get the item's colour. setClickAction is run again on every bind so
     * a recycled holder takes the action of its new position. For example, a holder rebound from
     * position 4 to position 1 stops showing the dialog and opens VoodActivity instead.
     */
    public void bindItem(HomeViewHolder homeViewHolder, int indexPosition) {
        MenuItemModel item = items.get(indexPosition);
        homeViewHolder.adapterText.setText(item.getTitle());
        homeViewHolder.imageView.setImageDrawable(item.getImage());
        homeViewHolder.backgroundLayout.setBackgroundColor(item.getColor());
        homeViewHolder.backgroundLayout2.setBackgroundColor(item.getColor());
        homeViewHolder.setClickAction(indexPosition);
    }
}
