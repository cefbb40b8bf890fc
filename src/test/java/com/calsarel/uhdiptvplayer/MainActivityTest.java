/*
 * Robolectric tests of MainActivity, the home screen, run against StandIn.SERVER. setUp registers
 * this device and resets the MainActivity statics that carry loaded data between screens.
 * startLoaded() builds the activity and waits until the menu has an adapter, which marks the end
 * of loading. The tests then check, for a portal server, the statics and the ContentAdapter cache;
 * for the playlist server, the parsed channels and what each of the six cells opens; and, after a
 * pause and resume with needsReload set, that the data loads again.
 */
package com.calsarel.uhdiptvplayer;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.uhdiptvplayer.MediaPlayer.Ui.Activitys.FullScreenVideoPlayerActivity;
import com.calsarel.uhdiptvplayer.api.ApiClient;
import com.calsarel.uhdiptvplayer.api.model.Playlist;
import com.calsarel.uhdiptvplayer.database.ContentAdapter;
import com.calsarel.uhdiptvplayer.dialogs.WarningDialog;
import com.calsarel.uhdiptvplayer.model.LiveChannel;
import com.calsarel.uhdiptvplayer.standin.StandInServer;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4, home: the account's current server loaded as LiveTvActivity expects it (portal or M3U
 * playlist), the six menu cells and what each opens, the slider, and the reload on return.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final StandInServer server = StandIn.SERVER;   // also points the app's backend at it

    @Before
    public void setUp() {
        server.registerDevice(ApiClient.getMacAddress(RuntimeEnvironment.getApplication()));
        // The statics outlive each test in the same process, so they are reset here. Index 0
        // selects the portal server, and clearing the token and channel lists forces a full load.
        MainActivity.currentServerIndex = 0;
        MainActivity.authToken = null;
        MainActivity.allChannels.clear();
        MainActivity.channelList.clear();
        MainActivity.needsReload = false;
    }

    private static RecyclerView menu(MainActivity activity) {
        return activity.findViewById(R.id.anasayfaRecycler);
    }

    /**
     * The menu adapter is set only once loading has finished, so the test waits for it, for up to
     * 15 s, before it checks anything.
     */
    private static ActivityController<MainActivity> startLoaded() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StandIn.waitFor(() -> menu(controller.get()).getAdapter() != null, 15000));
        return controller;
    }

    @Test
    public void portalServerIsLoadedCachedAndShown() {
        MainActivity activity = startLoaded().get();

        // The subscription id and link come from the server's demo account, and accountLink(1) is
        // the first server's link.
        assertEquals(server.demoUserId(), MainActivity.subscriptionId);
        assertEquals(server.accountLink(1), MainActivity.server1Link);
        assertNotNull(MainActivity.authToken);
        assertFalse(MainActivity.allChannels.isEmpty());
        ContentAdapter cache = new ContentAdapter();
        // Server one's cache keeps its link in slot 0 and its token in slot 1. getMediaOne holds
        // as many channels as allChannels.
        assertEquals(MainActivity.server1Link, cache.getValueOne(0));
        assertEquals(MainActivity.authToken, cache.getValueOne(1));
        assertEquals(MainActivity.allChannels.size(), cache.getMediaOne().size());
        assertFalse(cache.getChannelsOne().isEmpty());
        // No cached genre may be titled "All".
        for (Playlist genre : cache.getChannelsOne()) assertNotEquals("All", genre.getTitle());
        assertEquals(6, menu(activity).getAdapter().getItemCount());
        SliderView slider = activity.findViewById(R.id.anasayfaSlider);
        // The slider is filled after the menu, so its child count is polled.
        assertTrue(StandIn.waitFor(() -> slider.getChildCount() == 1, 10000));
    }

    @Test
    public void playlistServerIsParsedAndEachCellOpensItsScreen() {
        // Index 1 selects the playlist server, whose channels MainActivity parses into
        // channelList.
        MainActivity.currentServerIndex = 1;
        MainActivity activity = startLoaded().get();

        LiveChannel first = MainActivity.channelList.get(0);
        // trim() because the parsed name may carry surrounding spaces.
        assertEquals("Ulusal 1", first.getName().trim());
        assertEquals("Ulusal", first.getGroupTitle());
        assertTrue(first.getUrl().startsWith(server.baseUrl() + "live/"));

        RecyclerView menu = menu(activity);
        // The menu is laid out by hand so that findViewHolderForAdapterPosition returns holders.
        // The loop never scrolls, so all six cells must fit in this size.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 1920);
        // Per-cell expected activity. A null entry means cells 3 and 4 start nothing and show a
        // WarningDialog instead.
        String[] opens = {FullScreenVideoPlayerActivity.class.getName(), VoodActivity.class.getName(),
                VoodActivity.class.getName(), null, null, AyarlarActivity.class.getName()};
        for (int cell = 0; cell < 6; cell++) {
            menu.findViewHolderForAdapterPosition(cell).itemView.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (opens[cell] == null) {
                assertNull(started);
                assertTrue(ShadowDialog.getLatestDialog() instanceof WarningDialog);
                // Dismissing the dialog stops it from staying open behind the next cell's dialog.
                ShadowDialog.getLatestDialog().dismiss();
                continue;
            }
            assertEquals(opens[cell], started.getComponent().getClassName());
            // Only cell 0 is checked for extras. Its category list still includes "Adult +18", so
            // this list is not filtered.
            if (cell == 0) {
                assertEquals("live", started.getStringExtra("setStbOnclick"));
                assertEquals("ts", started.getStringExtra("stbSystem"));
                assertEquals(Arrays.asList("Ulusal", "Haber", "Spor", "Belgesel", "Çocuk", "Adult +18"),
                        started.getStringArrayListExtra("liveKategori"));
            }
        }
    }

    @Test
    public void reloadRequestIsHonouredOnReturn() {
        ActivityController<MainActivity> controller = startLoaded();
        // The loaded data is cleared before resuming, so only a reload can fill it again.
        MainActivity.authToken = null;
        MainActivity.allChannels.clear();
        MainActivity.needsReload = true;

        // Pausing and resuming through the controller runs the resume path that reads needsReload.
        controller.pause().resume();

        // The flag is already cleared when resume returns, but the token and channels arrive
        // later, hence the 15 s poll.
        assertFalse(MainActivity.needsReload);
        assertTrue(StandIn.waitFor(() -> MainActivity.authToken != null && !MainActivity.allChannels.isEmpty(), 15000));
    }
}
