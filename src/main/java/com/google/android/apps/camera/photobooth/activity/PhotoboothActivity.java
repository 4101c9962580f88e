/*
 * Hosts the photobooth screen: onCreate first obtains the app's ActivityInjector to fill the
 * public fields, then builds the layout, hides the action bar and creates a subcomponent that
 * supplies the PhotoboothController and BackHandler. The controller is registered as a lifecycle
 * observer and receives finish and user-leave-hint events through its sessionCallbacks, while the
 * back handler decides whether a back press is consumed. Injection must precede every use of
 * tracer, lifecycleHelper, uiPresenter, stateHolder and injectorProvider, and controller and
 * backHandler are set only once onCreate has run to its end.
 */
package com.google.android.apps.camera.photobooth.activity;

import android.app.ActionBar;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.garnetor.mjl73.R;

import unnamed.ActivityInjector;
import unnamed.ActivityInjectorHost;
import unnamed.BackHandler;
import unnamed.Checks;
import unnamed.ComponentProvider;
import unnamed.ContentHost;
import unnamed.InjectionChecks;
import unnamed.InstanceProvider;
import unnamed.LifecycleHelper;
import unnamed.Log2;
import unnamed.ObservableActivity;
import unnamed.PhotoboothComponent;
import unnamed.PhotoboothController;
import unnamed.PhotoboothSubcomponent;
import unnamed.PhotoboothSubcomponentBuilder;
import unnamed.PhotoboothUi;
import unnamed.PhotoboothUiModule;
import unnamed.ProvidedComponent;
import unnamed.StateHolder;
import unnamed.ThreadChecks;
import unnamed.Tracer;
import unnamed.ViewFinder;
import unnamed.WindowUtils;

/**
 * Activity that serves as the gateway for the photobooth feature.
 */
public class PhotoboothActivity extends ObservableActivity implements ComponentProvider {
  /**
   * These public fields are never assigned in this class; they are read only after
   * activityInjector.inject(this) runs at the top of onCreate.
   */
  public PhotoboothComponent component;
  public LifecycleHelper lifecycleHelper;
  public PhotoboothUi uiPresenter;
  public StateHolder stateHolder;
  public InstanceProvider injectorProvider;
  public Tracer tracer;
  private PhotoboothController controller;
  private BackHandler backHandler;

  @Override
  public final ProvidedComponent getComponent(Class cls) {
    // Class.cast throws ClassCastException when component is not an instance of cls, and returns
    // null while component is still null.
    return (ProvidedComponent) cls.cast(component);
  }

  @Override
  public void finish() {
    // controller stays null if finish runs before onCreate reaches the subcomponent, in which case
    // the session callback is skipped.
    PhotoboothController currentController = this.controller;
    if (currentController != null) {
      currentController.sessionCallbacks.onFinish();
    }
    super.finish();
  }

  @Override
  public void onBackPressed() {
    // When the handler claims the press, its callback runs and the default back behaviour is
    // skipped, including the stateHolder change below.
    if (backHandler.shouldHandleBack()) {
      backHandler.backCallback.onBack();
      return;
    }
    super.onBackPressed();
    stateHolder.state = 3;
  }

  @Override
  protected void onCreate(Bundle bundle) {
    // Perform dependency injection for this activity.
    InjectionChecks.checkNotNull(this, "activity");
    Application application = getApplication();
    // Injection needs the Application to be an ActivityInjectorHost; any other Application type
    // stops creation here with a RuntimeException naming both classes.
    if (!(application instanceof ActivityInjectorHost)) {
      throw new RuntimeException(String.format("%s does not implement %s",
          application.getClass().getCanonicalName(), ActivityInjectorHost.class.getCanonicalName()));
    }
    ActivityInjector activityInjector = ((ActivityInjectorHost) application).activityInjector();
    InjectionChecks.checkNotNull(activityInjector, "%s.activityInjector() returned null", application.getClass());
    activityInjector.inject(this);

    // Tracing can only start now because tracer is one of the injected fields; the span is closed
    // by tracer.stop() at the end of onCreate.
    tracer.start("PhotoboothActivity#onCreate");

    // Registers the lifecycle helper before super.onCreate(bundle).
    lifecycleObservers.add(this.lifecycleHelper);
    super.onCreate(bundle);

    PhotoboothUi ui = this.uiPresenter;
    ThreadChecks.checkMainThread();
    WindowUtils.applyWindowFlags(ui.window);
    WindowUtils.applySystemUiFlags(ui.window);
    Log2.info(PhotoboothUi.TAG, "Initializing Photobooth Ui");

    // The content view has to be set first, since the tooltip target and the views reached through
    // the module's ViewFinder are looked up inside it.
    ui.contentHost.setContentView(R.layout.photobooth);

    // Inflating with the portrait target FrameLayout as root attaches the tooltip layout to it as
    // a child.
    ui.activity.getLayoutInflater().inflate(R.layout.photobooth_tooltip, (FrameLayout) ViewFinder.of(ui.contentHost).find(
            R.id.photobooth_tooltip_portrait_target));

    // Instantiate the components used for the UI.
    ContentHost contentHost = ui.contentHost;
    PhotoboothUiModule uiModule = new PhotoboothUiModule(ViewFinder.of(contentHost));

    Log2.info(PhotoboothUi.TAG, "Initializing Action Bar");

    ActionBar actionBar = ui.activity.getActionBar();
    // Fails when the window's theme provides no action bar; otherwise the bar is made transparent
    // and hidden.
    Checks.checkNotNull(actionBar);
    actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    actionBar.hide();

    // The provider yields a builder that receives the module wrapping this layout, so the built
    // controller and back handler are bound to these views.
    PhotoboothSubcomponent subcomponent = ((PhotoboothSubcomponentBuilder) this.injectorProvider.get()).uiModule(uiModule).build();
    PhotoboothController createdController = subcomponent.controller();
    this.controller = createdController;
    // Unlike lifecycleHelper, the controller joins the observers only after super.onCreate, and
    // initialize() runs once it is registered.
    lifecycleObservers.add(createdController);
    createdController.initialize();

    this.backHandler = subcomponent.backHandler();
    this.tracer.stop();
  }

  @Override
  public void onUserLeaveHint() {
    // Forwards the hint to the controller's session callbacks; controller is set during onCreate.
    this.controller.sessionCallbacks.onUserLeaveHint();
  }
}
