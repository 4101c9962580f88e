/*
 * Drives the camera settings screen through Robolectric. It checks the lists filled from
 * registered cameras and the library folder, nested screens opening in their own activity, the
 * gamma file and extended gamma dialogs, the curve preview, reset, loading of saved XML configs,
 * and the location, help and RAW entries. Helpers register fake cameras, write files under
 * external storage, open CameraSettingsActivity to reach its SettingsFragment, and click
 * preferences and dialog items. After each click they idle the main looper so posted work runs
 * before the asserts. tearDown resets the static fields tests change, since statics outlive a
 * single test.
 */
package unnamed;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.Size;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.FixBSG;
import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;
import com.garnetor.strings.MarcosStrings;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;
import com.google.android.apps.camera.legacy.app.settings.CameraSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void tearDown() {
        // Static flags survive between tests in the same runtime, so each one is put back here.
        SettingsFragment.needRestart = 0;
        FixMarco.isFrontEnabled = false;
        FixBSG.sHdr_process = 0;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static File ext(String path) {
        // Only the parent directories are created; the file itself is left for the caller to
        // create or write.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    private static File write(String path, String text) throws Exception {
        // Returns the written file so callers can chain calls such as setLastModified.
        return Files.write(ext(path).toPath(), text.getBytes()).toFile();
    }

    /**
     * A back camera (with RAW when raw) and a front camera, as the phone's hardware registers them;
     * 0x21 is the BLOB format in which a camera serves JPEG.
     */
    private static void cameras(boolean raw) {
        for (int id = 0; id < 2; id++) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1920, 1080));
            // Camera 0 faces back with two video sizes and two JPEG sizes; camera 1 faces front
            // with one video size and one JPEG size of 3264x2448.
            if (id == 0) {
                streams.addOutputSize(new Size(3840, 2160)).addOutputSize(0x21, new Size(4000, 2250)).addOutputSize(0x21, new Size(4000, 3000));
                if (raw) shadowOf(camera).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW});
            } else {
                streams.addOutputSize(0x21, new Size(3264, 2448));
                shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
            }
            shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
            // Registered under ids "0" and "1", so a test can later remove the front camera by its
            // id.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("" + id, camera);
        }
    }

    private static SettingsFragment open(Intent intent) {
        CameraSettingsActivity activity = Robolectric.buildActivity(CameraSettingsActivity.class, intent).setup().get();
        // The settings fragment is the one placed in the activity's content container.
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(SettingsFragment fragment, String key) {
        // Idling after the click lets dialogs, toasts and started activities appear before the
        // asserts.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok() {
        dialog().getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void choose(int item) {
        // Picks a list item in the latest dialog by index, counted from 0.
        shadowOf(dialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private static String entries(SettingsFragment fragment, String key) {
        return Arrays.toString(((ListPreference) fragment.findPreference(key)).getEntries());
    }

    @Test
    public void screenFillsItsListsAndFollowsChanges() throws Exception {
        cameras(false);
        ext("GCam/6.1/libs/a.so").createNewFile();
        ext("GCam/6.1/libs/a.so").setLastModified(1000);
        write("GCam/6.1/libs/b.so", "").setLastModified(2000);
        // a_bg_key and the location flag are stored before opening so the screen reads them on
        // creation.
        prefs().edit().putString("a_bg_key", "1.5").putBoolean("pref_camera_recordlocation_key", true).commit();
        SettingsFragment fragment = open(null);

        // Only the JPEG sizes are offered, largest first with aspect and megapixels: 4000x3000 =
        // 12,000,000 pixels gives "12 MP", 4000x2250 gives "9 MP", and the front 3264x2448 =
        // 7,990,272 rounds to "8 MP".
        assertEquals("[4:3 12 MP, 16:9 9 MP]", entries(fragment, "pref_camera_picturesize_back_key"));
        assertEquals("[4000x3000, 4000x2250]", Arrays.toString(((ListPreference) fragment.findPreference("pref_camera_picturesize_back_key")).getEntryValues()));
        assertEquals("[4:3 8 MP]", entries(fragment, "pref_camera_picturesize_front_key"));
        assertEquals("[UHD 4K, HD 1080p]", entries(fragment, "pref_video_quality_back_key"));
        assertEquals("[HD 1080p]", entries(fragment, "pref_video_quality_front_key"));
        // Without the RAW capability the RAW entry is removed, and so is video stabilization.
        assertNull(fragment.findPreference("pref_camera_raw_output_option_available_key"));
        assertNull(fragment.findPreference("pref_video_stabilization_key"));
        assertEquals("1.5", fragment.findPreference("a_bg_key").getSummary());
        for (String key : new String[]{"pref_libs_fromdir", "pref_libs_fromdir_front", "pref_libs_fromdir_2", "pref_libs_fromdir_3"}) {
            // Libraries follow "Google Stock" newest first: b.so, modified at 2000, comes before
            // a.so at 1000, in each of the four library lists.
            assertEquals("[Google Stock, b.so, a.so]", entries(fragment, key));
        }
        // The stored true location flag reads false after the screen opens.
        assertFalse(prefs().getBoolean("pref_camera_recordlocation_key", true));

        click(fragment, "pref_camera_grid_lines_mode");
        choose(1);
        assertEquals("3 x 3", fragment.findPreference("pref_camera_grid_lines_mode").getSummary());
        click(fragment, "pref_enabled_evf_aux1");
        // Toggling this switch raises needRestart to 1 and shows a restart toast.
        assertEquals(1, SettingsFragment.needRestart);
        assertEquals("Restart the app to apply this setting", ShadowToast.getTextOfLatestToast());

        // A phone with a back camera only keeps neither front list.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).removeCamera("1");
        fragment = open(null);
        assertNull(fragment.findPreference("pref_camera_picturesize_front_key"));
        assertNull(fragment.findPreference("pref_video_quality_front_key"));
        // With only the back camera registered, both front lists are removed and the back video
        // list is unchanged.
        assertEquals("[UHD 4K, HD 1080p]", entries(fragment, "pref_video_quality_back_key"));
    }

    @Test
    public void nestedScreenOpensAloneInItsOwnActivity() {
        click(open(null), "pref_category_advanced");
        // A nested category does not open in place but starts a new settings activity, naming the
        // screen in pref_screen_extra.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("pref_category_advanced", next.getStringExtra("pref_screen_extra"));
        SettingsFragment nested = open(next);
        assertEquals("pref_category_advanced", nested.getPreferenceScreen().getKey());
        ListView list = nested.getView().findViewById(android.R.id.list);
        // The nested activity shows only that screen, one list row per preference.
        assertEquals(nested.getPreferenceScreen().getPreferenceCount(), list.getAdapter().getCount());
    }

    @Test
    public void gammaFileDialogListsTxtFilesAndStoresTheChoice() throws Exception {
        write("GCam/Lib/Night.txt", "2.2\n");
        write("GCam/Lib/Day.TXT", "2.2\n");
        write("GCam/Lib/notes.md", "");
        prefs().edit().putBoolean("pref_enabled_evf_aux2", true).putString("pref_select_backcam_key", "2").commit();
        SettingsFragment fragment = open(null);
        click(fragment, "file_gamma_key");
        // Only .txt files are listed, whatever the extension's case, sorted by name without it and
        // after "Off"; notes.md is left out.
        assertEquals("[Off, Day, Night]", Arrays.toString(shadowOf(dialog()).getItems()));
        choose(2);
        ok();
        assertEquals("Night", prefs().getString("file_gamma_key", null));
        assertEquals("Night", fragment.findPreference("file_gamma_key").getSummary());
        ext("GCam/Lib/Night.txt").delete();
        // Once the chosen file is deleted, the summary reports it missing.
        assertEquals("Night - missing. Use Default", gamma.getGammaSummary());

        // the aux2 file is checked and asks for a restart, also while a photo is processed
        write("GCam/Lib/Tele.txt", "2.2\n");
        FixBSG.sHdr_process = 1;
        CameraSettingsActivity.isrestart = false;
        // With Night.txt gone the list is Off, Day, Tele, so item 2 picks Tele.
        click(fragment, "file_gamma_key_aux2");
        choose(2);
        ok();
        assertEquals("Tele", prefs().getString("file_gamma_key_aux2", null));
        // Choosing the aux2 file sets the restart flag even while sHdr_process is 1.
        assertTrue(CameraSettingsActivity.isrestart);
    }

    private static void extGamma(SettingsFragment fragment, String key, boolean on, String gamma, String shadows, String width) {
        click(fragment, key);
        // The dialog form holds, in order, the on switch, then the gamma, shadows and width
        // fields.
        LinearLayout form = (LinearLayout) shadowOf(dialog()).getView();
        ((CheckBox) form.getChildAt(0)).setChecked(on);
        ((EditText) form.getChildAt(1)).setText(gamma);
        ((EditText) form.getChildAt(2)).setText(shadows);
        ((EditText) form.getChildAt(3)).setText(width);
        ok();
    }

    @Test
    public void extGammaDialogStoresFixedFields() {
        prefs().edit().putBoolean("pref_enabled_evf_aux2", true).commit();
        SettingsFragment fragment = open(null);
        extGamma(fragment, "ext_gamma_key", true, "abc", "1.7", "45.9");
        // Stored as on flag, shadows, gamma and width: shadows 1.7 is saved as 1.0, the
        // unparseable gamma "abc" as 2.4, and width 45.9 as 45.
        assertEquals("1;1.0;2.4;45", prefs().getString("ext_gamma_key", null));
        assertEquals("Gamma = 2.4. Shadows = 1.0. Width = 45%", fragment.findPreference("ext_gamma_key").getSummary());
        extGamma(fragment, "ext_gamma_key_aux2", false, "-1", "x", "250");
        // Gamma -1 becomes 2.4, shadows "x" becomes 0, and width 250 is held to 100; with the
        // switch off the summary reads "Default".
        assertEquals("0;0;2.4;100", prefs().getString("ext_gamma_key_aux2", null));
        assertEquals("Default", fragment.findPreference("ext_gamma_key_aux2").getSummary());
    }

    @Test
    public void curvePreviewDrawsTheLensChannelCurve() {
        FixMarco.isFrontEnabled = true;
        // With isFrontEnabled the front pair of values is set alongside a back value of 100.
        prefs().edit().putString("pref_r_b", "100").putString("pref_r_a_front", "10").putString("pref_r_b_front", "10").commit();
        click(open(null), "pref_r_preview");
        ImageView preview = (ImageView) ((LinearLayout) shadowOf(dialog()).getView()).getChildAt(0);
        Bitmap curve = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(600, curve.getWidth());
        assertEquals(600, curve.getHeight());
        // The preview is a 600x600 bitmap: a red curve pixel at (50, 490), a grey one at (100,
        // 440) and white at (50, 300).
        assertEquals(Color.RED, curve.getPixel(50, 490));
        assertEquals(Color.GRAY, curve.getPixel(100, 440));
        assertEquals(Color.WHITE, curve.getPixel(50, 300));
    }

    @Test
    public void resetKeepsPersistentKeysAndSwapsMarkers() throws Exception {
        prefs().edit().putBoolean("pref_camera_sounds_key", true).putString("a_bg_key", "2").commit();
        File awb = write("GCam/6.1/.awb", "");
        File reset08 = write("GCam/6.1/.reset08", "");
        // Reset keeps pref_camera_sounds_key but drops a_bg_key, deletes the .awb and .reset08
        // markers, and creates the reset file.
        click(open(null), "pref_deleted_settings_option_available_key");
        assertTrue(prefs().getBoolean("pref_camera_sounds_key", false));
        assertFalse(prefs().contains("a_bg_key"));
        assertFalse(awb.exists() || reset08.exists());
        assertTrue(ext(MarcosStrings.resetFile).exists());
    }

    @Test
    public void configListPutsLastLoadedFirstAndLoadsTheChoice() throws Exception {
        write("GCam/6.1/a.xml", "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n<string name=\"a_bg_key\">7</string>\n</map>\n");
        write("GCam/6.1/B.xml", "<map />");
        write("GCam/6.1/c.xml", "<map />");
        // .loadedxml names the last loaded config, which the summary shows and the list puts
        // first.
        write("GCam/6.1/.loadedxml", "c");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.startActivity(new Intent(camera, CameraSettingsActivity.class));
        SettingsFragment fragment = open(shadowOf(camera).getNextStartedActivity());
        assertEquals("c", fragment.findPreference("pref_config_name_key").getSummary());
        click(fragment, "pref_config_name_key");
        // After the last loaded c.xml the other configs follow as a.xml, then B.xml.
        assertEquals("[c.xml, a.xml, B.xml]", Arrays.toString(shadowOf(dialog()).getItems()));
        // Choosing a.xml records "a" as last loaded and copies its a_bg_key value 7 into
        // preferences.
        choose(1);
        assertEquals("a", Fixes.getLastXML());
        assertEquals("7", prefs().getString("a_bg_key", null));
    }

    @Test
    public void locationHelpAndRawOfferWhatTheyShould() {
        cameras(true);
        SettingsFragment fragment = open(null);
        click(fragment, "pref_camera_recordlocation_key");
        // Clicking location starts a permission request for both coarse and fine location.
        assertEquals("[android.permission.ACCESS_COARSE_LOCATION, android.permission.ACCESS_FINE_LOCATION]", Arrays.toString(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        click(fragment, "pref_launch_help");
        // The help dialog text names the GCam/6.1/libs folder.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("GCam/6.1/libs"));
        click(fragment, "pref_camera_raw_output_option_available_key");
        assertEquals("View DNG photos", dialog().getButton(BUTTON_POSITIVE).getText());
        ok();
        assertEquals("image/*", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
    }
}
