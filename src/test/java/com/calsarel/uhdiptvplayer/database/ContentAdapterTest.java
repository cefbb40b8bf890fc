/*
 * Checks ContentAdapter's record store through six kinds of methods (addRecord, getValue,
 * getChannels, getMedia, setToken, clearRecords), each with a One to Four variant. The first test
 * fetches a token, genres and channels from the server in StandIn.SERVER through ApiService and
 * stores them. The other tests build small Playlist and Channel lists locally with Gson and
 * compare them back as lists of titles and ids. A record is keyed by its link: adding a known link
 * returns false and stores nothing, while any other link is appended. getValue answers from the
 * last record, with 0 giving the link and 1 the token.
 */
package com.calsarel.uhdiptvplayer.database;

import com.calsarel.uhdiptvplayer.StandIn;
import com.calsarel.uhdiptvplayer.api.ApiClient;
import com.calsarel.uhdiptvplayer.api.ApiService;
import com.calsarel.uhdiptvplayer.api.model.Channel;
import com.calsarel.uhdiptvplayer.api.model.Playlist;
import com.calsarel.uhdiptvplayer.standin.StandInServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 9: the Realm cache of the four server groups (the Realm stand-in is emptied at each app start). */
@RunWith(RobolectricTestRunner.class)
public class ContentAdapterTest {
    private final ContentAdapter cache = new ContentAdapter();

    /**
     * No java.util.function interface takes five arguments, so this one gives addRecordOne to
     * addRecordFour a common type for the loop in theFourServerGroupsAreKeptApart.
     */
    interface Add {
        Boolean add(String field, String link, String token, List<Playlist> genres, List<Channel> channels);
    }

    @Test
    public void keepsThePortalGenresAndChannelsOfAServer() throws Exception {
        String base = StandIn.SERVER.baseUrl(), mac = StandInServer.PORTAL_MAC, link = base + "," + mac;
        ApiService portal = ApiClient.createApiServiceForUrl(RuntimeEnvironment.getApplication(), base);
        // The handshake's token sits one level down, in the body's token object; it is sent back
        // as a Bearer header with the MAC in a cookie-style value.
        String token = portal.fetchToken("portal.php?action=handshake&type=stb&", mac).execute().body().getToken().getToken();
        List<Playlist> genres = portal.fetchPlaylists("portal.php?type=itv&action=get_genres&JsHttpRequest=1-xml",
                "Bearer " + token, "mac=" + mac).execute().body().getPlaylists();
        List<Channel> channels = portal.fetchAllChannels("portal.php?type=itv&action=get_all_channels&force_ch_link_check=&JsHttpRequest=1-xml",
                "Bearer " + token, "mac=" + mac).execute().body().getPage().getData();

        // Cleared first so the assertions below see only this record.
        cache.clearRecordsOne();
        assertTrue(cache.addRecordOne("sunucu1", link, token, genres, channels));

        assertEquals(link, cache.getValueOne(0));
        assertEquals(token, cache.getValueOne(1));
        // Titles and ids are compared as ordered lists, so the cache must keep the server's order
        // as well as its contents.
        assertEquals(titles(genres), titles(cache.getChannelsOne()));
        assertEquals(ids(channels), ids(cache.getMediaOne()));
        // The first channel from the server carries genre id 1, so this field survives the round
        // trip through the cache.
        assertEquals("1", cache.getMediaOne().get(0).getGenreId());
    }

    @Test
    public void sameLinkIsNotAddedTwiceAndOtherLinksAreAppended() {
        assertTrue(cache.addRecordOne("sunucu1", "L1", "t1", playlists("Haber"), channels("101")));
        // A repeated link is rejected as a whole: neither its token t2 nor its genre Spor is kept,
        // as the next two lines check.
        assertFalse(cache.addRecordOne("sunucu1", "L1", "t2", playlists("Spor"), channels("301")));
        assertEquals("t1", cache.getValueOne(1));
        assertEquals(Collections.singletonList("Haber"), titles(cache.getChannelsOne()));

        // A new link is appended, so genres and channels of both records come back, in insertion
        // order.
        assertTrue(cache.addRecordOne("sunucu1", "L2", "t2", playlists("Spor"), channels("301")));
        assertEquals(Arrays.asList("Haber", "Spor"), titles(cache.getChannelsOne()));
        assertEquals(Arrays.asList("101", "301"), ids(cache.getMediaOne()));
        // the last group answers getValue; an unknown type answers null
        assertEquals("L2", cache.getValueOne(0));
        assertEquals("t2", cache.getValueOne(1));
        assertNull(cache.getValueOne(2));
    }

