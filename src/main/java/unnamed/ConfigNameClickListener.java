package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.garnetor.fixes.Fixes;
import com.garnetor.strings.MarcosStrings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Lists the .xml configs of MarcosStrings.xmlPath, the last loaded first. Loading one puts it in
 * place of the shared preferences file, records its name (without ".xml") in .loadedxml and shows
 * the screen again with its values.
 */
public class ConfigNameClickListener implements Preference.OnPreferenceClickListener {
    private static final String TAG = Log2.makeTag("ConfigName");
    private final Activity activity;

    ConfigNameClickListener(Activity activity) {
        this.activity = activity;
    }

    /** Makes the folder under external storage, with its parents. */
    public static void CrtFolder(String dir) {
        new File(Environment.getExternalStorageDirectory(), dir).mkdirs();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        CrtFolder(MarcosStrings.xmlPath);
        File dir = new File(Environment.getExternalStorageDirectory(), MarcosStrings.xmlPath);
        String[] xmls = dir.list((folder, name) -> name.endsWith(".xml"));
        Fixes.sortXml(xmls);
        new AlertDialog.Builder(activity)
                .setTitle(preference.getTitle())
                .setItems(xmls, (dialog, which) -> load(dir, xmls[which]))
                .show();
        return true;
    }

    private void load(File dir, String xml) {
        Fixes.copyFile(new File(dir, xml).getPath(), Fixes.getShpXML().getPath());
        try (FileWriter out = new FileWriter(new File(dir, ".loadedxml"))) {
            out.write(xml.substring(0, xml.length() - 4));
        } catch (IOException e) {
            Log2.e(TAG, e.toString());
        }
        // This mode reads the replaced file back into the app's preferences.
        activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_MULTI_PROCESS);
        activity.recreate();
    }
}
