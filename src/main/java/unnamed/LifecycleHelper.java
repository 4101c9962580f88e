/*
 * Logs each of the four lifecycle steps at debug level. It relies on the observer interface's
 * callbacks and does nothing besides logging.
 */
package unnamed;

import android.os.Bundle;

/**
 * Logs the photobooth activity's lifecycle steps.
 */
public final class LifecycleHelper implements ObservableActivity.LifecycleObserver {
    /**
     * makeTag gives "CAM_PhotoboothLife".
     */
    private static final String TAG = Log2.makeTag("PhotoboothLife");

    @Override
    public void onCreate(Bundle bundle) {
        Log2.d(TAG, "onCreate");
    }

    @Override
    public void onResume() {
        Log2.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        Log2.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        Log2.d(TAG, "onDestroy");
    }
}
