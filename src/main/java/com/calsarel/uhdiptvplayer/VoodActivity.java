/*
 * Lists movie or series content for the server chosen on the home screen, sorting each category by
 * whether its title contains "dizi". On a playlist server it only fetches the VOD category names,
 * hands the matching ones to the player and finishes. On a portal it loads the categories and
 * pages through the first one's items; choosing a category restarts paging for that id, and
 * choosing an item asks the portal for a playable link before opening the player. The bearer token
 * comes from MainActivity.authToken, so the portal must have been loaded there first.
 */
package com.calsarel.uhdiptvplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys.FullScreenVideoPlayerActivity;
import com.calsarel.uhdiptvplayer.adapter.VoodCategoryAdapter;
import com.calsarel.uhdiptvplayer.adapter.VoodChannelAdapter;
import com.calsarel.uhdiptvplayer.api.ApiClient;
import com.calsarel.uhdiptvplayer.api.ApiService;
import com.calsarel.uhdiptvplayer.api.model.Channel;
import com.calsarel.uhdiptvplayer.api.model.ChannelPageResponse;
import com.calsarel.uhdiptvplayer.api.model.Playlist;
import com.calsarel.uhdiptvplayer.api.model.PlaylistListResponse;
import com.calsarel.uhdiptvplayer.api.model.ScriptResponse;
import com.calsarel.uhdiptvplayer.listener.ItemClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Movies ("voodAppImage" 0) or series (1). Categories whose title contains "dizi" are series, the
 * others movies, as LiveTvActivity.loadPlaylist splits them. On an stb portal the categories and
 * their items are listed here and an item plays in the player's "vood" mode; on a playlist server
 * the player opens with "kategoriPosition" 1 or 2 and those category names.
 */
public class VoodActivity extends AppCompatActivity implements ItemClickListener {

    /**
     * True for series, false for movies; it decides which categories isSeries lets through.
     */
    private boolean series;
    private ApiService apiService;
    /**
     * Built once in onCreate and sent with every portal call of this screen.
     */
    private String bearer, cookie;
    /**
     * The category whose pages are wanted; a page reply for any other id is dropped.
     */
    private String currentCategory;
    /**
     * Given to channelAdapter; onItemClick looks items up in this list by the clicked position.
     */
    private ArrayList<Channel> items = new ArrayList<>();
    private VoodCategoryAdapter categoryAdapter;
    private VoodChannelAdapter channelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent extras = getIntent();
        // 1 means series; 0, a missing extra or any other number means movies.
        series = extras.getIntExtra("voodAppImage", 0) == 1;

        // Any value other than "stb", including none, takes the playlist path and never builds
        // this layout.
        if (!"stb".equals(extras.getStringExtra("stbSystem"))) {
            openPlaylistCategories();
            return;
        }

        setContentView(R.layout.activity_vood);
        ((TextView) findViewById(R.id.voodTitle)).setText(extras.getStringExtra("voodAppName"));
        RecyclerView categoryRecycler = findViewById(R.id.voodCategoryRecycler);
        RecyclerView channelRecycler = findViewById(R.id.voodChannelRecycler);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Items show in three columns, categories in one list.
        channelRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        channelAdapter = new VoodChannelAdapter(this, items, this);
        channelRecycler.setAdapter(channelAdapter);

