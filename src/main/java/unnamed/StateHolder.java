package unnamed;

/**
 * The photobooth activity's state; 3 once back has closed the screen.
 */
public final class StateHolder {
    public int state;
}
