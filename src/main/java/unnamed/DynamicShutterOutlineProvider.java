/*
 * Makes the shutter button's clip and shadow an oval. The oval is taken from the bounds of the
 * button's outer ring, not from the view's own size.
 */
package unnamed;

import android.graphics.Outline;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.apps.camera.photobooth.shutter.DynamicShutterButton;

/**
 * The dynamic shutter button's outline: the oval of its outer ring's bounds.
 */
public final class DynamicShutterOutlineProvider extends ViewOutlineProvider {
    private final DynamicShutterButton button;

    public DynamicShutterOutlineProvider(DynamicShutterButton button) {
        this.button = button;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Read on each call, so the outline follows the bounds as they are at that moment.
        RectF bounds = button.bounds;
        // The int casts truncate the float edges: 10.7 becomes 10.
        outline.setOval((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }
}
