/*
 * Shows the preference screen from R.xml.preferences and keeps the outline colour entry's summary
 * in step with the value stored in "wificart_prefs". While the activity is resumed it listens for
 * changes to that file and refreshes the summary when "outlineColor" changes; onPause stops
 * listening.
 */
package com.zalrino.tools.wifimapslight.ui.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zalrino.tools.wifimapslight.R;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("outlineColor")) setSummary(key);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // prefs is assigned here before setSummary reads it, and the change callback runs only
        // while registered, so that callback finds prefs already set.
        prefs = getApplicationContext().getSharedPreferences("wificart_prefs", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        setSummary("outlineColor");

    }

    @Override
    protected void onPause() {
        super.onPause();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    private void setSummary(String key) {
        Preference pref = findPreference(key);
        if (key.equals("outlineColor")) {
            String currentValue = prefs.getString("outlineColor", "#ffffff");
            String[] NAMES = getResources().getStringArray(R.array.outlineColorNames);
            String colorName;
            // Names are picked by position in outlineColorNames: "#ffffff" gives index 0,
            // "#000000" gives index 1, and any other value, such as "#2f2fff", gives index 2, so
            // the array needs at least three names in that order.
            if (currentValue.equals("#ffffff"))      colorName = NAMES[0];
            else if (currentValue.equals("#000000")) colorName = NAMES[1];
            else                                     colorName = NAMES[2];
            String currentColorText = getResources().getString(R.string.currentColorText);
            pref.setSummary(currentColorText + " " + colorName);
        }
    }
}
