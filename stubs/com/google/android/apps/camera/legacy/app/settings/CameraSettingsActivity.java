// Stand-in for the host camera app's settings activity: it shows this project's SettingsFragment
// with the activity's extras as the fragment's arguments.
package com.google.android.apps.camera.legacy.app.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceScreen;

import unnamed.SettingsFragment;

public class CameraSettingsActivity extends Activity {
    /** Set when a changed setting needs the camera to restart. */
    public static boolean isrestart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra("pref_screen_title");
        if (title != null) setTitle(title);
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /** The host's per-device screen tweaks; this stand-in has none to apply. */
    public static void applyScreenConfig(Object screenConfig, PreferenceScreen screen) {
    }
}
