package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/** An entry of a SettingsCategory: clicking it starts its intent. */
public interface SettingsEntry {
    CharSequence getTitle();

    String getKey();

    CharSequence getSummary();

    Drawable getIcon();

    Intent getIntent();
}
