// Replacement for androidx.exifinterface (not served here): hands on to the platform's
// android.media.ExifInterface, with the members this project calls.
package androidx.exifinterface.media;

import java.io.File;
import java.io.IOException;

public class ExifInterface {
    public static final String TAG_MAKE = android.media.ExifInterface.TAG_MAKE;
    public static final String TAG_MODEL = android.media.ExifInterface.TAG_MODEL;
    public static final String TAG_DATETIME = android.media.ExifInterface.TAG_DATETIME;
    public static final String TAG_DATETIME_ORIGINAL = android.media.ExifInterface.TAG_DATETIME_ORIGINAL;
    public static final String TAG_DATETIME_DIGITIZED = android.media.ExifInterface.TAG_DATETIME_DIGITIZED;
    public static final String TAG_SUBSEC_TIME = android.media.ExifInterface.TAG_SUBSEC_TIME;
    public static final String TAG_SUBSEC_TIME_ORIGINAL = android.media.ExifInterface.TAG_SUBSEC_TIME_ORIGINAL;
    public static final String TAG_SUBSEC_TIME_DIGITIZED = android.media.ExifInterface.TAG_SUBSEC_TIME_DIGITIZED;
    public static final String TAG_OFFSET_TIME = android.media.ExifInterface.TAG_OFFSET_TIME;
    public static final String TAG_OFFSET_TIME_ORIGINAL = android.media.ExifInterface.TAG_OFFSET_TIME_ORIGINAL;
    public static final String TAG_OFFSET_TIME_DIGITIZED = android.media.ExifInterface.TAG_OFFSET_TIME_DIGITIZED;
    public static final String TAG_GPS_PROCESSING_METHOD = android.media.ExifInterface.TAG_GPS_PROCESSING_METHOD;
    public static final String TAG_GPS_ALTITUDE_REF = android.media.ExifInterface.TAG_GPS_ALTITUDE_REF;
    public static final String TAG_GPS_LATITUDE = android.media.ExifInterface.TAG_GPS_LATITUDE;
    public static final String TAG_GPS_LATITUDE_REF = android.media.ExifInterface.TAG_GPS_LATITUDE_REF;
    public static final String TAG_GPS_LONGITUDE = android.media.ExifInterface.TAG_GPS_LONGITUDE;
    public static final String TAG_GPS_LONGITUDE_REF = android.media.ExifInterface.TAG_GPS_LONGITUDE_REF;
    public static final String TAG_GPS_DATESTAMP = android.media.ExifInterface.TAG_GPS_DATESTAMP;
    public static final String TAG_GPS_TIMESTAMP = android.media.ExifInterface.TAG_GPS_TIMESTAMP;
    public static final String TAG_ORIENTATION = android.media.ExifInterface.TAG_ORIENTATION;
    public static final String TAG_IMAGE_WIDTH = android.media.ExifInterface.TAG_IMAGE_WIDTH;
    public static final String TAG_IMAGE_LENGTH = android.media.ExifInterface.TAG_IMAGE_LENGTH;

    private final android.media.ExifInterface exif;

    /**
     * Unlike androidx, which parses the file with its own bundled reader, this stub hands the path
     * to the platform class, so the formats and tags it can read and save depend on the device's
     * Android version.
     */
    public ExifInterface(File file) throws IOException {
        exif = new android.media.ExifInterface(file.getAbsolutePath());
    }

    public String getAttribute(String tag) {
        return exif.getAttribute(tag);
    }

    public void setAttribute(String tag, String value) {
        exif.setAttribute(tag, value);
    }

    public void saveAttributes() throws IOException {
        exif.saveAttributes();
    }
}
