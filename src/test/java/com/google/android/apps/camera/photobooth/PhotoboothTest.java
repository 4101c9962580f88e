/*
 * Tests the photobooth screen under Robolectric: how its window and tooltip are set up, how
 * shutter clicks, back presses, leaving, pausing and finishing move the capture session between
 * its start and pause states, how it fails when the application cannot inject it, and how the two
 * shutter button kinds draw themselves and report presses. Tests build the activity through open
 * and read the session state back from the shutter's content description. They sample rendered
 * pixels through pixel and check listeners by recording each callback as a string, in call order.
 */
package com.google.android.apps.camera.photobooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.garnetor.mjl73.R;
import com.google.android.apps.camera.photobooth.activity.PhotoboothActivity;
import com.google.android.apps.camera.photobooth.shutter.DynamicShutterButton;
import com.google.android.apps.camera.photobooth.shutter.StartPauseShutterButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.PhotoboothComponent;
import unnamed.ShutterButtonListener;
import unnamed.ShutterState;
import unnamed.StateHolder;

@RunWith(RobolectricTestRunner.class)
public class PhotoboothTest {
    /**
     * Compared exactly against drawn pixels, so it must match the colour the buttons paint to the
     * last bit.
     */
    private static final int RED = 0xFFE53935;
    /**
     * The controller, activity and shutter are set together by open; a second open in the same
     * test replaces all three with a fresh screen.
     */
    private ActivityController<PhotoboothActivity> controller;
    private PhotoboothActivity activity;
    private StartPauseShutterButton shutter;

    private void open() {
        controller = Robolectric.buildActivity(PhotoboothActivity.class).setup();
        activity = controller.get();
        shutter = activity.findViewById(R.id.photobooth_shutter);
    }

    /**
     * Tests read the session state here: "Start capturing" while paused or not started, "Pause
     * capturing" while capturing.
     */
    private String shown() {
        return shutter.getContentDescription().toString();
    }

    /** The colour drawn dx pixels right of the view's centre, after the animations have run. */
    private static int pixel(View view, int dx) {
        // 700 ms of main-looper time lets colour transitions settle; drawing sooner could catch an
        // in-between colour.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // Sized to the view's laid-out bounds, so the view must be measured and laid out first; a
        // zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // dx moves along the horizontal centre line: pixel(shutter, 35) reads 35 px right of
        // centre and pixel(shutter, -5) reads 5 px left of it.
        return bitmap.getPixel(view.getWidth() / 2 + dx, view.getHeight() / 2);
    }

    /** Listens to a button, writing what it hears into heard. */
    private static ShutterButtonListener recorder(List<String> heard) {
        // Both callbacks append to the same list, so a test can assert the full sequence of events
        // at once.
        return new ShutterButtonListener() {
            @Override
            public void onShutterButtonClick() {
                heard.add("click");
            }

            @Override
            public void onShutterButtonPressedStateChanged(boolean pressed) {
                heard.add("pressed " + pressed);
            }
        };
    }

    @Test
    public void screenOpensWithTheSessionJoined() {
        open();
        // The screen keeps the display on and hides the action bar.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(activity.getActionBar().isShowing());
        ViewGroup target = activity.findViewById(R.id.photobooth_tooltip_portrait_target);
        assertTrue(target.getChildAt(0) instanceof TextView);
        assertEquals("Start capturing", shown());
        // One click starts capturing, so the description flips to the pause wording.
        shutter.performClick();
        assertEquals("Pause capturing", shown());
        assertSame(activity.component, activity.getComponent(PhotoboothComponent.class));
        // Asking for any other type fails with ClassCastException rather than returning null.
        assertThrows(ClassCastException.class, () -> activity.getComponent(StateHolder.class));
    }

