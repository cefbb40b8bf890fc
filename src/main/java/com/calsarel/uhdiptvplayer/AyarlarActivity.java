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
        super.onCreate(savedInstanceState);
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

        // UserInfoFragment is a framework Fragment (android.app), so the framework manager adds it, and
        // brings it back itself when the screen is re-created.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.ayarlarFragment, new UserInfoFragment(this, MainActivity.subscriptionId))
                    .commit();
        }
    }
}
