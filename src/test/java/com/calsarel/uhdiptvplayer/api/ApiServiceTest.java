/*
 * Calls ApiService through ApiClient the way the app does and checks that each answer from
 * StandIn.SERVER lands in the Gson model fields. The backend test takes one account through its
 * life in order: register, authenticate with a device MAC, log in, read account data, join a pool,
 * purchase, report, and upload an avatar. Each step relies on the server state the earlier ones
 * left. The portal test does a handshake for a bearer token and uses it, with a cookie that
 * carries PORTAL_MAC, to read the profile, genres, channels, paged lists, stream links and EPG.
 */
package com.calsarel.uhdiptvplayer.api;

import android.content.Context;

import com.calsarel.uhdiptvplayer.StandIn;
import com.calsarel.uhdiptvplayer.api.model.AccountInfo;
import com.calsarel.uhdiptvplayer.api.model.AuthResponse;
import com.calsarel.uhdiptvplayer.api.model.Channel;
import com.calsarel.uhdiptvplayer.api.model.ProgramEntry;
import com.calsarel.uhdiptvplayer.api.model.Playlist;
import com.calsarel.uhdiptvplayer.api.model.UserInfo;
import com.calsarel.uhdiptvplayer.response.CheckVersionResponse;
import com.calsarel.uhdiptvplayer.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: the app's Retrofit interface and Gson models, called as the app calls them, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void backendCallsParseIntoTheAppModels() throws Exception {
        ApiService api = ApiClient.createApiService(ctx);
        // A base-36 nanoTime suffix makes the e-mail and MAC new on each run, so the first
        // registration is not refused as a duplicate by a server that has already seen them.
        String n = Long.toString(System.nanoTime(), 36), email = "u" + n + "@example.com", mac = "0A:" + n, url = "api/v1/";

        // Version 17 is set only for this call and put back to 16, the value the splash tests
        // treat as current.
        StandIn.SERVER.setServerStatus("online", 17);
        CheckVersionResponse version = api.checkVersion(url, "server").execute().body();
        assertEquals("online", version.status);
        assertEquals(17, version.apkVersion);
        StandIn.SERVER.setServerStatus("online", 16);

        assertEquals("success", api.registerAccount(url, "register", email, "secret1", "secret1", "Ayşe", "5551112233", "", "").execute().body().status);
        // Registering the same e-mail a second time gives responseCode 409.
        assertEquals(409, api.registerAccount(url, "register", email, "secret1", "secret1", "Ayşe", "", "", "").execute().body().responseCode);

        // Before authentication, the new MAC has no permission and its account reads as locked. A
        // wrong password gets 401 and the right one 200, after which the permission check
        // succeeds.
        assertEquals("fail", api.checkStatus("api/v1/permission.php?", mac).execute().body().status);
        assertTrue(api.fetchAccountInfo(url, "data", mac).execute().body().locked);
        AuthResponse refused = api.authenticate(url, "authenticate", email, "wrong1", mac).execute().body();
        assertEquals("error", refused.status);
        assertEquals(401, refused.responseCode);
        assertEquals(200, api.authenticate(url, "authenticate", email, "secret1", mac).execute().body().responseCode);
        assertEquals("success", api.checkStatus("api/v1/permission.php?", mac).execute().body().status);

        UserInfo user = api.loginWithEmail(url, "login", email, "secret1").execute().body();
        assertEquals("success", user.status);
        assertEquals("Ayşe", user.fullName);
        assertEquals(email, user.email);
        assertEquals("default", user.image);
        assertEquals("30", user.remaining);

        AccountInfo account = api.fetchAccountInfo(url, "data", mac).execute().body();
        assertEquals("success", account.status);
        assertFalse(account.locked);
        assertTrue(account.isDemo);
        // server1Link joins the base URL and PORTAL_MAC with a comma; server2Link is a get.php URL
        // on the same server.
        assertEquals(StandIn.SERVER.baseUrl() + "," + StandInServer.PORTAL_MAC, account.server1Link);
        assertTrue(account.server2Link.startsWith(StandIn.SERVER.baseUrl() + "get.php?username=u&"));
        assertTrue(account.server3Link != null && account.server4Link != null);

        // Joining with an id other than the account's gives code 543553. With the right id it
        // succeeds, and server2Link changes afterwards.
        assertEquals(543553, api.addUserToPool(url, "newurl", mac, account.id + 1, 2).execute().body().responseCode);
        assertEquals("success", api.addUserToPool(url, "newurl", mac, account.id, 2).execute().body().status);
        assertNotEquals(account.server2Link, api.fetchAccountInfo(url, "data", mac).execute().body().server2Link);

        assertEquals("unpaid", api.purchaseSubscription(url, "purchase", mac, String.valueOf(account.id), 30, "sku").execute().body().status);
        assertEquals(3, api.fetchImages(url, "images").execute().body().images.size());
        assertEquals("success", api.sendReport(url, "report", "Yayın hatası " + n, "500", "Kanal", "TR", email).execute().body().status);
        // The server keeps each report as its fields joined by " | ", so matching the whole line
        // shows that every field arrived.
        assertTrue(StandIn.SERVER.reports().contains("Yayın hatası " + n + " | 500 | Kanal | TR | " + email));

        // The avatar goes as an "upfile" part next to the request, user and image-type parts.
        // Afterwards the login image ends with avatar/<id>.png, for example "avatar/7.png" for
        // account 7.
        MultipartBody.Part file = MultipartBody.Part.createFormData("upfile", "a.png",
                RequestBody.create(MediaType.parse("image/*"), new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        assertEquals("success", api.uploadAvatar(url, MultipartBody.Part.createFormData("request", "profile"),
                MultipartBody.Part.createFormData("user", String.valueOf(account.id)), file,
                RequestBody.create(MediaType.parse("text/plain"), "image-type")).execute().body().status);
        assertTrue(api.loginWithEmail(url, "login", email, "secret1").execute().body().image.endsWith("avatar/" + account.id + ".png"));
    }

    @Test
    public void portalCallsParseIntoTheAppModels() throws Exception {
        String base = StandIn.SERVER.baseUrl(), mac = StandInServer.PORTAL_MAC, cookie = "mac=" + mac;
        ApiService portal = ApiClient.createApiServiceForUrl(ctx, base);
        // A handshake with a MAC other than PORTAL_MAC gets no success response.
        assertFalse(portal.fetchToken("portal.php?action=handshake&type=stb&", "00:00:00:00:00:00").execute().isSuccessful());
        String bearer = "Bearer " + portal.fetchToken("portal.php?action=handshake&type=stb&", mac).execute().body().getToken().getToken();

        assertEquals("tr_TR.utf8", portal.fetchSettings("portal.php?type=stb&action=get_profile", bearer, cookie).execute().body().getInfo().getLocale());
        // A wrong bearer token gets HTTP 401 rather than a profile.
        assertEquals(401, portal.fetchSettings("portal.php?type=stb&action=get_profile", "Bearer wrong", cookie).execute().code());

        List<Playlist> genres = portal.fetchPlaylists("portal.php?type=itv&action=get_genres&JsHttpRequest=1-xml", bearer, cookie).execute().body().getPlaylists();
        assertEquals(7, genres.size());
        assertEquals("*", genres.get(0).getId());
        assertEquals("Spor", genres.get(3).getTitle());
        List<Playlist> vodCats = portal.fetchGenres("portal.php?type=vod&action=get_categories&JsHttpRequest=1-xml", bearer, cookie).execute().body().getPlaylists();
        assertEquals("10", vodCats.get(1).getId());
        assertEquals("Yerli Dizi", vodCats.get(4).getTitle());

        List<Channel> all = portal.fetchAllChannels("portal.php?type=itv&action=get_all_channels&force_ch_link_check=&JsHttpRequest=1-xml", bearer, cookie).execute().body().getPage().getData();
        assertEquals(41, all.size());
        Channel first = all.get(0);
        assertEquals("101", first.getId());
        assertEquals("Ulusal 1", first.getName());
        assertEquals("1", first.getGenreId());
        assertEquals("ffrt http://localhost/ch/101", first.getCmd());
        assertEquals(base + "logo/ch101.png", first.getLogo());

        String ordered = "portal.php?type=itv&action=get_ordered_list&";
        // Genre "3" comes in pages: page 1 holds 14 channels starting at 301, and page 2 holds the
        // remaining 6 starting at 315, 20 in all.
        List<Channel> page1 = portal.fetchGenreChannels(ordered, bearer, cookie, "3", 1).execute().body().getPage().getData();
        List<Channel> page2 = portal.fetchGenreChannels(ordered, bearer, cookie, "3", 2).execute().body().getPage().getData();
        assertEquals(14, page1.size());
        assertEquals("301", page1.get(0).getId());
        assertEquals(6, page2.size());
        assertEquals("315", page2.get(0).getId());

        // create_link turns channel 102's cmd into an "ffmpeg <base>live/102.ts" command, while
        // channel 101's localhost cmd gets a play link instead, as ApiClientTest shows.
        assertEquals("ffmpeg " + base + "live/102.ts", portal.fetchChannelCommand("portal.php?type=itv&action=create_link", bearer, cookie,
                all.get(1).getCmd()).execute().body().getScriptDetail().getCmd());
        List<ProgramEntry> epg = portal.fetchPrograms("portal.php?type=itv&action=get_short_epg&JsHttpRequest=1-xml", bearer, cookie, "101", 3).execute().body().getPrograms();
        assertEquals(3, epg.size());
        // The three EPG entries follow one another: each ends when the next starts, and start
        // times are two-digit hh:mm strings.
        assertEquals(epg.get(0).getEndTime(), epg.get(1).getStartTime());
        assertTrue(epg.get(0).getName().length() > 0 && epg.get(0).getStartTime().matches("\\d\\d:\\d\\d"));

        // Page 2 of category "10" holds the last 4 movies starting at 5115, which fits 14 per page
        // for the 18 Aksiyon movies: 18 − 14 = 4.
        List<Channel> movies = portal.fetchCategoryChannels("portal.php?type=vod&action=get_ordered_list&JsHttpRequest=1-xml", bearer, cookie, "10", 2).execute().body().getPage().getData();
        assertEquals(4, movies.size());
        Channel movie = movies.get(0);
        assertEquals("5115", movie.getId());
        assertEquals("Aksiyon", movie.getGenresStr());
        assertEquals(base + "img/vod5115.png", movie.getScreenshotUri());
        String link = portal.fetchCommand("portal.php?type=vod&action=create_link&JsHttpRequest=1-xml", bearer, cookie, movie.getCmd()).execute().body().getScript().getCmd();
        // The play_token differs on each call, so only the prefix is fixed, and the link itself
        // serves as the failure message.
        assertTrue(link, link.startsWith("ffmpeg " + base + "movie/5115.mp4?play_token="));
    }
}