    @Test
    public void clicksBackLeavingAndFinishDriveTheSession() {
        open();
        shutter.performClick();
        // Back while capturing pauses the session instead of closing the screen, and the state
        // holder reads 0.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Start capturing", shown());
        assertEquals(0, activity.stateHolder.state);
        shutter.performClick();
        // Leaving the activity also pauses capture, as does a pause followed by a resume below.
        controller.userLeaving();
        assertEquals("Start capturing", shown());
        shutter.performClick();
        controller.pause().resume();
        assertEquals("Start capturing", shown());
        // Back while already paused does finish the activity, and the state holder then reads 3.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(3, activity.stateHolder.state);

        open();
        shutter.performClick();
        // Once the activity is finishing, a further click no longer starts capture.
        activity.finish();
        assertEquals("Start capturing", shown());
        shutter.performClick();
        assertEquals("Start capturing", shown());
    }

    @Test
    @Config(application = Application.class)
    public void anApplicationWithoutInjectorFailsTheScreen() {
        // A plain Application cannot inject the activity, so creation throws, and the message
        // names the interface the application lacks.
        RuntimeException e = assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(PhotoboothActivity.class).create());
        assertTrue(e.getMessage(), e.getMessage().contains("does not implement unnamed.ActivityInjectorHost"));
    }

    @Test
    public void startPauseShutterShowsItsStates() {
        open();
        // At rest the point 35 px right of centre is white and the point near the centre is red;
        // while pressed the outer point is fully transparent (0), and capturing swaps white and
        // red.
        assertEquals(Color.WHITE, pixel(shutter, 35));
        assertEquals(RED, pixel(shutter, -5));
        shutter.setPressed(true);
        assertEquals(0, pixel(shutter, 35));
        shutter.performClick();
        shutter.setPressed(false);
        assertEquals(RED, pixel(shutter, 35));
        assertEquals(Color.WHITE, pixel(shutter, -5));
        shutter.performClick();
        assertEquals(Color.WHITE, pixel(shutter, 35));
        assertEquals(RED, pixel(shutter, -5));

        Outline outline = new Outline();
        shutter.getOutlineProvider().getOutline(shutter, outline);
        Rect rect = new Rect();
        assertTrue(outline.getRect(rect));
        // The outline is a rounded rectangle matching circleBounds with corner radius outerRadius,
        // so the shadow follows the drawn circle.
        assertEquals(shutter.circleBounds, rect);
        assertEquals(shutter.outerRadius, outline.getRadius(), 0);

        List<String> heard = new ArrayList<>();
        shutter.setShutterButtonListener(recorder(heard));
        shutter.setPressed(true);
        shutter.setEnabled(false);
        shutter.setPressed(false);
        // Of the two clicks, one made while disabled and one while invisible, exactly one reaches
        // the listener; both pressed changes are heard.
        shutter.performClick();
        shutter.setVisibility(View.INVISIBLE);
        shutter.performClick();
        assertEquals(List.of("pressed true", "pressed false", "click"), heard);
    }

    @Test
    public void dynamicShutterShowsItsStatesAndTimer() {
        DynamicShutterButton button = new DynamicShutterButton(RuntimeEnvironment.getApplication(), null);
        // The background is removed so sampled pixels come only from the button's own drawing;
        // measure(0, 0) passes unspecified specs, so the button takes its own preferred size.
        button.setBackground(null);
        button.measure(0, 0);
        button.layout(0, 0, button.getMeasuredWidth(), button.getMeasuredHeight());
        // At rest the shutter style carries the text "GO".
        assertEquals("GO", button.shutterStyle.text().get());
        assertEquals(Color.WHITE, pixel(button, 30));
        // In the capturing state the text disappears and the button describes itself for pausing.
        button.setShutterState(ShutterState.CAPTURING);
        assertEquals("Pause capturing", button.getContentDescription());
        assertFalse(button.shutterStyle.text().isPresent());
        // The red timer fill grows with progress: at half it reaches 20 px right of centre but not
        // 30, at full it reaches 30, and at zero it is gone from 20.
        button.setTimerProgress(0.5f);
        assertEquals(RED, pixel(button, 20));
        assertTrue(pixel(button, 30) != RED);
        button.setTimerProgress(1f);
        assertEquals(RED, pixel(button, 30));
        button.setTimerProgress(0f);
        assertTrue(pixel(button, 20) != RED);

        List<String> heard = new ArrayList<>();
        button.setShutterButtonListener(recorder(heard));
        button.setPressed(true);
        button.performClick();
        assertEquals(List.of("pressed true", "click"), heard);
    }
}
