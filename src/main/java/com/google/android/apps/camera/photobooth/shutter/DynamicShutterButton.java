/*
 * Draws a round shutter button on the canvas from a ShutterButtonStyle with an outer ring, an
 * inner ring and optional text, which applyState rebuilds from resources for each ShutterState.
 * applyState copies the style's colors, alphas and stroke widths into the Paint objects and then
 * calls animateRadius, which moves radiusAnimator from the inner radius currently shown to a new
 * target over 100 ms; setTimerProgress retargets the same animation while capturing. onDraw reads
 * the animator's current value for the inner circle, and onSizeChanged and onMeasure keep the
 * center and the public bounds rectangle in step with the view size. shutterStyle is set in the
 * constructor because setShutterState, onDraw and updateBounds read it without a null check.
 */
package com.google.android.apps.camera.photobooth.shutter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.apps.camera.uiutils.SmoothRotateImageButton;
import com.garnetor.mjl73.R;

import java.util.Optional;

import unnamed.Checks;
import unnamed.DefaultShutterButtonListener;
import unnamed.DynamicShutterOutlineProvider;
import unnamed.DynamicShutterUpdateListener;
import unnamed.RingStyle;
import unnamed.ShutterButtonListener;
import unnamed.ShutterButtonStyle;
import unnamed.ShutterButtonView;
import unnamed.ShutterState;
import unnamed.TimerProgressView;

/**
 * Shutter button that changes its shape depending on the provided {@link ShutterState}.
 */
public class DynamicShutterButton extends SmoothRotateImageButton implements ShutterButtonView, TimerProgressView {
  /**
   * Replaced as a whole by applyState, so it is never null once the constructor has returned.
   */
  public ShutterButtonStyle shutterStyle;
  /**
   * Square of side twice the outer ring radius around the center, recomputed by updateBounds.
   */
  public final RectF bounds = new RectF();

  private int centerX;
  private int centerY;
  /**
   * Last pressed value seen by drawableStateChanged, so the listener hears only real press
   * transitions.
   */
  private boolean wasPressed;
  private final Rect textBounds = new Rect();

  private final Paint outerRingPaint = new Paint();
  private final Paint outerFillPaint = new Paint();
  private final Paint innerRingPaint = new Paint();
  private final Paint innerFillPaint = new Paint();
  private final Paint textPaint = new Paint();

  private ShutterButtonListener listener = new DefaultShutterButtonListener();
  private final ValueAnimator radiusAnimator = new ValueAnimator();
  /**
   * Last value from setTimerProgress; it changes the target radius only while the inner ring has
   * the timer enabled.
   */
  private float progress = 0;

  private int preferredSize;

  public DynamicShutterButton(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    setLayerType(View.LAYER_TYPE_HARDWARE, null);

    Resources res = getResources();
    // Used for both width and height in onMeasure, whatever measure specs the parent passes.
    preferredSize = res.getDimensionPixelSize(2131624038);

    outerRingPaint.setAntiAlias(true);
    outerRingPaint.setStyle(Paint.Style.STROKE);

    innerRingPaint.setAntiAlias(true);
    innerRingPaint.setStyle(Paint.Style.STROKE);

    outerFillPaint.setAntiAlias(true);

    innerFillPaint.setAntiAlias(true);

    textPaint.setAntiAlias(true);
    textPaint.setTextSize(res.getDimensionPixelSize(2131624433));
    textPaint.setTypeface(res.getFont(R.font.photobooth_shutter_text));

    // Initializes the animator
    radiusAnimator.setFloatValues(0f);
    // Each radius change, from a state switch or a timer tick, animates over this duration.
    radiusAnimator.setDuration(100L);
    radiusAnimator.addUpdateListener(new DynamicShutterUpdateListener(this));

    // Starts with default state.
    applyState(ShutterState.START);

    // Sets the button outline.
    setOutlineProvider(new DynamicShutterOutlineProvider(this));
  }

  @Override
  public final void setTimerProgress(float progress) {
    this.progress = progress;
    animateRadius();
  }