        apiService = ApiClient.createApiServiceForUrl(this, extras.getStringExtra("setStbLink"));
        // Uses the token MainActivity stored during its portal handshake.
        bearer = "Bearer " + MainActivity.authToken;
        cookie = "mac=" + extras.getStringExtra("setStbMac");
        loadCategories(categoryRecycler);
    }

    private boolean isSeries(String title) {
        return title.toLowerCase(Locale.ENGLISH).contains("dizi");
    }

    // Playlist server: the VOD category names of this kind go to the player, which lists them itself
    private void openPlaylistCategories() {
        ArrayList<String> names = new ArrayList<>();
        try {
            // Blocks the calling thread until the category list is read.
            for (String name : MainActivity.fetchCategoryNames(MainActivity.categoryUrl(MainActivity.currentLink(), "get_vod_categories")))
                if (isSeries(name) == series)
                    names.add(name);
        } catch (IOException e) {
            // A read error leaves names empty, so the user gets the no-category toast instead of
            // the player.
            e.printStackTrace();
        }
        // LiveTvActivity opens the first category, so an empty list is stopped here.
        if (names.isEmpty()) {
            Toast.makeText(this, getString(R.string.voodKategoriYok), Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, FullScreenVideoPlayerActivity.class);
            intent.putExtra("stbSystem", "ts");
            intent.putExtra("liveKategori", names);
            // The player tells movie categories from series ones by this value: 1 for movies, 2
            // for series.
            intent.putExtra("kategoriPosition", series ? 2 : 1);
            intent.putExtra("setStbOnclick", "live");
            startActivity(intent);
        }
        // Runs on both branches, so this screen closes whether or not the player opened.
        finish();
    }

    private void loadCategories(final RecyclerView categoryRecycler) {
        apiService.fetchGenres("portal.php?type=vod&action=get_categories&JsHttpRequest=1-xml", bearer, cookie).enqueue(new Callback<PlaylistListResponse>() {
            @Override
            public void onResponse(Call<PlaylistListResponse> call, Response<PlaylistListResponse> response) {
                List<String> names = new ArrayList<>(), ids = new ArrayList<>();
                if (response.isSuccessful() && response.body() != null && response.body().getPlaylists() != null) {
                    List<Playlist> categories = response.body().getPlaylists();
                    // The first category ("All") is left out, as the live genres drop theirs.
                    if (!categories.isEmpty())
                        categories.remove(0);
                    for (Playlist playlist : categories) {
                        // names and ids grow together, so an index in one matches the same
                        // category in the other.
                        if (isSeries(playlist.getTitle()) == series) {
                            names.add(playlist.getTitle());
                            ids.add(playlist.getId());
                        }
                    }
                }
                // Also reached when the reply failed or had no list, because names then stays
                // empty.
                if (names.isEmpty()) {
                    Toast.makeText(VoodActivity.this, getString(R.string.voodKategoriYok), Toast.LENGTH_LONG).show();
                    return;
                }
                categoryAdapter = new VoodCategoryAdapter(VoodActivity.this, names, ids, VoodActivity.this);
                categoryRecycler.setAdapter(categoryAdapter);
                // Starts with the first matching category so the grid is filled without a click.
                loadItems(ids.get(0), 1);
            }

            @Override
            public void onFailure(Call<PlaylistListResponse> call, Throwable t) {
                Toast.makeText(VoodActivity.this, getString(R.string.voodKategoriYok), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Pages 1, 2, ... of a category are appended until an empty page
    private void loadItems(final String category, final int page) {
        // Set on every request, including follow-up pages, so the newest chosen category always
        // wins.
        currentCategory = category;
        apiService.fetchCategoryChannels("portal.php?type=vod&action=get_ordered_list&JsHttpRequest=1-xml", bearer, cookie, category, page).enqueue(new Callback<ChannelPageResponse>() {
            @Override
            public void onResponse(Call<ChannelPageResponse> call, Response<ChannelPageResponse> response) {
                // A page that arrives after another category was chosen is dropped.
                if (!category.equals(currentCategory) || !response.isSuccessful() || response.body() == null
                        || response.body().getPage() == null || response.body().getPage().getData() == null
                        || response.body().getPage().getData().isEmpty())
                    return;
                channelAdapter.addChannels(response.body().getPage().getData());
                // The next page is requested only after this one was added, so pages arrive in
                // order.
                loadItems(category, page + 1);
            }

            @Override
            public void onFailure(Call<ChannelPageResponse> call, Throwable t) {
                // A failed page ends paging for this category with no message to the user.
                t.printStackTrace();
            }
        });
    }

    // A category row: its id comes as the tag
    @Override
    public void onItemClickWithTag(View v, int pos, String tag) {
        // The old grid is cleared before page 1 of the new category; late pages of the old one
        // fail the currentCategory check and are dropped.
        categoryAdapter.setSelectedPosition(pos);
        channelAdapter.clear();
        channelAdapter.setSelectedPosition(0);
        loadItems(tag, 1);
    }

    // An item: create_link gives its stream, which the player plays in "vood" mode
    @Override
    public void onItemClick(View v, int pos) {
        channelAdapter.setSelectedPosition(pos);
        final Channel item = items.get(pos);
        // The item's cmd is sent to create_link, and the reply's cmd is the stream to play.
        apiService.fetchCommand("portal.php?type=vod&action=create_link&JsHttpRequest=1-xml", bearer, cookie, item.getCmd()).enqueue(new Callback<ScriptResponse>() {
            @Override
            public void onResponse(Call<ScriptResponse> call, Response<ScriptResponse> response) {
                // A reply without a script or cmd leaves the user on this screen with a toast.
                if (!response.isSuccessful() || response.body() == null || response.body().getScript() == null
                        || response.body().getScript().getCmd() == null) {
                    Toast.makeText(VoodActivity.this, getString(R.string.voodLinkHatasi), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(VoodActivity.this, FullScreenVideoPlayerActivity.class);
                intent.putExtra("setStbOnclick", "vood");
                // Every "ffmpeg " in the returned cmd is removed, so "ffmpeg X" becomes "X".
                intent.putExtra("voodUrl", response.body().getScript().getCmd().replace("ffmpeg ", ""));
                intent.putExtra("voodName", item.getName());
                startActivity(intent);
            }

            @Override
            public void onFailure(Call<ScriptResponse> call, Throwable t) {
                Toast.makeText(VoodActivity.this, getString(R.string.voodLinkHatasi), Toast.LENGTH_LONG).show();
            }
        });
    }
}
