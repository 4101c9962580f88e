/*
 * Builds and maintains the camera settings preference screen. onCreate inflates the XML preference
 * tree and adds categories and entries that the camera configuration supplies. It then prunes keys
 * that the configuration or the camera-switch state rules out, fills edit-text summaries, and adds
 * library pickers built from files on external storage. onActivityCreated fills the resolution
 * lists from the sizes and video qualities the configuration reports, using entryNames and
 * cameraConfig that onCreate set up. onResume wires listeners and sub-screen intents and registers
 * for shared-preference changes, which onPause undoes. onSharedPreferenceChanged sets the static
 * needRestart flag or CameraSettingsActivity.isrestart, depending on which key changed.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.Fix.FileFilterSo;
import com.FixBSG;
import com.google.android.apps.camera.bottombar.BottomBar;
import com.google.android.apps.camera.legacy.app.settings.CameraSettingsActivity;
import com.google.android.apps.camera.legacy.app.settings.ManagedSwitchPreference;
import com.garnetor.mjl73.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final static String TAG = Log2.makeTag("SettingsFragment");
    /**
     * Static, so it is shared by every instance of this fragment. onSharedPreferenceChanged sets
     * it to 1 when an aux flag or gamma2_key changes, and SetSummaryEditTextPreference skips the
     * aux summary sets while it is nonzero. Nothing in this class sets it back to 0.
     */
    public static int needRestart = 0;
    /**
     * Assigned in onCreate from the settings component and initialized there. Every later step
     * that reads sizes, keys to remove, closeables or categories depends on that initialize call
     * having run.
     */
    public CameraConfig cameraConfig;
    /**
     * Looked up in onCreate. Its stored value and checked state are forced off by
     * disableRecordLocation.
     */
    public ManagedSwitchPreference recordLocationPref;
    /**
     * Built in onActivityCreated. Both populateListEntries and onResume read it, so it must exist
     * before the fragment resumes.
     */
    private ResolutionHolder resolutionHolder;
    /**
     * Filled in onCreate from the configuration's closeablesToAdd and closed as a group in
     * onDestroy.
     */
    private CloseableList closeables;
    /**
     * Key of a nested screen taken from the "pref_screen_extra" argument. A null value means
     * getPreferenceScreen returns the whole tree.
     */
    private String screenKey;
    /**
     * Stays null when the configuration's remove list contains the stabilization key, and
     * updateStabilizationPref then does nothing.
     */
    private ManagedSwitchPreference stabilizationPref;

    /**
     * Display names indexed by the first, second and third fields of VideoQualities. It is loaded
     * in onCreate, before onActivityCreated uses it through setVideoQualityEntries.
     */
    private String[] entryNames;

    /**
     * Builds the display and value names for the library pickers. A fixed stock entry always comes
     * first, followed by the file names in array order. For example, files a.so and b.so give
     * three names, with the stock entry at index 0 and a.so at index 1. That is why the pickers'
     * setValueIndex(0) selects the stock entry.
     */
    public static String[] getFileNames(File[] folder) {
        ArrayList<String> names = null;
        if (folder.length != 0) {
            names = new ArrayList<String>();
            names.add("Google Stock");
            for (int i = 0; i < folder.length; i++) {
                names.add(folder[i].getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Depth-first, pre-order search. The group itself is checked before its children, so the first
     * matching screen wins. Only PreferenceGroup children are descended into, and null is returned
     * when no screen carries the key.
     */
    private PreferenceScreen findScreenByKey(PreferenceGroup prefTree, String key) {
        if ((prefTree instanceof PreferenceScreen) && key.equals(prefTree.getKey())) {
            return (PreferenceScreen) prefTree;
        } else if (prefTree instanceof PreferenceGroup) {
            for (int i = 0; i < prefTree.getPreferenceCount(); i++) {
                Preference current = prefTree.getPreference(i);
                if (current instanceof PreferenceGroup) {
                    PreferenceScreen found = findScreenByKey((PreferenceGroup) current, key);
                    if (null != found) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Recurses into nested groups first, so list preferences at any depth under the given category
     * get their entries filled.
     */
    private void populateListEntries(PreferenceGroup prefTree) {
        for (int i = 0; i < prefTree.getPreferenceCount(); i++) {
            Preference current = prefTree.getPreference(i);
            if (current instanceof PreferenceGroup) {
                populateListEntries((PreferenceGroup) current);
            }
            if (current instanceof ListPreference) {
                ListPreference currentList = (ListPreference) current;
                // The back picture-size list that matches the camera-switch state is the one that
                // receives the back sizes. With CameraSwitch 1 and sAuxCameraid 3 the key is the
                // 2ndauxback one. With CameraSwitch 1 and any other id it is the auxback key, and
                // otherwise the plain back key. onCreate prunes the other two using the same
                // tests.
                if (currentList.getKey().equals(FixBSG.CameraSwitch == 1 ? (FixBSG.sAuxCameraid == 3 ? "pref_camera_picturesize_2ndauxback_key" : "pref_camera_picturesize_auxback_key") : "pref_camera_picturesize_back_key")) {
                    setPictureSizeEntries(resolutionHolder.backPictureSizes, currentList);
                } else if (currentList.getKey().equals("pref_camera_picturesize_front_key")) {
                    setPictureSizeEntries(resolutionHolder.frontPictureSizes, currentList);
                } else if (currentList.getKey().equals("pref_video_quality_back_key")) {
                    setVideoQualityEntries(resolutionHolder.backVideoQuality.orNull(), currentList);
                } else if (currentList.getKey().equals("pref_video_quality_front_key")) {
                    setVideoQualityEntries(resolutionHolder.frontVideoQuality.orNull(), currentList);
                }
            }
        }
    }

    /**
     * Replaces only the display entries and leaves the list's entry values as they are. A null
     * quality leaves the list untouched. Each field is compared only with the field before it, so
     * only adjacent repeats are dropped. For example, first 5, second 5 and third 3 give two
     * entries, entryNames[5] and entryNames[3].
     */
    private void setVideoQualityEntries(VideoQualities quality, ListPreference prefList) {
        if (quality != null) {
            List<String> entries = new ArrayList<>();
            entries.add(entryNames[quality.first]);
            if (quality.second != quality.first) {
                entries.add(entryNames[quality.second]);
            }
            if (quality.third != quality.second) {
                entries.add(entryNames[quality.third]);
            }
            prefList.setEntries(entries.toArray(new String[0]));
        }
    }

    /**
     * Removes a preference from its direct parent. A key that is not found is only logged, which
     * covers keys whose enclosing group was already removed. A preference without a parent is left
     * alone. A failed removal is logged as an error and is not thrown.
     */
    private void removePreferenceByKey(String key) {
        Preference preference = findPreference(key);
        if (preference == null) {
            Log2.log(TAG, String.format("%s doesn't exist in current pref tree, perhaps it's parent was removed?",
                    key));
            return;
        }

        PreferenceGroup parent = preference.getParent();
        if (parent == null) {
            return;
        }
        if (!parent.removePreference(preference)) {
            Log2.e(TAG, "Failed to remove preference :" + key);
        }
    }

    /**
     * Sets index-aligned entries and values, one per size, and leaves the list untouched when
     * sizes is null. The label is a string resource formatted with the reduced aspect ratio and
     * the megapixels. For example, 4000x3000 reduces to 4:3, and 12,000,000 / 1E06 gives 12,
     * formatted by megapixelFormat. The value comes from SizeStrings.toPreferenceValue.
     */
    private void setPictureSizeEntries(List<CameraSize> sizes, ListPreference prefList) {
        if (sizes != null) {
            String[] entries = new String[sizes.size()];
            String[] entryValues = new String[sizes.size()];
            for (int i = 0; i < sizes.size(); i++) {
                CameraSize size = sizes.get(i);
                CameraSize aspectRatio = AspectRatios.reduce(size);
                String megapixels = cameraConfig.megapixelFormat.format(size.height * size.width / 1E06);
                int numerator = AspectRatios.numerator(aspectRatio);
                int denominator = AspectRatios.denominator(aspectRatio);
                entries[i] = getResources().getString(2131952308, numerator, denominator, megapixels);
                entryValues[i] = SizeStrings.toPreferenceValue(size);
            }
            prefList.setEntries(entries);
            prefList.setEntryValues(entryValues);
        }
    }

    /**
     * Removes the preference from the group or, failing that, from one of its nested groups.
     */
    private boolean removePreferenceFromTree(PreferenceGroup group, Preference preference) {
        // A null group or preference is logged and reported as false. This lets onResume pass
        // findPreference results for keys that are already gone without failing.
        if (group == null) {
            Log2.log(TAG, "attempting to delete from null preference group");
            return false;
        }
        if (preference == null) {
            Log2.log(TAG, "attempting to delete null preference");
            return false;
        }
        if (group.removePreference(preference)) {
            return true;
        }
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference child = group.getPreference(i);
            if (child instanceof PreferenceGroup && removePreferenceFromTree((PreferenceGroup) child, preference)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys that are missing or that are not PreferenceScreens are skipped silently. For a screen,
     * tapping it opens CameraSettingsActivity with the screen key and title as extras. The key
     * uses the same extra name that onCreate reads from its arguments into screenKey.
     */
    private void attachScreenIntent(String key) {
        Preference preference = findPreference(key);
        if (preference != null && preference instanceof PreferenceScreen) {
            PreferenceScreen screen = (PreferenceScreen) preference;
            Intent intent = new Intent(getActivity(), CameraSettingsActivity.class);
            intent.putExtra("pref_screen_extra", screen.getKey());
            intent.putExtra("pref_screen_title", screen.getTitle());
            screen.setIntent(intent);
        }
    }

    /**
     * The onMatchingVideoQuality call runs only when the back video quality's displayed entry
     * equals a specific string resource. The preference is enabled in every case once it exists.
     */
    private void updateStabilizationPref() {
        if (stabilizationPref != null) {
            if (((ListPreference) findPreference("pref_video_quality_back_key")).getEntry().toString()
                    .equals(getResources().getString(2131952217))) {
                CameraConfig.onMatchingVideoQuality();
            }
            stabilizationPref.setEnabled(true);
        }
    }

    /**
     * Lists the files that FileFilterSo accepts in a fixed libs folder under external storage,
     * newest first. The same name array is offered as both entries and values in the four library
     * pickers. Nothing is added when the folder is missing, is not a directory, or has no matching
     * files, including when listFiles returns null.
     */
    public final void CreateList() {
        String path = Environment.getExternalStorageDirectory() + "/GCam/6.1/libs/";
        File file = new File(path);

        if (file.exists() && file.isDirectory()) {
            File[] libFiles = file.listFiles(new FileFilterSo());
            if (libFiles != null && 0 < libFiles.length) {
                Arrays.sort(libFiles, new Comparator<File>() {
                    public int compare(File lhs, File rhs) {
                        // The comparison is negated to sort by descending lastModified. For
                        // lhs=100 and rhs=200, compareTo gives -1, the comparator returns 1, and
                        // the file modified at 200 sorts first. Negation is safe here because
                        // Long.compareTo only returns -1, 0 or 1.
                        return -Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
                    }
                }); //new file next
                String[] fileNames = getFileNames(libFiles);
                // Each picker is added only if its target group exists in the tree. A missing
                // group quietly skips that picker.
                CreateListeDirFront("Front Camera Lib from Dir", "pref_libs_fromdir_front", fileNames, fileNames);
                CreateListeDirMain("Main Camera Lib from Dir", "pref_libs_fromdir", fileNames, fileNames);
                CreateListeDir2("Camera Tele Lib from Dir", "pref_libs_fromdir_2", fileNames, fileNames);
                CreateListeDir3("Camera Wide Lib from Dir", "pref_libs_fromdir_3", fileNames, fileNames);
            }
        }
    }

    /**
     * Creates a single-choice list under the front-camera library group, or does nothing when that
     * group is absent. The "%s" summary lets ListPreference show the selected entry.
     * setValueIndex(0) runs before the list joins the group, so the stock entry is selected from
     * the start. The three sibling methods differ only in the group key they target.
     */
    public final void CreateListeDirFront(CharSequence title, String key, CharSequence[] entries, CharSequence[] entryValues) {
        PreferenceScreen pref_category = (PreferenceScreen) findPreference("frontcameralib_group_key");
        if (pref_category != null) {
            ListPreference preference = new ListPreference(getPreferenceScreen().getContext());
            preference.setTitle(title);
            preference.setDialogTitle(title);
            preference.setKey(key);
            preference.setLayoutResource(R.layout.gcam_preference);
            preference.setIcon(R.drawable.ic_expand_less_black_24dp);
            preference.setSummary("%s");
            preference.setEntries(entries);
            preference.setEntryValues(entryValues);
            preference.setValueIndex(0); //Assure qu'il y ai une valeur
            pref_category.addPreference(preference);
        }
    }

    /**
     * Create new ListPreference from Lib dirs to select a lib
     * Camera main
     */
    public final void CreateListeDirMain(CharSequence title, String key, CharSequence[] entries, CharSequence[] entryValues) {
        // Same construction as the front picker, attached to the main-camera library group when it
        // exists.
        PreferenceScreen pref_category = (PreferenceScreen) findPreference("maincameralib_group_key");
        if (pref_category != null) {
            ListPreference preference = new ListPreference(getPreferenceScreen().getContext());
            preference.setTitle(title);
            preference.setDialogTitle(title);
            preference.setKey(key);
            preference.setLayoutResource(R.layout.gcam_preference);
            preference.setIcon(R.drawable.ic_expand_less_black_24dp);
            preference.setSummary("%s");
            preference.setEntries(entries);
            preference.setEntryValues(entryValues);
            preference.setValueIndex(0); //Assure qu'il y ai une valeur
            pref_category.addPreference(preference);
        }
    }

    /**
     * Same construction as the front picker, attached to the camera2lib group when it exists.
     */
    public final void CreateListeDir2(CharSequence title, String key, CharSequence[] entries, CharSequence[] entryValues) {
        PreferenceScreen pref_category = (PreferenceScreen) findPreference("camera2lib_group_key");
        if (pref_category != null) {
            ListPreference preference = new ListPreference(getPreferenceScreen().getContext());
            preference.setTitle(title);
            preference.setDialogTitle(title);
            preference.setKey(key);
            preference.setLayoutResource(R.layout.gcam_preference);
            preference.setIcon(R.drawable.ic_expand_less_black_24dp);
            preference.setSummary("%s");
            preference.setEntries(entries);
            preference.setEntryValues(entryValues);
            preference.setValueIndex(0); //Assure qu'il y ai une valeur
            pref_category.addPreference(preference);
        }
    }

    /**
     * Same construction as the front picker, attached to the camera3lib group when it exists.
     */
    public final void CreateListeDir3(CharSequence title, String key, CharSequence[] entries, CharSequence[] entryValues) {
        PreferenceScreen pref_category = (PreferenceScreen) findPreference("camera3lib_group_key");
        if (pref_category != null) {
            ListPreference preference = new ListPreference(getPreferenceScreen().getContext());
            preference.setTitle(title);
            preference.setDialogTitle(title);
            preference.setKey(key);
            preference.setLayoutResource(R.layout.gcam_preference);
            preference.setIcon(R.drawable.ic_expand_less_black_24dp);
            preference.setSummary("%s");
            preference.setEntries(entries);
            preference.setEntryValues(entryValues);
            preference.setValueIndex(0); //Assure qu'il y ai une valeur
            pref_category.addPreference(preference);
        }
    }

    /**
     * Copies the stored text into the summary for a fixed set of edit-text keys. The sets cover
     * the main array, back and front curve and matrix values, aux camera ids, back and front
     * noise-model values, and library user fields. Each key listed here must exist in the tree as
     * an EditTextPreference. The method runs from onCreate and again on each preference change
     * other than the aux flags.
     */
    public final void SetSummaryEditTextPreference() {
        SetSummaryEditTextPreferenceOk("pref_manual_array_key");

        SetSummaryEditTextPreferenceOk("a_bg_key");
        SetSummaryEditTextPreferenceOk("b_bg_key");
        SetSummaryEditTextPreferenceOk("c_bg_key");
        SetSummaryEditTextPreferenceOk("d_bg_key");
        SetSummaryEditTextPreferenceOk("e_bg_key");
        SetSummaryEditTextPreferenceOk("f_bg_key");
        SetSummaryEditTextPreferenceOk("g_bg_key");
        SetSummaryEditTextPreferenceOk("h_bg_key");
        SetSummaryEditTextPreferenceOk("a_rg_key");
        SetSummaryEditTextPreferenceOk("b_rg_key");
        SetSummaryEditTextPreferenceOk("c_rg_key");
        SetSummaryEditTextPreferenceOk("d_rg_key");
        SetSummaryEditTextPreferenceOk("e_rg_key");
        SetSummaryEditTextPreferenceOk("f_rg_key");
        SetSummaryEditTextPreferenceOk("g_rg_key");
        SetSummaryEditTextPreferenceOk("h_rg_key");
        SetSummaryEditTextPreferenceOk("rr_key");
        SetSummaryEditTextPreferenceOk("rg_key");
        SetSummaryEditTextPreferenceOk("rb_key");
        SetSummaryEditTextPreferenceOk("gr_key");
        SetSummaryEditTextPreferenceOk("gg_key");
        SetSummaryEditTextPreferenceOk("gb_key");
        SetSummaryEditTextPreferenceOk("br_key");
        SetSummaryEditTextPreferenceOk("bg_key");
        SetSummaryEditTextPreferenceOk("bb_key");

        SetSummaryEditTextPreferenceOk("a_bg_key_front");
        SetSummaryEditTextPreferenceOk("b_bg_key_front");
        SetSummaryEditTextPreferenceOk("c_bg_key_front");
        SetSummaryEditTextPreferenceOk("d_bg_key_front");
        SetSummaryEditTextPreferenceOk("e_bg_key_front");
        SetSummaryEditTextPreferenceOk("f_bg_key_front");
        SetSummaryEditTextPreferenceOk("g_bg_key_front");
        SetSummaryEditTextPreferenceOk("h_bg_key_front");
        SetSummaryEditTextPreferenceOk("a_rg_key_front");
        SetSummaryEditTextPreferenceOk("b_rg_key_front");
        SetSummaryEditTextPreferenceOk("c_rg_key_front");
        SetSummaryEditTextPreferenceOk("d_rg_key_front");
        SetSummaryEditTextPreferenceOk("e_rg_key_front");
        SetSummaryEditTextPreferenceOk("f_rg_key_front");
        SetSummaryEditTextPreferenceOk("g_rg_key_front");
        SetSummaryEditTextPreferenceOk("h_rg_key_front");
        SetSummaryEditTextPreferenceOk("rr_key_front");
        SetSummaryEditTextPreferenceOk("rg_key_front");
        SetSummaryEditTextPreferenceOk("rb_key_front");
        SetSummaryEditTextPreferenceOk("gr_key_front");
        SetSummaryEditTextPreferenceOk("gg_key_front");
        SetSummaryEditTextPreferenceOk("gb_key_front");
        SetSummaryEditTextPreferenceOk("br_key_front");
        SetSummaryEditTextPreferenceOk("bg_key_front");
        SetSummaryEditTextPreferenceOk("bb_key_front");

        SetSummaryEditTextPreferenceOk("pref_back_cameraid_1staux_key");
        SetSummaryEditTextPreferenceOk("pref_back_cameraid_2ndaux_key");

        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_0_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_1_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_2_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_3_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_0_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_1_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_2_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_3_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_0_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_1_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_2_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_3_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_0_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_1_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_2_key");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_3_key");

        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_0_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_1_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_2_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_3_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_0_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_1_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_2_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_3_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_0_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_1_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_2_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_3_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_0_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_1_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_2_key_front");
        SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_3_key_front");

        // The aux1 and aux2 sets are refreshed only while needRestart is 0. Once an aux flag or
        // gamma2_key has changed, later calls skip these sets.
        if (needRestart == 0) {

            // Each aux set is refreshed only when its menu flag is nonzero.
            if (FixBSG.MenuValue("pref_enabled_evf_aux1") != 0) {
                SetSummaryEditTextPreferenceOk("a_bg_key_aux1");
                SetSummaryEditTextPreferenceOk("b_bg_key_aux1");
                SetSummaryEditTextPreferenceOk("c_bg_key_aux1");
                SetSummaryEditTextPreferenceOk("d_bg_key_aux1");
                SetSummaryEditTextPreferenceOk("e_bg_key_aux1");
                SetSummaryEditTextPreferenceOk("f_bg_key_aux1");
                SetSummaryEditTextPreferenceOk("g_bg_key_aux1");
                SetSummaryEditTextPreferenceOk("h_bg_key_aux1");
                SetSummaryEditTextPreferenceOk("a_rg_key_aux1");
                SetSummaryEditTextPreferenceOk("b_rg_key_aux1");
                SetSummaryEditTextPreferenceOk("c_rg_key_aux1");
                SetSummaryEditTextPreferenceOk("d_rg_key_aux1");
                SetSummaryEditTextPreferenceOk("e_rg_key_aux1");
                SetSummaryEditTextPreferenceOk("f_rg_key_aux1");
                SetSummaryEditTextPreferenceOk("g_rg_key_aux1");
                SetSummaryEditTextPreferenceOk("h_rg_key_aux1");
                SetSummaryEditTextPreferenceOk("rr_key_aux1");
                SetSummaryEditTextPreferenceOk("rg_key_aux1");
                SetSummaryEditTextPreferenceOk("rb_key_aux1");
                SetSummaryEditTextPreferenceOk("gr_key_aux1");
                SetSummaryEditTextPreferenceOk("gg_key_aux1");
                SetSummaryEditTextPreferenceOk("gb_key_aux1");
                SetSummaryEditTextPreferenceOk("br_key_aux1");
                SetSummaryEditTextPreferenceOk("bg_key_aux1");
                SetSummaryEditTextPreferenceOk("bb_key_aux1");

                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_0_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_1_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_2_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_3_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_0_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_1_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_2_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_3_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_0_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_1_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_2_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_3_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_0_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_1_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_2_key_aux1");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_3_key_aux1");

            }

            if (FixBSG.MenuValue("pref_enabled_evf_aux2") != 0) {
                SetSummaryEditTextPreferenceOk("a_bg_key_aux2");
                SetSummaryEditTextPreferenceOk("b_bg_key_aux2");
                SetSummaryEditTextPreferenceOk("c_bg_key_aux2");
                SetSummaryEditTextPreferenceOk("d_bg_key_aux2");
                SetSummaryEditTextPreferenceOk("e_bg_key_aux2");
                SetSummaryEditTextPreferenceOk("f_bg_key_aux2");
                SetSummaryEditTextPreferenceOk("g_bg_key_aux2");
                SetSummaryEditTextPreferenceOk("h_bg_key_aux2");
                SetSummaryEditTextPreferenceOk("a_rg_key_aux2");
                SetSummaryEditTextPreferenceOk("b_rg_key_aux2");
                SetSummaryEditTextPreferenceOk("c_rg_key_aux2");
                SetSummaryEditTextPreferenceOk("d_rg_key_aux2");
                SetSummaryEditTextPreferenceOk("e_rg_key_aux2");
                SetSummaryEditTextPreferenceOk("f_rg_key_aux2");
                SetSummaryEditTextPreferenceOk("g_rg_key_aux2");
                SetSummaryEditTextPreferenceOk("h_rg_key_aux2");
                SetSummaryEditTextPreferenceOk("rr_key_aux2");
                SetSummaryEditTextPreferenceOk("rg_key_aux2");
                SetSummaryEditTextPreferenceOk("rb_key_aux2");
                SetSummaryEditTextPreferenceOk("gr_key_aux2");
                SetSummaryEditTextPreferenceOk("gg_key_aux2");
                SetSummaryEditTextPreferenceOk("gb_key_aux2");
                SetSummaryEditTextPreferenceOk("br_key_aux2");
                SetSummaryEditTextPreferenceOk("bg_key_aux2");
                SetSummaryEditTextPreferenceOk("bb_key_aux2");

                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_0_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_1_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_2_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_c_3_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_0_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_1_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_2_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_d_3_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_0_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_1_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_2_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_a_3_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_0_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_1_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_2_key_aux2");
                SetSummaryEditTextPreferenceOk("pref_noise_modeler_manual_b_3_key_aux2");
            }
        }

        // The library user address and value fields are refreshed regardless of needRestart.
        SetSummaryEditTextPreferenceOk("lib_user_addr_1");
        SetSummaryEditTextPreferenceOk("lib_user_addr_2");
        SetSummaryEditTextPreferenceOk("lib_user_addr_3");
        SetSummaryEditTextPreferenceOk("lib_user_addr_4");
        SetSummaryEditTextPreferenceOk("lib_user_value_1");
        SetSummaryEditTextPreferenceOk("lib_user_value_2");
        SetSummaryEditTextPreferenceOk("lib_user_value_3");
        SetSummaryEditTextPreferenceOk("lib_user_value_4");

    }

    /**
     * Mirrors the current text into the summary. A null text clears the summary.
     */
    public final void SetSummaryEditTextPreferenceOk(String key) {
        EditTextPreference preference = (EditTextPreference) findPreference(key);
        preference.setSummary(preference.getText());
    }

    /**
     * When screenKey is set, returns the nested screen with that key instead of the root,
     * searching again on every call. A null root, before any tree is inflated, is returned as is.
     * An unknown key throws a RuntimeException rather than quietly showing the root. The
     * screen-config step, the listener registration and the library pickers' context all go
     * through this method.
     */
    @Override
    public final PreferenceScreen getPreferenceScreen() {
        PreferenceScreen prefScreen = super.getPreferenceScreen();
        if (screenKey == null || null == prefScreen) {
            return prefScreen;
        }

        PreferenceScreen subScreen = findScreenByKey(prefScreen, screenKey);
        if (subScreen == null) {
            throw new RuntimeException("key " + screenKey + " not found");
        }
        return subScreen;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Reads back and front picture sizes and video qualities once. It relies on cameraConfig
        // having been initialized in onCreate.
        CameraResolutions resolutions = cameraConfig.resolutions;
        resolutionHolder =
                new ResolutionHolder(resolutions.getPictureSizes(CameraFacing.BACK), resolutions.getPictureSizes(CameraFacing.FRONT),
                        resolutions.getVideoQualities(CameraFacing.BACK), resolutions.getVideoQualities(CameraFacing.FRONT));

        // Only these two categories are scanned for picture-size and video-quality lists. Both
        // keys must exist in the tree.
        PreferenceCategory pref = (PreferenceCategory) findPreference("pref_category_resolution_camera");
        populateListEntries(pref);
        pref = (PreferenceCategory) findPreference("pref_category_resolution_video");
        populateListEntries(pref);

        // The view exists by now because onCreateView has run. Clearing the divider removes the
        // lines between rows.
        ListView list = getView().findViewById(android.R.id.list);
        list.setDivider(null);

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Clears both the stored value and the displayed switch state.
     */
    public void disableRecordLocation() {
        recordLocationPref.persistBoolean(false);
        recordLocationPref.setChecked(false);
    }

    /**
     * True only when both coarse and fine location are granted.
     */
    final boolean hasLocationPermission() {
        return (this.getActivity().checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION")
                == PackageManager.PERMISSION_GRANTED) && (this.getActivity().checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") ==
                PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The application object must implement AppComponentProvider. The component is taken
        // before super.onCreate.
        AppComponent appComponent = ((AppComponentProvider) getActivity().getApplication()).getAppComponent();
        super.onCreate(savedInstanceState);
        closeables = new CloseableList();
        cameraConfig = appComponent.getSettingsComponent().getCameraConfig();
        // initialize must run before getKeysToRemove and closeablesToAdd are read, as the
        // checkNotNull message below states.
        cameraConfig.initialize(getContext());
        List<String> originalToRemoveKeys = cameraConfig.getKeysToRemove();
        Bundle args = this.getArguments();
        // Without arguments, screenKey stays null and the full tree is used.
        if (args != null) {
            this.screenKey = args.getString("pref_screen_extra");
        }
        this.addPreferencesFromResource(R.xml.preferences);
        // Extra categories from the configuration are appended to the top screen in their
        // configured order.
        final PreferenceScreen root = (PreferenceScreen) findPreference("prefscreen_top");
        for (SettingsCategory group : cameraConfig.extraCategories) {
            PreferenceCategory prefCategory = new ScreenCategory(root.getContext());
            prefCategory.setTitle(group.getTitle());
            prefCategory.setKey(group.getKey());
            prefCategory.setOrder(group.getOrder());
            prefCategory.setLayoutResource(R.layout.gcam_preference_category_top_library);
            prefCategory.setOrderingAsAdded(true);
            root.addPreference(prefCategory);
            // A category with a negative order also switches the general category to the
            // top-library layout.
            if (group.getOrder() < 0) {
                findPreference("pref_category_general").setLayoutResource(R.layout.gcam_preference_category_top_library);
            }
            // Each entry receives its position and the last index. Three entries get positions 0,
            // 1 and 2, each with size 2.
            int order = 0;
            int size = group.getEntries().size() - 1;
            Iterator<SettingsEntry> it = group.getEntries().iterator();
            while (it.hasNext()) {
                SettingsEntry child = it.next();
                OrderedPreference preference = new OrderedPreference(prefCategory.getContext(), order, size);
                order = order + 1;
                preference.setTitle(child.getTitle());
                preference.setKey(child.getKey());
                preference.setSummary(child.getSummary());
                preference.setIcon(child.getIcon());
                preference.setIntent(child.getIntent());
                preference.setLayoutResource(R.layout.gcam_preference);
                prefCategory.addPreference(preference);
            }
        }

        // checkNotNull fails with the given message when closeablesToAdd is null.
        for (CloseableResource closeable : NullChecks.checkNotNull(
                cameraConfig.closeablesToAdd,
                "Call initialize before getting closeablesToAdd")) {
            closeables.add(closeable);
        }

        // The camera count is fixed at 6, so these checks never remove the preferences.
        if (FixBSG.MenuValue("aux_key") > 1) {
            Camera.getNumberOfCameras();
            int NBC = 6;
            if (NBC < 3) removePreferenceByKey("pref_auxbackcamera_key");
        } else {
            // With aux_key at 1 or below, the aux back-camera preference is removed.
            removePreferenceByKey("pref_auxbackcamera_key");
        }
        if (FixBSG.MenuValue("aux_key") > 0) {
            Camera.getNumberOfCameras();
            int NBC = 6;
            if (NBC < 4) removePreferenceByKey("pref_auxbackcameraid_key");
        } else {
            // With aux_key at 0 or below, the aux camera-id preference is removed as well.
            removePreferenceByKey("pref_auxbackcameraid_key");
        }

        // Exactly one of the three back picture-size keys survives, chosen by the same tests as in
        // populateListEntries. CameraSwitch 1 with sAuxCameraid 3 keeps the 2ndauxback key.
        if (FixBSG.CameraSwitch != 1) {
            removePreferenceByKey("pref_camera_picturesize_auxback_key");
            removePreferenceByKey("pref_camera_picturesize_2ndauxback_key");
        } else if (FixBSG.sAuxCameraid != 3) {
            removePreferenceByKey("pref_camera_picturesize_back_key");
            removePreferenceByKey("pref_camera_picturesize_2ndauxback_key");
        } else {
            removePreferenceByKey("pref_camera_picturesize_back_key");
            removePreferenceByKey("pref_camera_picturesize_auxback_key");
        }

        recordLocationPref = (ManagedSwitchPreference) findPreference("pref_camera_recordlocation_key");
        // Location-recording changes go through RecordLocationListener, which is given this
        // fragment.
        recordLocationPref.setOnPreferenceChangeListener(new RecordLocationListener(this));


        // Keys that are not present are only logged by removePreferenceByKey, so duplicates or
        // keys already removed with a parent do no harm.
        Iterator<String> keysToRemove = originalToRemoveKeys.iterator();
        while (keysToRemove.hasNext()) {
            removePreferenceByKey(keysToRemove.next());
        }
        // Developer options are populated only when the developer screen was not on the remove
        // list.
        if (!originalToRemoveKeys.contains("pref_category_developer")) {
            PreferenceScreen screen = (PreferenceScreen) findPreference("pref_category_developer");
            cameraConfig.developerOptions.populate(screen);
        }
        // An empty advanced screen is removed. Otherwise a raw-output switch, if present, gets a
        // help label and an action that starts an image VIEW intent from storage.
        PreferenceScreen advancedScreen = (PreferenceScreen) findPreference("pref_category_advanced");
        if (advancedScreen.getPreferenceCount() <= 0) {
            removePreferenceByKey("pref_category_advanced");
        } else {
            ManagedSwitchPreference rawOption = (ManagedSwitchPreference) advancedScreen.findPreference("pref_camera_raw_output_option_available_key");
            if (rawOption != null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.putExtra("android.intent.extra.FROM_STORAGE", true);
                intent.setType("image/*");
                String label = this.getString(R.string.raw_output_view_dng);
                Runnable helpAction = new Runnable() {
                    public void run() {
                        startActivity(intent);
                    }
                };
                rawOption.helpText = label;
                rawOption.helpAction = helpAction;
                rawOption.setOnPreferenceChangeListener(new RawOutputListener(this));
            }
        }

        // Left null when the configuration removes the key, which turns updateStabilizationPref
        // into a no-op.
        if (!originalToRemoveKeys.contains("pref_video_stabilization_key")) {
            stabilizationPref = (ManagedSwitchPreference) findPreference("pref_video_stabilization_key");
        }
        entryNames = getResources().getStringArray(R.array.video_quality_names);

        // When the arguments name a page to open, a click on the top screen is simulated. The
        // preference's order value is passed as the list position.
        if (args != null) {
            String saved_preference = args.getString("pref_open_setting_page", null);
            if (saved_preference != null) {
                PreferenceScreen ps = (PreferenceScreen) findPreference("prefscreen_top");
                Preference preference = findPreference(saved_preference);
                if (preference != null) {
                    ps.onItemClick(null, null, preference.getOrder(), 0);
                }
            }
        }
        // Each map key must resolve to a group in the tree. A preference that cannot be added is
        // logged as an error and skipped.
        CategoryPreferenceMap categoryMap = cameraConfig.getCategoryPreferences();
        for (String key : categoryMap.keySet()) {
            PreferenceGroup parentCategory = (PreferenceGroup) findPreference(key);
            for (Preference toAdd : categoryMap.get(key)) {
                if (parentCategory.addPreference(toAdd)) {
                    String title = String.valueOf(toAdd.getTitle());
                    Log2.d(TAG, "Added " + title);
                } else {
                    String title = String.valueOf(toAdd.getTitle());
                    Log2.e(TAG, "Could not add " + title);
                }
            }
        }
        // Applied to getPreferenceScreen, which is the nested screen when screenKey is set.
        CameraSettingsActivity.applyScreenConfig(cameraConfig.screenConfig, getPreferenceScreen());

        // Runs after all pruning and additions, so only the final tree is touched. The library
        // pickers are added last.
        SetSummaryEditTextPreference() ;
        CreateList();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Closed after super.onDestroy, releasing everything collected in onCreate.
        this.closeables.close();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Matches the registration at the end of onResume, so changes arriving while paused are
        // not handled here.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onResume() {
        Activity activity;
        super.onResume();
        activity = getActivity();
        PreferenceGroup resolutionCategory = (PreferenceGroup) this.findPreference("pref_category_resolution_camera");
        // Back or front size and quality lists are dropped when that facing reports no picture
        // sizes. Because removePreferenceFromTree accepts null, resuming again after the removal
        // is harmless.
        if (resolutionHolder.backPictureSizes.isEmpty()) {
            removePreferenceFromTree(resolutionCategory, this.findPreference("pref_camera_picturesize_back_key"));
            removePreferenceFromTree(resolutionCategory, this.findPreference("pref_video_quality_back_key"));
        }
        if (resolutionHolder.frontPictureSizes.isEmpty()) {
            removePreferenceFromTree(resolutionCategory, this.findPreference("pref_camera_picturesize_front_key"));
            removePreferenceFromTree(resolutionCategory, this.findPreference("pref_video_quality_front_key"));
        }
        // Each listed screen opens in its own CameraSettingsActivity. Keys missing from the tree
        // are skipped.
        this.attachScreenIntent("pref_category_advanced");
        this.attachScreenIntent("pref_category_photo_advanced");
        this.attachScreenIntent("pref_category_other_advanced");
        this.attachScreenIntent("pref_category_about");

        this.attachScreenIntent("noise_param_key");
        this.attachScreenIntent("noise_model_key");
        this.attachScreenIntent("noise_param2_key");
        this.attachScreenIntent("noise_model2_key");
        this.attachScreenIntent("miniuser123_key");
        this.attachScreenIntent("pref_tuningback_key");
        this.attachScreenIntent("pref_tuningfront_key");
        this.attachScreenIntent("sat_key");
        this.attachScreenIntent("base_key");
        this.attachScreenIntent("fix_key");
        this.attachScreenIntent("motion_res_key");
        this.attachScreenIntent("vfp_key");

        this.attachScreenIntent("pref_category_video_advanced");
        this.attachScreenIntent("cs_key");
        this.attachScreenIntent("pref_samsung_api_key");

        this.attachScreenIntent("pref_category_gestures");
        this.attachScreenIntent("pref_category_developer");
        // The gestures summary is one string resource filled with the volume and camera-key
        // summaries.
        this.findPreference("pref_category_gestures").setSummary(getResources().getString(R.string.pref_gestues_description,
                getResources().getString(R.string.pref_gestures_volume_summary),
                getResources().getString(R.string.pref_gestures_camera_key_summary)));

        ListPreference gridLinesPref = ((ListPreference) this.findPreference("pref_camera_grid_lines_mode"));
        // The summary shows the entry at the current value's index. A value at index 2 shows
        // entries[2].
        int gridLinesIndex = gridLinesPref.findIndexOfValue(gridLinesPref.getValue());
        gridLinesPref.setSummary(gridLinesPref.getEntries()[gridLinesIndex]);
        gridLinesPref.setOnPreferenceChangeListener(new GridLinesListener(this));

        this.findPreference("pref_launch_help").setOnPreferenceClickListener(new HelpClickListener(activity));
        Preference configName = this.findPreference("pref_config_name_key");
        configName.setSummary(BottomBar.getConfigName(getActivity().getApplicationContext()));
        configName.setOnPreferenceClickListener(new ConfigNameClickListener(activity));


        this.findPreference("pref_deleted_settings_option_available_key").setOnPreferenceClickListener(new reset(activity));

        // The gamma summary comes from the gamma class, and tapping opens the gamma handler for
        // this activity.
        Preference gammaPref = this.findPreference("file_gamma_key");
        gammaPref.setSummary(gamma.getGammaSummary());
        gammaPref.setOnPreferenceClickListener(new gamma(activity));

        // Aux gamma pickers are wired only when their flags are nonzero, matching the aux gating
        // used for summaries.
        if (FixBSG.MenuValue("pref_enabled_evf_aux1") != 0) {
            Preference gammaPref_aux1 = this.findPreference("file_gamma_key_aux1");
            gammaPref_aux1.setSummary(gammaAux1.getGammaSummary());
            gammaPref_aux1.setOnPreferenceClickListener(new gammaAux1(activity));
        }
        if (FixBSG.MenuValue("pref_enabled_evf_aux2") != 0) {
            Preference gammaPref_aux2 = this.findPreference("file_gamma_key_aux2");
            gammaPref_aux2.setSummary(gammaAux2.getGammaSummary());
            gammaPref_aux2.setOnPreferenceClickListener(new gammaAux2(activity));
        }

        // Wires pref_rgb_preview, pref_r_preview, pref_g_preview and pref_b_preview, each to a
        // Curve handler for its own channel.
        for (String c : new String[]{"rgb", "r", "g", "b"}) this.findPreference("pref_" + c + "_preview").setOnPreferenceClickListener(new com.garnetor.postProcessing.Curve(activity, c));
        // The extra gamma pickers are wired only while gamma2_key is 0.
        if (FixBSG.MenuValue("gamma2_key") == 0) {

            Preference gammaPref_ext = this.findPreference("ext_gamma_key");
            gammaPref_ext.setSummary(gamma_ext.getContrastSummary());
            gammaPref_ext.setOnPreferenceClickListener(new gamma_ext(activity));

            if (FixBSG.MenuValue("pref_enabled_evf_aux1") != 0) {
                Preference gammaPref_ext_aux1 = this.findPreference("ext_gamma_key_aux1");
                gammaPref_ext_aux1.setSummary(gamma_extAux1.getContrastSummary());
                gammaPref_ext_aux1.setOnPreferenceClickListener(new gamma_extAux1(activity));
            }
            if (FixBSG.MenuValue("pref_enabled_evf_aux2") != 0) {
                Preference gammaPref_ext_aux2 = this.findPreference("ext_gamma_key_aux2");
                gammaPref_ext_aux2.setSummary(gamma_extAux2.getContrastSummary());
                gammaPref_ext_aux2.setOnPreferenceClickListener(new gamma_extAux2(activity));
            }
        }

        // Registered only after the tree is fully wired, so change callbacks never see a partly
        // set up screen.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        //Turn off the Pref if location permission is not granted.
        if (!hasLocationPermission()) {
            disableRecordLocation();
        }
        // Runs after the location check, using the back video-quality list filled in
        // onActivityCreated.
        updateStabilizationPref();
    }

    /**
     * Changing an aux flag sets needRestart, shows a toast and returns before summaries refresh.
     * Any other key refreshes summaries first and then picks a restart action. A null
     * file_gamma_key or file_gamma_key_aux1 sets isrestart and returns. A non-null value falls
     * through to the checks below. For aux2, a non-empty value sets isrestart only if
     * loadCustomGamma succeeds, and an empty or null value sets it directly. gamma2_key sets
     * needRestart. Every other key sets isrestart only when sHdr_process is 0.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ((key.equals("pref_enabled_evf_aux1")) || (key.equals("pref_enabled_evf_aux2"))) {
            needRestart = 1;
            FixBSG.Toast(R.string.restart_appli);
            return;
        }
        SetSummaryEditTextPreference() ;

        if (key.equals("file_gamma_key")) {
            String gammacfg = gamma.getStringPreference("file_gamma_key");
            if (gammacfg == null) {
                CameraSettingsActivity.isrestart = true;
                return;
            }
        }

        if (key.equals("file_gamma_key_aux1")) {
            String gammacfgAux1 = gamma.getStringPreference("file_gamma_key_aux1");
            if (gammacfgAux1 == null) {
                CameraSettingsActivity.isrestart = true;
                return;
            }
        }

        if (key.equals("file_gamma_key_aux2")) {
            String gammacfgAux2 = gamma.getStringPreference("file_gamma_key_aux2");
            if (gammacfgAux2 != null && !gammacfgAux2.isEmpty()) {
                // A failed custom gamma load returns without marking the activity for restart.
                if (!new libPatcher().loadCustomGamma(null, true)) return;
                CameraSettingsActivity.isrestart = true;
                return;
            } else {
                CameraSettingsActivity.isrestart = true;
                return;
            }
        }

        // Only this exact key string turns location recording off.
        if (key.equals("Reboot settings CameraSettingsActivity")) {
            disableRecordLocation();
        }

        if (key.equals("gamma2_key")) {
            needRestart = 1;
            FixBSG.Toast(R.string.restart_appli);
        } else {
            if (FixBSG.sHdr_process == 0) CameraSettingsActivity.isrestart = true;
        }
    }

}
