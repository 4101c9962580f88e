/*
 * Supplies the start/pause shutter button's view outline as an oval fitted to the button's
 * circleBounds.
 */
package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.apps.camera.photobooth.shutter.StartPauseShutterButton;

/**
 * The start/pause shutter button's outline: the oval of its circle bounds.
 */
public final class StartPauseOutlineProvider extends ViewOutlineProvider {
    private final StartPauseShutterButton button;

    public StartPauseOutlineProvider(StartPauseShutterButton button) {
        this.button = button;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // circleBounds is read on each request, so the outline follows whatever bounds the button
        // holds at that moment.
        outline.setOval(button.circleBounds);
    }
}
