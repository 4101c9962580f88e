/*
 * Shows a single-choice dialog of the gamma files found under libPatcher.dirName, with an off item
 * first, and stores the confirmed choice in the default shared preferences. onPreferenceClick
 * fills the entries field and remembers the clicked preference. The dialog's OK handler then calls
 * onItemSelected, which reads both, so it depends on a click having come first. Tapping an item
 * loads that gamma at once or toasts the off label; only OK writes the preference and refreshes
 * the summary. The static preference helpers return null or false when the call throws.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.apps.camera.legacy.app.app.CameraApp;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick a .txt gamma file from libPatcher.dirName under external storage. The choice
 * is stored under "file_gamma_key" as a base name without extension, and an empty string
 * means off.
 */
public class gamma implements Preference.OnPreferenceClickListener {
    
    private final Activity activity;
    /**
     * The last clicked preference, whose summary onItemSelected rewrites.
     */
    private Preference thisPreference;
    /**
     * Rebuilt on each click: index 0 is the off label, then the sorted base names.
     */
    private String[] entries;

    gamma(Activity a) {
        activity = a;
    }
    
    /**
     * Returns the sorted base names of files whose lowercased name ends with extension, or null
     * when the directory is absent, nothing matches or listing throws. The sort is case-sensitive,
     * so "Warm.TXT" and "a.txt" give ["Warm", "a"].
     */
    public static String[] getFiles(final String extension, File directory) {
        try {
			if (!directory.isDirectory()) return null;
            
			File[] files = directory.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(extension);
                }
            });
            
			if(files==null) return null;
			if(files.length==0) return null;
            
            String[] list = new String[files.length];
            
			// The pattern strips only the last dot and what follows it, so "soft.v2.txt" becomes
			// "soft.v2".
			for(int i=0;i<files.length;i++)
                list[i]=files[i].getName().replaceFirst("[.][^.]+$", "");
            
            Arrays.sort(list);
            
			return list;
        }catch(Exception e) { return null;	}
    }
        
    public static String getGammaSummary() {
        Context context = CameraApp.getAppContext();

        String gammaFile = getStringPreference("file_gamma_key");
        
        if(gammaFile==null || gammaFile.isEmpty()) gammaFile = getStringResourceByName(context, "gamma_off");
        else {
            ConfigNameClickListener.CrtFolder(libPatcher.dirName);
            // The stored name is appended to libPatcher.dirName with no separator added.
            File file = new File(Environment.getExternalStorageDirectory(),libPatcher.dirName+gammaFile+".txt");
            if(!file.exists()) gammaFile = gammaFile + " - missing. Use Default";
        }

        return gammaFile;
    }
    
    public static String getStringPreference(String key) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(CameraApp.getAppContext());
            return sharedPrefs.getString(key, null);
        }catch (Exception e) {
            return null;
        }
    }
    
     /**
      * Looks up a string resource by its name; when none exists (id 0), the name itself is
      * returned, so the label shows the raw key.
      */
     private static String getStringResourceByName(Context context, String aString) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        if (resId == 0)
            return aString;
        else
            return context.getString(resId);
     }
     
    /**
     * Reports failure as false instead of throwing; apply writes to disk in the background.
     */
    public static boolean setStringPreference(String key, String value) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(CameraApp.getAppContext());
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(key, value);
            editor.apply();
            return true;
        }catch (Exception e) {
            return false;
        }   
    }
    
    public final void onItemSelected(int index) {
        // A checked position of -1 means no item is checked, and nothing is stored.
        if (index < 0) return;
        String filename = entries[index];
        if(index==0) Toast.makeText(activity, filename, Toast.LENGTH_LONG).show();
        // Index 0 stores the empty string, which getGammaSummary shows as the off label.
        setStringPreference("file_gamma_key", index==0?"":filename);
        thisPreference.setSummary(getGammaSummary());
    }
    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        thisPreference = preference;
        
        final Context context = activity;
        
            ConfigNameClickListener.CrtFolder(libPatcher.dirName);
            
            entries = getFiles(".txt", new File(Environment.getExternalStorageDirectory(),libPatcher.dirName));
            
            List<String> list;
            if (entries == null) list = new ArrayList<>();
            else list = new ArrayList<>(Arrays.asList(entries));
            
            // the first entry switches the custom gamma off
            list.add(0, getStringResourceByName(context, "gamma_off"));
            entries = list.toArray(new String[list.size()]);
                
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setTitle(getStringResourceByName(context, "gamma_title"));
        
        String gammaFileName = getStringPreference("file_gamma_key");
        
        int current;
        
        // lastIndexOf gives -1 for a stored name that is no longer listed, so the dialog opens
        // with no item checked.
        if (gammaFileName == null || gammaFileName.isEmpty() || entries.length == 1) current = 0;
        else
        {
            current = Arrays.asList(entries).lastIndexOf(gammaFileName);
        }
        
        builder.setSingleChoiceItems(entries, current, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The picked file is loaded at once through a new libPatcher; the preference
                    // changes only on OK.
                    final String file = entries[item];
                    
                    if(item==0) Toast.makeText(context,file,Toast.LENGTH_LONG).show(); else
                    new libPatcher().loadCustomGamma(file,true);
                }
            });
            
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog alert = (AlertDialog) dialog;
                    // Reads the checked row when OK is pressed, not the last tapped one.
                    int checkedIndex = alert.getListView().getCheckedItemPosition();
    
                    onItemSelected(checkedIndex);
                }
            }
        );
        // Cancel stores nothing, and a gamma already loaded by tapping an item is left in place.
        builder.setNegativeButton("Cancel", null);
        
        final AlertDialog alert = builder.create();
        alert.show();
       
        return true;
    }
 }
