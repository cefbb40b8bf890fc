package com.calsarel.uhdiptvplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.calsarel.uhdiptvplayer.ui.UserInfoFragment;

/**
 * Settings: the parental filter switch and the user panel. LiveTvActivity reads "selectedEbeveyn"
 * with true as its default, so the switch starts on until the user turns it off.
 */
public class AyarlarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // UserInfoFragment has no no-argument constructor, so the framework cannot restore it: the
        // saved fragments are not handed on, and the panel below is added anew each time.
        super.onCreate(null);
        setContentView(R.layout.activity_ayarlar);

        final SharedPreferences prefs = getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        Switch filterSwitch = findViewById(R.id.ayarlarEbeveynSwitch);
        filterSwitch.setChecked(prefs.getBoolean("selectedEbeveyn", true));
        filterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("selectedEbeveyn", isChecked).apply();
            }
        });

        // UserInfoFragment is a framework Fragment (android.app), so the framework manager adds it.
        getFragmentManager().beginTransaction()
                .replace(R.id.ayarlarFragment, new UserInfoFragment(this, MainActivity.subscriptionId))
                .commit();
    }
}
