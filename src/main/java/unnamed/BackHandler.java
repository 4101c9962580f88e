package unnamed;

/**
 * Takes the back press while the photobooth session captures; back then pauses it.
 */
public final class BackHandler {
    public final BackCallback backCallback;
    private final PhotoboothController controller;

    BackHandler(PhotoboothController controller) {
        this.controller = controller;
        backCallback = () -> controller.setCapturing(false, false);
    }

    public boolean shouldHandleBack() {
        return controller.isCapturing();
    }

    /** Handles a back press that the handler takes. */
    public interface BackCallback {
        void onBack();
    }
}
