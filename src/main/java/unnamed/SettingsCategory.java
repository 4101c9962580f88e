package unnamed;

import java.util.List;

/** A category of entries added at the top of the settings. */
public interface SettingsCategory {
    CharSequence getTitle();

    String getKey();

    /** Below 0 the category goes before "pref_category_general". */
    int getOrder();

    List<SettingsEntry> getEntries();
}
