package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Redraws the dynamic shutter button at each step of its radius animation.
 */
public final class DynamicShutterUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final View button;

    public DynamicShutterUpdateListener(View button) {
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        button.invalidate();
    }
}
