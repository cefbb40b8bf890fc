package com.calsarel.uhdiptvplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys.FullScreenVideoPlayerActivity;
import com.calsarel.uhdiptvplayer.MediaPlayer.data.ChannelHistory;
import com.calsarel.uhdiptvplayer.api.ApiClient;
import com.calsarel.uhdiptvplayer.database.ContentAdapter;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveTvActivityTest {

    @Before
    public void setUp() {
        StandIn.SERVER.registerDevice(ApiClient.getMacAddress(RuntimeEnvironment.getApplication()));
        MainActivity.currentServerIndex = 0;
        MainActivity.needsReload = false;
        MainActivity.authToken = null;
        MainActivity.allChannels.clear();
        MainActivity.channelList.clear();
        ChannelHistory.entries.clear();
    }

    // ---- shared with VoodActivityTest ----

    /** MainActivity as the app starts it, waited until its menu is there. */
    static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = main.findViewById(R.id.anasayfaRecycler);
        assertTrue("home menu", StandIn.waitFor(() -> menu.getAdapter() != null, 10000));
        return main;
    }

    /** Clicks a home menu cell and returns the intent it started. */
    static Intent clickMenu(MainActivity main, int cell) {
        click(main, main.findViewById(R.id.anasayfaRecycler), cell);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("started activity", started);
        return started;
    }

    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1920, 4000);
    }

    static void click(Activity activity, RecyclerView list, int position) {
        layout(activity);
        list.scrollToPosition(position);
        layout(activity);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        holder.itemView.performClick();
    }

    /** The text of every row of a list, bound by its own adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> rows(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter == null) return out;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(((TextView) holder.itemView.findViewById(textId)).getText().toString().trim());
        }
        return out;
    }

    static String playing(Activity player) {
        VideoView video = player.findViewById(R.id.videoView);
        return video.isPlaying() && video.getVideoUri() != null ? video.getVideoUri().toString() : "";
    }

    /** Waits until the player plays a link that contains part, and checks that the link answers 200. */
    static void assertPlays(Activity player, String part) {
        assertTrue("plays " + part + ", not " + playing(player),
                StandIn.waitFor(() -> playing(player).contains(part), 10000));
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(playing(player)).openConnection();
            assertEquals(playing(player), 200, c.getResponseCode());
            c.disconnect();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A user's click: the view must be enabled. */
    static void press(View view) {
        assertTrue("enabled", StandIn.waitFor(view::isEnabled, 10000));
        view.performClick();
    }

    static FullScreenVideoPlayerActivity livePlayer() {
        Intent intent = clickMenu(home(), 0);
        assertEquals(FullScreenVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FullScreenVideoPlayerActivity.class, intent).setup().get();
    }

    static List<String> categories(Activity player) {
        return rows(player.findViewById(R.id.videoPlayerRecycler), R.id.liveText);
    }

    static List<String> channels(Activity player) {
        return rows(player.findViewById(R.id.videoPlayerGrid), R.id.kategori_text);
    }

    /** "user/password" of the current M3U link, as its stream paths carry them. */
    static String m3uUser() {
        return MainActivity.server2Link.replaceAll(".*username=([^&]*)&password=([^&]*).*", "$1/$2");
    }

    static List<String> names(String prefix, int from, int to) {
        List<String> out = new ArrayList<>();
        for (int i = from; i <= to; i++) out.add(prefix + " " + i);
        return out;
    }

    // ---- job 5 ----

    @Test
    public void liveCellShowsPortalChannelsAndPlaysTheClickedOne() {
        FullScreenVideoPlayerActivity player = livePlayer();

        // The parental filter is on by default: the "Adult +18" genre is left out.
        assertEquals(List.of("Ulusal", "Haber", "Spor", "Belgesel", "Çocuk"), categories(player));
        // The first channel of a genre is dropped; the next one starts.
        assertEquals(names("Ulusal", 2, 6), channels(player));
        assertPlays(player, "/live/102.ts");
        TextView epg1 = player.findViewById(R.id.videoPlayerEpgText1), epg2 = player.findViewById(R.id.videoPlayerEpgText2);
        assertTrue(StandIn.waitFor(() -> epg1.getText().toString().matches(".+ \\d\\d:\\d\\d - \\d\\d:\\d\\d"), 10000));
        assertTrue(epg2.getText().toString().matches(".+ \\d\\d:\\d\\d - \\d\\d:\\d\\d"));

        click(player, player.findViewById(R.id.videoPlayerGrid), 3);
        assertPlays(player, "/live/105.ts");
    }

    // ---- the rules it rests on ----

    @Test
    public void parentalFilterOffShowsTheAdultGenre() {
        // The switch is read once a login exists.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginPref", Context.MODE_PRIVATE).edit()
                .putBoolean("loginBoolean", true).putBoolean("selectedEbeveyn", false).commit();
        assertEquals(List.of("Ulusal", "Haber", "Spor", "Belgesel", "Çocuk", "Adult +18"), categories(livePlayer()));
    }

    @Test
    public void streamLinksPlayThroughTheTokenRewriteAndTheResolverAndFailOverToTheNextChannel() {
        FullScreenVideoPlayerActivity player = livePlayer();
        RecyclerView grid = player.findViewById(R.id.videoPlayerGrid);
        assertPlays(player, "/live/102.ts");
        // Ulusal 6 (106): create_link gives a link with a play_token.
        click(player, grid, 4);
        assertPlays(player, "/live/106.ts?play_token=");
        // Ulusal 3 (103) answers 500; the next one, Ulusal 4 (104), is a "localhost" channel whose
        // create_link answer is resolved through a 302 to the stream.
        click(player, grid, 1);
        assertPlays(player, "/live/104.ts?play_token=");
        assertTrue(player.findViewById(R.id.live_change).isEnabled());
    }

    @Test
    public void channelsMissingFromTheCacheComePageByPage() {
        MainActivity main = home();
        // As after a restart of the process: the statics are gone, the cache is kept.
        MainActivity.allChannels.clear();
        FullScreenVideoPlayerActivity player = Robolectric.buildActivity(FullScreenVideoPlayerActivity.class, clickMenu(main, 0)).setup().get();
        assertPlays(player, "/live/102.ts");
        assertEquals(names("Ulusal", 2, 6), channels(player));
        // Spor has 20 channels: two pages of get_ordered_list.
        click(player, player.findViewById(R.id.videoPlayerRecycler), 2);
        assertPlays(player, "/live/302.ts");
        assertEquals(names("Spor", 2, 20), channels(player));
    }

    @Test
    public void serverButtonCyclesThroughPlaylistPortalsAndBackToTheCache() {
        FullScreenVideoPlayerActivity player = livePlayer();
        TextView label = player.findViewById(R.id.live_line_text);
        View button = player.findViewById(R.id.live_change);
        assertPlays(player, "/live/102.ts");

        // Server 2 is the M3U playlist: live categories, channels filtered by group title.
        press(button);
        assertEquals(player.getString(R.string.sunucu2), label.getText().toString());
        assertEquals(List.of("Ulusal", "Haber", "Spor", "Belgesel", "Çocuk"), categories(player).subList(0, 5));
        assertEquals(names("Ulusal", 2, 6), channels(player));
        assertPlays(player, "/live/" + m3uUser() + "/102.ts");
        click(player, player.findViewById(R.id.videoPlayerRecycler), 1);
        assertEquals(names("Haber", 2, 5), channels(player));
        click(player, player.findViewById(R.id.videoPlayerGrid), 2);
        assertPlays(player, "/live/" + m3uUser() + "/204.ts");

        // Servers 3 and 4 are portals not loaded yet: handshake, profile, genres, all channels.
        press(button);
        assertEquals(player.getString(R.string.sunucu3), label.getText().toString());
        assertPlays(player, "/live/102.ts");
        assertEquals(List.of("Ulusal", "Haber", "Spor", "Belgesel", "Çocuk"), categories(player));
        assertEquals(MainActivity.server3Link, new ContentAdapter().getValueThree(0));
        click(player, player.findViewById(R.id.videoPlayerGrid), 3);
        assertPlays(player, "/live/105.ts");
        press(button);
        assertEquals(player.getString(R.string.sunucu4), label.getText().toString());
        assertPlays(player, "/live/102.ts");
        assertEquals(names("Ulusal", 2, 6), channels(player));
        click(player, player.findViewById(R.id.videoPlayerGrid), 3);
        assertPlays(player, "/live/105.ts");

        // Server 1 again, from the cache MainActivity wrote.
        press(button);
        assertEquals(player.getString(R.string.sunucu1), label.getText().toString());
        assertPlays(player, "/live/102.ts");
        assertEquals(names("Ulusal", 2, 6), channels(player));
    }

    @Test
    public void aDeadPlaylistLinkIsReplacedFromThePool() {
        FullScreenVideoPlayerActivity player = livePlayer();
        assertPlays(player, "/live/102.ts");
        String dead = MainActivity.server2Link.replaceAll("password=[^&]*", "password=expired");
        MainActivity.server2Link = dead;

        press(player.findViewById(R.id.live_change));
        // resetAndLoad: addUserToPool, then fetchAccountInfo gives the pool's next link.
        assertTrue(StandIn.waitFor(() -> !dead.equals(MainActivity.server2Link), 10000));
        assertEquals(StandIn.SERVER.accountLink(2), MainActivity.server2Link);
        assertPlays(player, "/live/" + m3uUser() + "/102.ts");
        assertEquals(names("Ulusal", 2, 6), channels(player));
    }

    @Test
    public void linkFailuresAreReportedAndCloseThePlayer() {
        // A link that is no URL at all.
        FullScreenVideoPlayerActivity player = livePlayer();
        int reports = StandIn.SERVER.reports().size();
        MainActivity.server2Link = "bozuk-link";
        press(player.findViewById(R.id.live_change));
        assertTrue(StandIn.waitFor(player::isFinishing, 10000));
        assertTrue(StandIn.SERVER.reports().get(reports).startsWith("Link Hatası |"));
        assertTrue(MainActivity.needsReload);

        // The pool refuses a new link for a wrong user.
        MainActivity.needsReload = false;
        MainActivity.currentServerIndex = 0;
        FullScreenVideoPlayerActivity second = livePlayer();
        MainActivity.subscriptionId = -1;
        MainActivity.server2Link = MainActivity.server2Link.replaceAll("password=[^&]*", "password=expired");
        press(second.findViewById(R.id.live_change));
        assertTrue(StandIn.waitFor(second::isFinishing, 10000));
        assertTrue(StandIn.SERVER.reports().get(reports + 1), StandIn.SERVER.reports().get(reports + 1).contains("Yetkisiz istek"));
    }

    @Test
    public void aFailingPlaylistStreamLeavesTheOtherChannelsToChoose() {
        // The live cell on an M3U server: the playlist MainActivity parsed, the first category.
        MainActivity.currentServerIndex = 1;
        FullScreenVideoPlayerActivity player = livePlayer();
        RecyclerView grid = player.findViewById(R.id.videoPlayerGrid);
        assertEquals(names("Ulusal", 2, 6), channels(player));
        assertPlays(player, "/live/" + m3uUser() + "/102.ts");
        // Ulusal 3 answers 500. (Fault mended in LiveTvActivity.onError: this error left every
        // control disabled, so no other channel could be chosen and back only showed a toast.)
        click(player, grid, 1);
        assertTrue(StandIn.waitFor(() -> playing(player).isEmpty(), 10000));
        click(player, grid, 2);
        assertPlays(player, "/live/" + m3uUser() + "/104.ts");
    }

    @Test
    public void controlsComeWithTheSystemBarsAndBackLeavesFullscreenFirst() {
        FullScreenVideoPlayerActivity player = livePlayer();
        assertPlays(player, "/live/102.ts");
        View fullscreen = player.findViewById(R.id.live_line2), card = player.findViewById(R.id.live_cardview1);

        // The bars come back: the controls and the fullscreen button show, and hide again with the
        // controls.
        player.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        press(fullscreen);
        assertEquals(View.GONE, card.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.GONE, fullscreen.getVisibility());

        player.onBackPressed();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
