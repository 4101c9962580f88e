// Stand-in for the host app's menu-value reader (outside code that cannot be had).
package com.SDE;

import android.content.Context;
import android.preference.PreferenceManager;

import com.FixBSG;
import com.google.android.apps.camera.legacy.app.app.CameraApp;

public class GetMenuValues {
    public static int getIntValue(String key) {
        return FixBSG.MenuValue(key);
    }

    /** The stored text, "" when absent. */
    public static String getString(String key) {
        Object value = PreferenceManager.getDefaultSharedPreferences(getAppContext()).getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static Context getAppContext() {
        return CameraApp.getAppContext();
    }
}
