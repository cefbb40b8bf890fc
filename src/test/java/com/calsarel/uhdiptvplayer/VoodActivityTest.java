/*
 * Exercises VoodActivity as opened from the home screen's menu cells 1 and 2, using helpers shared
 * from LiveTvActivityTest. With the first server, it lists movie or series categories and their
 * items, and a click starts FullScreenVideoPlayerActivity. With the second server, it passes
 * straight on to the player and puts the categories in the intent. setUp registers the MAC that
 * ApiClient reports for this application and clears the static state on MainActivity and
 * ChannelHistory that outlives each test.
 */
package com.calsarel.uhdiptvplayer;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys.FullScreenVideoPlayerActivity;
import com.calsarel.uhdiptvplayer.MediaPlayer.data.ChannelHistory;
import com.calsarel.uhdiptvplayer.api.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.calsarel.uhdiptvplayer.LiveTvActivityTest.assertPlays;
import static com.calsarel.uhdiptvplayer.LiveTvActivityTest.categories;
import static com.calsarel.uhdiptvplayer.LiveTvActivityTest.channels;
import static com.calsarel.uhdiptvplayer.LiveTvActivityTest.click;
import static com.calsarel.uhdiptvplayer.LiveTvActivityTest.clickMenu;
import static com.calsarel.uhdiptvplayer.LiveTvActivityTest.home;
import static com.calsarel.uhdiptvplayer.LiveTvActivityTest.names;
import static com.calsarel.uhdiptvplayer.LiveTvActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoodActivityTest {

    @Before
    public void setUp() {
        StandIn.SERVER.registerDevice(ApiClient.getMacAddress(RuntimeEnvironment.getApplication()));
        // These fields are static, so values from an earlier test would otherwise choose the
        // server and token for this one.
        MainActivity.currentServerIndex = 0;
        MainActivity.authToken = null;
        MainActivity.allChannels.clear();
        MainActivity.channelList.clear();
        ChannelHistory.entries.clear();
    }

    /**
     * clickMenu returns the intent the home screen started for that cell. VoodActivity is built
     * from that same intent so it gets the same extras.
     */
    private static VoodActivity vood(MainActivity main, int cell) {
        Intent intent = clickMenu(main, cell);
        assertEquals(VoodActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VoodActivity.class, intent).setup().get();
    }

    private static List<String> items(VoodActivity vood) {
        return rows(vood.findViewById(R.id.voodChannelRecycler), R.id.voodChannelText);
    }

    // ---- job 6 ----

    @Test
    public void movieCellListsPortalMoviesAndPlaysTheClickedOne() {
        VoodActivity vood = vood(home(), 1);
        RecyclerView categoryList = vood.findViewById(R.id.voodCategoryRecycler);
        // Movies are the categories without "dizi"; "All" is left out.
        assertTrue(StandIn.waitFor(() -> categoryList.getAdapter() != null, 10000));
        assertEquals(List.of("Aksiyon", "Komedi", "Bilim Kurgu"), rows(categoryList, R.id.vood_kategori_text));
        // Aksiyon has 18 movies: two pages.
        assertTrue(StandIn.waitFor(() -> items(vood).size() == 18, 10000));
        assertEquals(names("Aksiyon", 1, 18), items(vood));

        // Clicking position 1 must lead to the player with a link for movie 5102.
        click(vood, vood.findViewById(R.id.voodChannelRecycler), 1);
        assertTrue(StandIn.waitFor(() -> shadowOf(vood).peekNextStartedActivity() != null, 10000));
        Intent intent = shadowOf(vood).getNextStartedActivity();
        assertEquals(FullScreenVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("vood", intent.getStringExtra("setStbOnclick"));
        FullScreenVideoPlayerActivity player = Robolectric.buildActivity(FullScreenVideoPlayerActivity.class, intent).setup().get();
        assertPlays(player, "/movie/5102.mp4?play_token=");

        View exit = player.findViewById(R.id.videoViewExit);
        exit.performClick();
        assertTrue(player.isFinishing());
    }

    // ---- the rules it rests on ----

    @Test
    public void seriesCellListsSeriesCategoriesAndTheChosenCategorysItems() {
        VoodActivity vood = vood(home(), 2);
        RecyclerView categoryList = vood.findViewById(R.id.voodCategoryRecycler);
        // The series cell opens on its first category without a click, so waiting for that
        // category's 5 items is enough.
        assertTrue(StandIn.waitFor(() -> items(vood).size() == 5, 10000));
        assertEquals(List.of("Yerli Dizi", "Yabancı Dizi"), rows(categoryList, R.id.vood_kategori_text));
        assertEquals(names("Yerli Dizi", 1, 5), items(vood));

        // Clicking category position 1 replaces the item list with the items of the second series
        // category.
        click(vood, categoryList, 1);
        assertTrue(StandIn.waitFor(() -> items(vood).equals(names("Yabancı Dizi", 1, 5)), 10000));
    }

    @Test
    public void playlistServerOpensThePlayerWithItsMovieOrSeriesCategories() {
        // Set before home() so the home screen is built for the second server.
        MainActivity.currentServerIndex = 1;
        MainActivity main = home();

        VoodActivity movies = vood(main, 1);
        // No wait is needed: with this server, the player intent is already queued when setup
        // returns.
        Intent intent = shadowOf(movies).getNextStartedActivity();
        assertNotNull(intent);
        // kategoriPosition carries the cell, 1 for movies and 2 for series; the default 0 would
        // show that the extra is missing.
        assertEquals(1, intent.getIntExtra("kategoriPosition", 0));
        FullScreenVideoPlayerActivity player = Robolectric.buildActivity(FullScreenVideoPlayerActivity.class, intent).setup().get();
        assertEquals(List.of("Aksiyon", "Komedi", "Bilim Kurgu"), categories(player));
        // Outside live mode no entry of a group is dropped.
        assertEquals(names("Aksiyon", 1, 18), channels(player));
        assertPlays(player, "/movie/" + LiveTvActivityTest.m3uUser() + "/5101.mp4");

        intent = shadowOf(vood(main, 2)).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("kategoriPosition", 0));
        // The series categories travel in the "liveKategori" extra as a string list.
        assertEquals(List.of("Yerli Dizi", "Yabancı Dizi"), intent.getStringArrayListExtra("liveKategori"));
    }
}
