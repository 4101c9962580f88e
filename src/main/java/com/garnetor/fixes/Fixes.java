/*
 * Static helpers for a camera activity that read settings through FixBSG.MenuValue, place overlay
 * buttons and keep marker files in the xml folder on external storage. getLastXML reads the name
 * stored in the .loadedxml marker, and the filename builders (img, por, porimg, portrait) and
 * sortXml all depend on it. State is shared through FixMarco's static fields (cameraActivity,
 * staticContext, parentView, screenx/screeny, orientation, isFrontEnabled), so these must be set
 * before most methods run. buttonOrientation calls screensize itself, so the stored screen size is
 * refreshed on every layout pass. Other helpers rotate saved JPEGs, rewrite EXIF data, copy files
 * and clean up temporary folders.
 */
package com.garnetor.fixes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FixBSG;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;
import com.garnetor.FixMarco;
import com.garnetor.postProcessing.PostProcessing;
import com.garnetor.strings.MarcosStrings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Fixes {

    public static boolean running = false;

    public static void fixZeroXmls() {
        String pathname = Environment.getExternalStorageDirectory() + "/" + MarcosStrings.xmlPath + "/";

        File f = new File(pathname);
        ArrayList<String> iFileList;
        try {
            // If the xml folder does not exist, f.list returns null, and the exception raised
            // while wrapping it is caught and printed below.
            iFileList = new ArrayList<>(Arrays.asList(f.list(
                    new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".xml");
                        }
                    }
            )));
            int files = iFileList.size();
            if (files == 0) {
                //no xmls

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The app data folder is found by removing "files/" from the files directory path, which ends
     * with a separator. For example "/data/user/0/pkg/files/" becomes "/data/user/0/pkg/", and
     * shared_prefs/<default name>.xml is then checked under it.
     */
    public static boolean existsSharedPreferences(CameraActivity context) {
        String prefs = context.getFilesDir().getAbsolutePath() + File.separator;
        prefs = prefs.replace("files/", "");

        String baseSharedPreferenceName = PreferenceManager.getDefaultSharedPreferencesName(context);
        File nameofdefsp = new File(prefs, "shared_prefs" + File.separator + baseSharedPreferenceName + ".xml");
        // A directory that has the prefs file's name is removed first, so that exists() only
        // reports a real file; File.delete removes only empty directories.
        if (nameofdefsp.isDirectory()) {
            nameofdefsp.delete();
        }

        return nameofdefsp.exists();
    }

    /**
     * Builds the same path as existsSharedPreferences but through FixMarco.staticContext, and
     * returns the File whether or not it exists.
     */
    public static File getShpXML() { //get default shared_prefs .xml file
        String baseSharedPreferenceName = PreferenceManager.getDefaultSharedPreferencesName(FixMarco.staticContext);
        String prefs = FixMarco.staticContext.getFilesDir().getAbsolutePath() + File.separator;
        prefs = prefs.replace("files/", "");
        File nameofdefsp = new File(prefs, "shared_prefs" + File.separator + baseSharedPreferenceName + ".xml");
        if (nameofdefsp.isDirectory()) {
            nameofdefsp.delete();
        }
        return nameofdefsp;
    }

    /**
     * Returns the pixel height that Display.getSize reports for the default display, which follows
     * the current orientation.
     */
    public static int screenheight() {
        WindowManager windowManager = FixMarco.cameraActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * A zero exposure becomes 1 only while the pref_exposure_key menu value is 0. For example
     * (menu 0, exposure 0) gives 1, (menu 0, exposure 5) gives 5, and any nonzero menu value
     * passes the exposure through unchanged.
     */
    public static int fixExp(int exposure) {
        int resultexposure;
        if (FixBSG.MenuValue("pref_exposure_key") == 0 && exposure == 0) {//providing exposure value from shp
            resultexposure = 1;
        } else {
            resultexposure = exposure;
        }
        return resultexposure;
    }

    /**
     * If the asset cannot be opened, the IOException is printed and a BitmapDrawable wrapping a
     * null bitmap is still returned.
     */
    public static Drawable drawableFromAssets(String filename) {
        Bitmap bitmap = null;
        try (InputStream ims = FixMarco.assets.open(filename)) {
            bitmap = BitmapFactory.decodeStream(ims);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return new BitmapDrawable(FixMarco.cameraActivity.getResources(), bitmap);
    }

    /**
     * Returns null when the asset cannot be opened or BitmapFactory cannot decode its bytes.
     */
    public static Bitmap bitmapFromAssets(String filename) {
        Bitmap bitmap = null;
        try (InputStream ims = FixMarco.assets.open(filename)) {
            bitmap = BitmapFactory.decodeStream(ims);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes a resource id from the static context; BitmapFactory returns null when the resource
     * is not a decodable image.
     */
    static Bitmap bitmapFromDrawables(int id) {
        Resources res = FixMarco.staticContext.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        return bitmap;
    }


    /**
     * Stores the default display's current pixel size in FixMarco.screenx and screeny, which
     * buttonOrientation reads right after calling this.
     */
    public static void screensize(){
        //getting screen measurements
        WindowManager wm = FixMarco.cameraActivity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        FixMarco.screenx = size.x;
        FixMarco.screeny = size.y;
    }

    public static void test(int mode) {
        FixMarco.toaster("mode: " + mode);
    }

    /**
     * Creates an empty hidden marker named "." + prefix + "-" + file name + counter in the xml
     * folder, counting up from 1 until the name is free. For prefix "a" and file x.xml it tries
     * ".a-x.xml1", then ".a-x.xml2", and so on.
     */
    public static void writeTestFile(String prefix, File f){
        String sdCard = Environment.getExternalStorageDirectory().getPath();
        File file = new File(sdCard,  MarcosStrings.xmlPath + "/."+prefix+"-"+f.getName()+"1");
        int i = 1;
        while (file.exists()){
            i++;
            file = new File(sdCard,  MarcosStrings.xmlPath + "/."+prefix+"-"+f.getName()+i);

        }


        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same numbering as the File overload, but the given string is used as the name directly.
     */
    public static void writeTestFile(String prefix, String f){
        String sdCard = Environment.getExternalStorageDirectory().getPath();
        File file = new File(sdCard,  MarcosStrings.xmlPath + "/."+prefix+"-"+f+"1");
        int i = 1;
        while (file.exists()){
            i++;
            file = new File(sdCard,  MarcosStrings.xmlPath + "/."+prefix+"-"+f+i);

        }


        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the platform dimen navigation_bar_height; returns 0 when the resource id is not
     * found.
     */
    private static int navbar() {
        Resources resources = FixMarco.cameraActivity.getApplicationContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private static void setXY(TextView f, float x, float y){
        f.setX(x);
        f.setY(y);
    }

    /**
     * Positions the xmlbar layout and the given button on the long screen axis, scaling positions
     * from a 2260 px reference length. The orientation values 0, 1 and 3 each have their own
     * placement; any other value leaves every view where it is.
     */
    public static void buttonOrientation(TextView f) {
        screensize();

        DisplayMetrics metrics = getDpi();
        int dpi = metrics.densityDpi;

        int width = FixMarco.screenx;
        int height = FixMarco.screeny;

        //width is always the longer side
        if (height >= width) {
            int z = width;
            width = height;
            height = z;
        }

        // navbarfix is the navigation bar height minus 42 px. A 126 px bar gives 84, and a missing
        // bar (0) gives -42, which moves the buttons 42 px the other way.
        int navbarfix = navbar() - 42;
        if (navbar() == 42) {
            navbarfix = 0;
        }

        int widthpx = width;
        // The short side loses 110 px (a 100 px button plus two 10 px gaps), so a 1080 px short
        // side gives heightpx 970.
        int heightpx = height - 100 - 10;
        int paddingpanel = navbar();

        //base position on a 2260 px long screen, shifted for taller screens and some densities
        int notpoco = 0;
        // Example: a 2400 px long side with no navigation bar gives 0 + 2400 - 10 = 2390, which is
        // above 2302, so notpoco is -100; at 480 or 500 dpi it drops further to -150.
        if (paddingpanel + widthpx - 10 > 2302) {
            notpoco = -100;
        }
        if (dpi == 480) {
            notpoco -= 50;
        }
        if (dpi == 500) {
            notpoco -= 50;
        }
        // fw_0 scales the 1900 px reference position to the real long side, and fw_01 is the
        // matching offset measured from the other end. With widthpx 2260 and notpoco 0 they are
        // 1900 and 260; with 2400 px and notpoco -100 they are about 1911.5 and 382.3.
        float fw_0 = (((1900 + notpoco) * (100f)) / 2260f * widthpx) / 100f;
        float fw_01 = ((((2260 - 1900 - notpoco - 100) * (100f)) / 2260f * widthpx) / 100f);

        // getButton matches any tag that contains "xmlbar", and returns null when parentView is
        // unset or no child matches.
        LinearLayout xmlbar = (LinearLayout) getButton("xmlbar");

        if (xmlbar != null) {
            if (FixMarco.orientation == 0){
                xmlbar.setX(10 );
                xmlbar.setY(fw_0 + navbarfix - 9);
            }
            if (FixMarco.orientation == 1){
                // The first character of the xmlbar tag is parsed as a digit and shifts the bar
                // back 118 px per unit, so a tag starting with "3" moves it 354 px. A tag that
                // does not start with a digit throws NumberFormatException.
                xmlbar.setX(fw_0 + navbarfix - Integer.parseInt(xmlbar.getTag().toString().substring(0, 1)) * 118 - 10);
                xmlbar.setY(heightpx - 18);
            }
            if (FixMarco.orientation == 3){
                xmlbar.setX(fw_01 + 9);
                xmlbar.setY(10);
            }
            }

        // The button's tag must be non-null. Only the exact tags "awb", "xml" and "astro" are
        // moved; the xmlbar above is positioned whatever the tag is.
        if (f.getTag().toString().equals("awb")) {
            if (FixMarco.orientation == 0) {
                setXY(f, heightpx, fw_0 + navbarfix);
            }

            if (FixMarco.orientation == 1) {
               setXY(f, fw_0 + navbarfix, 10);
            }

            if (FixMarco.orientation == 3) {
                setXY(f, fw_01, heightpx);
            }
        }

        if (f.getTag().toString().equals("xml")) {
            if (FixMarco.orientation == 0) {
                setXY(f, 10, fw_0 + navbarfix);
            }

            if (FixMarco.orientation == 1) {
                setXY(f, fw_0 + navbarfix, heightpx);
            }

            if (FixMarco.orientation == 3) {
                setXY(f, fw_01, 10);
            }
        }

        // The astro button sits 120 px (100 + 10 + 10) past the xml button on the long axis; in
        // orientation 3 the offset is subtracted, because fw_01 is measured from the opposite end.
        if (f.getTag().toString().equals("astro")) {

            if (FixMarco.orientation == 0) {
                setXY(f, 10, fw_0 + navbarfix + 100 + 10 + 10);

            }
            if (FixMarco.orientation == 1) {
                setXY(f, fw_0 + navbarfix + 100 + 10 + 10 , heightpx);
            }
            if (FixMarco.orientation == 3) {
                setXY(f, fw_01 - 100 - 10 - 10, 10);
            }
        }
    }

    public static void cleartmp(){
        //cleanup tmp folder
        if (FixBSG.sHdr_process != 0) { //don't delete during HDR processing
            return;
        }

        try {
            String pathname = Environment.getExternalStorageDirectory() + "/" + MarcosStrings.xmlPath + "/";

            File f = new File(pathname);
            // Returning here when the xml folder is missing keeps f.list below from returning
            // null.
            if (!f.exists()){
                return;
            }
            ArrayList<String> iFileList;

            iFileList = new ArrayList<>(Arrays.asList(f.list(
                    new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".jpg");
                        }
                    }
            )));
            String iFileName;
            int files = iFileList.size();

            for (int j = 0; j < files; j++) {
                iFileName = iFileList.get(j);
            }

                // Only the tmp subfolder of the xml folder is removed, recursively through
                // deleteDirectory.
                File tmpdir = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/tmp");
                deleteDirectory(tmpdir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, because File.delete only removes empty directories. For a plain file
     * listFiles returns null, which ends the recursion. The return value reports only whether the
     * top entry itself was deleted.
     */
    public static boolean deleteDirectory(File directoryToBeDeleted) {
        File[] allContents = directoryToBeDeleted.listFiles();
        if (allContents != null) {
            for (File file : allContents) {
                deleteDirectory(file);
            }
        }
        return directoryToBeDeleted.delete();
    }

    /**
     * Sets the back-camera picture size menu value to the 4000x3000 size string.
     */
    public static void fix12mp(){
        String tag12mp = "4000x3000";
        FixBSG.setMenuValue("pref_camera_picturesize_back_key", tag12mp);
    }

    /**
     * Has the same effect as fix12mp: it writes 4000x3000 to the back picture size key.
     */
    public static void mp12(){
        String tag12mp = "4000x3000";
        FixBSG.setMenuValue("pref_camera_picturesize_back_key", tag12mp);
    }

    /**
     * Rewrites the given ExifInterface to its file after a copy with the same name has left the
     * xml folder. It returns at once when isPostProcessingOn is false. Otherwise the first check
     * runs 2500 ms later on the main looper and then repeats every 100 ms while the copy exists,
     * so saveAttributes runs once, on the main thread.
     */
    public static void waitExifWriteAgain( final ExifInterface exif, final File file )
    {
        if (!isPostProcessingOn()) return;
        final File f = new File(Environment.getExternalStorageDirectory().getPath(),MarcosStrings.xmlPath + "/" + file.getName());
        final Handler handler = new Handler( Looper.getMainLooper() );
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                if( f.exists() )
                {
                    // JPEG still visible, wait longer
                    handler.postDelayed( this, 100 );
                }
                else
                {
                    // JPEG not visible anymore, rewrite Exif
                    try
                    {
                        exif.saveAttributes( );
                    }
                    catch( IOException e )
                    {

                        e.printStackTrace();
                    }
                }
            }
        };
        handler.postDelayed( runnable, 2500 );
    }

    // Save image to custom folder
    public static void copyFile(String fileName, String out) {
        // switch12 returns the name it is given, so the source path is fileName as passed.
        fileName = switch12(fileName);

        try {
            File afile = new File(fileName);
            File bfile = new File(out);

            // The output file is created or truncated. Bytes are copied in 1024-byte chunks until
            // read reports no more data; errors are printed rather than thrown, so a partly
            // written target can remain.
            try (InputStream inStream = new FileInputStream(afile);
                 FileOutputStream outStream = new FileOutputStream(bfile)) {

                byte[] buffer = new byte[1024];

                int length;
                //copy the file content in bytes
                while ((length = inStream.read(buffer)) > 0) {

                    outStream.write(buffer, 0, length);

                }

                inStream.close();
                outStream.close();
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * The name must contain a "/": when lastIndexOf returns -1, substring throws
     * StringIndexOutOfBoundsException. For "/a/b.jpg" the built path is "/a/12mp/b.jpg".
     */
    public static String switch12(String fileName) {
        String inserted = "12mp";
        String cropped = fileName.substring(0, fileName.lastIndexOf("/"));
        cropped += "/" + inserted + fileName.substring(fileName.lastIndexOf("/"));

        File f = new File(cropped);
        return fileName;
    }

    /**
     * Returns "PORTRAIT", or "PORTRAIT_" plus the last loaded xml name when
     * pref_category_XML_filename is on, with each run of whitespace turned into "-".
     */
    public static String por() {
        FixBSG.MenuValue("pref_category_portfix");
        int fix = 1;
        String porTest = "PORTRAIT";

        if (fix == 0) {
            return porTest;
        }

        String filename = getLastXML();
        if (FixBSG.MenuValue("pref_category_XML_filename_noEmoji") == 1) {
            // The filter keeps only letters, digits, punctuation and separator characters, so "Day
            // 🌞 v2" becomes "Day  v2", and the result ends up as "PORTRAIT_Day-v2".
            filename = filename.replaceAll("[^\\p{L}\\p{N}\\p{P}\\p{Z}]", "");
        }

        // The length test uses the unfiltered name, so a name made only of removed characters
        // still adds "_" with nothing after it.
        if (FixBSG.MenuValue("pref_category_XML_filename") != 0 && (getLastXML().length() > 0)) {
            porTest = porTest + "_" + filename;
        }

        porTest = porTest.replaceAll("\\s+", "-");

        return porTest;

    }

    /**
     * Builds the name the same way as por, but with "IMG" as the base, e.g. "IMG_Day-v2".
     */
    public static String porimg() {
        FixBSG.MenuValue("pref_category_portfix");
        int fix = 1;
        String porTest = "IMG";

        if (fix == 0) {
            return porTest;
        }

        String filename = getLastXML();
        if (FixBSG.MenuValue("pref_category_XML_filename_noEmoji") == 1) {
            filename = filename.replaceAll("[^\\p{L}\\p{N}\\p{P}\\p{Z}]", "");
        }

        if (FixBSG.MenuValue("pref_category_XML_filename") != 0 && (getLastXML().length() > 0)) {
            porTest = porTest + "_" + filename;
        }

        porTest = porTest.replaceAll("\\s+", "-");

        return porTest;

    }

    /**
     * Gives bare "PORTRAIT" when the portfix value is 0 in mode 7. Otherwise it adds the raw xml
     * name without the emoji filter and removes whitespace entirely, so "My XML" gives
     * "PORTRAIT_MyXML".
     */
    public static String portrait()
    {
        String porTest = "PORTRAIT";
        if (FixBSG.MenuValue("pref_category_portfix") == 0 && FixBSG.IsMode == 7) {
            return porTest;
        }
        String filename = getLastXML();
        if (FixBSG.MenuValue("pref_category_XML_filename") != 0 && (getLastXML().length() > 0)) {
            porTest = porTest + "_" + filename;
        }

        porTest = porTest.replaceAll("\\s+", "");
        return porTest;
    }

    /**
     * An enabled pref_category_portraitfolder replaces the subfolder with an empty string;
     * otherwise the given subdir is returned.
     */
    public static String portraitFolderFix(String subdir) {
        if (FixBSG.MenuValue("pref_category_portraitfolder") != 0) {
            subdir = "";
        }
        return subdir;
    }

    /**
     * Builds DCIM/Camera/<filename>.jpg on external storage and constructs a PostProcessing for
     * it; whatever that constructor does is this method's only effect.
     */
    public static void portraitPostProcessing(String filename) {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/Camera/" + filename + ".jpg");
        PostProcessing pp = new PostProcessing(file);

    }

    /**
     * Hands the path to a new PostProcessing and returns true whatever happens there.
     */
    public static boolean portraitRotationFix(String path) {
        File file = new File(path);
        PostProcessing pp = new PostProcessing(file);
        return true;
    }

    /**
     * Shows warning toasts, so it must be called on a thread with a Looper. The first warning
     * appears when sharpen and smoothen are both above 0 and pref_category_copy is 0.
     */
    public static void sharpAndSmooth() {
        if (FixBSG.MenuValue("pref_category_sharpen") > 0) { //sharpen: bool
            if (FixBSG.MenuValue("pref_category_smoothen") > 0 && FixBSG.MenuValue("pref_category_copy") == 0) {
                Toast.makeText(FixMarco.staticContext, "You have set sharpen AND smoothen.\n" +
                        "Please turn off one of them.\nSmoothen won't be applied!", Toast.LENGTH_LONG).show();
            }

        }

        String dayxml = FixBSG.MenuValueString("pref_dayxml_key"); //Day
        String nightxml = FixBSG.MenuValueString("pref_nightxml_key"); //Night
        String peoplexml = FixBSG.MenuValueString("pref_peoplexml_key"); //People
        String foodxml = FixBSG.MenuValueString("pref_foodxml_key"); //Food
        String sportxml = FixBSG.MenuValueString("pref_sportxml_key"); //Sport
        String naturexml = FixBSG.MenuValueString("pref_naturexml_key"); //Nature
        String zoomxml = FixBSG.MenuValueString("pref_zoomxml_key"); //Zoom

        // Each scene xml other than "NONE" goes into both a list and a TreeSet, and the set drops
        // repeats. For example day = night = "a.xml" gives set size 1 against list size 2, which
        // triggers the duplicate warning.
        List<String> values = new LinkedList<String>();
        Set<String> mySet = new TreeSet<String>();

        //custom mode, get xmls to check
        //dayxml
        if (!dayxml.equals("NONE")) {
            mySet.add(dayxml);
            values.add(dayxml);
        }
        if (!nightxml.equals("NONE")) {
            mySet.add(nightxml);
            values.add(nightxml);
        }
        if (!peoplexml.equals("NONE")) {
            mySet.add(peoplexml);
            values.add(peoplexml);
        }

        if (!foodxml.equals("NONE")) {
            mySet.add(foodxml);
            values.add(foodxml);
        }

        if (!sportxml.equals("NONE")) {
            mySet.add(sportxml);
            values.add(sportxml);
        }

        if (!naturexml.equals("NONE")) {
            mySet.add(naturexml);
            values.add(naturexml);
        }

        if (!zoomxml.equals("NONE")) {
            mySet.add(zoomxml);
            values.add(zoomxml);
        }

        if (mySet.size() != values.size()) {
            Toast.makeText(FixMarco.staticContext, "You have set the same XML for multiple standard configurations.\n" +
                    "Change this, it leads to some issues!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Physically rotates and overwrites the JPEG when the vesper level is set with the front
     * camera, or when the file name contains "BURST". Rotation 0 turns it 270° on the front camera
     * and 90° on the back; rotation 3 turns it 180°; other values keep the pixels unrotated but
     * still rewrite the file. Returns true only when the file was rewritten.
     */
    public static boolean fixBeatyMode(File jpeg, int rotation){
        if ((FixBSG.MenuValue("pref_mode_vesper_level") != 0 && FixMarco.isFrontEnabled) || (jpeg.getName().contains("BURST"))) {
            Matrix matrix = new Matrix();
            matrix.postRotate(0);
            if (rotation == 0) {
                if (FixMarco.isFrontEnabled){
                    matrix.postRotate(270);
                } else {
                    matrix.postRotate(90);
                }

            }
            if (rotation == 3) {
                matrix.postRotate(180);
            }
            Bitmap bitmap = BitmapFactory.decodeFile("" + jpeg);


            //rotate, new bitmap
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            //save it
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(jpeg);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The file is re-encoded as JPEG at quality 100, which replaces the original file's
            // contents.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);


            try {
                out.close();
                ExifInterface exif = new ExifInterface(jpeg.getPath());
                // The pixels are already upright, so the orientation tag is reset to normal; an
                // old rotation tag would make viewers rotate the image again.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                exif.saveAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    //find a LinearLayout or TextView button whose tag contains the given name
    public static View getButton(String name) {
        if (FixMarco.parentView != null) {
            for (int i = 0; i < FixMarco.parentView.getChildCount(); i++) {
                View child = FixMarco.parentView.getChildAt(i);
                if ((child.getClass().equals(LinearLayout.class) || child.getClass().equals(TextView.class))
                        && child.getTag().toString().contains(name)) {
                    return child;
                }
            }
        }
        return null;
    }

    //remove a TextView button by its tag
    public static void removeButton(String name) {
        if (FixMarco.parentView != null) {
            for (int i = 0; i < FixMarco.parentView.getChildCount(); i++) {
                if (FixMarco.parentView.getChildAt(i).getClass().equals(TextView.class)) {
                    if (FixMarco.parentView.getChildAt(i).getTag().toString().equals(name)) {
                        FixMarco.parentView.removeViewAt(i);
                    }
                }
            }
        }
    }

    /**
     * True when the system auto-rotate setting is 1; if the setting is missing, the default 0
     * makes it false.
     */
    public static boolean isAutoRotaion(){
        int status;
        status = Settings.System.getInt(FixMarco.staticContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        return(status==1);
    }

    /**
     * True when any listed post-processing option is active for the current lens, each key being
     * passed through SetLensValue. Flip is read without SetLensValue and counts only when the
     * front camera is enabled. waitExifWriteAgain checks this before scheduling its rewrite.
     */
    public static boolean isPostProcessingOn(){

        return((FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_16by9")) == 1) || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_onebyone_key")) == 1)
                || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_twentyonebynine_key")) == 1) || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_round_key")) == 1)
                || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_vignette_key")) == 1) || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_saturation")) != 0)
                || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_hist_key")) == 1) || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_invert_key")) == 1)
                || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_blur_key")) > 0) || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_sharpen")) > 0)
                || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_smoothen")) > 0) || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_sepia")) > 0)
                || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_brightness")) != 0) || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_sharpen2")) > 0)
                || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_category_tonecurveactive")) == 1) || (FixBSG.MenuValue("pref_category_flip") == 1 && FixMarco.isFrontEnabled)
                || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_post_white_key")) == 1) || (FixBSG.MenuValue(FixBSG.SetLensValue("pref_post_high_key")) == 1));
    }

    //image filename pattern, optionally with the last loaded xml name
    public static String img() {

        String imgTest;

        // In mode 7 the result is an empty string when portrait-folder mode is on, and the plain
        // "'IMG'_yyyyMMdd_HHmmss" pattern otherwise.
        if (FixBSG.IsMode == 7) { //portrait mode has own img string without additional xml-filename
            if (FixBSG.MenuValue("pref_category_portraitfolder") != 0) {
               return "";
            }
            imgTest = "\'IMG\'" + "_yyyyMMdd_HHmmss";
            return imgTest;
        }

        //Get last xml file
        String filename = getLastXML();
        if (FixBSG.MenuValue("pref_category_XML_filename_noEmoji") == 1) {
            filename = filename.replaceAll("[^\\p{L}\\p{N}\\p{P}\\p{Z}]", "");
        }

        //Set default img filename
        imgTest = "'IMG";

        // The quoted part of the pattern is literal text and the rest is date fields. A last xml
        // named "My Day" with the option on gives "'IMG_My-Day'_yyyyMMdd_HHmmss"; without it the
        // result is "'IMG'_yyyyMMdd_HHmmss".
        if (FixBSG.MenuValue("pref_category_XML_filename") != 0 && (getLastXML().length() > 0)) {
            imgTest = "\'IMG" + "_" + filename + "\'" + "_yyyyMMdd_HHmmss";
        } else {
            imgTest += "\'" + "_yyyyMMdd_HHmmss";
        }
        imgTest = imgTest.replaceAll("\\s+", "-");

        return imgTest;
    }

    /**
     * Returns the MD5 digest of the package name bytes as 32 lowercase hex characters, two per
     * byte; on any exception it returns an empty string.
     */
    public static String packagenameCrypt() {

        try {
            String string = FixMarco.cameraActivity.getPackageName();
            String hash = ""; //info string
            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            messageDigest.update(string.getBytes()); //hash the package.name
            byte[] messageDigestMD5 = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte bytes : messageDigestMD5) {
                sb.append(String.format("%02X", bytes)); //MD5 hash of package_name as hex

            }
            hash = sb.toString();
            hash = hash.toLowerCase();

            return hash;
        } catch (Exception exception) {
            return "";
        }

    }

    /**
     * buttonOrientation reads densityDpi from the activity resources' display metrics returned
     * here.
     */
    private static DisplayMetrics getDpi() {
        WindowManager windowManager = FixMarco.cameraActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        DisplayMetrics displayMetrics = FixMarco.cameraActivity.getResources().getDisplayMetrics();
        return displayMetrics;
    }

    /**
     * Returns an empty string when .loadedxml is missing, empty or unreadable. por, porimg,
     * portrait, img and sortXml all build on this value.
     */
    public static String getLastXML() {
        String filename = "";
        File lastxml = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".loadedxml");
        if (lastxml.exists()) {
            try {
                InputStream inputStream = new FileInputStream(lastxml);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedreader = new BufferedReader(inputStreamReader, 1024);

                //only the first line holds the xml name
                String line = bufferedreader.readLine();
                if (line != null) {
                    filename = line;
                }

                inputStreamReader.close();
                inputStream.close();
                bufferedreader.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return filename;
    }

    //put last loaded xml to index 0
    public static void sortXml(String xmls[]) {

        // check if existing xmls only have 1 xml -- no need to sort
        if (xmls.length < 2) {
            return;
        }
        Arrays.sort(xmls, String.CASE_INSENSITIVE_ORDER); // non case sensitive sorting

        //check recent used and set it first
        File loadedxml = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".loadedxml");
        if (!loadedxml.exists()) {
            return;
        }

        String lastxml = getLastXML();

        //get id
        int id = 0;
        // When nothing matches, id stays 0 and the sorted order is kept. An empty last name
        // matches index 0 for the same outcome.
        for (int i = 0; i < xmls.length; i++) {
            if (xmls[i].contains(lastxml)) {
                id = i;
                i = xmls.length; //break;
            }
        }
        String temp = xmls[id]; //id to temp
        // System.arraycopy handles overlapping ranges as if it copied through a temporary array,
        // so elements 0 to id-1 each move up one place without overwriting each other.
        System.arraycopy(xmls, 0, xmls, 1, id); //shift down to id
        xmls[0] = temp;//move the id to first element

    }

    /**
     * Creates a hidden empty marker "." + xmlName in the xml folder, adding "x" until the name is
     * unused, so if ".a.xml" exists the new marker is ".a.xmlx".
     */
    public static void smalifilechecker(String xmlName) {
        StringBuilder builder = new StringBuilder(xmlName);
        boolean switchit = true;
        while (switchit) {
            File loadedxml = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + "." + builder);
            if (loadedxml.exists()) {
                builder.append("x");
            } else {
                switchit = false;
            }
        }
        xmlName = builder.toString();

        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + "." + xmlName);
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the newest entry in DCIM/Camera whose absolute path does not contain "tmp", or null
     * when the folder cannot be listed or nothing qualifies.
     */
    static File getLatestFilefromDir(){

        File dir = new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/Camera/");
        File[] files = dir.listFiles();
        if (files == null) return null;
        LinkedList<File> candidates = new LinkedList<File>();
        for (File f : files) {
            if (!f.getAbsolutePath().contains("tmp")) {
                candidates.add(f);
            }
        }

        if (files.length == 0 || candidates.size() == 0) return null;
        File lastModifiedFile = candidates.getFirst();
        // For loop for get the latest file in directory
        for (int i=1; i< candidates.size(); i++) {
            // While scanning, a current pick with zero length is deleted and replaced by the next
            // candidate without comparing dates.
            if (lastModifiedFile.length() == 0){
               lastModifiedFile.delete();
               lastModifiedFile = candidates.get(i);
            } else           if (lastModifiedFile.lastModified() < candidates.get(i).lastModified()) {   // if so, set the latest file as lastModifiedFile
                lastModifiedFile = candidates.get(i);
            }
        }


        return lastModifiedFile;
    }


    /**
     * Returns 1 to 4 for the first marker file found, checking .awb1 through .awb4 in that order,
     * so a lower number wins when several exist; it returns 0 when none exists.
     */
    public static int awbXmlMode() {
        int awbxml = 0;
        //check file marker for awb xml mode
        File file1 = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".awb1");
        File file2 = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".awb2");
        File file3 = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".awb3");
        File file4 = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".awb4");

        if (file1.exists()) {
            awbxml = 1;
        }

        else if (file2.exists()) {
            awbxml = 2;
        }

        else if (file3.exists()) {
            awbxml = 3;
        }
        else if (file4.exists()) {
            awbxml = 4;
        }

        return awbxml;
    }

    /**
     * Entries that are symbolic links are skipped rather than followed, so nothing inside a link's
     * target is touched. The result of the final delete is ignored.
     */
    private static void deleteDir(File dir) {
        File[] contents = dir.listFiles();
        if (contents != null) {
            for (File f : contents) {
                if (! Files.isSymbolicLink(f.toPath())) {
                    deleteDir(f);
                }
            }
        }
        dir.delete();
    }

}
