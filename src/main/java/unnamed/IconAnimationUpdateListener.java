package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Redraws the start/pause shutter button at each step of its icon animation.
 */
public final class IconAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final View button;

    public IconAnimationUpdateListener(View button) {
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        button.invalidate();
    }
}
