package unnamed;

/**
 * The app's component: hands out what the screens of the app take from it.
 */
public class AppComponent {
    /** Each settings screen gets a config of its own, which it initializes. */
    public SettingsComponent getSettingsComponent() {
        return CameraConfig::new;
    }

    /** What the settings screen takes from the app component. */
    public interface SettingsComponent {
        CameraConfig getCameraConfig();
    }
}
