/*
 * Thin wrappers over android.util.Log: info logs at info, log at verbose, d at debug, e at error.
 */
package unnamed;

import android.util.Log;

/**
 * Logging with tags made by makeTag.
 */
public final class Log2 {
    public static String makeTag(String name) {
        // "CameraConfig" gives "CAM_CameraConfig".
        return "CAM_" + name;
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
