/*
 * Keeps the grid-lines summary equal to the entry shown for the chosen value.
 */
package unnamed;

import android.preference.ListPreference;
import android.preference.Preference;

/** The grid-lines summary follows the chosen entry. */
public final class GridLinesListener implements Preference.OnPreferenceChangeListener {
    GridLinesListener(SettingsFragment fragment) {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference list = (ListPreference) preference;
        // The new value must be one of the entry values; otherwise findIndexOfValue gives -1 and
        // the array access throws.
        list.setSummary(list.getEntries()[list.findIndexOfValue((String) newValue)]);
        // True lets the new value be stored.
        return true;
    }
}
