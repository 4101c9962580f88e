package unnamed;

import android.content.Context;
import android.preference.PreferenceCategory;

/** A category added to the settings screen in code. */
public class ScreenCategory extends PreferenceCategory {
    public ScreenCategory(Context context) {
        super(context);
    }
}
