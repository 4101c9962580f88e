// Stand-in for the host camera app's camera screen: on create it does what the host does for this
// project's code, setting FixMarco's fields and holding the bottom bar's thumbnail.
package com.google.android.apps.camera.legacy.app.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.garnetor.FixMarco;
import com.google.android.apps.camera.bottombar.RoundedThumbnailView;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FixMarco.staticContext = this;
        FixMarco.cameraActivity = this;
        FixMarco.assets = getAssets();
        FrameLayout parentView = new FrameLayout(this);
        FixMarco.thumbnail = new RoundedThumbnailView(this);
        parentView.addView(FixMarco.thumbnail, new FrameLayout.LayoutParams(200, 200));
        FixMarco.parentView = parentView;
        setContentView(parentView);
    }
}
