package com.garnetor;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.apps.camera.bottombar.RoundedThumbnailView;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;

/**
 * What the host's camera screen hands to the mod: set when the camera activity is created.
 */
public class FixMarco {
    public static Context staticContext;
    public static CameraActivity cameraActivity;
    public static AssetManager assets;
    /** Holds the mod's buttons, each tagged with its name. */
    public static ViewGroup parentView;
    public static RoundedThumbnailView thumbnail;
    /** Display rotation: 0, 1 or 3. */
    public static int orientation;
    public static boolean isFrontEnabled;
    public static int screenx;
    public static int screeny;
    /** True while a placeholder thumbnail is shown. */
    public static boolean thumbnailing;

    public static void toaster(String text) {
        Toast.makeText(staticContext, text, Toast.LENGTH_SHORT).show();
    }
}
