package com.calsarel.uhdiptvplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.calsarel.uhdiptvplayer.MediaPlayer.App;
import com.calsarel.uhdiptvplayer.api.ApiClient;
import com.calsarel.uhdiptvplayer.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, the start: App's permission check every 3 s while the backend grants this device, the
 * way back to login once it stops, and the proxy check that sends the user to the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final StandInServer server = StandIn.SERVER;   // also points the app's backend at it
    private App app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        prefs.edit().clear().putBoolean("loginBoolean", true).commit();
    }

    @Test
    public void checkRepeatsWhileGrantedAndSendsToLoginOnceRefused() {
        server.registerDevice(ApiClient.getMacAddress(app));
        StandInServer refusing = StandInServer.start();   // a backend that knows no device
        try {
            SharedPreferences.Editor firstPass = app.getEditor();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // App.onCreate's pass asks now
            System.setProperty("uhdiptv.api.base", refusing.baseUrl());
            // "success": a new pass (each pass takes a new editor) is scheduled and nothing else happens
            assertTrue(StandIn.waitFor(() -> app.getEditor() != firstPass, 10000));
            assertTrue(prefs.getBoolean("loginBoolean", false));
            assertNull(shadowOf(app).peekNextStartedActivity());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // it asks again, and is refused
            assertTrue(StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
            Intent login = shadowOf(app).getNextStartedActivity();
            assertEquals(GirisActivity.class.getName(), login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("appDialog", false));
            assertFalse(prefs.getBoolean("loginBoolean", true));
        } finally {
            System.setProperty("uhdiptv.api.base", server.baseUrl());
            refusing.stop();
        }
    }

    @Test
    public void proxyClearsLoginAndReopensSplash() {
        String before = System.getProperty("http.proxyHost");
        System.setProperty("http.proxyHost", "proxy.example");
        try {
            App.runSessionCheck(app);
        } finally {
            if (before == null) System.clearProperty("http.proxyHost");
            else System.setProperty("http.proxyHost", before);
        }

        assertFalse(prefs.getBoolean("loginBoolean", true));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("appDialog", false));
    }
}
