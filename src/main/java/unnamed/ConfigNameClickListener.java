package unnamed;

import android.os.Environment;

import java.io.File;

public class ConfigNameClickListener {
    /** Makes the folder under external storage, with its parents. */
    public static void CrtFolder(String dir) {
        new File(Environment.getExternalStorageDirectory(), dir).mkdirs();
    }
}
