/*
 * Robolectric tests of Thumbnail, which works on the main looper once it is constructed on the
 * camera's thumbnail view. After a 200 ms start, it shows rotating frames every 125 ms while
 * FixBSG.sHdr_process is non-zero. It then shows the newest photo in DCIM/Camera and enables the
 * view 150 ms later. The tests move looper time by hand and check the drawable, the enabled state
 * and FixMarco.thumbnailing at each step.
 */
package com.garnetor.fixes;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.FixBSG;
import com.garnetor.FixMarco;
import com.garnetor.mjl73.R;
import com.google.android.apps.camera.bottombar.RoundedThumbnailView;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest {
    private File dcim;
    private RoundedThumbnailView view;

    @Before
    public void setUp() {
        // Robolectric's own folder is under the temp dir, and the newest-photo search skips paths with
        // "tmp", which the project's own path may hold too
        File sd = new File(System.getProperty("user.home"), ".mjl73-thumbnail-sd");
        // Leftovers from an earlier run are removed before Robolectric's storage is pointed at
        // this folder.
        Fixes.deleteDirectory(sd);
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        FixBSG.sHdr_process = FixBSG.IsMode = 0;
        Robolectric.buildActivity(CameraActivity.class).setup();
        // The activity is built only so that FixMarco.thumbnail holds the view under test.
        view = FixMarco.thumbnail;
        dcim.mkdirs();
    }

    @After
    public void tearDown() {
        Fixes.deleteDirectory(Environment.getExternalStorageDirectory());
    }

    /**
     * A black JPEG 30 px high; its width identifies which photo is shown, and the modified time
     * decides which one is newest.
     */
    private void photo(String name, int width, long modified) throws Exception {
        File file = new File(dcim, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
    }

    private Bitmap shown() {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private boolean shows(int drawable) {
        // Compares pixels with the decoded resource, since the drawable objects differ.
        return shown().sameAs(BitmapFactory.decodeResource(view.getResources(), drawable));
    }

    private void idle(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void framesRotateWhileProcessingThenTheNewestPhotoShows() throws Exception {
        photo("IMG_1.jpg", 40, 2000000000000L);
        photo("IMG_2.jpg", 50, 2000000001000L);
        FixBSG.sHdr_process = 1;
        new Thumbnail(view);
        assertTrue(FixMarco.thumbnailing);
        idle(200);
        // The first frame appears at 200 ms, and the next one 125 ms later.
        assertTrue(shows(R.drawable.replace_01));
        idle(125);
        assertTrue(shows(R.drawable.replace_02));
        assertFalse(view.isEnabled() || view.isClickable());
        FixBSG.sHdr_process = 0;
        idle(125);
        // One tick after processing ends, the newest photo, the 50-wide IMG_2, is shown while the
        // view stays disabled.
        assertEquals(50, shown().getWidth());
        assertFalse(FixMarco.thumbnailing || view.isEnabled());
        idle(150);
        assertTrue(view.isEnabled() && view.isClickable());
    }

    @Test
    public void longProcessingAndEmptyFilesStillEndOnTheNewestPhoto() throws Exception {
        photo("IMG_5.jpg", 40, 2000000009000L);
        // These empty files cannot be decoded, yet the 40-wide IMG_5 must still end up shown.
        for (int i = 1; i < 5; i++) new File(dcim, "IMG_" + i + ".jpg").createNewFile();
        FixBSG.sHdr_process = 1;
        new Thumbnail(view);
        // After 200 ms plus 100 ticks of 125 ms, the frames stop and the photo shows, even though
        // sHdr_process is still 1.
        idle(200 + 100 * 125);
        assertEquals(40, shown().getWidth());
        assertFalse(FixMarco.thumbnailing);
        FixBSG.sHdr_process = 0;
        // Re-enabling waits for processing to end and then 150 ms more.
        idle(150);
        assertTrue(view.isEnabled() && view.isClickable());
    }

    @Test
    public void nothingProcessingOrNothingToShow() throws Exception {
        // nothing to show: the empty placeholder
        FixBSG.sHdr_process = 1;
        new Thumbnail(view);
        idle(200);
        FixBSG.sHdr_process = 0;
        idle(125);
        // With no photo in DCIM/Camera, the no_item placeholder is shown.
        assertTrue(shows(R.drawable.no_item));

        // not processing: the newest photo at the first tick, no frames
        photo("IMG_1.jpg", 40, 2000000000000L);
        new Thumbnail(view);
        idle(200);
        assertEquals(40, shown().getWidth());
        // The counter stays 0 when no frame was drawn.
        assertEquals(0, Thumbnail.counter);

        // portrait mode waits 250 ms more for its photo
        FixBSG.IsMode = 7;
        FixBSG.sHdr_process = 1;
        new Thumbnail(view);
        idle(200);
        FixBSG.sHdr_process = 0;
        idle(125 + 249);
        // At 200 + 125 + 249 ms, the first frame is still shown; one more ms, making 575 ms in
        // all, brings the photo.
        assertTrue(shows(R.drawable.replace_01));
        idle(1);
        assertEquals(40, shown().getWidth());
    }
}
