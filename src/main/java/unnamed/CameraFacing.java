package unnamed;

/** The way a camera faces. */
public enum CameraFacing {
    BACK, FRONT
}
