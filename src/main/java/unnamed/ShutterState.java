package unnamed;

/**
 * The states of a shutter button.
 */
public enum ShutterState {
    START,
    START_PRESSED,
    CAPTURING,
    CAPTURING_PRESSED;

    public boolean isPressed() {
        return this == START_PRESSED || this == CAPTURING_PRESSED;
    }
}
