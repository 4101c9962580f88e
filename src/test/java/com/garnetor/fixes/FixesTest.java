/*
 * Robolectric tests that drive the static helpers of Fixes against a real external-storage folder
 * and the static fields of FixBSG and FixMarco. The tests cover capture-name patterns, config list
 * order and marker files, button lookup and placement, file and image helpers, and menu checks.
 * Each test sets inputs by writing menu values through FixBSG.setMenuValue and the loaded config
 * name through a .loadedxml file in the config folder. Only then does it call the helper under
 * test, so each result depends on what was written beforehand.
 */
package com.garnetor.fixes;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.FixBSG;
import com.garnetor.FixMarco;
import com.garnetor.strings.MarcosStrings;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * These qualifiers give a 411 x 914 dp screen at xxhdpi, which is 3 px per dp, or 1233 x 2742 px;
 * the expected button places below rest on that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp-xxhdpi")
public class FixesTest {
    /**
     * The config folder sits under the external storage root, and the marker and .loadedxml files
     * all go there.
     */
    private final File sd = Environment.getExternalStorageDirectory(), xmls = new File(sd, MarcosStrings.xmlPath);
    private CameraActivity activity;

    @Before
    public void setUp() {
        // Static fields keep their values from one test to the next, so every mode, switch and
        // orientation flag is zeroed before the activity is built.
        FixBSG.sHdr_process = FixBSG.IsMode = FixBSG.CameraSwitch = FixMarco.orientation = 0;
        FixMarco.isFrontEnabled = false;
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The folder must exist before loadedXml writes to it or before any marker file is created
        // in it.
        xmls.mkdirs();
    }

