/*
 * Robolectric tests of GirisActivity, the login form, run against StandIn.SERVER. submit() builds
 * the activity, fills the email and password fields and clicks the button. Server answers come
 * back later, so those tests poll with StandIn.waitFor for up to 10 s, while local refusals and
 * the stored-login skip are checked at once. Each test starts from empty "loginPref" preferences
 * and checks whether MainActivity was started, which toast appeared and what was stored.
 */
package com.calsarel.uhdiptvplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.calsarel.uhdiptvplayer.api.ApiClient;
import com.calsarel.uhdiptvplayer.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 3, login: the form against the stand-in backend, and the ways it refuses or skips itself. */
@RunWith(RobolectricTestRunner.class)
public class GirisActivityTest {
    private final StandInServer server = StandIn.SERVER;   // also points the app's backend at it
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        // With no "loginBoolean" the form is shown rather than skipped straight to MainActivity.
        prefs.edit().clear().commit();
    }

    /**
     * setup() runs create, start and resume before the fields are filled. The helper returns at
     * once, so each caller waits for whatever result it expects.
     */
    private GirisActivity submit(String email, String password) {
        GirisActivity activity = Robolectric.buildActivity(GirisActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.girisEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.girisPassword)).setText(password);
        activity.findViewById(R.id.girisButton).performClick();
        return activity;
    }

    @Test
    public void rightPasswordBindsDeviceStoresUserAndOpensHome() {
        GirisActivity activity = submit(StandInServer.DEMO_EMAIL, StandInServer.DEMO_PASSWORD);

        // MainActivity starts only after the server accepts the login, hence the poll instead of a
        // direct check.
        assertTrue(StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The device is identified by the MAC address ApiClient derives for this context, the same
        // value the server recorded on login.
        assertTrue(server.isDeviceBound(ApiClient.getMacAddress(activity)));
        assertTrue(prefs.getBoolean("loginBoolean", false));
        assertEquals(StandInServer.DEMO_EMAIL, prefs.getString("selectedEmail", null));
        assertEquals("Demo Kullanıcı", prefs.getString("selectedName", null));
        // "default" until a photo is uploaded (UserInfoFragmentTest may have uploaded one)
        assertNotNull(prefs.getString("selectedImage", null));
    }

    @Test
    public void storedLoginGoesStraightHome() {
        // A stored login is set before the activity is built, so its start-up sends the user home
        // with no click and no network wait.
        prefs.edit().putBoolean("loginBoolean", true).commit();
        GirisActivity activity = Robolectric.buildActivity(GirisActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldIsRefusedLocally() {
        // With an empty password the toast is already shown when submit() returns, so the refusal
        // comes before any request.
        GirisActivity activity = submit(StandInServer.DEMO_EMAIL, "");

        assertEquals(activity.getString(R.string.girisBosAlan), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedByTheServer() {
        GirisActivity activity = submit(StandInServer.DEMO_EMAIL, "wrong-password");
        String refused = activity.getString(R.string.girisReddedildi);

        // The toast text is compared with the string resource, since this refusal comes only after
        // the server's answer.
        assertTrue(StandIn.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Default false: the check passes if the key is absent or false, and fails only if a
        // refused login stored true.
        assertFalse(prefs.getBoolean("loginBoolean", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closedSessionNoticeComesFirst() {
        // The "appDialog" extra is what App puts on the intent when it sends a user back to this
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GirisActivity.class).putExtra("appDialog", true);
        GirisActivity activity = Robolectric.buildActivity(GirisActivity.class, intent).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the framework's message view inside an AlertDialog.
        assertEquals(activity.getString(R.string.oturumKapandiMesaj),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The form is still built under the notice, so the user can log in again after closing it.
        assertNotNull(activity.findViewById(R.id.girisButton));
    }
}
