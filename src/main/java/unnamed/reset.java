/*
 * Resets the app's settings when the preference is clicked. It removes every shared-preference key
 * not named in MarcosStrings.persistents and deletes each removeNames file under the xml folder.
 * It then creates the resetFile marker and recreates the activity, so the screen is rebuilt from
 * the cleared values.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.garnetor.strings.MarcosStrings;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Clears every setting but MarcosStrings.persistents, deletes the
 * removeNames markers of the xml folder, writes resetFile and shows the screen again.
 */
public class reset implements Preference.OnPreferenceClickListener {
    private static final String TAG = Log2.makeTag("reset");
    private final Activity activity;

    reset(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        List<String> persistents = Arrays.asList(MarcosStrings.persistents);
        // Keys in persistents survive, and every other key is removed, whatever its type.
        for (String key : prefs.getAll().keySet()) {
            if (!persistents.contains(key)) editor.remove(key);
        }
        // commit writes synchronously, so the cleared values are on disk before recreate reads
        // them.
        editor.commit();
        String dir = Environment.getExternalStorageDirectory() + "/" + MarcosStrings.xmlPath;
        // The result of delete is ignored, so a file that is missing or cannot be deleted does not
        // stop the reset.
        for (String name : MarcosStrings.removeNames) new File(dir + name).delete();
        ConfigNameClickListener.CrtFolder(MarcosStrings.xmlPath);
        try {
            new File(Environment.getExternalStorageDirectory(), MarcosStrings.resetFile).createNewFile();
        } catch (IOException e) {
            // A failure to create the marker is only logged, and the screen is still recreated.
            Log2.e(TAG, e.toString());
        }
        activity.recreate();
        return true;
    }
}
