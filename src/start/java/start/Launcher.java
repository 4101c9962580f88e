package start;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.apps.camera.photobooth.activity.PhotoboothActivity;
import com.google.android.apps.camera.photobooth.shutter.DynamicShutterButton;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ShutterState;

/**
 * The start: does the host's part on Robolectric, the app's Android host here. It stores the
 * key=value menu values given after the action, opens the screen, runs the main looper, prints what
 * the screen shows and saves a screenshot to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final String USAGE = "./start photobooth | settings [screen-key] | shutter"
            + " | capture PHOTO.jpg | patch LIB.so [GAMMA]   [key=value ...]";

    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println(USAGE);
            System.exit(2);
        }
        System.setProperty("start.args", String.join("\u0001", args));
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("start.args").split("\u0001");
        List<String> params = new ArrayList<>();
        SharedPreferences.Editor menu = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq < 0) {
                params.add(args[i]);
            } else if (args[i].endsWith("=true") || args[i].endsWith("=false")) {
                menu.putBoolean(args[i].substring(0, eq), Boolean.parseBoolean(args[i].substring(eq + 1)));
            } else {
                menu.putString(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
        }
        menu.commit();
        switch (args[0]) {
            case "photobooth":
                photobooth();
                break;
            case "shutter":
                shutter();
                break;
            default:
                throw new IllegalArgumentException(USAGE);
        }
    }

    /** Opens the photobooth screen. */
    private static void photobooth() throws Exception {
        show(Robolectric.buildActivity(PhotoboothActivity.class).setup().get(), "photobooth");
    }

    /** Places a dynamic shutter button in a plain activity and shows each of its states. */
    private static void shutter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DynamicShutterButton button = new DynamicShutterButton(activity, null);
        button.setBackground(null);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(button, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        activity.setContentView(frame);
        for (ShutterState state : ShutterState.values()) {
            button.setShutterState(state);
            if (state == ShutterState.CAPTURING) button.setTimerProgress(0.5f);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            System.out.println(state + ": [" + button.getContentDescription() + "] "
                    + button.shutterStyle.text().orElse(""));
            screenshot(button, "shutter-" + state);
        }
    }

    /** Prints the texts of a view tree, one a line. */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    /** Draws the view into target/screens/NAME.png. */
    static void screenshot(View view, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.root", "."), "target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /** Prints an activity's title and texts and saves its screenshot. */
    static void show(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        System.out.println(activity.getClass().getSimpleName() + ": " + activity.getTitle());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        screenshot(decor, name);
    }
}
