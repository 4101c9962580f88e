/*
 * Re-encodes a freshly saved photo once the camera reports it is idle, applying whichever edits
 * the menu values switch on. The constructor claims the photo with a marker file. It then polls on
 * the main looper until FixBSG.sHdr_process reads zero and queues the photo on a single worker
 * thread. There manipulate() decodes the pixels into the shared field original and reads the EXIF
 * tags. doPostProcessings() then passes original through crops, RenderScript and GPUImage filters
 * in a fixed order, each replacing it with a new bitmap, and writeFile() compresses it back to
 * disk while writeExif() restores the tags. A rotated copy then becomes the thumbnail, and the
 * marker is removed.
 */
package com.garnetor.postProcessing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.FixBSG;
import com.custom.ButtonRLD;
import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;
import com.garnetor.strings.MarcosStrings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Each instance handles one photo. Its fields are written by the constructor, then read and
 * replaced on the worker thread and on short-lived filter threads one at a time, because every
 * step joins its thread before the next one starts.
 */
public class PostProcessing {

    /** Processes one photo at a time, off the main thread. */
    static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Set only after the marker check passes, so it stays null in an instance that returned early.
     */
    private File file;
    /**
     * Marker named after the photo under MarcosStrings.xmlPath. While it exists, a new instance
     * for the same name returns at once. It is deleted on every path that ends the work: giving
     * up, an undecodable photo, and the end of manipulate().
     */
    private File check;
    /**
     * Snapshot of FixMarco.orientation taken at construction, so fixflip(), writeFile() and
     * flippedThumbnail() all see the same value for this photo.
     */
    private int orientation;
    /**
     * Working bitmap shared by all steps. Each step reads it and assigns a new bitmap back, so the
     * output of one step is the input of the next.
     */
    private Bitmap original;
    /**
     * Tags parsed by readExif(). They are held in memory while the photo file is deleted and are
     * written back by writeExif().
     */
    private ExifInterface exifInterface;
    /**
     * Number of polling runs made by the constructor's callback; the limit is checked there.
     */
    private int counter;
    /**
     * Set to false at the start of doPostProcessings(), so the per-step writeFile() calls guarded
     * by it do not run in that pass.
     */
    private boolean seperateFile;
    /**
     * Lets writeFile() turn the bitmap 180° at most once per photo, even when it is called more
     * than once.
     */
    private boolean turned;

    /**
     * Returns early, doing nothing, for short file names or when the file already has a marker.
     * Otherwise it schedules the wait on the main looper and returns right away.
     */
    public PostProcessing(File file) {

        // Called before the name check, so it runs for every instance, including one that then
        // does no work.
        Fixes.fix12mp();

        // Names shorter than 20 characters are skipped, with every field left unset.
        if(file.getName().length()<20){
            return;
        }

        // The marker is keyed only by the file name, so photos with the same name in different
        // folders share one marker.
        check = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath+"/"+file.getName());

