package unnamed;

import android.preference.Preference;

/**
 * Turning location on without the location permission asks for it. The switch still turns on, and
 * SettingsFragment.onResume turns it off again when the permission was refused.
 */
public final class RecordLocationListener implements Preference.OnPreferenceChangeListener {
    private final SettingsFragment fragment;

    RecordLocationListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ((Boolean) newValue && !fragment.hasLocationPermission()) {
            fragment.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"}, 1);
        }
        return true;
    }
}
