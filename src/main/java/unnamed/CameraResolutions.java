/*
 * Reads the device's cameras once, in the constructor, and keeps the first camera found for each
 * facing. Picture sizes and video qualities both come from that camera's stream configuration map.
 * A facing with no camera gives an empty size list and absent qualities.
 */
package unnamed;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Size;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The device's cameras, as the settings show them: the first camera of each facing is the one used.
 */
public final class CameraResolutions {
    private static final String TAG = Log2.makeTag("CameraResolutions");
    /** The video sizes of the qualities in the quality names array, in its order. */
    private static final Size[] VIDEO_SIZES = {new Size(3840, 2160), new Size(1920, 1080), new Size(1280, 720), new Size(720, 480)};
    /**
     * Filled only by the constructor; CameraConfig reads it directly.
     */
    final Map<CameraFacing, CameraCharacteristics> cameras = new EnumMap<>(CameraFacing.class);

    CameraResolutions(Context context) {
        CameraManager manager = context.getSystemService(CameraManager.class);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // putIfAbsent keeps the first id of each facing. A null facing, or any facing
                // other than front, counts as BACK.
                cameras.putIfAbsent(facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT
                        ? CameraFacing.FRONT : CameraFacing.BACK, characteristics);
            }
        } catch (CameraAccessException e) {
            // Cameras read before the failure stay in the map; nothing is thrown.
            Log2.e(TAG, "Cannot read the cameras: " + e);
        }
    }

    private StreamConfigurationMap streams(CameraFacing facing) {
        CameraCharacteristics characteristics = cameras.get(facing);
        // Null when no camera has this facing; both public methods check for that.
        return characteristics == null ? null : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    }

    /** The JPEG sizes, largest first; empty without such a camera. */
    public List<CameraSize> getPictureSizes(CameraFacing facing) {
        List<CameraSize> sizes = new ArrayList<>();
        StreamConfigurationMap streams = streams(facing);
        if (streams != null) {
            for (Size size : streams.getOutputSizes(ImageFormat.JPEG)) sizes.add(new CameraSize(size.getWidth(), size.getHeight()));
        }
        // Largest area first, with long products: 4000x3000 (12,000,000) comes before 1920x1080
        // (2,073,600).
        sizes.sort((a, b) -> Long.compare((long) b.width * b.height, (long) a.width * a.height));
        return sizes;
    }

    /** The best three qualities the camera records; absent without such a camera or quality. */
    public Optional<VideoQualities> getVideoQualities(CameraFacing facing) {
        StreamConfigurationMap streams = streams(facing);
        // Size equality compares width and height, so contains matches listed sizes.
        List<Size> recorded = streams == null ? new ArrayList<>() : Arrays.asList(streams.getOutputSizes(MediaRecorder.class));
        List<Integer> found = new ArrayList<>();
        // Indexes are collected in ascending order, which keeps the largest recorded quality
        // first.
        for (int i = 0; i < VIDEO_SIZES.length; i++) {
            if (recorded.contains(VIDEO_SIZES[i])) found.add(i);
        }
        if (found.isEmpty()) return Optional.absent();
        int last = found.size() - 1;
        // With fewer than three found, the last repeats: finding only 1920x1080 and 1280x720 gives
        // indexes 1, 2, 2.
        return Optional.of(new VideoQualities(found.get(0), found.get(Math.min(1, last)), found.get(Math.min(2, last))));
    }
}
