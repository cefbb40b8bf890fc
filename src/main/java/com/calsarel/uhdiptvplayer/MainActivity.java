/*
 * Loads the subscriber's account and the channel data of the chosen server, and publishes both in
 * static fields that the player screens read and write. onCreate, and onResume when needsReload is
 * set, start loadAccount; its callback fills the four links and picks one by currentServerIndex.
 * loadServer then either chains the portal calls, each started from the callback of the one
 * before, or parses the playlist. Only a finished chain installs the HomeAdapter; a failed step
 * shows the error toast and leaves the menu as it was.
 */
package com.calsarel.uhdiptvplayer;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.uhdiptvplayer.adapter.HomeAdapter;
import com.calsarel.uhdiptvplayer.adapter.ImageSliderAdapter;
import com.calsarel.uhdiptvplayer.api.ApiClient;
import com.calsarel.uhdiptvplayer.api.ApiService;
import com.calsarel.uhdiptvplayer.api.model.AccountInfo;
import com.calsarel.uhdiptvplayer.api.model.Channel;
import com.calsarel.uhdiptvplayer.api.model.ChannelPageResponse;
import com.calsarel.uhdiptvplayer.api.model.ImagesResponse;
import com.calsarel.uhdiptvplayer.api.model.LocaleResponse;
import com.calsarel.uhdiptvplayer.api.model.Playlist;
import com.calsarel.uhdiptvplayer.api.model.PlaylistListResponse;
import com.calsarel.uhdiptvplayer.api.model.TokenResponse;
import com.calsarel.uhdiptvplayer.database.ContentAdapter;
import com.calsarel.uhdiptvplayer.model.LiveChannel;
import com.calsarel.uhdiptvplayer.model.MenuItemModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.smarteist.autoimageslider.SliderView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen. It reads the account's four server links, loads the current server the way
 * LiveTvActivity expects to find it (a "url,mac" link is an stb portal, a plain link an M3U
 * playlist), then shows the menu and the slider.
 */
public class MainActivity extends AppCompatActivity {

    // Read and written by LiveTvActivity
    public static String authToken;
    /**
     * Replaced as a whole by each portal load and stored with the genres in the current server's
     * slot.
     */
    public static ArrayList<Channel> allChannels = new ArrayList<>();
    /**
     * Cleared when a playlist load starts, so a read that fails halfway leaves only the channels
     * parsed so far.
     */
    public static ArrayList<LiveChannel> channelList = new ArrayList<>();
    /**
     * 0 to 3 selects server1Link to server4Link; currentLink treats any other value as 0, but
     * storePortal then stores nothing.
     */
    public static int currentServerIndex;
    /**
     * Each is either "portalUrl,mac" for an stb portal or a plain playlist address; loadServer
     * tells them apart by the comma.
     */
    public static String server1Link, server2Link, server3Link, server4Link;
    /**
     * For example a 1920 pixel wide display gives 960.
     */
    public static int halfScreenWidth;
    public static boolean isNewstart2;
    public static boolean needsReload;
    /**
     * The account id from the data call, handed to UserInfoFragment by the settings screen.
     */
    public static int subscriptionId;

    private RecyclerView menuRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        halfScreenWidth = metrics.widthPixels / 2;

