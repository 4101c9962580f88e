package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.FixBSG;
import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;
import com.garnetor.fixes.Thumbnail;
import com.garnetor.strings.MarcosStrings;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;
import com.google.android.apps.camera.legacy.app.settings.CameraSettingsActivity;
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
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.ShutterState;
import unnamed.libPatcher;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part on Robolectric, the app's Android host here. It stores the
 * key=value menu values given after the action, opens the screen, runs the main looper, prints what
 * the screen shows and saves a screenshot to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final String USAGE = "./start photobooth | settings [screen-key] [LIB.so ...] | shutter"
            + " | capture PHOTO.jpg [front] | patch LIB.so [GAMMA]   [key=value ...]";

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
            case "settings":
                settings(params);
                break;
            case "patch":
                patch(params);
                break;
            case "capture":
                capture(params);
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

    /**
     * Camera start: the library goes to GCam/6.1/libs (chosen there by pref_libs -1) and, as the host's
     * own, to nativeLibraryDir/libgcam_jni.so; the gamma file to GCam/Lib/ as the lens's file_gamma_key.
     */
    private static void patch(List<String> params) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sd = Environment.getExternalStorageDirectory(), lib = new File(params.get(0));
        File libs = new File(sd, "GCam/6.1/libs"), nativeDir = new File(app.getDataDir(), "lib");
        libs.mkdirs();
        nativeDir.mkdirs();
        Files.copy(lib.toPath(), new File(libs, lib.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(lib.toPath(), new File(nativeDir, "libgcam_jni.so").toPath(), StandardCopyOption.REPLACE_EXISTING);
        app.getApplicationInfo().nativeLibraryDir = nativeDir.getPath();
        if (FixBSG.MenuValue(FixBSG.SetLensValue2("pref_libs")) == 0) FixBSG.setMenuValue(FixBSG.SetLensValue2("pref_libs"), "-1");
        if (params.size() > 1) {
            File gamma = new File(params.get(1));
            String name = gamma.getName().replaceFirst("[.][^.]+$", "");
            new File(sd, libPatcher.dirName).mkdirs();
            Files.copy(gamma.toPath(), new File(sd, libPatcher.dirName + name + ".txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
            FixBSG.setMenuValue(FixBSG.SetLensValue2("file_gamma_key"), name);
        }
        libPatcher patcher = new libPatcher();
        System.out.println("moveLibToDir: " + patcher.moveLibToDir(lib.getName()));
        System.out.println("loadCustomGamma: " + patcher.loadCustomGamma(null, false));
        System.out.println("loadCustomLib: " + patcher.loadCustomLib(app) + " " + ShadowToast.getTextOfLatestToast());
        File patched = new File(app.getFilesDir(), "libpatched_jni.so");
        System.out.println(patched + " (" + patched.length() + " bytes)");
        if (patched.length() < 17810592L + 4096) return;
        try (RandomAccessFile in = new RandomAccessFile(patched, "r")) {
            String[] names = {"_GammaV", "_Black", "_Tone", "_Gamma"};
            long[] offsets = {14520176L, 14511864L, 14511872L, 17810592L};
            int[] counts = {1, 1, 12, 256};
            for (int i = 0; i < 4; i++) {
                StringBuilder line = new StringBuilder(names[i] + " @" + offsets[i] + ":");
                in.seek(offsets[i]);
                for (int k = 0; k < counts[i]; k++) {
                    float value = (float) Double.longBitsToDouble(Long.reverseBytes(in.readLong()));
                    if (counts[i] < 256) line.append(' ').append(value);
                    else if (k % 32 == 0 || k == 255) line.append(" [").append(k).append(']').append(value);
                }
                System.out.println(line);
            }
        }
    }

    /**
     * Registers the phone's back and front cameras, copies the .so files given into GCam/6.1/libs,
     * opens CameraActivity and from it CameraSettingsActivity (only the screen of the key given) and
     * prints its preference tree, title: summary [list entries], indented by depth.
     */
    private static void settings(List<String> params) throws Exception {
        ShadowCameraManager cameras = shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class));
        int[][] jpegSizes = {{4000, 3000, 4000, 2250, 3000, 3000, 2000, 1500}, {3264, 2448, 2560, 1440}};
        for (int id = 0; id < 2; id++) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder()
                    .addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(1280, 720));
            // 0x21: the camera's BLOB format, in which it serves JPEG.
            for (int i = 0; i < jpegSizes[id].length; i += 2) streams.addOutputSize(0x21, new Size(jpegSizes[id][i], jpegSizes[id][i + 1]));
            if (id == 0) {
                streams.addOutputSize(new Size(3840, 2160));
                shadowOf(camera).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW});
                shadowOf(camera).set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, new int[]{0, 1});
            }
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING, id == 0 ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
            shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
            cameras.addCamera("" + id, camera);
        }
        // The host's settings open from its camera screen, which sets FixMarco's fields.
        Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Intent intent = new Intent(camera, CameraSettingsActivity.class);
        File libs = new File(Environment.getExternalStorageDirectory(), "GCam/6.1/libs");
        libs.mkdirs();
        String screen = null;
        for (String param : params) {
            if (param.endsWith(".so")) Files.copy(Paths.get(param), libs.toPath().resolve(new File(param).getName()));
            else screen = param;
        }
        if (screen != null) intent.putExtra("pref_screen_extra", screen);
        camera.startActivity(intent);
        Activity activity = Robolectric.buildActivity(CameraSettingsActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        Deque<Object[]> todo = new ArrayDeque<>();
        todo.push(new Object[]{((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen(), 0});
        while (!todo.isEmpty()) {
            Preference preference = (Preference) todo.peek()[0];
            int depth = (Integer) todo.pop()[1];
            System.out.println("  ".repeat(depth) + preference.getTitle() + ": " + (preference.getSummary() == null ? "" : preference.getSummary())
                    + (preference instanceof ListPreference ? " " + Arrays.toString(((ListPreference) preference).getEntries()) : ""));
            for (int i = preference instanceof PreferenceGroup ? ((PreferenceGroup) preference).getPreferenceCount() - 1 : -1; i >= 0; i--) {
                todo.push(new Object[]{((PreferenceGroup) preference).getPreference(i), depth + 1});
            }
        }
        show(activity, screen == null ? "settings" : "settings-" + screen);
    }

    /**
     * A capture, with the front camera when "front" is given: the photo lands in DCIM/Camera under
     * the host's name pattern (the host's GCam/6.1 folder holds the marker); the thumbnail is
     * created while the host processes (sHdr_process 1, one second), then the post-processing is
     * called. The storage is target/capture-sd: Robolectric's own is under the temp folder, whose
     * "tmp" the thumbnail's newest-photo search skips.
     */
    private static void capture(List<String> params) throws Exception {
        File sd = new File(System.getProperty("start.root", "."), "target/capture-sd");
        Fixes.deleteDirectory(sd);
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        Robolectric.buildActivity(CameraActivity.class).setup();
        // The host sets this while the front camera is in use.
        if (params.contains("front")) FixMarco.isFrontEnabled = true;
        File dcim = new File(sd, "DCIM/Camera");
        dcim.mkdirs();
        new File(sd, MarcosStrings.xmlPath).mkdirs();
        String name = new SimpleDateFormat(Fixes.img(), Locale.US).format(new Date());
        Files.copy(new File(params.get(0)).toPath(), new File(dcim, name + ".jpg").toPath());
        FixBSG.sHdr_process = 1;
        new Thumbnail(FixMarco.thumbnail);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("thumbnail: " + Thumbnail.counter + " placeholder frames, enabled " + FixMarco.thumbnail.isEnabled());
        FixBSG.sHdr_process = 0;
        Fixes.portraitPostProcessing(name);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The photo is processed on a worker thread, which deletes the marker when it is done.
        File marker = new File(sd, MarcosStrings.xmlPath + "/" + name + ".jpg");
        for (long end = System.currentTimeMillis() + 30000; marker.exists() && System.currentTimeMillis() < end; ) Thread.sleep(10);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        for (File file : dcim.listFiles()) {
            ExifInterface exif = new ExifInterface(file.getPath());
            System.out.println(file + " " + file.length() + " bytes, orientation " + exif.getAttribute(ExifInterface.TAG_ORIENTATION)
                    + ", " + exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + "x" + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
        }
        Bitmap shown = ((BitmapDrawable) FixMarco.thumbnail.getDrawable()).getBitmap();
        System.out.println("thumbnail: " + shown.getWidth() + "x" + shown.getHeight() + ", enabled " + FixMarco.thumbnail.isEnabled());
        screenshot(FixMarco.thumbnail, "capture-thumbnail");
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
