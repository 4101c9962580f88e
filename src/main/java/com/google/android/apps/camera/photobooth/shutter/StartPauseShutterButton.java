/*
 * Draws a start/pause shutter button: a white circle with a start icon, which a growing red circle
 * and a scaling, fading-in pause icon cover while capturing. applyState records the ShutterState
 * and, on a move into CAPTURING or START, runs pressAnimator and iconAnimator in a fresh
 * AnimatorSet, staggered by 100 ms; onDraw reads both animators' current values to decide which
 * layers to paint and how large. onSizeChanged and onMeasure keep the center and the circle and
 * icon rectangles in step with the view size.
 */
package com.google.android.apps.camera.photobooth.shutter;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.google.android.apps.camera.uiutils.SmoothRotateImageButton;
import com.garnetor.mjl73.R;

import unnamed.DefaultShutterButtonListener;
import unnamed.IconAnimationUpdateListener;
import unnamed.PressAnimationUpdateListener;
import unnamed.ShutterButtonListener;
import unnamed.ShutterButtonView;
import unnamed.ShutterState;
import unnamed.StartPauseOutlineProvider;

/**
 * Shutter button that manages start and pause button states.
 */
public class StartPauseShutterButton extends SmoothRotateImageButton implements ShutterButtonView {
  private int centerX;
  private int centerY;
  /**
   * Outer edge of the unpressed ring: its radius plus half its stroke, from the dimension
   * resources DynamicShutterButton uses for its base ring; e.g. 40 with a 6 px stroke gives 43.
   */
  public int outerRadius;
  /**
   * Built the same way from the resources of the pressed ring.
   */
  private int innerRadius;
  private int iconRadius;

  /**
   * Square around the center with side 2 * outerRadius, kept current by updateOuterBounds.
   */
  public final Rect circleBounds = new Rect();
  private final Rect iconBounds = new Rect();
  private final Rect scaledIconBounds = new Rect();

  private Drawable startIcon;
  private Drawable pauseIcon;
  private final Paint pressedPaint = new Paint();
  private final Paint backgroundPaint = new Paint();

  private boolean wasPressed;
  private ShutterButtonListener listener = new DefaultShutterButtonListener();
  /**
   * Starting at START_PRESSED lets the constructor's applyState(START) pass its change check and
   * set the description, while releasing stays false because the old state is START_PRESSED, so
   * nothing animates at construction.
   */
  private ShutterState state = ShutterState.START_PRESSED;
  private final ValueAnimator pressAnimator = new ValueAnimator();
  private final ValueAnimator iconAnimator = new ValueAnimator();
  /**
   * Replaced on each press or release after cancelling, so the two shared animators are never
   * driven by two sets at once.
   */
  private AnimatorSet animatorSet = new AnimatorSet();
  private Interpolator interpolator;

  private int preferredSize;

  public StartPauseShutterButton(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    setLayerType(View.LAYER_TYPE_HARDWARE, null);

    Resources res = getResources();
    preferredSize = res.getDimensionPixelSize(2131624038);
    outerRadius = res.getDimensionPixelSize(2131624432) + res.getDimensionPixelSize(2131624427) / 2;
    innerRadius = res.getDimensionPixelSize(2131624431) + res.getDimensionPixelSize(2131624430) / 2;
    iconRadius = res.getDimensionPixelSize(2131624429);

    // Drawables
    startIcon = res.getDrawable(R.drawable.ic_photobooth_start, null);
    startIcon.setColorFilter(new PorterDuffColorFilter(res.getColor(R.color.shutter_red, null), PorterDuff.Mode.SRC_IN));
    pauseIcon = res.getDrawable(2130837994);
    pauseIcon.setColorFilter(new PorterDuffColorFilter(res.getColor(R.color.shutter_white, null), PorterDuff.Mode.SRC_IN));

    pressedPaint.setAntiAlias(true);
    pressedPaint.setColor(res.getColor(R.color.shutter_red, null));
    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setColor(res.getColor(R.color.shutter_white, null));

    interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in);
    // Initializes animator for the start/pause button press.
    pressAnimator.setFloatValues(0f);
    // Both animators run 500 ms with the fast-out-slow-in interpolator; applyState sets their real
    // from and to values before each run.
    pressAnimator.setDuration(500L);
    pressAnimator.addUpdateListener(new PressAnimationUpdateListener(this));
    pressAnimator.setInterpolator(interpolator);

    // Initializes icon animator
    iconAnimator.setFloatValues(0f);
    iconAnimator.setDuration(500L);
    iconAnimator.addUpdateListener(new IconAnimationUpdateListener(this));
    iconAnimator.setInterpolator(interpolator);

    // Makes the button to start with default button state.
    applyState(ShutterState.START);

