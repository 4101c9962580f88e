/*
 * Each inject call gives the activity new instances of its component, lifecycle helper, state
 * holder and tracer, and a UI presenter built over the activity itself. Its injector provider is
 * the subcomponent builder's constructor, so each use builds a new builder.
 */
package unnamed;

import com.google.android.apps.camera.photobooth.activity.PhotoboothActivity;

/**
 * Fills the public fields of the activities the Application hosts.
 */
public class ActivityInjector {
    public void inject(PhotoboothActivity activity) {
        activity.component = new PhotoboothComponent();
        activity.lifecycleHelper = new LifecycleHelper();
        activity.uiPresenter = new PhotoboothUi(activity);
        activity.stateHolder = new StateHolder();
        activity.injectorProvider = PhotoboothSubcomponentBuilder::new;
        activity.tracer = new Tracer();
    }
}
