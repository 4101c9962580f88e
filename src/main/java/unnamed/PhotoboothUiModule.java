package unnamed;

import com.garnetor.mjl73.R;

/**
 * The views of the photobooth screen, found once its content is set.
 */
public final class PhotoboothUiModule {
    private final ViewFinder viewFinder;

    public PhotoboothUiModule(ViewFinder viewFinder) {
        this.viewFinder = viewFinder;
    }

    ShutterButtonView shutterButton() {
        return (ShutterButtonView) viewFinder.find(R.id.photobooth_shutter);
    }
}
