/*
 * Base for passenger screens that fills five shared services into each activity during onCreate.
 * It builds a per-activity component from an ActivityModule wrapping this activity and the
 * application's component, passes it to the subclass so it can inject its own fields, then injects
 * the base fields. Subclasses must call super.onCreate before using any injected service.
 */
package co.beltenor.gleek.passenger.activities;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;

import co.beltenor.core.di.module.ActivityModule;
import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.gleek.passenger.Application;
import co.beltenor.gleek.passenger.di.component.ActivityComponent;
import co.beltenor.gleek.passenger.di.component.DaggerActivityComponent;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import javax.inject.Inject;

public abstract class BasePassengerActivity extends AppCompatActivity {

    @Inject protected BeltenorEngine beltenorEngine;
    @Inject protected BeltenorApiManager beltenorApiManager;
    @Inject protected GoogleApiClientManager googleApiClientManager;
    @Inject protected Notif notif;
    @Inject
    protected DialogBox dialogBox;

    /**
     * Called from onCreate with the new component, before the base fields are injected, so
     * subclasses should use injected fields only after super.onCreate returns.
     */
    protected abstract void injectDependencies(ActivityComponent component);

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityComponent activityComponent = DaggerActivityComponent.builder()
                .activityModule(new ActivityModule(this))
                .applicationComponent(Application.getInstance(this).getApplicationComponent())
                .build();
        injectDependencies(activityComponent);
        activityComponent.inject(this);
    }

}
