package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * An Activity that tells its lifecycle observers of each lifecycle step; it is also the host of its
 * content.
 */
public class ObservableActivity extends Activity implements ContentHost {
    public final List<LifecycleObserver> lifecycleObservers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        for (LifecycleObserver observer : lifecycleObservers) observer.onCreate(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LifecycleObserver observer : lifecycleObservers) observer.onResume();
    }

    @Override
    protected void onPause() {
        for (LifecycleObserver observer : lifecycleObservers) observer.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (LifecycleObserver observer : lifecycleObservers) observer.onDestroy();
        super.onDestroy();
    }

    /** Is told of the lifecycle steps of an ObservableActivity. */
    public interface LifecycleObserver {
        default void onCreate(Bundle bundle) {}

        default void onResume() {}

        default void onPause() {}

        default void onDestroy() {}
    }
}
