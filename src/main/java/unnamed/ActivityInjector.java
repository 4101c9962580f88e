package unnamed;

import android.app.Activity;

public class ActivityInjector {
    public void inject(Activity activity) {
    }
}