        menuRecycler = findViewById(R.id.anasayfaRecycler);
        // Three columns, so the six menu items fill two rows.
        menuRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        loadSlider((SliderView) findViewById(R.id.anasayfaSlider));
        // onResume runs right after onCreate; clearing the flag here keeps a leftover request from
        // starting a second account load.
        needsReload = false;
        loadAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // LiveTvActivity asks for a reload when it changed the server or its data.
        if (needsReload) {
            // Cleared before the load so that a request made while it runs is not lost.
            needsReload = false;
            loadAccount();
        }
    }

    /**
     * The category_name of each element of a player_api.php JSON list. Blocking.
     */
    public static ArrayList<String> fetchCategoryNames(String url) throws IOException {
        // Runs on the calling thread and returns only after the whole response is read; the reader
        // is closed by try-with-resources even when parsing throws.
        ArrayList<String> names = new ArrayList<>();
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
            // Every element must be an object with a "category_name" string; the names keep the
            // server's order.
            for (JsonElement element : new Gson().fromJson(reader, JsonArray.class))
                names.add(element.getAsJsonObject().get("category_name").getAsString());
        }
        return names;
    }

    // The player_api.php address of a get.php playlist link, as LiveTvActivity.buildCategoryUrls builds it
    static String categoryUrl(String link, String action) {
        // Example: "H/get.php?username=u&password=p&type=m3u" gives base "H/", username "u" and
        // password "p", so the result is "H/player_api.php?username=u&password=p&action=" followed
        // by the action.
        Matcher base = Pattern.compile("(.*)get.php").matcher(link);
        // The (.*) groups are greedy, so each stops at the last "&password=" or "&type=" in the
        // link.
        Matcher username = Pattern.compile("username=(.*)&password=").matcher(link);
        Matcher password = Pattern.compile("password=(.*)&type=").matcher(link);
        return (base.find() ? base.group(1) : null) + "player_api.php?username=" + (username.find() ? username.group(1) : null)
                + "&password=" + (password.find() ? password.group(1) : null) + "&action=" + action;
    }

    static String currentLink() {
        // Index 1 gives server2Link, index 3 gives server4Link; 0 and every other value give
        // server1Link.
        switch (currentServerIndex) {
            case 1: return server2Link;
            case 2: return server3Link;
            case 3: return server4Link;
            default: return server1Link;
        }
    }

    // Slider pages from the backend's image links, else the three bundled drawables
    private void loadSlider(SliderView sliderView) {
        // The slider is set up before the image call returns, so it already has an adapter while
        // the request is pending.
        final ImageSliderAdapter sliderAdapter = new ImageSliderAdapter(this, "drawable", null);
        sliderView.setSliderAdapter(sliderAdapter);
        ApiClient.createApiService(this).fetchImages("api/v1/", "images").enqueue(new Callback<ImagesResponse>() {
            @Override
            public void onResponse(Call<ImagesResponse> call, Response<ImagesResponse> response) {
                // An empty image list counts the same as a failed call and falls back to the
                // drawables.
                if (response.isSuccessful() && response.body() != null && response.body().images != null && !response.body().images.isEmpty())
                    sliderAdapter.setLinks(response.body().images);
                else
                    showDrawables(sliderAdapter);
            }

            @Override
            public void onFailure(Call<ImagesResponse> call, Throwable t) {
                showDrawables(sliderAdapter);
            }
        });
    }

    private void showDrawables(ImageSliderAdapter sliderAdapter) {
        sliderAdapter.setDrawables(new ArrayList<>(Arrays.asList(ContextCompat.getDrawable(this, R.drawable.slider1),
                ContextCompat.getDrawable(this, R.drawable.slider2), ContextCompat.getDrawable(this, R.drawable.slider3))));
    }

    // Account data: the four server links (p1..p4) and the user id
    private void loadAccount() {
        // The account is looked up by this device's MAC address, the same one authenticate bound
        // at login.
        ApiClient.createApiService(this).fetchAccountInfo("api/v1/", "data", ApiClient.getMacAddress(this)).enqueue(new Callback<AccountInfo>() {
            @Override
            public void onResponse(Call<AccountInfo> call, Response<AccountInfo> response) {
                // Only a body with status "success" replaces the links; otherwise the old static
                // values stay and only the toast appears.
                if (response.isSuccessful() && response.body() != null && "success".equals(response.body().status)) {
                    AccountInfo info = response.body();
                    subscriptionId = info.id;
                    server1Link = info.server1Link;
                    server2Link = info.server2Link;
                    server3Link = info.server3Link;
                    server4Link = info.server4Link;
                    // Loads the server that currentServerIndex points to, which LiveTvActivity may
                    // have changed before asking for the reload.
                    loadServer(currentLink());
                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(Call<AccountInfo> call, Throwable t) {
                showError();
            }
        });
    }

    private void loadServer(String link) {
        // "P,M" splits into two parts and goes to the portal path with P as address and M as MAC;
        // a link without a comma, or with two or more, goes to the playlist path.
        String[] data = link.split(",");
        if (data.length == 2)
            loadPortal(link, data[0], data[1]);
        else
            loadPlaylist(link);
    }

    // stb portal: handshake, profile, genres, all channels; then stored for the current server
    private void loadPortal(final String link, final String portalUrl, final String mac) {
        final ApiService apiService = ApiClient.createApiServiceForUrl(this, portalUrl);
        // Every portal call after the handshake sends this cookie together with the bearer token.
        final String cookie = "mac=" + mac;
        apiService.fetchToken("portal.php?action=handshake&type=stb&", mac).enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                // A reply without a token ends the chain here, since every later call needs it.
                if (!response.isSuccessful() || response.body() == null || response.body().getToken() == null) {
                    showError();
                    return;
                }
                // Kept static because VoodActivity builds its own bearer header from it.
                authToken = response.body().getToken().getToken();
                final String bearer = "Bearer " + authToken;
                apiService.fetchSettings("portal.php?type=stb&action=get_profile", bearer, cookie).enqueue(new Callback<LocaleResponse>() {
                    @Override
                    public void onResponse(Call<LocaleResponse> call, Response<LocaleResponse> response) {
                        // The profile reply is not checked: the genre call starts whenever the
                        // profile call got any HTTP response.
                        apiService.fetchPlaylists("portal.php?type=itv&action=get_genres&JsHttpRequest=1-xml", bearer, cookie).enqueue(new Callback<PlaylistListResponse>() {
                            @Override
                            public void onResponse(Call<PlaylistListResponse> call, Response<PlaylistListResponse> response) {
                                // An empty list is rejected here, because genres.remove(0) below
                                // would throw on it.
                                if (!response.isSuccessful() || response.body() == null || response.body().getPlaylists() == null
                                        || response.body().getPlaylists().isEmpty()) {
                                    showError();
                                    return;
                                }
                                final ArrayList<Playlist> genres = response.body().getPlaylists();
                                // The first genre ("All") is left out, as LiveTvActivity does.
                                genres.remove(0);
                                apiService.fetchAllChannels("portal.php?type=itv&action=get_all_channels&force_ch_link_check=&JsHttpRequest=1-xml", bearer, cookie).enqueue(new Callback<ChannelPageResponse>() {
                                    @Override
                                    public void onResponse(Call<ChannelPageResponse> call, Response<ChannelPageResponse> response) {
                                        if (!response.isSuccessful() || response.body() == null || response.body().getPage() == null
                                                || response.body().getPage().getData() == null) {
                                            showError();
                                            return;
                                        }
                                        // Cleared and refilled in one callback, so readers never
                                        // see the old list mixed with the new page.
                                        allChannels.clear();
                                        allChannels.addAll(response.body().getPage().getData());
                                        // Saved before the menu is built, so the stored slot
                                        // already holds this server when the user opens live TV.
                                        storePortal(link, genres);
                                        menuRecycler.setAdapter(new HomeAdapter(MainActivity.this, menuItems(), genres, "stb", portalUrl, mac, 0));
                                    }

                                    @Override
                                    public void onFailure(Call<ChannelPageResponse> call, Throwable t) {
                                        showError();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Call<PlaylistListResponse> call, Throwable t) {
                                showError();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<LocaleResponse> call, Throwable t) {
                        showError();
                    }
                });
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                showError();
            }
        });
    }

    // The slot of the current server is emptied and written again: field "sunucuN", the link, the token
    private void storePortal(String link, List<Playlist> genres) {
        // Each case empties its slot before adding, so a slot holds only the latest load of its
        // server; indexes outside 0 to 3 write nothing.
        ContentAdapter contentAdapter = new ContentAdapter();
        switch (currentServerIndex) {
            case 0:
                contentAdapter.clearRecordsOne();
                contentAdapter.addRecordOne("sunucu1", link, authToken, genres, allChannels);
                break;
            case 1:
                contentAdapter.clearRecordsTwo();
                contentAdapter.addRecordTwo("sunucu2", link, authToken, genres, allChannels);
                break;
            case 2:
                contentAdapter.clearRecordsThree();
                contentAdapter.addRecordThree("sunucu3", link, authToken, genres, allChannels);
                break;
            case 3:
                contentAdapter.clearRecordsFour();
                contentAdapter.addRecordFour("sunucu4", link, authToken, genres, allChannels);
                break;
        }
    }

    // M3U playlist: each #EXTINF line and the stream URL on the line after it, parsed as
    // LiveTvActivity.loadPlaylist does; then the live category names.
    private void loadPlaylist(String link) {
        channelList.clear();
        try {
            // Read on the thread that called loadPlaylist, which here is the account callback.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(link).openStream()));
            String line, name = null, logo = null, group = null;
            // Lines alternate: while false the next line is parsed as channel info, while true it
            // is taken as that channel's stream URL.
            boolean infoRead = false;
            // The header line is skipped.
            reader.readLine();
            while ((line = reader.readLine()) != null) {
                if (!infoRead) {
                    infoRead = true;
                    // Example: from tvg-name="A" tvg-logo="L" group-title="G",A the name becomes
                    // "A " and the logo "L " (quotes removed, the space before the next key kept),
                    // and the group becomes "G".
                    Matcher matcher = Pattern.compile("tvg-name=(.*)tvg-logo=").matcher(line);
                    // A line that does not match keeps the previous channel's value, so name, logo
                    // and group can carry over.
                    if (matcher.find())
                        name = matcher.group(1).replace("\"", "");
                    matcher = Pattern.compile("tvg-logo=(.*)group-title=").matcher(line);
                    if (matcher.find())
                        logo = matcher.group(1).replace("\"", "");
                    matcher = Pattern.compile("group-title=\"(.*)\",").matcher(line);
                    if (matcher.find())
                        group = matcher.group(1);
                } else {
                    // Any line here becomes the URL, so one extra or missing line shifts info and
                    // URLs for the rest of the file.
                    channelList.add(new LiveChannel(name, logo, group, line));
                    infoRead = false;
                }
            }
            reader.close();
            // The live category names come from the player_api.php address derived from this same
            // link.
            ArrayList<String> liveNames = fetchCategoryNames(categoryUrl(link, "get_live_categories"));
            menuRecycler.setAdapter(new HomeAdapter(this, menuItems(), channelList, liveNames, new ArrayList<String>(), new ArrayList<String>(), "ts"));
        } catch (IOException e) {
            e.printStackTrace();
            showError();
        }
    }

    // HomeAdapter picks each cell's action by position: live, movies, series, two warnings, settings
    private ArrayList<MenuItemModel> menuItems() {
        // The order is the contract with HomeAdapter: moving an item changes which action its cell
        // starts.
        ArrayList<MenuItemModel> items = new ArrayList<>();
        items.add(menuItem(R.string.menuCanliTv, R.drawable.ic_fullscreen, "#C62828"));
        items.add(menuItem(R.string.sinema, R.drawable.ic_launcher, "#1565C0"));
        items.add(menuItem(R.string.dizi, R.drawable.ic_launcher, "#2E7D32"));
        items.add(menuItem(R.string.menuRadyo, R.drawable.ic_error_red, "#EF6C00"));
        items.add(menuItem(R.string.menuKayitlar, R.drawable.ic_error_red, "#6A1B9A"));
        items.add(menuItem(R.string.menuAyarlar, R.drawable.ic_account_anasayfa, "#37474F"));
        return items;
    }

    private MenuItemModel menuItem(int title, int icon, String color) {
        Drawable image = ContextCompat.getDrawable(this, icon);
        // parseColor takes these "#RRGGBB" strings and throws on any other form.
        return new MenuItemModel(getString(title), image, Color.parseColor(color));
    }

    /**
     * One message for every failing step, from the account call to the playlist parse.
     */
    private void showError() {
        Toast.makeText(this, getString(R.string.anasayfaHata), Toast.LENGTH_LONG).show();
    }
}
