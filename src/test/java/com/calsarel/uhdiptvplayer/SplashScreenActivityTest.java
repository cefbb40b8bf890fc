/*
 * Drives SplashScreenActivity through its gate against StandIn.SERVER. Each test changes one input
 * (the server's status and APK version, the device model, or the proxy property), starts the
 * activity, and checks either the next started activity or the message of the dialog it shows.
 * setUp restores a device that passes the device check. tearDown returns the server status and the
 * http.proxyHost property to their starting values, so no case leaks into the next one or into
 * other test classes.
 */
package com.calsarel.uhdiptvplayer;

import android.app.Dialog;
import android.os.Build;
import android.widget.TextView;

import com.calsarel.uhdiptvplayer.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2, the splash gate: the server status decides between login, the update offer and the
 * offline notice; the device and proxy checks stop it before the server is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private final StandInServer server = StandIn.SERVER;   // also points the app's backend at it
    /**
     * The property is saved when the test object is built so tearDown can put back whatever the
     * JVM had, including no value at all.
     */
    private final String proxyHost = System.getProperty("http.proxyHost");

    @Before
    public void setUp() {
        StandIn.phone();
    }

    @After
    public void tearDown() {
        server.setServerStatus("online", 16);
        if (proxyHost == null) System.clearProperty("http.proxyHost");
        else System.setProperty("http.proxyHost", proxyHost);
    }

    private static SplashScreenActivity start() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /** Waits for the splash's dialog and returns its message. */
    private static String dialogMessage() {
        // The splash hears from the server through callbacks on the main looper, so the looper is
        // run until a dialog exists; the test fails after 10 seconds.
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void onlineServerWithCurrentApkOpensLogin() {
        server.setServerStatus("online", 16);
        SplashScreenActivity activity = start();

        // Login is reached only after the server answers. With status online and version 16, the
        // next started activity is GirisActivity and the splash finishes itself.
        assertTrue(StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        assertEquals(GirisActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerApkOffersTheUpdate() {
        server.setServerStatus("online", 17);
        SplashScreenActivity activity = start();

        // Version 17 from the server leads to the update dialog and starts no activity.
        assertEquals(activity.getString(R.string.splashDialogMessage), dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineServerSaysSo() {
        server.setServerStatus("offline", 16);
        SplashScreenActivity activity = start();

        assertEquals(activity.getString(R.string.splashDialogMessage2), dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emulatorIsTurnedAway() {
        // Only the model is changed after setUp's phone(), so this one field alone brings up the
        // first login dialog message.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "sdk_gphone64_x86_64");
        SplashScreenActivity activity = start();

        assertEquals(activity.getString(R.string.loginDialogMessage1), dialogMessage());
    }

    @Test
    public void proxyIsTurnedAway() {
        // The proxy is set before the activity starts, so the proxy message shows in place of any
        // server outcome.
        System.setProperty("http.proxyHost", "proxy.example");
        SplashScreenActivity activity = start();

        assertEquals(activity.getString(R.string.loginDialogMessage2), dialogMessage());
    }
}
