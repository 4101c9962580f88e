// Stand-in for the host camera app's Application: it keeps the app context and hands out the
// injector and app component that this project's own code creates.
package com.google.android.apps.camera.legacy.app.app;

import android.app.Application;
import android.content.Context;

import unnamed.ActivityInjector;
import unnamed.ActivityInjectorHost;
import unnamed.AppComponent;
import unnamed.AppComponentProvider;

public class CameraApp extends Application implements ActivityInjectorHost, AppComponentProvider {
    private static Context appContext;
    private final AppComponent appComponent = new AppComponent();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public ActivityInjector activityInjector() {
        return new ActivityInjector();
    }

    @Override
    public AppComponent getAppComponent() {
        return appComponent;
    }
}
