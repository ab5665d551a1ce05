/*
 * Application subclass: onCreate installs the activity-visibility counter, initialises
 * DeviceProfileManager and sets the default Calligraphy font before any screen draws. The Dagger
 * ApplicationComponent is built on its first request and reused afterwards, and the static
 * getInstance helpers reach it from any Context or attached fragment.
 */
package co.beltenor.gleek.passenger;

import android.content.Context;

import androidx.fragment.app.Fragment;

import co.beltenor.core.di.module.ContextModule;
import co.beltenor.core.managers.DeviceProfileManager;
import co.beltenor.core.utils.AppVisibility;
import co.beltenor.gleek.passenger.di.component.ApplicationComponent;
import co.beltenor.gleek.passenger.di.component.DaggerApplicationComponent;
import co.beltenor.gleek.passenger.di.module.ApplicationModule;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Holds the application-wide dependency graph and sets up what every screen relies on.
 */
public class Application extends android.app.Application {

    private ApplicationComponent applicationComponent;

    public static Application getInstance(Context context) {
        // The cast holds only when this class is the process's Application; otherwise it throws
        // ClassCastException.
        return (Application) context.getApplicationContext();
    }

    public static Application getInstance(Fragment fragment) {
        // requireContext throws IllegalStateException when the fragment is not attached.
        return getInstance(fragment.requireContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed here so the counter starts before the first activity's onStart.
        AppVisibility.register(this);
        DeviceProfileManager.initialize(this, null);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/linotte_regular.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    public ApplicationComponent getApplicationComponent() {
        // Built lazily on the first call; every later call returns the same graph.
        if (applicationComponent == null) {
            applicationComponent = DaggerApplicationComponent.builder()
                    .contextModule(new ContextModule(this))
                    .applicationModule(new ApplicationModule())
                    .build();
        }
        return applicationComponent;
    }
}
