/*
 * Hosts a preference screen. onCreate inflates the layout and puts a SettingsFragment into
 * settings_container. It also shows the up arrow when an action bar exists. The fragment builds
 * its entries from the root_preferences XML.
 */
package com.melladex.puzzle.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.melladex.puzzle.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        //为顶部添加返回按钮

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment())
                .commit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // rootKey is passed through so a nested preference screen can be opened by its key.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
