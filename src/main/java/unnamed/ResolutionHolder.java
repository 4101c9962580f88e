/*
 * Holds the picture sizes and video qualities of each facing. The package builds it once, and
 * readers use its final fields.
 */
package unnamed;

import com.google.common.base.Optional;

import java.util.List;

/** The picture sizes and video qualities of the back and front cameras. */
public final class ResolutionHolder {
    public final List<CameraSize> backPictureSizes;
    public final List<CameraSize> frontPictureSizes;
    /**
     * A Guava Optional, so readers check isPresent before they use first, second or third.
     */
    public final Optional<VideoQualities> backVideoQuality;
    public final Optional<VideoQualities> frontVideoQuality;

    /**
     * The lists are kept as given, not copied, so any change the caller makes to them later shows
     * through here.
     */
    ResolutionHolder(List<CameraSize> backPictureSizes, List<CameraSize> frontPictureSizes,
                     Optional<VideoQualities> backVideoQuality, Optional<VideoQualities> frontVideoQuality) {
        this.backPictureSizes = backPictureSizes;
        this.frontPictureSizes = frontPictureSizes;
        this.backVideoQuality = backVideoQuality;
        this.frontVideoQuality = frontVideoQuality;
    }
}