    @Test
    public void tokenIsReplacedOnlyWhenTheFirstGroupHoldsIt() {
        // On an empty store the replacement finds nothing and getValue still answers null.
        cache.setTokenOne("t1", "t2");
        assertNull(cache.getValueOne(1));

        cache.addRecordOne("sunucu1", "L1", "t1", playlists(), channels());
        cache.addRecordOne("sunucu1", "L2", "t1", playlists(), channels());
        // No record holds "old", so nothing changes.
        cache.setTokenOne("old", "t2");
        assertEquals("t1", cache.getValueOne(1));
        // getValue reads the last record (L2), so t2 here shows the replacement reached that
        // record as well.
        cache.setTokenOne("t1", "t2");
        assertEquals("t2", cache.getValueOne(1));
    }

    @Test
    public void theFourServerGroupsAreKeptApart() {
        // Each list holds the same operation for groups One to Four at indexes 0 to 3, so group i
        // is reached as get(i) in both loops.
        List<Add> add = Arrays.asList(cache::addRecordOne, cache::addRecordTwo, cache::addRecordThree, cache::addRecordFour);
        List<IntFunction<String>> value = Arrays.asList(cache::getValueOne, cache::getValueTwo, cache::getValueThree, cache::getValueFour);
        List<Supplier<List<Playlist>>> genres = Arrays.asList(cache::getChannelsOne, cache::getChannelsTwo, cache::getChannelsThree, cache::getChannelsFour);
        List<Supplier<List<Channel>>> media = Arrays.asList(cache::getMediaOne, cache::getMediaTwo, cache::getMediaThree, cache::getMediaFour);
        List<BiConsumer<String, String>> setToken = Arrays.asList(cache::setTokenOne, cache::setTokenTwo, cache::setTokenThree, cache::setTokenFour);
        List<Runnable> clear = Arrays.asList(cache::clearRecordsOne, cache::clearRecordsTwo, cache::clearRecordsThree, cache::clearRecordsFour);

        // All four groups are filled before any is checked, so each later check also proves the
        // other groups did not overwrite it.
        for (int i = 0; i < 4; i++) {
            String n = String.valueOf(i + 1);
            assertTrue(add.get(i).add("sunucu" + n, "link" + n, "tok" + n, playlists("G" + n), channels(n + "01")));
        }
        for (int i = 0; i < 4; i++) {
            String n = String.valueOf(i + 1);
            assertEquals("link" + n, value.get(i).apply(0));
            assertEquals(Collections.singletonList("G" + n), titles(genres.get(i).get()));
            assertEquals(Collections.singletonList(n + "01"), ids(media.get(i).get()));
            setToken.get(i).accept("tok" + n, "new" + n);
            assertEquals("new" + n, value.get(i).apply(1));
            clear.get(i).run();
            assertTrue(genres.get(i).get().isEmpty() && media.get(i).get().isEmpty());
            assertNull(value.get(i).apply(0));
            // For example, at i = 0 group One is empty while group Two still answers "link2".
            if (i < 3) assertEquals("link" + (i + 2), value.get(i + 1).apply(0));
        }
    }

    /**
     * Each title becomes a Playlist whose id is its index; for example, playlists("Haber", "Spor")
     * gives ids "0" and "1".
     */
    private static List<Playlist> playlists(String... titles) {
        List<Playlist> out = new ArrayList<>();
        for (String t : titles) out.add(new Gson().fromJson("{\"id\":\"" + out.size() + "\",\"title\":\"" + t + "\"}", Playlist.class));
        return out;
    }

    /**
     * Each id becomes a Channel named "K " plus that id, for example id "101" with name "K 101".
     */
    private static List<Channel> channels(String... ids) {
        List<Channel> out = new ArrayList<>();
        for (String id : ids) out.add(new Gson().fromJson("{\"id\":\"" + id + "\",\"name\":\"K " + id + "\"}", Channel.class));
        return out;
    }

    /**
     * Reduced to strings, so the assertions don't depend on how Playlist defines equals; ids below
     * does the same for Channel.
     */
    private static List<String> titles(List<Playlist> list) {
        List<String> out = new ArrayList<>();
        for (Playlist p : list) out.add(p.getTitle());
        return out;
    }

    private static List<String> ids(List<Channel> list) {
        List<String> out = new ArrayList<>();
        for (Channel c : list) out.add(c.getId());
        return out;
    }
}
