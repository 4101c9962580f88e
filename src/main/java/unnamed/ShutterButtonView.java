package unnamed;

/**
 * A shutter button that shows a ShutterState and tells a listener of clicks and presses.
 */
public interface ShutterButtonView {
    void setShutterState(ShutterState state);

    void setShutterButtonListener(ShutterButtonListener listener);
}
