/*
 * Base for passenger-app fragments that need shared app services injected before use. onCreate
 * builds a Dagger fragment component from this fragment and the application's component, then
 * hands it to the subclass through injectDependencies. Only after that does it pass the injected
 * notifier to BaseFragment and set up the dialog layout. Subclasses call super.onCreate, and in
 * injectDependencies call the component's inject for their own type so the fields here are filled.
 */
package co.beltenor.gleek.passenger.components;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import co.beltenor.core.di.module.FragmentModule;
import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notifier;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.Application;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.di.component.DaggerFragmentComponent;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import javax.inject.Inject;

public abstract class BasePassengerFragment extends BaseFragment {

    @Inject
    public BeltenorApiManager beltenorApiManager;
    @Inject
    protected BeltenorEngine beltenorEngine;
    @Inject
    protected MessagingEngine messagingEngine;
    @Inject
    protected GoogleApiClientManager googleApiClientManager;
    @Inject
    protected Notifier notifier;
    @Inject
    protected DialogBox dialogBox;
    @Inject
    protected PrefStore prefStore;

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentComponent component = DaggerFragmentComponent.builder()
                .fragmentModule(new FragmentModule(this))
                .applicationComponent(Application.getInstance(this).getApplicationComponent())
                .build();
        // The order matters: notifier and dialogBox are used on the next lines, so the subclass's
        // inject call must fill them before returning. Otherwise those lines hit null.
        injectDependencies(component);

        super.setNotifier(notifier);
        dialogBox.initialize(R.layout.dialog_custom, R.id.dialog_title, R.id.dialog_message, R.id.btn_positive, R.id.btn_negative);
    }

    protected abstract void injectDependencies(FragmentComponent component);
}
