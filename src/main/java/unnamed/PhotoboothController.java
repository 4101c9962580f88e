package unnamed;

/**
 * Runs the photobooth session: the shutter starts capturing and pauses it, leaving or pausing the
 * screen pauses it, finishing ends it.
 */
public final class PhotoboothController implements ObservableActivity.LifecycleObserver {
    public final SessionCallbacks sessionCallbacks = new SessionCallbacks();
    private final PhotoboothUiModule uiModule;
    private ShutterButtonView shutter;
    private boolean capturing;

    PhotoboothController(PhotoboothUiModule uiModule) {
        this.uiModule = uiModule;
    }

    /** Joins the screen's shutter to the session. */
    public void initialize() {
        shutter = uiModule.shutterButton();
        shutter.setShutterButtonListener(new DefaultShutterButtonListener() {
            @Override
            public void onShutterButtonClick() {
                setCapturing(!capturing, false);
            }

            @Override
            public void onShutterButtonPressedStateChanged(boolean pressed) {
                setCapturing(capturing, pressed);
            }
        });
    }

    boolean isCapturing() {
        return capturing;
    }

    /** Starts or pauses capturing and shows it, and the press, on the shutter. */
    void setCapturing(boolean on, boolean pressed) {
        capturing = on;
        shutter.setShutterState(on ? (pressed ? ShutterState.CAPTURING_PRESSED : ShutterState.CAPTURING)
                : (pressed ? ShutterState.START_PRESSED : ShutterState.START));
    }

    @Override
    public void onPause() {
        setCapturing(false, false);
    }

    /** What the activity tells the session. */
    public final class SessionCallbacks {
        /** Ends the session: capturing stops and the shutter no longer reaches it. */
        public void onFinish() {
            setCapturing(false, false);
            shutter.setShutterButtonListener(new DefaultShutterButtonListener());
        }

        public void onUserLeaveHint() {
            setCapturing(false, false);
        }
    }
}
