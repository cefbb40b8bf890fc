package com.calsarel.uhdiptvplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** Job 7, settings: the parental filter switch LiveTvActivity reads, and the user panel under it. */
@RunWith(RobolectricTestRunner.class)
public class AyarlarActivityTest {

    @Test
    public void filterSwitchStartsOnAndIsStoredAndUserPanelShowsTheUser() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        prefs.edit().clear().putBoolean("loginBoolean", true).putString("selectedName", "Ayşe Yılmaz")
                .putString("selectedEmail", "ayse@example.com").putString("selectedImage", "default").commit();
        AyarlarActivity activity = Robolectric.buildActivity(AyarlarActivity.class).setup().get();

        Switch filter = activity.findViewById(R.id.ayarlarEbeveynSwitch);
        assertTrue(filter.isChecked());
        filter.performClick();
        assertFalse(prefs.getBoolean("selectedEbeveyn", true));
        filter.performClick();
        assertTrue(prefs.getBoolean("selectedEbeveyn", false));

        assertEquals("Ayşe Yılmaz", ((TextView) activity.findViewById(R.id.userText1)).getText().toString());
        assertEquals("ayse@example.com", ((TextView) activity.findViewById(R.id.userText2)).getText().toString());
    }
}