    // Sets the button outline.
    setOutlineProvider(new StartPauseOutlineProvider(this));
  }

  private final void updateOuterBounds() {
    circleBounds.set(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius,
            centerY + outerRadius);
  }

  private final void updateIconBounds() {
    iconBounds.set(centerX - iconRadius, centerY - iconRadius, centerX + iconRadius,
            centerY + iconRadius);
  }

  /**
   * Applies a new shutter state.
   *
   * @param newState target button's new state.
   */
  private final void applyState(ShutterState newState) {
    final ShutterState oldState = state;
    if (oldState != newState) {
      // A press animation runs only when entering CAPTURING from a state other than
      // CAPTURING_PRESSED, and a release only when entering START from a state other than
      // START_PRESSED; moves between a state and its pressed form only change the description and
      // redraw.
      final boolean pressing =
          oldState != ShutterState.CAPTURING_PRESSED && newState == ShutterState.CAPTURING;
      final boolean releasing = oldState != ShutterState.START_PRESSED && newState == ShutterState.START;

      if (pressing) {
        // Pressing the shutter button, which triggers capturing animation.
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        pressAnimator.setFloatValues(0f, 1f);
        iconAnimator.setFloatValues(0f, 1f);

        animatorSet.play(pressAnimator);
        // The red circle fills first and the pause icon follows 100 ms later; the release below
        // reverses this, icon first.
        animatorSet.play(iconAnimator).after(100L);
        animatorSet.start();
      } else if (releasing) {
        // Releasing the shutter button.
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        pressAnimator.setFloatValues(1f, 0f);
        iconAnimator.setFloatValues(1f, 0f);

        animatorSet.play(pressAnimator).after(100L);
        animatorSet.play(iconAnimator);

        animatorSet.start();
      }

      Resources res = getResources();

      // The start states share one description and the capturing states the other.
      switch (newState) {
        case START:
        case START_PRESSED:
          setContentDescription(res.getString(2131951677));
          break;
        case CAPTURING:
        case CAPTURING_PRESSED:
          setContentDescription(res.getString(2131951678));
          break;
        default:
          break;
      }

      // Set after the animation choice, which needed the old value; onDraw reads it to pick the
      // circle radius.
      state = newState;

      // Redraw the view.
      invalidate();
    }
  }

  @Override
  public final void setShutterState(ShutterState newState) {
    if (newState != state) {
      applyState(newState);
    }
  }

  @Override
  public final void setShutterButtonListener(ShutterButtonListener listener) {
    this.listener = listener;
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    final boolean pressed = isPressed();
    // Only changes of the pressed flag reach the listener, not focus or other drawable state
    // changes.
    if (pressed != wasPressed) {
      ShutterButtonListener listener = this.listener;
      if (listener != null) {
        listener.onShutterButtonPressedStateChanged(pressed);
      }
      wasPressed = pressed;
    }
  }

  @Override
  public Drawable getDrawable() {
    return getBackground();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Both circles use the current state's radius, so entering a pressed state switches from
    // outerRadius to innerRadius in one step rather than animating.
    final float pressedRadius  = state.isPressed() ?
        innerRadius : outerRadius;

    float pressProgress = (float) pressAnimator.getAnimatedValue();
    float iconProgress = (float) iconAnimator.getAnimatedValue();

    // The white circle is skipped once the press animation completes, when the red circle of the
    // same radius covers it.
    if (pressProgress < 1.0f) {
      canvas.drawCircle(centerX, centerY, pressedRadius, backgroundPaint);
    }
    // The start icon is drawn until iconProgress reaches 1; the red circle painted next covers
    // more of it as it grows.
    if (iconProgress < 1.0f) {
      startIcon.setBounds(iconBounds);
      startIcon.draw(canvas);
    }
    if (pressProgress > 0) {
      // The red circle grows from the center, e.g. radius 43 at progress 0.5 gives 21.5.
      canvas.drawCircle(centerX, centerY, pressedRadius * pressProgress, pressedPaint);
    }
    if (iconProgress > 0) {
      // For example, iconRadius 24 and progress 0.5 give radius 12, a 24 px square around the
      // center and alpha (int) (255 * 0.5) = 127.
      float radius = (float) iconAnimator.getAnimatedValue() * iconRadius;
      int left = (int) (centerX - radius);
      int top = (int) (centerY - radius);
      float diameter = radius + radius;
      scaledIconBounds.set(left, top, (int) (left + diameter), (int) (diameter + top));

      pauseIcon.setBounds(scaledIconBounds);
      pauseIcon.setAlpha((int) (255 * iconProgress));
      pauseIcon.draw(canvas);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Both rectangles use the current center, which stays zero until onSizeChanged sets it and
    // recomputes them; the measured size is always preferredSize square.
    updateOuterBounds();
    updateIconBounds();
    setMeasuredDimension(preferredSize, preferredSize);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    centerX = w / 2;
    centerY = h / 2;
    updateOuterBounds();
    updateIconBounds();
  }

  @Override
  public boolean performClick() {
    boolean handled = super.performClick();
    // The listener is told only while the view is visible; the super result is returned either
    // way.
    if (getVisibility() == VISIBLE && listener != null) {
      listener.onShutterButtonClick();
    }
    return handled;
  }
}
