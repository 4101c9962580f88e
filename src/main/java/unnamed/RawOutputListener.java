/*
 * When RAW output is switched on, shows a dialog titled like the switch; its positive button runs
 * the switch's helpAction. Switching it off shows nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;

import com.google.android.apps.camera.legacy.app.settings.ManagedSwitchPreference;

/** Turning RAW output on offers the switch's help: its helpText as a button that runs helpAction. */
public final class RawOutputListener implements Preference.OnPreferenceChangeListener {
    private final SettingsFragment fragment;

    RawOutputListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final ManagedSwitchPreference raw = (ManagedSwitchPreference) preference;
        // newValue must be a Boolean, because the cast throws otherwise.
        if ((Boolean) newValue) {
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(raw.getTitle())
                    .setPositiveButton(raw.helpText, (dialog, which) -> raw.helpAction.run())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        // Returns true in every case, so the new value is stored whether the dialog is confirmed,
        // cancelled or dismissed.
        return true;
    }
}
