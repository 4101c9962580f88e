// Stand-in for the host camera app's bottom bar: only the name of the loaded config.
package com.google.android.apps.camera.bottombar;

import android.content.Context;

import com.garnetor.fixes.Fixes;

public class BottomBar {
    /** The loaded config's name, from the .loadedxml marker. */
    public static String getConfigName(Context context) {
        return Fixes.getLastXML();
    }
}
