/*
 * Gathers the photobooth screen's window, content host and activity from one ObservableActivity,
 * which fills all three roles, so callers can use just the role they need.
 */
package unnamed;

import android.app.Activity;
import android.view.Window;

/**
 * The photobooth screen's window, content host and activity.
 */
public final class PhotoboothUi {
    public static final String TAG = Log2.makeTag("PhotoboothUi");
    public final Window window;
    public final ContentHost contentHost;
    public final Activity activity;

    public PhotoboothUi(ObservableActivity activity) {
        this.window = activity.getWindow();
        this.contentHost = activity;
        this.activity = activity;
    }
}
