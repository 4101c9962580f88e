package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * What the settings screen takes from the device: its cameras' resolutions, the keys of the
 * options the back camera lacks, and what the screen adds to its tree.
 */
public final class CameraConfig {
    private static final String TAG = Log2.makeTag("CameraConfig");
    public CameraResolutions resolutions;
    /** 12.0 gives "12", 8.26 gives "8.3". */
    public final NumberFormat megapixelFormat = new DecimalFormat("0.#");
    /** Set by initialize. */
    public List<CloseableResource> closeablesToAdd;
    /** This device adds no categories of its own. */
    public final Set<SettingsCategory> extraCategories = Collections.emptySet();
    public final DeveloperOptions developerOptions = new DeveloperOptions();
    /** The host's per-device screen tweaks; none here. */
    public Object screenConfig;

    public void initialize(Context context) {
        resolutions = new CameraResolutions(context);
        closeablesToAdd = new ArrayList<>();
    }

    /** The RAW switch without RAW capability, the stabilization switch without stabilization. */
    public List<String> getKeysToRemove() {
        List<String> keys = new ArrayList<>();
        if (!backCameraHas(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW)) {
            keys.add("pref_camera_raw_output_option_available_key");
        }
        if (!backCameraHas(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON)) {
            keys.add("pref_video_stabilization_key");
        }
        return keys;
    }

    private boolean backCameraHas(CameraCharacteristics.Key<int[]> key, int value) {
        CameraCharacteristics back = resolutions.cameras.get(CameraFacing.BACK);
        int[] values = back == null ? null : back.get(key);
        if (values != null) {
            for (int v : values) if (v == value) return true;
        }
        return false;
    }

    /** No preferences are added to the tree's groups. */
    public CategoryPreferenceMap getCategoryPreferences() {
        return new CategoryPreferenceMap();
    }

    /** Called when the back video quality is the one string 2131952217 names. */
    public static void onMatchingVideoQuality() {
        Log2.d(TAG, "Back video quality is UHD");
    }

    /** Fills the developer screen with the cameras' picture sizes. */
    public final class DeveloperOptions {
        public void populate(PreferenceScreen screen) {
            for (CameraFacing facing : resolutions.cameras.keySet()) {
                List<String> sizes = new ArrayList<>();
                for (CameraSize size : resolutions.getPictureSizes(facing)) sizes.add(SizeStrings.toPreferenceValue(size));
                Preference preference = new Preference(screen.getContext());
                preference.setTitle(facing + " camera");
                preference.setSummary(String.join(", ", sizes));
                screen.addPreference(preference);
            }
        }
    }
}
