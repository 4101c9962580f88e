package unnamed;

/**
 * An Application that holds the app component.
 */
public interface AppComponentProvider {
    AppComponent getAppComponent();
}
