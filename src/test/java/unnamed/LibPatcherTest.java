/*
 * Tests the native library patcher: copying a library from the GCam/6.1/libs folder into the app's
 * files as libpatched_jni.so, writing a gamma exponent, a 14-value tone curve and a 256-value
 * gamma curve into that copy from a text file or from menu values, the Catmull-Rom spline sampling
 * behind the curves, and the error paths of moving and loading libraries. Each check first copies
 * the library with moveLibToDir so that writes land in a fresh copy. It then loads gamma and reads
 * doubles back at the fixed offsets declared at the top. setUp creates a source library large
 * enough for every offset read.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.PointF;
import android.os.Environment;

import com.FixBSG;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibPatcherTest {
    // libPatcher's offsets: the tone curve's 14 values start 8 bytes before the black point
    private static final long GAMMA_V = 14520176L, TONE_FULL = 14511856L, GAMMA = 17810592L;
    private final File sd = Environment.getExternalStorageDirectory();
    private final Application app = RuntimeEnvironment.getApplication();
    private final libPatcher patcher = new libPatcher();

    @Before
    public void setUp() throws Exception {
        File libs = new File(sd, "GCam/6.1/libs");
        libs.mkdirs();
        try (RandomAccessFile lib = new RandomAccessFile(new File(libs, "lib.so"), "rw")) {
            lib.setLength(GAMMA + 4096 + 64);
        }
        // Set before every test; the last test switches it to 0 to use the app's own library.
        FixBSG.setMenuValue("pref_libs", "-1");
    }

    /**
     * Arguments come as key, value pairs; an odd count makes the last step throw
     * ArrayIndexOutOfBoundsException.
     */
    private static void menu(String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) FixBSG.setMenuValue(pairs[i], pairs[i + 1]);
    }

    private void gammaFile(String name, List<String> lines) throws Exception {
        new File(sd, libPatcher.dirName).mkdirs();
        // dirName is joined without a separator, so it already ends with one; the toast in
        // gammaFileRules shows the resulting path as /GCam/Lib/none.txt.
        Files.write(new File(sd, libPatcher.dirName + name + ".txt").toPath(), lines);
    }

    private double[] read(long pos, int count) throws Exception {
        double[] values = new double[count];
        try (RandomAccessFile lib = new RandomAccessFile(new File(app.getFilesDir(), "libpatched_jni.so"), "r")) {
            lib.seek(pos);
            // RandomAccessFile reads big-endian, so the bytes are reversed to get the library's
            // little-endian doubles.
            for (int i = 0; i < count; i++) values[i] = Double.longBitsToDouble(Long.reverseBytes(lib.readLong()));
        }
        return values;
    }

    @Test
    public void patchLandsGammaFileAndMenuCurvesAtTheirOffsets() throws Exception {
        // bits: 1 black point, 2 tone mapping (12), 4 gamma curve (256), 8 exponent line first
        for (int layout = 1; layout < 16; layout++) {
            // A fresh copy per layout keeps values from the previous layout out of the zero checks
            // below.
            assertEquals("OK", patcher.moveLibToDir("lib.so"));
            List<String> lines = new ArrayList<>();
            if ((layout & 8) != 0) lines.add("2.5");
            if ((layout & 1) != 0) lines.add("0.25");
            // The 12 tone values i/16 follow the black point, so the last of them, 12/16 = 0.75,
            // lands in tone[13].
            for (int i = 1; (layout & 2) != 0 && i <= 12; i++) lines.add(String.valueOf(i / 16.0));
            for (int i = 0; (layout & 4) != 0 && i < 256; i++) lines.add(String.valueOf(i / 256.0));
            gammaFile("g", lines);
            assertTrue(patcher.loadCustomGamma("g", false));
            double[] tone = read(TONE_FULL, 14);
            String at = "layout " + layout;
            // A part missing from the file leaves zero in its slot; for example layout 6 writes 12
            // + 256 = 268 lines, and GAMMA_V and tone[1] must both stay 0.
            assertEquals(at, (layout & 8) != 0 ? 0.4 : 0, read(GAMMA_V, 1)[0], 0);
            assertEquals(at, (layout & 1) != 0 ? 0.25 : 0, tone[1], 0);
            assertEquals(at, (layout & 2) != 0 ? 0.75 : 0, tone[13], 0);
            assertEquals(at, (layout & 4) != 0 ? 255 / 256.0 : 0, read(GAMMA + 255 * 8, 1)[0], 0);
        }

        // no gamma file: exponent, gamma curve and tone curve from the menu values
        patcher.moveLibToDir("lib.so");
        // Without a file, gamma_factor 22 gives exponent 1/2.2, the black value 10 lifts the gamma
        // curve to start at 0.1, and the curve rises without a drop to 1.
        menu("gamma_factor_key", "22", "lib_curve_black_key", "10", "lib_curve_shadow_range_key", "50",
                "lib_curve_shadows_key", "20", "lib_curve_midtones_key", "10");
        assertTrue(patcher.loadCustomGamma(null, false));
        assertEquals(1 / 2.2, read(GAMMA_V, 1)[0], 1e-9);
        double[] curve = read(GAMMA, 256);
        assertEquals(0.1, curve[0], 1e-9);
        assertEquals(Math.pow(84 / 255.0, 1 / 2.2), curve[84], 1e-3);
        assertEquals(1, curve[255], 0);
        for (int i = 1; i < 256; i++) assertTrue(curve[i] >= curve[i - 1]);
        double[] tone = read(TONE_FULL, 14);
        assertEquals(0, tone[0], 0);
        // Tone index i lies at i/14 on a straight line plus a menu offset divided by 500; the
        // midtone point at index 7 gives 0.5 + 10/500 = 0.52.
        assertEquals(0.5 + 10 / 500.0, tone[7], 1e-6);
        // between the points: the centripetal Catmull-Rom spline through (3.5, 20), (7, 10),
        // (10.5, 0), (14, 0) has y 2.656 at x 9 (a straight line 4.286, uniform 3.586, chordal 1.220)
        assertEquals(9 / 14.0 + 2.656 / 500, tone[9], 1e-4);
    }

    @Test
    public void gammaFileRules() throws Exception {
        patcher.moveLibToDir("lib.so");
        // Turns on the toasts that the checks below read.
        FixBSG.setMenuValue("pref_show_manual_toast", "1");
        assertFalse(patcher.loadCustomGamma("none", false));
        assertEquals("/GCam/Lib/none.txt not found", ShadowToast.getTextOfLatestToast());
        // off is stored as an empty name, read back from storage as another instance than ""
        gamma.setStringPreference("file_gamma_key", new String());
        // Both the first and the second gamma loader treat the empty name as "no file" and
        // succeed.
        assertTrue(patcher.loadCustomGamma(null, false) && patcher.loadCustomGamma2(null, false));
        // a file of comments only holds no values
        gammaFile("empty", Arrays.asList("// to be filled"));
        // A file of comments only still counts as loaded.
        assertTrue(patcher.loadCustomGamma("empty", false));

        // comments are dropped; a first value above 1 is the exponent
        gammaFile("c", Arrays.asList("/* made by hand", "*/", "2.0 // exponent", "// black point:", "0.125"));
        assertTrue(patcher.loadCustomGamma("c", true));
        // With the second argument true the exponent slot stays 0; with false the 2.0 line is
        // written as 1/2.0 = 0.5.
        assertEquals(0, read(GAMMA_V, 1)[0], 0);
        assertTrue(patcher.loadCustomGamma("c", false));
        assertEquals(0.5, read(GAMMA_V, 1)[0], 0);
        assertEquals(0.125, read(TONE_FULL + 8, 1)[0], 0);

        // values out of 0..1 are refused
        patcher.moveLibToDir("lib.so");
        // Lines run exponent, black point, 12 tone values (here -0.1 and eleven 0.5), then 256
        // gamma values with 1.2 at index 9.
        List<String> lines = new ArrayList<>(Arrays.asList("2.5", "1.5", "-0.1"));
        for (int i = 1; i < 12; i++) lines.add("0.5");
        for (int i = 0; i < 256; i++) lines.add(i == 9 ? "1.2" : "0.5");
        gammaFile("bad", lines);
        // Bad values still return true, but each is named in one toast and none of the tone curve
        // nor the first gamma value is written.
        assertTrue(patcher.loadCustomGamma("bad", false));
        String log = ShadowToast.getTextOfLatestToast();
        assertTrue(log, log.contains("Black point has wrong value") && log.contains("Tone mapping has wrong value: -0.1")
                && log.contains("Gamma curve has wrong value: 1.2"));
        assertTrue(Arrays.equals(new double[14], read(TONE_FULL, 14)) && read(GAMMA, 1)[0] == 0);

        // menu values win over the file: exponent and curve, and a tone offset replaces black and tone
        patcher.moveLibToDir("lib.so");
        menu("gamma_factor_key", "20", "lib_curve_offset_key", "10");
        lines.set(1, "0.25");
        lines.set(2, "0.5");
        lines.set(14 + 9, "0.5");
        gammaFile("menu", lines);
        assertTrue(patcher.loadCustomGamma("menu", false));
        // gamma_factor 20 gives 0.5, overriding the file's 2.5, and the curve at 128 becomes
        // (128/255)^0.5.
        assertEquals(0.5, read(GAMMA_V, 1)[0], 0);
        assertEquals(Math.sqrt(128 / 255.0), read(GAMMA + 128 * 8, 1)[0], 1e-12);
        // Tone offset 10 puts index 1 at 1/14 + 10/500, replacing the file's black point 0.25.
        assertEquals(1 / 14.0 + 0.02, read(TONE_FULL + 8, 1)[0], 1e-12);
    }

    @Test
    public void splineSampling() {
        List<PointF> points = Arrays.asList(CatmullRomSpline.P2D(0, 10, 255), CatmullRomSpline.P2D(50, 30, 255),
                CatmullRomSpline.P2D(100, 0, 255));
        List<PointF> samples = CatmullRomSpline.create(points, 10, 0.5F).getInterpolatedPoints();
        // Two segments of 10 samples plus the closing point give 21 samples.
        assertEquals(21, samples.size());
        // Sample 10 is the middle control point: x 50 of 100 is scaled to 127.5 of 255, while y
        // stays 30.
        assertEquals(127.5, samples.get(10).x, 1e-4);
        assertEquals(30, samples.get(10).y, 1e-4);
        List<Double> curve = CatmullRomSpline.convertToDoubleList(samples, 255);
        assertEquals(256, curve.size());
        assertEquals(10, curve.get(0), 0);
        assertEquals(0, curve.get(255), 0);
        // The list has one entry per step from 0 to the range given: 256 for 255 and 15 for 14.
        assertEquals(15, CatmullRomSpline.convertToDoubleList(samples, 14).size());
    }

    @Test
    public void moveLibToDirAndLoadCustomLibErrorPaths() throws Exception {
        File nativeDir = new File(app.getDataDir(), "lib"), own = new File(nativeDir, "libgcam_jni.so");
        nativeDir.mkdirs();
        // The app's native library folder points at a directory holding a 7-byte file that starts
        // with the ELF magic bytes.
        app.getApplicationInfo().nativeLibraryDir = nativeDir.getPath();
        Files.write(own.toPath(), new byte[]{0x7f, 'E', 'L', 'F', 1, 2, 3});
        assertFalse(patcher.loadCustomLib(app));
        // A missing source is reported as the exception name and the path searched.
        assertEquals("moveLibToDir: FileNotFoundException /GCam/6.1/libs/none.so", patcher.moveLibToDir("none.so"));

        // pref_libs 0: the app's own library; it has the size of the original, so it is loaded (and fails here)
        FixBSG.setMenuValue("pref_libs", "0");
        assertEquals("OK", patcher.moveLibToDir("libgcam_jni.so"));
        // The load fails in the test runtime, and the UnsatisfiedLinkError text is shown as a
        // toast.
        assertFalse(patcher.loadCustomLib(app));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.UnsatisfiedLinkError"));
        // At 4 bytes the file no longer has the original size, so loading is refused with a
        // message from app resources.
        Files.write(own.toPath(), new byte[]{0x7f, 'E', 'L', 'F'});
        assertFalse(patcher.loadCustomLib(app));
        assertEquals(app.getString(0x7f13072b), ShadowToast.getTextOfLatestToast());

        File patched = new File(app.getFilesDir(), "libpatched_jni.so");
        patched.delete();
        // A directory with a child now sits at the patched path and cannot be deleted, so
        // moveLibToDir reports the failure.
        new File(patched, "x").mkdirs();
        assertEquals("Error deleting patched lib", patcher.moveLibToDir("libgcam_jni.so"));
    }
}