        if(check.exists()){
            return;
        }else{
            // A failure here is only logged; the photo is still processed without a marker.
            try {
                check.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.file = file;

        orientation = FixMarco.orientation;
        counter = 0;

        // The Handler waits on the main looper; manipulate() and every filter's join() below run on
        // the worker, so they do not block the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // First check comes after 150 ms, then every 100 ms while sHdr_process stays nonzero. The
        // run that sees counter 151 is the 152nd, at 150 + 151 × 100 = 15,250 ms; it gives up and
        // removes the marker.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(counter++ > 150){
                    check.delete();
                    return;
                }else if(FixBSG.sHdr_process != 0){
                    handler.postDelayed(this, 100);
                }else{
                    // A full decode used only as a readability test. A null result drops the
                    // marker and ends the work. Otherwise the bitmap is recycled at once, and
                    // manipulate() decodes the file again on the worker.
                    Bitmap bitmap = BitmapFactory.decodeFile(file + "");
                    if(bitmap==null){
                        check.delete();
                        return;
                    }
                    bitmap.recycle();
                    // Queued on the shared single-thread executor, so several photos wait their
                    // turn instead of running side by side.
                    worker.execute(() -> manipulate());
                }
            }
        }, 150);

        return;
    }

    /**
     * Step order is fixed: flip, crops, detail and colour filters, blur, histogram, invert,
     * vignette, round, then the GPUImage filters. Each enabled step works on the previous result,
     * so two crops chain: 4000×3000 with 16:9 then 1:1 gives 4000×2250, then 2250×2250.
     */
    private void doPostProcessings(){
        seperateFile = false;

        // serie zero (camera facing checks)
        if(FixBSG.MenuValue("pref_category_flip") == 1 && FixMarco.isFrontEnabled){
            // fixflip() must follow flip(). flip() mirrors the image; fixflip() then may add a
            // 180° turn for orientation 0 in the modes it checks.
            flip();
            fixflip();
        }
        // serie one (format crop changes)
        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_16by9")) == 1){
            // Unlike the flip check, every remaining key is passed through FixBSG.SetLensValue
            // before it is read.
            sixteenbynine();
        }
        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_onebyone_key")) == 1){
            onebyone();
        }
        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_twentyonebynine_key")) == 1){
            twentyonebynine();
        }

        // serie two (detail and color filters)
        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_sharpen")) > 0){
            // Steps tested with > 0 treat zero and negative values as off. Saturation and
            // brightness are tested with != 0, so they also accept negative values. Each step
            // reads its own value again inside its method.
            sharpen();
        }
        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_smoothen")) > 0){
            smoothen();
        }
        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_saturation")) != 0){
            saturation();
        }
        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_sepia")) > 0){
            sepia();
        }

        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_brightness")) != 0){
            brightness();
        }
        //end serie two

        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_blur_key")) > 0){
            blur();
        }
        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_hist_key")) > 0){
            hist();
        }
        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_invert_key")) == 1){
            invert();
        }
        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_vignette_key")) == 1){
            vignette();
        }
        // serie three (round one)(JPG->PNG)
        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_round_key")) == 1){
            // round() writes its own PNG immediately. The GPUImage steps after it change only the
            // bitmap that manipulate() later saves as JPEG.
            round();
        }
        // serie four (set of operations that needs GPUImage)

        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_sharpen2")) > 0){
            sharpen2();
        }

        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_tonecurveactive")) == 1){
            tonecurve();
        }
        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_post_white_key")) == 1){
            white();
        }
        if(FixBSG.MenuValue(FixBSG.SetLensValue("pref_post_high_key")) == 1){
            high();
        }
        // end serie four

        // The photo is deleted only after every step has run, so a step that throws leaves it as
        // it was. The pixels are in `original`, and readExif() has parsed the tags, so
        // writeFile("") in manipulate() recreates the file at the same path.
        file.delete();
    }

    //----------------------------------------------------Pre RS Post Processings

    private boolean flip() {
        // Scaling x by -1 around the centre mirrors left to right and keeps the image in the same
        // bounds. createBitmap returns a new bitmap, which replaces original.
        Matrix matrixf = new Matrix();
        matrixf.postScale(-1.0F, 1.0F, original.getWidth() / 2f, original.getHeight() / 2f);
        original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrixf, true);
        if (seperateFile) {
            writeFile("flipped");
        }
        return true;
    }

    private boolean fixflip() {
        // Only for orientation 0 with vesper level 1 or IsMode 7. The front-camera case with
        // vesper level 2 is turned in writeFile() instead. In every other case original is left as
        // it is.
        if (orientation == 0 && (FixBSG.MenuValue("pref_mode_vesper_level") == 1 || FixBSG.IsMode == 7)) {
            Matrix matrixff = new Matrix();
            matrixff.postRotate(180f);
            original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrixff, true);
        }
        return true;
    }

    /**
     * Centre-crops to a square of the short side. For example, 4000×3000 gives max 3000 and x
     * offset (4000 − 3000) / 2 = 500; 3000×4000 gives a y offset of 500.
     */
    private boolean onebyone() {
        Bitmap square;
        int w = original.getWidth();
        int h = original.getHeight();
        int max = Math.min(w, h);
        if (w > h) {
            square = Bitmap.createBitmap(original, (w - max) / 2, 0, max, max);
        } else {
            square = Bitmap.createBitmap(original, 0, (h - max) / 2, max, max);
        }
        original = square;
        if(seperateFile){
            writeFile("1by1");
        }
        return true;
    }

    /**
     * Sets the short side to long × 9 / 21 with integer division, centred. For example, 4000×3000
     * gives max 1714 and y offset (3000 − 1714) / 2 = 643, leaving 4000×1714. A portrait 3000×4000
     * gives 1714×4000 starting at x 643.
     */
    private boolean twentyonebynine() {
        Bitmap cropped = null;
        int w = original.getWidth();
        int h = original.getHeight();
        int x = 21;
        int y = 9;
        int max = Math.max(w, h) * y / x;
        if (w > h) {
            cropped = Bitmap.createBitmap(original, 0, (h - max) / 2, w, max);
        } else {
            cropped = Bitmap.createBitmap(original, (w - max) / 2, 0, max, h);
        }
        original = cropped;
        if(seperateFile){
            writeFile("21by9");
        }
        return true;
    }

    /**
     * Same centring as the 21:9 crop with a 16 divisor. For example, 4000×3000 gives max 4000 × 9
     * / 16 = 2250 and y offset 375, leaving 4000×2250.
     */
    private boolean sixteenbynine() {
        Bitmap cropped = null;
        int w = original.getWidth();
        int h = original.getHeight();
        int x = 16;
        int y = 9;
        int max = Math.max(w, h) * y / x;
        if (w > h) {
            cropped = Bitmap.createBitmap(original, 0, (h - max) / 2, w, max);
        } else {
            cropped = Bitmap.createBitmap(original, (w - max) / 2, 0, max, h);
        }
        original = cropped;
        if(seperateFile){
            writeFile("16by9");
        }
        return true;
    }

    //----------------------------------------------------Filter Post Processings

    private boolean blur() {
        // Each filter step reads its strength, builds a Runnable, starts it on a new thread and
        // joins it. The join blocks the worker until the thread ends, so original is fully
        // replaced before doPostProcessings() moves on. If interrupted, the trace is logged and
        // true is returned without waiting further.
        int blurIntensity = FixBSG.MenuValue(FixBSG.SetLensValue("pref_blur_key"));
        Runnable r = runBlur(blurIntensity);
        Thread t = new Thread(r);
        t.start();
        try{
            t.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return true;
    }

    private boolean hist() {

        // No strength is read; the histogram pass takes no parameter.
        try{
            Runnable r = runHist();
            Thread t = new Thread(r);
            t.start();
            t.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return true;
    }

    private boolean invert() {

        // Same start-and-join pattern as the other filters, with no strength value.
        try{
            Runnable r = runInvert();
            Thread t = new Thread(r);
            t.start();
            t.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Crops to the centred square as onebyone() does. It then draws an opaque circle, with
     * diameter equal to the side, onto a transparent ARGB_8888 bitmap. The square is drawn on top
     * with SRC_IN, which keeps source pixels only where the circle is, leaving transparent
     * corners.
     */
    private boolean round() {
        Bitmap square;
        int w = original.getWidth();
        int h = original.getHeight();
        int max = Math.min(w, h);
        if (w > h) {
            square = Bitmap.createBitmap(original, (w - max) / 2, 0, max, max);
        } else {
            square = Bitmap.createBitmap(original, 0, (h - max) / 2, max, max);
        }

        // ARGB_8888 provides the alpha channel. The transparent corners survive only because
        // writeFile("round") saves as PNG, since JPEG has no alpha.
        Bitmap output = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, square.getWidth(), square.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(square.getWidth() / 2, square.getHeight() / 2, square.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(square, rect, rect, paint);

        original = output;

        // Writes at once. The suffix "round" makes writeFile() change the path to png and compress
        // losslessly; PNG ignores the quality argument.
        return writeFile("round");
    }

    /**
     * The menu value is divided by ten in runSharpen2() before it reaches the GPUImage filter.
     */
    private boolean sharpen2() {
        int sharpness = FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_sharpen2"));
        Runnable r = runSharpen2(sharpness);
        Thread t = new Thread(r);
        t.start();
        try{
            t.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The try block exists only for the InterruptedException that join can throw.
     */
    private boolean smoothen() {
        int smoothness = 0;
        try{
            smoothness = FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_smoothen"));
            Runnable r = runSmoothen(smoothness);
            Thread t = new Thread(r);
            t.start();
            t.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The menu value is passed on as a 0..1 intensity by dividing by 100 in runSepia().
     */
    private boolean sepia() {
        int intensity = FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_sepia"));
        Runnable r = runSepia(intensity);
        Thread t = new Thread(r);
        t.start();
        try{
            t.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * RenderScript 3×3 convolution; the kernel is built from this value in runSharpen().
     */
    private boolean sharpen() {
        int sharpness = FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_sharpen"));
        Runnable r = runSharpen(sharpness);
        Thread t = new Thread(r);
        t.start();
        try{
            t.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Takes no strength. The four curves are read from the menu inside runTonecurve().
     */
    private boolean tonecurve() {
        Runnable r = runTonecurve();
        Thread t = new Thread(r);
        t.start();
        try{
            t.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The radius comes from the size key, not from the key that enabled the step. The strength key
     * is read inside the Runnable.
     */
    private boolean vignette() {
        int vintensity = FixBSG.MenuValue(FixBSG.SetLensValue("pref_vignette_size_key"));
        Runnable r = runVignette(vintensity);
        Thread t = new Thread(r);
        t.start();
        try{
            t.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The value may be negative; runSaturation() maps it around 1.0.
     */
    private boolean saturation() {
        int sintensity = FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_saturation"));
        Runnable r = runSaturation(sintensity);
        Thread t = new Thread(r);
        t.start();
        try{
            t.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The value may be negative; runBrightness() divides it by 50.
     */
    private boolean brightness() {
        int brintensity = FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_brightness"));
        Runnable r = runBrightness(brintensity);
        Thread t = new Thread(r);
        t.start();
        try{
            t.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Temperature and tint are read from their own keys inside runWhite().
     */
    private boolean white() {
        int whintensity = FixBSG.MenuValue(FixBSG.SetLensValue("pref_post_white_key"));
        Runnable r = runWhite(whintensity);
        Thread t = new Thread(r);
        t.start();
        try{
            t.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shadows and highlights are read from their own keys inside runHigh().
     */
    private boolean high() {
        int hirintensity = FixBSG.MenuValue(FixBSG.SetLensValue("pref_post_high_key"));
        Runnable r = runHigh(hirintensity);
        Thread t = new Thread(r);
        t.start();
        try{
            t.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return true;
    }

    //--------------------------------------------Helpers

    private void readExif() {

        // Cleared first, so a failed parse leaves it null and the method stops before touching any
        // tag.
        exifInterface = null;

        try {
            exifInterface = new ExifInterface(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exifInterface == null) {
            return;
        }

        // Each call writes back the value it has just read, so the in-memory set keeps the tags it
        // was parsed with.
        exifInterface.setAttribute(ExifInterface.TAG_MAKE, exifInterface.getAttribute(ExifInterface.TAG_MAKE));
        exifInterface.setAttribute(ExifInterface.TAG_DATETIME, exifInterface.getAttribute(ExifInterface.TAG_DATETIME));
        exifInterface.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
        exifInterface.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, exifInterface.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED));
        exifInterface.setAttribute(ExifInterface.TAG_SUBSEC_TIME, exifInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME));
        exifInterface.setAttribute(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL, exifInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL));
        exifInterface.setAttribute(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED, exifInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED));
        exifInterface.setAttribute(ExifInterface.TAG_OFFSET_TIME, exifInterface.getAttribute(ExifInterface.TAG_OFFSET_TIME));
        exifInterface.setAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL, exifInterface.getAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL));
        exifInterface.setAttribute(ExifInterface.TAG_OFFSET_TIME_DIGITIZED, exifInterface.getAttribute(ExifInterface.TAG_OFFSET_TIME_DIGITIZED));
        // The model tag is the one value changed here; it becomes the device's Build.MODEL
        // whatever the photo held.
        exifInterface.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
        exifInterface.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, exifInterface.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
        exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
        exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        exifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
        exifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
    }

    /**
     * inJustDecodeBounds reads only the size, with no pixels allocated, of the image now at the
     * photo's path. It stores that size in the width and length tags. It relies on readExif()
     * having run first.
     */
    private void writeExif() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This is the field file, the photo's own path, not the local File of the same name inside
        // writeFile().
        BitmapFactory.decodeFile("" + file, options);
        exifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(options.outWidth));
        exifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(options.outHeight));

        try {
            // saveAttributes rewrites the file the ExifInterface was opened from. A failure is
            // only logged.
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the target path, may turn the bitmap 180°, compresses original there and restores the
     * tags, then resets the UI indicator and the capture flag. With seperateFile false, as
     * doPostProcessings() sets it, the path stays the photo's own.
     */
    private boolean writeFile(String suffix) {
        String filepath = file.getAbsolutePath();

        if (!suffix.contains("")) {
            filepath = file.getAbsolutePath().replace(".jpg", "-" + suffix + ".jpg");
        } else if (seperateFile) {
            filepath = file.getAbsolutePath().replace(".jpg", "-processed.jpg");
        }

        // This 180° turn applies only to the front camera at orientation 0 with flip on, vesper
        // level 2, and IsMode not 7. fixflip() covers vesper level 1 and mode 7. It turns
        // `original` once, though round() writes before the final file.
        if (!turned && orientation == 0 &&
        		FixBSG.IsMode != 7 &&
                FixMarco.isFrontEnabled &&
                FixBSG.MenuValue("pref_category_flip") == 1 &&
                FixBSG.MenuValue("pref_mode_vesper_level") == 2) {
            turned = true;
            Matrix matrixf = new Matrix();
            matrixf.postRotate(180.0F);
            original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrixf, true);
        }

        try {
            FileOutputStream filecon;
            // Only the suffix "round" produces a PNG; every other call writes a JPEG.
            if (suffix.equals("round")) {
                filepath = filepath.replace("jpg", "png");
                File png=new File(filepath);
                png.createNewFile();
                filecon=new FileOutputStream(png);
                original.compress(Bitmap.CompressFormat.PNG, FixBSG.sJPGQuality, filecon);
            } else {
                File file = new File(filepath);
                file.createNewFile();
                filecon = new FileOutputStream(file);
                // Quality is chosen by pref_filesize_key: 100 uses FixBSG.sJPGQuality, 10 keeps
                // 100, and any other value searches downward.
                int quality = 100;

                int filesize=FixBSG.MenuValue(FixBSG.SetLensValue("pref_filesize_key"));
                if(filesize==100){
                    quality=FixBSG.sJPGQuality;
                }
                else if(filesize==10){
                    //do nothing, quality has been set up for 100% while ago
                }
                else{
                    // Starts at 101 because the loop decrements before its first compress, so the
                    // first try is 100. compX is the encoded byte count divided by 1050, compared
                    // against (filesize + 10) × 1000; the loop stops at the first quality at or
                    // under that, or at 0. For example, filesize 5 gives a target of 15,000, so
                    // 16,000,000 bytes (15,238) continues and 15,000,000 bytes (14,285) stops.
                    quality=101;
                    ByteArrayOutputStream bOutputStream;

                    int compX=Integer.MAX_VALUE;
                    int targetFileKB=filesize+10;
                    targetFileKB=targetFileKB*1000;
                    while(compX>targetFileKB && quality>0) // this loop will run until the jpg size is lesser than the program needs
                    {
                        Log.v("quality",""+quality);

                        quality--;
                        bOutputStream=new ByteArrayOutputStream();
                        // Each try encodes the whole bitmap again into memory, so a low target can
                        // take up to 100 full encodes.
                        original.compress(Bitmap.CompressFormat.JPEG,quality,bOutputStream);
                        compX=bOutputStream.size()/1050;
                    }

                }

                // The final encode uses the chosen quality; the trial buffers are only used to
                // measure size.
                original.compress(Bitmap.CompressFormat.JPEG,quality, filecon);
            }
            filecon.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs whether or not the write above succeeded.
        writeExif();

        // Runs after every write, including round's PNG, so the indicator clears and sHdr_process
        // reads 0 after the first write of a photo. This also releases any other instance polling
        // in its constructor.
        ButtonRLD.UpdateUiProc(0);
        FixBSG.sHdr_process = 0;

        return true;           
    }

    /**
     * Picks the thumbnail rotation from orientation, IsMode, the front-camera flag and vesper
     * level; orientations other than 0 and 3 get no turn. For example, orientation 0, IsMode not
     * 7, front camera and vesper level 1 gives 270°, and orientation 3 with IsMode 7 gives 180°
     * for either camera. The result is a new bitmap, and original is not replaced.
     */
    private Bitmap flippedThumbnail() {
        Matrix matrixft = new Matrix();
        if (orientation == 0) {
            if (FixBSG.IsMode == 7) {
                if (FixMarco.isFrontEnabled) {
                    matrixft.postRotate(270f);
                } else {
                    matrixft.postRotate(90f);
                }
            } else if (FixMarco.isFrontEnabled) {
                if (FixBSG.MenuValue("pref_mode_vesper_level") == 0) {
                    matrixft.postRotate(0f);
                } else if (FixBSG.MenuValue("pref_mode_vesper_level") == 1) {
                    matrixft.postRotate(270f);
                } else if (FixBSG.MenuValue("pref_category_flip") == 1) {
                    matrixft.postRotate(270f);
                } else {
                    matrixft.postRotate(270f);
                }
            } else {
                matrixft.postRotate(0f);
            }
        } else if (orientation == 3) {
            if (FixBSG.IsMode == 7) {
                if (FixMarco.isFrontEnabled) {
                    matrixft.postRotate(180f);
                } else {
                    matrixft.postRotate(180f);
                }
            } else if (FixMarco.isFrontEnabled) {
                if (FixBSG.MenuValue("pref_mode_vesper_level") == 0) {
                    matrixft.postRotate(0f);
                } else {
                    matrixft.postRotate(180f);
                }
            } else {
                matrixft.postRotate(0f);
            }
        } else {
            matrixft.postRotate(0f);
        }
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrixft, true);
    }

    /**
     * Builds control points for one curve ("rgb", "r", "g" or "b") from pref_<colour>_a to _g.
     * When the curve's active key reads 0, the straight line (0,0), (0.5,0.5), (1,1) is returned
     * instead.
     */
    private PointF[] createPointsForCurve(String curveColor) {
        int fix = FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_" + curveColor + "active"));
        if (fix == 0) {
            PointF[] defaultPoints = {
                    new PointF(0.0f, 0.0f),
                    new PointF(0.5f, 0.5f),
                    new PointF(1.0f, 1.0f)
            };
            return defaultPoints;
        }
        String prefix = "pref_" + curveColor + "_";
        // Point a moves the black end: a positive a lifts it to (0, a/100), otherwise it shifts
        // right to (−a/100, 0), so a = 20 gives (0, 0.2). Points b to f sit at x 0.17, 0.33, 0.5,
        // 0.66 and 0.83 with y = value/100 + x, and a value of exactly 100 adds null. b is floored
        // and f capped so their y stays within 0..1. g mirrors a, so g = −20 gives (1, 0.8).
        List<PointF> list = new LinkedList<>();// Supports null values

        // a
        list.add(list.size(), FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "a")) > 0 ? new PointF(0.0f, FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "a")) / 100.0f) : new PointF(FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "a")) / -100.0f, 0.0f));

        // b (clamp)
        list.add(list.size(), FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "b")) == 100 ? null : new PointF(0.17f, Math.max(FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "b")) / 100.0f, -0.17f) + 0.17f));

        // c
        list.add(list.size(), FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "c")) == 100 ? null : new PointF(0.33f, FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "c")) / 100.0f + 0.33f));

        // d
        list.add(list.size(), FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "d")) == 100 ? null : new PointF(0.5f, FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "d")) / 100.0f + 0.5f));

        // e
        list.add(list.size(), FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "e")) == 100 ? null : new PointF(0.66f, FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "e")) / 100.0f + 0.66f));

        // f (clamp)
        list.add(list.size(), FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "f")) == 100 ? null : new PointF(0.83f, Math.min(FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "f")) / 100.0f, 0.17f) + 0.83f));

        // g
        list.add(list.size(), FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "g")) > 0 ? new PointF(1.0f - (FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "g")) / 100.0f), 1.0f) : new PointF(1.0f, 1.0f - (FixBSG.MenuValue(FixBSG.SetLensValue(prefix + "g")) / -100.0f)));

        // Each remove call drops one null until none are left. a and g are never null, so at least
        // two points survive, and the first and last are always a and g.
        int listsize=list.size();
        while (list.remove(null));
        Log.e("ToneCurve", "vorher"+listsize+" nachher"+list.size());

        Log.e("ToneCurve", "list: "+list.toString());

        PointF[] finish=new PointF[list.size()];

        // Pushes the ends outward: a first point right of 0.17 moves to x 0.16, and a last point
        // left of 0.83 moves to x 0.84, with y unchanged. For example, a = −30 gives (0.3, 0),
        // stored as (0.16, 0). The PointF objects are changed in place.
        for(int i=0; i<list.size(); i++) {

            if(i==0 && list.get(i).x>0.17f){
                list.get(i).set(0.16f, list.get(i).y);
            }

            if(i==list.size()-1 && list.get(i).x<0.83f){
                list.get(i).set(0.84f, list.get(i).y);
            }

            finish[i] = list.get(i);
        }

        Log.e("ToneCurve", "finish: "+finish.toString());

        return finish;
    }

    //----------------------------------------------------Runnables

    private Runnable runHist() {

        // Works on a mutable copy. The script gets the pixel count, root runs from input to
        // output, the remap array is computed, and remaptoRGB writes from output back into input.
        // That is why input, not output, is copied into the bitmap.
        Runnable r = new Runnable() {
            public void run() {
                int width   = original.getWidth();
                int height  = original.getHeight();

                Bitmap inputBitmap = original.copy(original.getConfig(), true);
                // A RenderScript context is created and destroyed on each run, so every
                // RenderScript filter pays that setup cost.
                RenderScript rs = RenderScript.create(FixMarco.staticContext);
                // Allocate memory for Renderscript to work with
                Allocation input = Allocation.createFromBitmap(rs, inputBitmap);
                Allocation output = Allocation.createTyped(rs, input.getType());

                // Load up an instance of the specific script that we want to use.
                ScriptC_histEq scriptC_histEq = new ScriptC_histEq(rs);
                // set size
                scriptC_histEq.set_size(width * height);

                //1st pass - create histogram
                scriptC_histEq.forEach_root(input, output);
                //prefix sum - using sequential one.
                scriptC_histEq.invoke_createRemapArray();
                //renormalization of original image
                scriptC_histEq.forEach_remaptoRGB(output, input);

                // Copy script result into bitmap
                input.copyTo(inputBitmap);
                // Destroy everything to free memory
                input.destroy();
                output.destroy();
                scriptC_histEq.destroy();
                rs.destroy();
                // The processed copy replaces original only after every RenderScript object is
                // destroyed.
                original=inputBitmap;
                if(seperateFile) {
                    writeFile("hist");
                }
            }
        };
        return r;
    }

    private Runnable runInvert() {
        // Copies the bitmap, runs the invert kernel from input to output, and copies output back,
        // in the same pattern as the blur pass.
        Runnable r = new Runnable() {
            public void run() {
                Bitmap inputBitmap = original.copy(original.getConfig(), true);
                RenderScript rs = RenderScript.create(FixMarco.staticContext);
                // Allocate memory for Renderscript to work with
                Allocation input = Allocation.createFromBitmap(rs, inputBitmap);
                Allocation output = Allocation.createTyped(rs, input.getType());

                // Load up an instance of the specific script that we want to use.
                ScriptC_invert scriptC_invert = new ScriptC_invert(rs);
                //invert
                scriptC_invert.forEach_invert(input, output);

                // Copy script result into bitmap
                output.copyTo(inputBitmap);
                // Destroy everything to free memory
                input.destroy();
                output.destroy();
                scriptC_invert.destroy();
                rs.destroy();
                original=inputBitmap;
                if(seperateFile){
                    writeFile("invert");
                }
            }
        };
        return r;
    }

    private Runnable runBlur(final int intensity) {

        // The menu value is used directly as the blur radius; blur() only runs this for values
        // above 0. The intrinsic is built for U8_4, four 8-bit channels, matching ARGB_8888
        // pixels.
        Runnable r = new Runnable() {
            public void run() {
                Bitmap inputBitmap = original.copy(original.getConfig(), true);
                RenderScript rs = RenderScript.create(FixMarco.staticContext);
                // Allocate memory for Renderscript to work with
                Allocation input = Allocation.createFromBitmap(rs, inputBitmap);
                Allocation output = Allocation.createTyped(rs, input.getType());

                // Load up an instance of the specific script that we want to use.
                ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

                // Set the blur radius
                scriptIntrinsicBlur.setRadius(intensity);
                // Start the ScriptIntrinisicBlur
                scriptIntrinsicBlur.setInput(input);
                scriptIntrinsicBlur.forEach(output);

                // Copy script result into bitmap
                output.copyTo(inputBitmap);
                // Destroy everything to free memory
                input.destroy();
                output.destroy();
                scriptIntrinsicBlur.destroy();
                rs.destroy();
                original=inputBitmap;
                if(seperateFile) {
                    writeFile("blur");
                }
            }
        };

        return r;
    }

    private Runnable runSharpen(final int intensity) {

        // Corners weigh intens and the four side neighbours weigh edge. For example, intensity 10
        // gives intens −0.25, edge −0.05 and centre −(−1 − 0.2) + 1 = 2.2. The nine weights sum to
        // 1 (−1 − 0.2 + 2.2), so flat areas keep their value and only edges are strengthened.
        Runnable r = new Runnable() {
            public void run() {
                float intens = intensity;
                intens = intens * -0.025f;
                float edge = intens * 0.2f;
                float[] data = {
                        intens, edge, intens,
                        edge, -(intens * 4 + 4 * edge) + 1, edge,
                        intens, edge, intens
                };
                // The result goes to a fresh ARGB_8888 bitmap. The input allocation is built
                // straight from original, which is only read.
                Bitmap bitmapFiltered = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
                RenderScript rs = RenderScript.create(FixMarco.staticContext);

                ScriptIntrinsicConvolve3x3 convolution = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
                Allocation input = Allocation.createFromBitmap(rs, original);
                Allocation output = Allocation.createFromBitmap(rs, bitmapFiltered);

                convolution.setInput(input);
                convolution.setCoefficients(data);

                // This will apply convolution to our bitmap
                convolution.forEach(output);
                // Copy script result into previously created bitmap

                output.copyTo(bitmapFiltered);
                // Destroy everything to free memory
                input.destroy();
                output.destroy();
                convolution.destroy();
                rs.destroy();
                original = bitmapFiltered;
                if (seperateFile) {
                    writeFile("sharpen");
                }
            }
        };
        return r;
    }

    private Runnable runTonecurve() {

        // Builds the composite curve first, then the red, green and blue curves, from the menu at
        // run time. getBitmapWithFilterApplied returns a new bitmap, which replaces original.
        Runnable r = new Runnable() {
            public void run() {
                GPUImage gpuImage = new GPUImage(FixMarco.staticContext);


                GPUImageToneCurveFilter gpuImageToneCurveFilter = new GPUImageToneCurveFilter();

                //composite curve applied to all channels (control points)
                gpuImageToneCurveFilter.setRgbCompositeControlPoints(createPointsForCurve("rgb"));

                gpuImageToneCurveFilter.setRedControlPoints(createPointsForCurve("r"));
                gpuImageToneCurveFilter.setGreenControlPoints(createPointsForCurve("g"));
                gpuImageToneCurveFilter.setBlueControlPoints(createPointsForCurve("b"));

                gpuImage.setFilter(gpuImageToneCurveFilter);
                original = gpuImage.getBitmapWithFilterApplied(original);
                if (seperateFile) {
                    writeFile("tonecurve");
                }
            }
        };

        return r;
    }

    private Runnable runSharpen2(final int intensity) {

        Runnable r = new Runnable() {
            public void run() {
                float intens = intensity;
                // For example, a menu value of 5 gives a sharpness of 0.5.
                intens = intens / 10.0f;

                GPUImage gpuImage = new GPUImage(FixMarco.staticContext);
                gpuImage.setFilter(new GPUImageSharpenFilter(intens));
                original = gpuImage.getBitmapWithFilterApplied(original);

                if (seperateFile) {
                    writeFile("sharpen2");
                }
            }
        };

        return r;
    }

    private Runnable runSmoothen(final int intensity) {

        // Strength is passed as a fraction, so 50 gives 0.5. Width and height come from original,
        // which has the same size as the copy the script reads.
        Runnable r = new Runnable() {
            public void run() {

                Bitmap inputBitmap = original.copy(original.getConfig(), true);
                RenderScript rs = RenderScript.create(FixMarco.staticContext);
                // Allocate memory for Renderscript to work with
                Allocation input = Allocation.createFromBitmap(rs, inputBitmap);
                Allocation output = Allocation.createTyped(rs, input.getType());

                // Load up an instance of the specific script that we want to use.
                ScriptC_median scriptC_median = new ScriptC_median(rs);
                // set strength
                scriptC_median.set_strength(intensity / 100f);
                // set input to use
                scriptC_median.set_input(input);
                // set range for median filter
                scriptC_median.set_width(original.getWidth());
                scriptC_median.set_height(original.getHeight());

                scriptC_median.forEach_median3(input, output);

                // Copy script result into bitmap
                output.copyTo(inputBitmap);
                // Destroy everything to free memory
                input.destroy();
                output.destroy();
                scriptC_median.destroy();
                rs.destroy();
                original = inputBitmap;
                if (seperateFile) {
                    writeFile("smoothen");
                }
            }
        };
        return r;
    }

    private Runnable runSepia(final int intensity) {

        Runnable r = new Runnable() {
            public void run() {
                GPUImage gpuImage = new GPUImage(FixMarco.staticContext);
                // Dividing by 100 maps a menu value of 40 to an intensity of 0.4.
                gpuImage.setFilter(new GPUImageSepiaToneFilter(intensity / 100.0f));
                original = gpuImage.getBitmapWithFilterApplied(original);
                if (seperateFile) {
                    writeFile("sepia");
                }

            }
        };

        return r;
    }

    private Runnable runSaturation(final int intensity) {

        Runnable r = new Runnable() {
            public void run() {
                // The +10 offset maps menu 0 to 1.0, so −5 gives 0.5 and 10 gives 2.0.
                float intensity2 = (intensity + 10) / 10f;
                GPUImage gpuImage = new GPUImage(FixMarco.staticContext);
                gpuImage.setFilter(new GPUImageSaturationFilter(intensity2));
                original = gpuImage.getBitmapWithFilterApplied(original);

                if (seperateFile) {
                    writeFile("saturated");
                }

            }
        };

        return r;
    }

    private Runnable runBrightness(final int intensity) {

        Runnable r = new Runnable() {
            public void run() {
                // For example, 25 gives 0.5 and −50 gives −1.0.
                float intensity2 = intensity / 50f;
                GPUImage gpuImage = new GPUImage(FixMarco.staticContext);
                gpuImage.setFilter(new GPUImageBrightnessFilter(intensity2));
                original = gpuImage.getBitmapWithFilterApplied(original);

                if (seperateFile) {
                    writeFile("brightness");
                }
            }
        };

        return r;
    }

    private Runnable runWhite(final int intensity) {
        Runnable r = new Runnable() {
            public void run() {
                // Temperature and tint are passed as raw menu values, unlike the divided-by-ten
                // values in runHigh(). Neither this Runnable nor runHigh() writes a per-step file.
                float intensity1 = FixBSG.MenuValue(FixBSG.SetLensValue("pref_post_temperature_key"));
                float intensity2 = FixBSG.MenuValue(FixBSG.SetLensValue("pref_post_tint_key"));
                GPUImage gpuImage = new GPUImage(FixMarco.staticContext);
                gpuImage.setFilter(new GPUImageWhiteBalanceFilter(intensity1, intensity2));
                original = gpuImage.getBitmapWithFilterApplied(original);
            }
        };
        return r;
    }

    private Runnable runHigh(final int intensity) {
        Runnable r = new Runnable() {
            public void run() {
                // Both values are divided by ten, so a menu value of 30 gives 3.0.
                float intensity1 = FixBSG.MenuValue(FixBSG.SetLensValue("pref_post_shadows_key"))/10f;
                float intensity2 = FixBSG.MenuValue(FixBSG.SetLensValue("pref_post_highlights_key"))/10f;
                GPUImage gpuImage = new GPUImage(FixMarco.staticContext);
                gpuImage.setFilter(new GPUImageHighlightShadowFilter(intensity1, intensity2));
                original = gpuImage.getBitmapWithFilterApplied(original);
            }
        };

        return r;
    }

    private Runnable runVignette(final int intensity) {
        Runnable r = new Runnable() {
            public void run() {

                int factor;
                // A size of 0 is treated as 1, so the radius still shrinks slightly.
                if (intensity == 0) {
                    factor = 1;
                } else {
                    factor = intensity;
                }


                Bitmap output = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                Paint paint0 = new Paint();
                // The photo is drawn first so the gradient is painted over it.
                canvas.drawBitmap(original, 0, 0, paint0);//Draw the old bitmap into the new canvas
                int relativeRadius;
                if (original.getWidth() < original.getHeight()) {
                    // Integer arithmetic runs left to right. For example, a 4000-wide landscape
                    // with factor 30 gives 4000 × 2 / 100 = 80, × 30 = 2400, / 3 = 800, so the
                    // radius is 4000 − 800 = 3200 from the centre.
                    relativeRadius = original.getHeight() * 2 / 100 * factor / 3;
                    relativeRadius = original.getHeight() - relativeRadius;//Shrink the radius of the longer side by the size factor
                } else {
                    relativeRadius = original.getWidth() * 2 / 100 * factor / 3;
                    relativeRadius = original.getWidth() - relativeRadius;
                }

                Rect rectSrc = new Rect(0, 0, original.getWidth(), original.getHeight());
                RectF rectEffect = new RectF(rectSrc);

                // The gradient is transparent from the centre to 10% of the radius, then darkens
                // to opaque black at the radius; CLAMP keeps black beyond it.
                int[] colors = new int[]{0x00000000, 0x00000000, 0xff000000};
                float[] pos = new float[]{0f, .1f, 1f};
                Shader shader = new RadialGradient(rectSrc.centerX(), rectSrc.centerY(), relativeRadius, colors, pos, Shader.TileMode.CLAMP);

                Paint paint1 = new Paint();
                paint1.setShader(shader);
                paint1.setAntiAlias(true);
                paint1.setDither(true);

                int strenght = FixBSG.MenuValue(FixBSG.SetLensValue("pref_vignette_strengh_key"));
                // Two integer divisions: strength 50 gives 100 / 50 = 2, then 255 / 2 = 127, and
                // strength 30 gives 3, then 85. Zero is treated as 1, giving an alpha of 2. The
                // paint alpha scales the gradient's black.
                int vignette_alpha = 255 / (100 / (strenght != 0 ? strenght : 1));
                paint1.setAlpha(vignette_alpha);

                canvas.drawRect(rectEffect, paint1);
                original = output;
                if (seperateFile) {
                    writeFile("vignette");
                }

            }
        };

        return r;
    }

    /**
     * Runs on the worker, handed over by the constructor's polling callback. The marker is deleted
     * at the end, whether or not any work was done.
     */
    private void manipulate(){

        // Work is done when post-processing is on, or when the file-size key is under 10, which
        // re-encodes without filters. Otherwise only the marker is removed and the photo is left
        // as it was.
        if (Fixes.isPostProcessingOn() || FixBSG.MenuValue(FixBSG.SetLensValue("pref_filesize_key")) < 10) {

            // Decoding and reading tags must come before doPostProcessings(), which deletes the
            // photo at its end.
            original = BitmapFactory.decodeFile(file + "");
            readExif();

            if (Fixes.isPostProcessingOn()) {
                doPostProcessings();
            }

            // When post-processing is off, nothing was deleted and this overwrites the photo in
            // place at the chosen quality.
            writeFile("");

            // Posted to the main looper 250 ms later. flippedThumbnail() reads original as it is
            // at that moment.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FixMarco.thumbnail.setThumbnail(flippedThumbnail(), 0);
                }
            }, 250);
        }

        // Removed whether or not work was done, so a later instance for the same file name goes
        // ahead.
        check.delete();
    }

}
