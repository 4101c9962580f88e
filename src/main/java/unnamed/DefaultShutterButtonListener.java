package unnamed;

/**
 * A shutter button listener that does nothing, the buttons' listener until one is set.
 */
public class DefaultShutterButtonListener implements ShutterButtonListener {
    @Override
    public void onShutterButtonClick() {
    }

    @Override
    public void onShutterButtonPressedStateChanged(boolean pressed) {
    }
}
