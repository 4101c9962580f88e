package unnamed;

/**
 * The photobooth screen's session parts, built over its views: one controller and the back
 * handler of its session.
 */
public final class PhotoboothSubcomponent {
    private final PhotoboothController controller;
    private final BackHandler backHandler;

    PhotoboothSubcomponent(PhotoboothUiModule uiModule) {
        controller = new PhotoboothController(uiModule);
        backHandler = new BackHandler(controller);
    }

    public PhotoboothController controller() {
        return controller;
    }

    public BackHandler backHandler() {
        return backHandler;
    }
}
