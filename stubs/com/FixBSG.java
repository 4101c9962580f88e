// Stand-in for the host app's menu-value helper (outside code that cannot be had): the menu values
// are the app's default SharedPreferences, the static ints the host's capture state.
package com;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.garnetor.FixMarco;
import com.google.android.apps.camera.legacy.app.app.CameraApp;

public class FixBSG {
    /** Non-zero while the host processes a capture. */
    public static int sHdr_process;
    /** The camera mode; 7 is portrait. */
    public static int IsMode;
    /** 1 while an aux back camera is in use. */
    public static int CameraSwitch;
    /** The aux camera id; 3 is the second aux camera. */
    public static int sAuxCameraid;
    public static int sJPGQuality = 95;

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getAppContext());
    }

    /** A stored string (list preferences), int or boolean (1/0) as an int; 0 when absent or not a number. */
    public static int MenuValue(String key) {
        Object value = prefs().getAll().get(key);
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** The stored text; a list left unset reads as its "NONE" entry. */
    public static String MenuValueString(String key) {
        Object value = prefs().getAll().get(key);
        return value == null ? "NONE" : String.valueOf(value);
    }

    public static void setMenuValue(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    /** The key of the lens in use: key, key_front, key_aux1 or key_aux2. */
    public static String SetLensValue(String key) {
        if (FixMarco.isFrontEnabled) return key + "_front";
        if (CameraSwitch == 1) return key + (sAuxCameraid == 3 ? "_aux2" : "_aux1");
        return key;
    }

    /** The key of the back camera chosen by pref_select_backcam_key (0 main, 1 aux1, 2 aux2). */
    public static String SetLensValue2(String key) {
        switch (MenuValue("pref_select_backcam_key")) {
            case 1:
                return key + "_aux1";
            case 2:
                return key + "_aux2";
            default:
                return key;
        }
    }

    public static void Toast(int resId) {
        Toast.makeText(CameraApp.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