  /**
   * Starts to animate the radius of the shutter in case there were changes in either the state or
   * timer progress.
   */
  private final void animateRadius() {
    RingStyle innerRing = Checks.requireNonNull(shutterStyle).innerRing();
    int radius = innerRing.radius();

    // When the timer is enabled, the radius is interpolated by the timer progress.
    if (innerRing.isTimerEnabled()) {
      // Interpolates linearly between timerMinRadius at progress 0 and the full radius at progress
      // 1, e.g. radius 40, timerMinRadius 10 and progress 0.5 give (30 * 0.5) + 10 = 25; the int
      // cast drops any fraction.
      radius = (int) ((radius - innerRing.timerMinRadius()) * progress) + innerRing.timerMinRadius();
    }

    // Cancelling first lets the new animation start from the value last reached, so a rapid series
    // of progress updates continues from where the circle is instead of overlapping.
    if (radiusAnimator.isRunning()) {
      radiusAnimator.cancel();
    }

    radiusAnimator.setFloatValues((float) radiusAnimator.getAnimatedValue(), radius);
    radiusAnimator.start();
  }

  @Override
  public final void setShutterState(ShutterState state) {
    // Reapplying the current state is skipped, leaving paints, description and animation
    // untouched.
    if (state != shutterStyle.state()) {
      applyState(state);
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
    // drawableStateChanged also runs for focus and other state changes; comparing with wasPressed
    // passes on only changes of the pressed flag.
    if (pressed != wasPressed) {
      ShutterButtonListener listener = this.listener;
      // listener starts as a DefaultShutterButtonListener, but the setter accepts any value, hence
      // the null check.
      if (listener != null) {
        listener.onShutterButtonPressedStateChanged(pressed);
      }
      wasPressed = pressed;
    }
  }

  @Override
  public Drawable getDrawable() {
    // Returns the background, so callers of getDrawable get the view's background rather than an
    // image drawable.
    return getBackground();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Capping at the style's inner radius keeps the inner circle within the new state's size while
    // the animator is still shrinking from a larger earlier radius.
    final float pressScale = Math
        .min((float) radiusAnimator.getAnimatedValue(), shutterStyle.innerRing().radius());

    // The outer ring is drawn only while it extends beyond the inner circle; in START both rings
    // share one style, so once the animation reaches that radius only the inner circle is painted.
    if (shutterStyle.outerRing().radius() > pressScale) {
      // Each ring is a stroked circle followed by a filled circle of the same radius, so the fill
      // is painted over the inner half of the stroke.
      canvas.drawCircle(centerX, centerY, shutterStyle.outerRing().radius(), outerRingPaint);
      canvas.drawCircle(centerX, centerY, shutterStyle.outerRing().radius(), outerFillPaint);
    }
    canvas.drawCircle(centerX, centerY, pressScale, innerRingPaint);
    canvas.drawCircle(centerX, centerY, pressScale, innerFillPaint);

    if (shutterStyle.text().isPresent()) {
      String text = shutterStyle.text().get();
      textPaint.getTextBounds(text, 0, text.length(), textBounds);
      // getTextBounds measures relative to the baseline origin, so subtracting its exact center
      // puts the text's visual center on the view center.
      float x = centerX - textBounds.exactCenterX();
      float y = centerY - textBounds.exactCenterY();
      canvas.drawText(text, x, y, textPaint);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The center may still be zero here until onSizeChanged sets it and recomputes the bounds.
    updateBounds();
    setMeasuredDimension(preferredSize, preferredSize);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // The center is half the new size, e.g. 120 x 120 gives (60, 60).
    centerX = w / 2;
    centerY = h / 2;
    updateBounds();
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

  private final void updateBounds() {
    int radius = shutterStyle.outerRing().radius();
    int left = centerX - radius;
    int top = centerY - radius;
    // With center (60, 60) and outer radius 40 this gives left 20, top 20, right 100 and bottom
    // 100.
    bounds.set(left, top, left + radius + radius, top + radius + radius);
  }

  /**
   * Applies a new shutter state keeping the properties configuration specified here.
   */
  private final void applyState(ShutterState state) {
    Resources res = getResources();

    // Base unpressed ring, built anew from resources on every call.
    RingStyle ringStyle = RingStyle.builder()
        .setRingColor(res.getColor(R.color.shutter_grey, null))
        .setFillColor(res.getColor(R.color.shutter_white, null))
        .setFillAlpha(res.getInteger(2131820580))
        .setStrokeWidth(res.getDimensionPixelSize(2131624427))
        .setRadius(res.getDimensionPixelSize(2131624432))
        .build();

    // The pressed variant keeps the base ring color and fill alpha but takes its own fill color,
    // stroke width and radius.
    RingStyle ringStylePressed = ringStyle
        .toBuilder()
        .setFillColor(res.getColor(R.color.shutter_light_grey, null))
        .setStrokeWidth(res.getDimensionPixelSize(2131624430))
        .setRadius(res.getDimensionPixelSize(2131624431))
        .build();

    // An added ShutterState constant throws here.
    switch (state) {
      case START:
        // Both start states show the same text and description; START uses the base ring for inner
        // and outer, START_PRESSED the pressed ring.
        shutterStyle =
            ShutterButtonStyle
                .builder(state)
                .setText(Optional.of(res.getString(2131952130)))
                .setTextColor(res.getColor(R.color.shutter_text, null))
                .setContentDescription(res.getString(2131951677))
                .setInnerRing(ringStyle)
                .setOuterRing(ringStyle)
                .build();

        break;
      case START_PRESSED:
        shutterStyle =
            ShutterButtonStyle
                .builder(state)
                .setText(Optional.of(res.getString(2131952130)))
                .setTextColor(res.getColor(R.color.shutter_text, null))
                .setContentDescription(res.getString(2131951677))
                .setInnerRing(ringStylePressed)
                .setOuterRing(ringStylePressed)
                .build();
        break;
      case CAPTURING:
        // Capturing sets no text, and its inner ring enables the timer, so animateRadius shrinks
        // it toward timerMinRadius as progress falls; the outer ring takes the same radius
        // resource as the inner one.
        shutterStyle =
            ShutterButtonStyle
                .builder(state)
                .setContentDescription(res.getString(2131951678))
                .setInnerRing(
                    RingStyle
                        .builder()
                        .setRingColor(res.getColor(R.color.shutter_dark_red, null))
                        .setFillColor(res.getColor(R.color.shutter_red, null))
                        .setFillAlpha(res.getInteger(2131820580))
                        .setStrokeWidth(
                            res.getDimensionPixelSize(2131624421))
                        .setRadius(res.getDimensionPixelSize(2131624422))
                        .setTimerEnabled(true)
                        .setTimerMinRadius(
                            res.getDimensionPixelSize(2131624423))
                        .build())
                .setOuterRing(
                    RingStyle
                        .builder()
                        .setRingColor(res.getColor(R.color.shutter_grey, null))
                        .setFillColor(res.getColor(R.color.shutter_white, null))
                        .setFillAlpha(res.getInteger(2131820579))
                        .setStrokeWidth(
                            res.getDimensionPixelSize(2131624428))
                        .setRadius(res.getDimensionPixelSize(2131624422))
                        .build())
                .build();
        break;
      case CAPTURING_PRESSED:
        shutterStyle =
            ShutterButtonStyle
                .builder(state)
                .setContentDescription(res.getString(2131951678))
                .setInnerRing(ringStylePressed)
                .setOuterRing(ringStylePressed)
                .build();
        break;
      default:
        throw new IllegalArgumentException("Shutter state not supported: " + state);
    }

    // Paint.setColor also sets the alpha from the color, so setAlpha must follow it for the fill
    // alpha to take effect.
    outerRingPaint.setColor(shutterStyle.outerRing().ringColor());
    outerRingPaint.setStrokeWidth(shutterStyle.outerRing().strokeWidth());
    outerFillPaint.setColor(shutterStyle.outerRing().fillColor());
    outerFillPaint.setAlpha(shutterStyle.outerRing().fillAlpha());

    innerRingPaint.setColor(shutterStyle.innerRing().ringColor());
    innerRingPaint.setStrokeWidth(shutterStyle.innerRing().strokeWidth());
    innerFillPaint.setColor(shutterStyle.innerRing().fillColor());
    innerFillPaint.setAlpha(shutterStyle.innerRing().fillAlpha());

    textPaint.setColor(shutterStyle.textColor());

    setContentDescription(shutterStyle.contentDescription());

    // Starts to animate button's radius.
    animateRadius();
  }
}
