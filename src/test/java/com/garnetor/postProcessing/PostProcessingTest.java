package com.garnetor.postProcessing;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;

import com.FixBSG;
import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;
import com.garnetor.strings.MarcosStrings;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PostProcessingTest {
    private static final String NAME = "IMG_20240102_030405";
    private final File sd = Environment.getExternalStorageDirectory();
    private final File jpg = new File(sd, "DCIM/Camera/" + NAME + ".jpg");
    private final File marker = new File(sd, MarcosStrings.xmlPath + "/" + NAME + ".jpg");

    @Before
    public void setUp() {
        FixBSG.sHdr_process = FixBSG.IsMode = FixBSG.CameraSwitch = FixMarco.orientation = 0;
        FixBSG.sJPGQuality = 95;
        FixMarco.isFrontEnabled = false;
        Robolectric.buildActivity(CameraActivity.class).setup();
        jpg.getParentFile().mkdirs();
        marker.getParentFile().mkdirs();
    }

    /** A noisy photo as the camera saves it, turned by EXIF; returns its pixels as decoded. */
    private Bitmap photo(int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        Random random = new Random(width);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt();
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(jpg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        return BitmapFactory.decodeFile(jpg.getPath());
    }

    private static void menu(String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) FixBSG.setMenuValue(pairs[i], pairs[i + 1]);
    }

    private void idle(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The host saves the photo while it processes, then clears sHdr_process. */
    private void capture() throws Exception {
        FixBSG.sHdr_process = 1;
        Fixes.portraitPostProcessing(NAME);
        idle(1000);
        FixBSG.sHdr_process = 0;
        idle(1000);
        processed();
    }

    /** Waits for the worker, then runs what it handed to the main looper. */
    private void processed() throws Exception {
        PostProcessing.worker.submit(() -> { }).get();
        idle(1000);
    }

    /** EXIF width x length and orientation. */
    private String exif() throws Exception {
        ExifInterface exif = new ExifInterface(jpg.getPath());
        return exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + "x" + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)
                + " " + exif.getAttribute(ExifInterface.TAG_ORIENTATION);
    }

    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /** The file holds the bitmap encoded at this JPEG quality. */
    private void assertQuality(Bitmap bitmap, int quality) {
        byte[] expected = jpeg(bitmap, quality);
        assertTrue(BitmapFactory.decodeByteArray(expected, 0, expected.length).sameAs(BitmapFactory.decodeFile(jpg.getPath())));
    }

    @Test
    public void captureIsCroppedAndMeetsTheFileSizeTarget() throws Exception {
        Bitmap square = Bitmap.createBitmap(photo(1200, 900), 150, 0, 900, 900);
        menu("pref_onebyone_key", "1", "pref_filesize_key", "-9");
        FixBSG.sHdr_process = 1;
        Fixes.portraitPostProcessing(NAME);
        idle(1000);
        assertTrue(marker.exists());
        assertEquals(1200, BitmapFactory.decodeFile(jpg.getPath()).getWidth());
        FixBSG.sHdr_process = 0;
        idle(1000);
        // the main thread is free while the worker processes the photo
        assertTrue(marker.exists());
        processed();
        assertFalse(marker.exists());
        // the best quality whose size in 1050-byte units is at most (-9 + 10) * 1000
        int quality = 100;
        while (jpeg(square, quality).length / 1050 > 1000) quality--;
        assertTrue(quality < 100);
        assertQuality(square, quality);
        assertEquals("900x900 6", exif());
        assertEquals(900, ((BitmapDrawable) FixMarco.thumbnail.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void eachCropsSizeAndRoundToPng() throws Exception {
        Object[][] crops = {{"pref_category_16by9", 160, 120, 160, 90}, {"pref_category_16by9", 120, 160, 90, 160},
                {"pref_twentyonebynine_key", 160, 120, 160, 68}, {"pref_twentyonebynine_key", 120, 160, 68, 160},
                {"pref_onebyone_key", 120, 160, 120, 120}, {"pref_round_key", 160, 120, 120, 120}};
        Bitmap source = null;
        for (Object[] crop : crops) {
            for (Object[] other : crops) menu((String) other[0], "0");
            menu((String) crop[0], "1");
            int width = (Integer) crop[1], height = (Integer) crop[2], cropWidth = (Integer) crop[3], cropHeight = (Integer) crop[4];
            source = photo(width, height);
            capture();
            Bitmap result = BitmapFactory.decodeFile(jpg.getPath());
            String size = cropWidth + "x" + cropHeight;
            assertEquals(size, result.getWidth() + "x" + result.getHeight());
            assertEquals(size + " 6", exif());
            // each crop is taken from the photo's centre
            if (!"pref_round_key".equals(crop[0])) assertQuality(Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight), 100);
        }
        // round also leaves a PNG, clear outside the circle, the centred square inside it
        Bitmap png = BitmapFactory.decodeFile(new File(sd, "DCIM/Camera/" + NAME + ".png").getPath());
        assertEquals(120, png.getWidth());
        assertEquals(0, png.getPixel(2, 2) >>> 24);
        assertEquals(source.getPixel(80, 60), png.getPixel(60, 60));

        // a front photo with flip on comes out mirrored (the back camera's crops are not its own)
        FixMarco.isFrontEnabled = true;
        menu("pref_category_flip", "1");
        source = photo(160, 120);
        capture();
        Matrix mirror = new Matrix();
        mirror.setScale(-1, 1);
        assertQuality(Bitmap.createBitmap(source, 0, 0, 160, 120, mirror, false), 100);

        // vesper level 2 also turns it 180°, once, though round writes before the final file:
        // red and green on top come out at the bottom, red on the left
        menu("pref_mode_vesper_level", "2", "pref_round_key_front", "1");
        int[] quadrants = new int[160 * 120];
        for (int i = 0; i < quadrants.length; i++) quadrants[i] = i >= 60 * 160 ? Color.BLUE : i % 160 < 80 ? Color.RED : Color.GREEN;
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(quadrants, 160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        capture();
        Bitmap result = BitmapFactory.decodeFile(jpg.getPath());
        assertEquals(Color.BLUE & 0x808080, result.getPixel(60, 30) & 0x808080);
        assertEquals(Color.RED & 0x808080, result.getPixel(30, 90) & 0x808080);
        assertEquals(Color.GREEN & 0x808080, result.getPixel(90, 90) & 0x808080);
    }

    @Test
    public void fileSizeSettingsPickTheQuality() throws Exception {
        Bitmap square = Bitmap.createBitmap(photo(400, 300), 50, 0, 300, 300);
        byte[] before = Files.readAllBytes(jpg.toPath());
        menu("pref_filesize_key", "10");
        capture();
        assertArrayEquals(before, Files.readAllBytes(jpg.toPath()));
        menu("pref_onebyone_key", "1");
        capture();
        assertQuality(square, 100);
        // a target of 1 to 9 is met at once: quality 100
        menu("pref_filesize_key", "5");
        photo(400, 300);
        capture();
        assertQuality(square, 100);
        menu("pref_filesize_key", "100");
        FixBSG.sJPGQuality = 50;
        photo(400, 300);
        capture();
        assertQuality(square, 50);
    }

    @Test
    public void markerAndNameKeepAPhotoFromBeingProcessedTwice() throws Exception {
        menu("pref_onebyone_key", "1");
        photo(160, 120);
        byte[] before = Files.readAllBytes(jpg.toPath());
        marker.createNewFile();
        capture();
        assertArrayEquals(before, Files.readAllBytes(jpg.toPath()));
        assertTrue(marker.delete());

        // names under 20 characters are not claimed
        File shortName = new File(jpg.getParentFile(), "IMG_1.jpg");
        Files.copy(jpg.toPath(), shortName.toPath());
        new PostProcessing(shortName);
        idle(1000);
        assertArrayEquals(before, Files.readAllBytes(shortName.toPath()));
        assertFalse(new File(marker.getParentFile(), "IMG_1.jpg").exists());

        // the host never ends: after about 15 s the claim is given up, the photo left as it was
        FixBSG.sHdr_process = 1;
        Fixes.portraitPostProcessing(NAME);
        idle(15000);
        assertTrue(marker.exists());
        idle(500);
        assertFalse(marker.exists());
        FixBSG.sHdr_process = 0;
        idle(1000);
        assertArrayEquals(before, Files.readAllBytes(jpg.toPath()));

        // a step that fails keeps the photo: 21:9 of a wider photo
        menu("pref_onebyone_key", "0", "pref_twentyonebynine_key", "1");
        photo(300, 100);
        before = Files.readAllBytes(jpg.toPath());
        capture();
        assertArrayEquals(before, Files.readAllBytes(jpg.toPath()));
        assertTrue(marker.delete());

        // a photo that does not decode is let go
        Files.write(jpg.toPath(), new byte[]{1, 2, 3});
        capture();
        assertFalse(marker.exists());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(jpg.toPath()));
    }
}
