package unnamed;

import android.view.View;

/**
 * Holds a screen's content view.
 */
public interface ContentHost {
    void setContentView(int layoutResId);

    <T extends View> T findViewById(int id);
}
