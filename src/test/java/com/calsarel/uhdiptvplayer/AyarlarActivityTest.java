/*
 * Robolectric tests of AyarlarActivity, the settings screen. setUp writes a login and the user's
 * name, email and image into "loginPref", the same preferences the screen reads. One test toggles
 * the parental switch and reads back the stored "selectedEbeveyn" flag, then checks the user
 * panel's two text fields. The other rebuilds the activity through its controller and checks that
 * the panel is filled again.
 */
package com.calsarel.uhdiptvplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

/** Job 7, settings: the parental filter switch LiveTvActivity reads, and the user panel under it. */
@RunWith(RobolectricTestRunner.class)
public class AyarlarActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // clear() removes any "selectedEbeveyn" left by another test, so the switch's starting
        // state depends only on the screen's default. commit() writes synchronously, before the
        // activity is built.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        prefs.edit().clear().putBoolean("loginBoolean", true).putString("selectedName", "Ayşe Yılmaz")
                .putString("selectedEmail", "ayse@example.com").putString("selectedImage", "default").commit();
    }

    /**
     * Reads a TextView's text by id on the given activity instance, which after recreate() is the
     * new one.
     */
    private static String text(AyarlarActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void filterSwitchStartsOnAndIsStoredAndUserPanelShowsTheUser() {
        AyarlarActivity activity = Robolectric.buildActivity(AyarlarActivity.class).setup().get();

        Switch filter = activity.findViewById(R.id.ayarlarEbeveynSwitch);
        // No "selectedEbeveyn" key exists after setUp, so this checks that the filter defaults to
        // on.
        assertTrue(filter.isChecked());
        filter.performClick();
        // Each assert's default is the opposite of the expected value, so a click that stored
        // nothing fails the check.
        assertFalse(prefs.getBoolean("selectedEbeveyn", true));
        filter.performClick();
        assertTrue(prefs.getBoolean("selectedEbeveyn", false));

        assertEquals("Ayşe Yılmaz", text(activity, R.id.userText1));
        assertEquals("ayse@example.com", text(activity, R.id.userText2));
    }

    // Fault mended in UserInfoFragment: re-creating the screen (a rotation, or the process coming
    // back) crashed, as the framework could not rebuild the panel (no no-argument constructor).
    @Test
    public void screenSurvivesBeingRecreated() {
        ActivityController<AyarlarActivity> controller = Robolectric.buildActivity(AyarlarActivity.class).setup();
        // recreate() destroys the activity and builds a new instance, and controller.get() now
        // returns that one.
        controller.recreate();

        assertEquals("Ayşe Yılmaz", text(controller.get(), R.id.userText1));
    }
}
