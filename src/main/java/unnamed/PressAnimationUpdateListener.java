package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Redraws the start/pause shutter button at each step of its fill animation.
 */
public final class PressAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final View button;

    public PressAnimationUpdateListener(View button) {
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        button.invalidate();
    }
}
