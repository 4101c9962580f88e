package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sets up a full-screen camera window.
 */
public final class WindowUtils {
    /** Keeps the screen on and hides the status bar. */
    public static void applyWindowFlags(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Lays the content out behind the system bars. */
    public static void applySystemUiFlags(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
