/*
 * Checks that SampleListAdapter serves the shared ChannelHistory.entries list. The count and items
 * come straight from that list. Each row is a TextView that shows the entry's title, and a row
 * passed back in as convertView is filled again rather than replaced.
 */
package com.calsarel.uhdiptvplayer.MediaPlayer.Adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calsarel.uhdiptvplayer.MediaPlayer.data.ChannelHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Job 10: the channel history listed by title. */
@RunWith(RobolectricTestRunner.class)
public class SampleListAdapterTest {

    @Test
    public void listsTheChannelHistoryByTitleAndReusesRows() {
        // The history list is static and shared across tests, so it is emptied first; entries left
        // by another test would change the count of 2.
        ChannelHistory.entries.clear();
        ChannelHistory.entries.add(new ChannelHistory.ChannelEntry("Haber 1", "http://127.0.0.1/live/201.ts", "", "Haber"));
        ChannelHistory.entries.add(new ChannelHistory.ChannelEntry("Spor 2", "http://127.0.0.1/live/302.ts", "", "Spor"));
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        SampleListAdapter adapter = new SampleListAdapter(RuntimeEnvironment.getApplication(), ChannelHistory.entries);
        list.setAdapter(adapter);

        assertEquals(2, adapter.getCount());
        assertSame(ChannelHistory.entries.get(1), adapter.getItem(1));
        // With null as convertView the adapter has to build a new row.
        View row = adapter.getView(0, null, list);
        assertEquals("Haber 1", ((TextView) row).getText().toString());
        // The same view object comes back for position 1, and it now shows the second title.
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("Spor 2", ((TextView) row).getText().toString());
    }
}
