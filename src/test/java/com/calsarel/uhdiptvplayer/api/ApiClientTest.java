/*
 * Checks ApiClient's factory methods against StandIn.SERVER. The base URL comes from the
 * uhdiptv.api.base property, with a built-in default. The no-redirect service hands back a portal
 * 302 instead of following it. The MAC and VPN answers must agree with the host's network
 * interfaces.
 */
package com.calsarel.uhdiptvplayer.api;

import android.content.Context;
import android.provider.Settings;

import com.calsarel.uhdiptvplayer.StandIn;
import com.calsarel.uhdiptvplayer.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.NetworkInterface;
import java.util.Collections;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;

/** Job 10: the services ApiClient builds, the device MAC and the VPN test. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void baseUrlSettingFallsBackToTheDefault() {
        String base = StandIn.SERVER.baseUrl();
        assertEquals(base + "api/v1/?check=server", ApiClient.createApiService(ctx).checkVersion("api/v1/", "server").request().url().toString());
        // Clearing the property brings out the default base. finally puts the property back
        // because other tests in the same JVM need it to point at the server.
        System.clearProperty("uhdiptv.api.base");
        try {
            assertEquals("https://service.example/api/v1/?check=server",
                    ApiClient.createApiService(ctx).checkVersion("api/v1/", "server").request().url().toString());
        } finally {
            System.setProperty("uhdiptv.api.base", base);
        }
    }

    @Test
    public void noRedirectServiceHandsBackThePortal302() throws Exception {
        String base = StandIn.SERVER.baseUrl(), mac = StandInServer.PORTAL_MAC;
        ApiService portal = ApiClient.createApiServiceForUrl(ctx, base);
        String token = portal.fetchToken("portal.php?action=handshake&type=stb&", mac).execute().body().getToken().getToken();
        // channel 101 is a "localhost" channel: its link is /play/<id>/<play_token>
        String cmd = portal.fetchChannelCommand("portal.php?type=itv&action=create_link", "Bearer " + token, "mac=" + mac,
                "ffrt http://localhost/ch/101").execute().body().getScriptDetail().getCmd();
        // The part after the base URL is the link, and its last segment is the play token: base +
        // "play/101/abc" gives the link "play/101/abc" and the token "abc".
        String link = cmd.substring(cmd.indexOf(base) + base.length());
        String playToken = link.substring(link.lastIndexOf('/') + 1);
        assertEquals("play/101/" + playToken, link);

        // Without redirects, the 302 and its Location header reach the caller, and the link's
        // token is carried on as the play_token query.
        Response<Object> answer = ApiClient.createApiServiceNoRedirect(ctx, base).fetchRaw(link).execute();
        assertEquals(302, answer.code());
        assertEquals(base + "live/101.ts?play_token=" + playToken, answer.headers().get("Location"));
    }

    @Test
    public void macFallsBackWhenTheHostHasNoWlan0() throws Exception {
        NetworkInterface wlan0 = null;
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
            if (wlan0 == null && n.getName().equalsIgnoreCase("wlan0")) wlan0 = n;
        // The expected value follows three cases. With no wlan0 the answer is the fixed address,
        // with a wlan0 that has no hardware address it is an empty string, and otherwise it is the
        // ANDROID_ID setting.
        String expected = wlan0 == null ? "02:00:00:00:00:00" : wlan0.getHardwareAddress() == null ? ""
                : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(expected, ApiClient.getMacAddress(ctx));
    }

    @Test
    public void vpnIsAnUpTun0OnThisHost() throws Exception {
        boolean tun0Up = false;
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
            tun0Up |= n.getName().equals("tun0") && n.isUp();
        assertEquals(tun0Up, ApiClient.isVpnActive());
    }
}
