package unnamed;

import android.preference.Preference;

import java.util.HashMap;
import java.util.List;

/** Preferences to add, by the key of the group that takes them. */
public final class CategoryPreferenceMap extends HashMap<String, List<Preference>> {
}