    /**
     * Arguments alternate key, value; an odd count makes pairs[i + 1] run past the end of the
     * array.
     */
    private static void menu(String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) FixBSG.setMenuValue(pairs[i], pairs[i + 1]);
    }

    /**
     * Each argument becomes one line and the file is overwritten; getLastXML returns the first
     * line, so ("C", "b") yields "C".
     */
    private void loadedXml(String... lines) throws Exception {
        Files.write(new File(xmls, ".loadedxml").toPath(), Arrays.asList(lines));
    }

    /**
     * Returns true only when every named file exists, and true for no names at all.
     */
    private boolean exists(String... names) {
        for (String name : names) if (!new File(xmls, name).exists()) return false;
        return true;
    }

    private static String names() {
        return String.join(" ", Fixes.img(), Fixes.por(), Fixes.porimg(), Fixes.portrait());
    }

    @Test
    public void captureNamesCarryTheLoadedConfig() throws Exception {
        // The double space collapses into one hyphen, giving My-Day, while portrait() drops the
        // space and gives MyDay.
        loadedXml("My  Day");
        menu("pref_category_XML_filename", "1");
        // img() returns a SimpleDateFormat pattern whose prefix is quoted so that it passes
        // through as literal text.
        SimpleDateFormat name = new SimpleDateFormat(Fixes.img(), Locale.US);
        assertEquals("IMG_My-Day_20240102_030405", name.format(new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTime()));
        assertEquals("'IMG_My-Day'_yyyyMMdd_HHmmss PORTRAIT_My-Day IMG_My-Day PORTRAIT_MyDay", names());
        // With the portrait folder setting off, portraitFolderFix returns its argument unchanged.
        assertEquals("Portrait", Fixes.portraitFolderFix("Portrait"));
    }

    @Test
    public void namePatternsWithoutTheConfigName() throws Exception {
        String plain = "'IMG'_yyyyMMdd_HHmmss PORTRAIT IMG PORTRAIT";
        menu("pref_category_XML_filename", "1");
        // The name setting is on, but there is no .loadedxml yet, so no name is added.
        assertEquals(plain, names());
        loadedXml("Night\uD83C\uDF19 x");
        // With the setting off, the loaded name is ignored.
        menu("pref_category_XML_filename", "0");
        assertEquals(plain, names());
        menu("pref_category_XML_filename", "1", "pref_category_XML_filename_noEmoji", "1");
        // With noEmoji set, the first three patterns lose the emoji and turn the space into a
        // hyphen; portrait() keeps the emoji and drops the space.
        assertEquals("'IMG_Night-x'_yyyyMMdd_HHmmss PORTRAIT_Night-x IMG_Night-x PORTRAIT_Night\uD83C\uDF19x", names());
        // portrait mode: no config name, and no pattern at all with the portrait folder setting
        FixBSG.IsMode = 7;
        assertEquals("'IMG'_yyyyMMdd_HHmmss PORTRAIT", Fixes.img() + " " + Fixes.portrait());
        menu("pref_category_portraitfolder", "1");
        // Both calls return empty strings, so their concatenation is "".
        assertEquals("", Fixes.img() + Fixes.portraitFolderFix("Portrait"));
    }

    @Test
    public void configListOrderAndMarkers() throws Exception {
        String[] list = {"b.xml", "C.xml", "a.xml"};
        // With no config loaded, the sort ignores case: a, b, C.
        Fixes.sortXml(list);
        assertArrayEquals(new String[]{"a.xml", "b.xml", "C.xml"}, list);
        // With no .loadedxml, the result is an empty string, not null.
        assertEquals("", Fixes.getLastXML());
        loadedXml("C", "b");
        assertEquals("C", Fixes.getLastXML());
        Fixes.sortXml(list);
        // The last loaded config moves to the front, and the rest keep their case-insensitive
        // order.
        assertArrayEquals(new String[]{"C.xml", "a.xml", "b.xml"}, list);

        Fixes.smalifilechecker("foo");
        // A second call with the same name writes .foox because .foo already exists.
        Fixes.smalifilechecker("foo");
        Fixes.writeTestFile("a", new File("x.jpg"));
        // Repeated calls number the markers, giving .a-x.jpg1 and then .a-x.jpg2; the String
        // overload gives .b-y1.
        Fixes.writeTestFile("a", new File("x.jpg"));
        Fixes.writeTestFile("b", "y");
        assertTrue(exists(".foo", ".foox", ".a-x.jpg1", ".a-x.jpg2", ".b-y1"));

        // With no .awbN marker, the mode is 0.
        assertEquals(0, Fixes.awbXmlMode());
        new File(xmls, ".awb3").createNewFile();
        assertEquals(3, Fixes.awbXmlMode());
        new File(xmls, ".awb2").createNewFile();
        // With both .awb2 and .awb3 present, the result is 2.
        assertEquals(2, Fixes.awbXmlMode());
    }

    @Test
    public void buttonPlacement() {
        String[] tags = {"xmlx", "xml", "awb", "astro"};
        TextView[] buttons = new TextView[4];
        for (int i = 0; i < 4; i++) {
            buttons[i] = i == 0 ? new Button(activity) : new TextView(activity);
            buttons[i].setTag(tags[i]);
            FixMarco.parentView.addView(buttons[i]);
        }
        LinearLayout bar = new LinearLayout(activity);
        bar.setTag("2xmlbar");
        FixMarco.parentView.addView(bar);
        // only plain TextViews and LinearLayouts count
        assertSame(buttons[1], Fixes.getButton("xml"));
        assertSame(bar, Fixes.getButton("bar"));
        assertNull(Fixes.getButton("none"));

        // 1233 x 2742 px at 480 dpi with a 144 px navigation bar: bar, xml, awb, astro per orientation
        String[] expected = {"10,2216 10,2225 1123,2225 10,2345", "1979,1105 2225,1123 2225,10 2345,1123", "",
                "506,10 497,10 497,1123 377,10"};
        // Orientation 2 is not run; expected[2] is an empty placeholder so that array indexes
        // match orientation values.
        for (int orientation : new int[]{0, 1, 3}) {
            FixMarco.orientation = orientation;
            // Only the three TextViews are passed in, yet the bar's place is checked as well. For
            // orientation 0, xml and awb share y 2225, and awb's x of 1123 is 110 px from the 1233
            // px right edge.
            for (int i = 1; i < 4; i++) Fixes.buttonOrientation(buttons[i]);
            String places = "";
            for (View view : new View[]{bar, buttons[1], buttons[2], buttons[3]}) {
                // %.0f rounds each coordinate to a whole pixel before the strings are compared.
                places += String.format(Locale.US, " %.0f,%.0f", view.getX(), view.getY());
            }
            assertEquals(expected[orientation], places.trim());
        }
        Fixes.removeButton("awb");
        Fixes.removeButton("xm");
        assertEquals(5, FixMarco.parentView.getChildCount());
        // Removing "awb" detaches buttons[2] from parentView.
        assertNull(buttons[2].getParent());
    }

    /** A 40 x 30 JPEG, red on the left, blue on the right. */
    private static File jpeg(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red rectangle covers x 0 to 20, which is exactly the left half.
        new Canvas(bitmap).drawRect(0, 0, 20, 30, red);
        // Closing the stream flushes the JPEG before anything reads it back.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Size, the colour near the top left corner (R or B) and the EXIF orientation. */
    private static String look(File file) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // The sample at x = width / 4 and y = 2 lies inside the red half of the unrotated 40 x 30
        // image (x = 10), so the colour shows where that half ended up.
        int corner = bitmap.getPixel(bitmap.getWidth() / 4, 2);
        // For example, "30x40B1" means a 30 x 40 bitmap, a blue sample pixel and EXIF orientation
        // 1.
        return bitmap.getWidth() + "x" + bitmap.getHeight() + (Color.red(corner) > Color.blue(corner) ? "R" : "B")
                + new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_ORIENTATION);
    }

    @Test
    public void fileHelpers() throws Exception {
        File tmp = new File(xmls, "tmp/a/b.jpg");
        tmp.getParentFile().mkdirs();
        tmp.createNewFile();
        FixBSG.sHdr_process = 1;
        // While sHdr_process is 1, cleartmp leaves tmp alone; at 0 it removes the whole tmp tree.
        Fixes.cleartmp();
        assertTrue(tmp.exists());
        FixBSG.sHdr_process = 0;
        Fixes.cleartmp();
        assertFalse(new File(xmls, "tmp").exists());

        File dcim = new File(sd, "DCIM/Camera"), copy = new File(xmls, "IMG_1.jpg");
        dcim.mkdirs();
        File photo = jpeg(new File(dcim, "IMG_1.jpg")), burst = jpeg(new File(dcim, "IMG_BURST1.jpg"));
        Fixes.copyFile(photo.getPath(), copy.getPath());
        // The copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));

        // beauty mode turns the pixels upright: front camera 270 degrees, rotation 3 180 degrees
        menu("pref_mode_vesper_level", "1");
        // With the front camera off and rotation 0, nothing is changed and the result is false.
        assertFalse(Fixes.fixBeatyMode(photo, 0));
        FixMarco.isFrontEnabled = true;
        assertTrue(Fixes.fixBeatyMode(photo, 0));
        // The 270 degree turn swaps 40 x 30 to 30 x 40 and moves red away from the sampled corner;
        // EXIF is reset to 1.
        assertEquals("30x40B1", look(photo));
        FixMarco.isFrontEnabled = false;
        assertTrue(Fixes.fixBeatyMode(burst, 3));
        // The 180 degree turn keeps 40 x 30 but moves red to the right, so the sample at x = 10 is
        // blue.
        assertEquals("40x30B1", look(burst));

        // with post-processing on, the EXIF is written again once the copy in the config folder is gone
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Host");
        Fixes.waitExifWriteAgain(exif, burst);
        menu("pref_onebyone_key", "1");
        Fixes.waitExifWriteAgain(exif, photo);
        // The copy at xmls/IMG_1.jpg has the photo's name, so three seconds of main-looper time
        // pass without a write.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_MAKE));
        copy.delete();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // After the copy is deleted, 100 ms is enough for the pending write to store Make.
        assertEquals("Host", new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_MAKE));
    }

    @Test
    public void menuChecks() {
        // With no menu values stored, both checks are false.
        assertFalse(Fixes.existsSharedPreferences(activity) || Fixes.isPostProcessingOn());
        menu("pref_category_flip", "1");
        assertTrue(Fixes.existsSharedPreferences(activity));
        // One stored value, flip, is enough for existsSharedPreferences, but flip alone turns
        // post-processing on only with the front camera.
        assertFalse(Fixes.isPostProcessingOn());
        FixMarco.isFrontEnabled = true;
        assertTrue(Fixes.isPostProcessingOn());
        FixMarco.isFrontEnabled = false;
        FixBSG.CameraSwitch = 1;
        FixBSG.sAuxCameraid = 3;
        menu("pref_category_saturation_aux2", "-3");
        // On aux camera 3, a non-zero saturation_aux2 is enough; the fields are reset afterwards
        // so later checks run on the main camera.
        assertTrue(Fixes.isPostProcessingOn());
        FixBSG.CameraSwitch = FixBSG.sAuxCameraid = 0;

        // With no exposure preference, 0 becomes 1 and 5 stays 5; with the preference at 2, 0
        // stays 0.
        assertEquals(1, Fixes.fixExp(0));
        assertEquals(5, Fixes.fixExp(5));
        menu("pref_exposure_key", "2");
        assertEquals(0, Fixes.fixExp(0));
        Fixes.fix12mp();
        assertEquals("4000x3000", FixBSG.MenuValueString("pref_camera_picturesize_back_key"));
        // Only the exact 32 hex-digit output is pinned here.
        assertEquals("3a64ade2b5d8e025baee957b8c5f583e", Fixes.packagenameCrypt());

        menu("pref_category_sharpen", "1", "pref_category_smoothen", "1");
        Fixes.sharpAndSmooth();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have set sharpen AND smoothen."));
        // one config for food alone is no duplicate; the same one for day and zoom is
        menu("pref_category_copy", "1", "pref_foodxml_key", "food.xml");
        // With copy on, no toast appears at all, even though sharpen and smoothen are still both
        // set.
        int toasts = ShadowToast.shownToastCount();
        Fixes.sharpAndSmooth();
        assertEquals(toasts, ShadowToast.shownToastCount());
        menu("pref_dayxml_key", "a.xml", "pref_zoomxml_key", "a.xml");
        Fixes.sharpAndSmooth();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have set the same XML for multiple"));
    }
}
