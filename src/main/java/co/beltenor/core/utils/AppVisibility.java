package co.beltenor.core.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether any activity of the app is started (on screen). The counter is kept by the
 * activity lifecycle callbacks installed with register(Application), which the Application class
 * calls once in onCreate.
 */
public class AppVisibility implements Application.ActivityLifecycleCallbacks {

    private static final AppVisibility INSTANCE = new AppVisibility();

    private static int startedActivities = 0;
    private static Application registered;

    private AppVisibility() {
    }

    /**
     * Installs the lifecycle callbacks. Calling it again for the same application has no effect; another
     * application (a new run in the same JVM, as under a test host) starts counting from zero.
     */
    public static synchronized void register(Application application) {
        if (registered == application || application == null)
            return;
        application.registerActivityLifecycleCallbacks(INSTANCE);
        registered = application;
        startedActivities = 0;
    }

    /**
     * True while at least one activity is between onStart and onStop.
     */
    public static synchronized boolean isApplicationVisible() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (AppVisibility.class) {
            startedActivities++;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (AppVisibility.class) {
            if (startedActivities > 0)
                startedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
