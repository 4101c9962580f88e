/*
 * Shows an animated placeholder in a rounded thumbnail view, then the newest image. The
 * constructor disables the view and calls delayThumbnail. Its ticks cycle eight drawable frames
 * while FixBSG.sHdr_process is non-zero, and then they hand off to setThumbnail. All timing goes
 * through Handler.postDelayed on the main looper, so every view update runs on the UI thread. The
 * shared state is the static counter, FixMarco.thumbnailing and FixBSG.sHdr_process.
 */
package com.garnetor.fixes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.FixBSG;
import com.garnetor.mjl73.R;
import com.google.android.apps.camera.bottombar.RoundedThumbnailView;
import com.garnetor.FixMarco;

import java.io.File;

public class Thumbnail {

    /**
     * Static, so it is shared by every instance, and each delayThumbnail call resets it to 0. It
     * counts the frames shown and caps the animation.
     */
    public static int counter;
    private final RoundedThumbnailView thumbnailView;
    /**
     * The eight animation frames are loaded on the tick where counter is 0 and picked by counter %
     * 8.
     */
    private Bitmap zero, one, two, three, four, five, six, seven;
    /**
     * FixBSG.IsMode as it was when the animation started. The animation stops once IsMode differs,
     * and a value of 7 adds a 250 ms wait before the final thumbnail.
     */
    private int mode;

    /**
     * Taps stay blocked until the poll in setThumbnail re-enables them.
     */
    public Thumbnail(RoundedThumbnailView tView) {
        FixMarco.thumbnailing = true;
        tView.setEnabled(false);
        tView.setClickable(false);
        this.thumbnailView = tView;
        delayThumbnail();
    }

    /**
     * Shows the no_item placeholder first. It replaces it only when DCIM/Camera on external
     * storage is a non-empty directory and the latest file decodes. A NullPointerException in that
     * block is printed, and whatever was last set stays shown.
     */
    private boolean setThumbnail() {
        FixMarco.thumbnailing = false;
        Bitmap last = Fixes.bitmapFromDrawables(R.drawable.no_item);
        thumbnailView.setThumbnail(last, 0);
        try {
            File thumbDir = new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/Camera/");
            final File lastFile;
            if (thumbDir.isDirectory() && thumbDir.list().length > 0) {
                lastFile = Fixes.getLatestFilefromDir();
            } else {
                lastFile = null;
            }
            // BitmapFactory.decodeFile returns null when the file cannot be decoded; the placeholder
            // stays then.
            Bitmap decoded = lastFile != null ? BitmapFactory.decodeFile(lastFile + "") : null;
            if (decoded != null) last = decoded;
            thumbnailView.setThumbnail(last, 0);
        } catch (NullPointerException ign) {
            ign.printStackTrace();
        }
        // 150 ms later it polls every 100 ms while sHdr_process equals 1. Any other value, not
        // only 0, re-enables taps.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FixBSG.sHdr_process == 1)
                    handler.postDelayed(this, 100);
                else {
                    thumbnailView.setEnabled(true);
                    thumbnailView.setClickable(true);
                }
            }
        }, 150);
        return true;
    }

    private void delayThumbnail() {
        counter = 0;
        mode = FixBSG.IsMode;
        //delays the start of the rotation so the placeholder thumbnail stays visible first
        final Handler handler_delay = new Handler(Looper.getMainLooper());
        handler_delay.postDelayed(new Runnable() {
            @Override
            public void run() {


                if (counter == 0) {
                    zero = (Fixes.bitmapFromDrawables(R.drawable.replace_01));
                    one = (Fixes.bitmapFromDrawables(R.drawable.replace_02));
                    two = (Fixes.bitmapFromDrawables(R.drawable.replace_03));
                    three = (Fixes.bitmapFromDrawables(R.drawable.replace_04));
                    four = (Fixes.bitmapFromDrawables(R.drawable.replace_05));
                    five = (Fixes.bitmapFromDrawables(R.drawable.replace_06));
                    six = (Fixes.bitmapFromDrawables(R.drawable.replace_07));
                    seven = (Fixes.bitmapFromDrawables(R.drawable.replace_08));
                }

                // If processing is already idle on the first tick, the frames are loaded but never
                // shown, and the final thumbnail appears at once.
                if (FixBSG.sHdr_process == 0 && counter == 0)
                    setThumbnail();
                else {
                    // && binds tighter than ||, so an existing DCIM/Camera/.nomedia file alone
                    // keeps frames advancing. For example, with sHdr_process 0 and that file
                    // present, frames run until counter reaches 100.
                    if (FixBSG.sHdr_process != 0 && mode == FixBSG.IsMode || new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/Camera/.nomedia").exists()) {
                        switch (counter % 8) {
                            case 0:
                                thumbnailView.setThumbnail(zero, 0);
                                break;
                            case 1:
                                thumbnailView.setThumbnail(one, 0);
                                break;
                            case 2:
                                thumbnailView.setThumbnail(two, 0);
                                break;
                            case 3:
                                thumbnailView.setThumbnail(three, 0);
                                break;
                            case 4:
                                thumbnailView.setThumbnail(four, 0);
                                break;
                            case 5:
                                thumbnailView.setThumbnail(five, 0);
                                break;
                            case 6:
                                thumbnailView.setThumbnail(six, 0);
                                break;
                            case 7:
                                thumbnailView.setThumbnail(seven, 0);
                                break;
                        }
                        counter++;
                        // At most 100 frames: 100 × 125 ms = 12.5 s after the first 200 ms delay, then
                        // the latest file is shown as when processing ends.
                        if (counter < 100) handler_delay.postDelayed(this, 125);
                        else delayPortrait();
                    } else delayPortrait();
                }
            }
        }, 200);
    }

    /**
     * When mode is 7, setThumbnail waits a further 250 ms. Any other mode calls it straight away.
     */
    private void delayPortrait() {
        if (mode != 7)
            setThumbnail();
        else {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setThumbnail();
                }
            }, 250);
        }
    }
}
