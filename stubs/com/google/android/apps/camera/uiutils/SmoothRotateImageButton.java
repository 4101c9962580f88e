// Stand-in for the host camera app's rotating image button.
package com.google.android.apps.camera.uiutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class SmoothRotateImageButton extends ImageButton {
    public SmoothRotateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
