package unnamed;

/**
 * Told of a shutter button's clicks and press changes.
 */
public interface ShutterButtonListener {
    void onShutterButtonClick();

    void onShutterButtonPressedStateChanged(boolean pressed);
}
