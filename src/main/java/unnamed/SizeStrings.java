package unnamed;

/** Sizes as the picture-size preferences store them. */
public final class SizeStrings {
    /** For example "4000x3000". */
    public static String toPreferenceValue(CameraSize size) {
        return size.width + "x" + size.height;
    }
}
