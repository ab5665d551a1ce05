/*
 * Injects the dependencies RegisterFragment inherits, using Dagger providers. The constructor or
 * create stores seven providers. injectMembers hands each provider to the matching static inject
 * method of BasePassengerFragment_MembersInjector. The beltenorApiManager and beltenorEngine used
 * in RegisterFragment are among the values set through these calls.
 */
package co.beltenor.gleek.passenger.fragments;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notifier;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.components.BasePassengerFragment_MembersInjector;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegisterFragment_MembersInjector
        implements MembersInjector<RegisterFragment> {
    /**
     * Keeps only the providers. Nothing is resolved when the object is built, and each provider is
     * passed on only inside injectMembers.
     */
    public RegisterFragment_MembersInjector(Provider<BeltenorApiManager> beltenorApiManagerProvider,
                                            Provider<BeltenorEngine> beltenorEngineProvider,
                                            Provider<MessagingEngine> messagingEngineProvider,
                                            Provider<GoogleApiClientManager> googleApiClientManagerProvider,
                                            Provider<Notifier> notifierProvider,
                                            Provider<DialogBox> dialogBoxProvider,
                                            Provider<PrefStore> prefStoreProvider) {
        this.beltenorApiManagerProvider = beltenorApiManagerProvider;
        this.beltenorEngineProvider = beltenorEngineProvider;
        this.messagingEngineProvider = messagingEngineProvider;
        this.googleApiClientManagerProvider = googleApiClientManagerProvider;
        this.notifierProvider = notifierProvider;
        this.dialogBoxProvider = dialogBoxProvider;
        this.prefStoreProvider = prefStoreProvider;
    }

    private final Provider<BeltenorApiManager> beltenorApiManagerProvider;
    private final Provider<BeltenorEngine> beltenorEngineProvider;
    private final Provider<MessagingEngine> messagingEngineProvider;
    private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;
    private final Provider<Notifier> notifierProvider;
    private final Provider<DialogBox> dialogBoxProvider;
    private final Provider<PrefStore> prefStoreProvider;

    @Override
    public void injectMembers(RegisterFragment instance) {
        // Stops with a NullPointerException on a null instance before any inject call is made.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The calls follow the constructor's parameter order. Every call goes through the base
        // fragment's injector, so RegisterFragment sets no fields of its own here.
        BasePassengerFragment_MembersInjector.injectBeltenorApiManager(instance, beltenorApiManagerProvider);
        BasePassengerFragment_MembersInjector.injectBeltenorEngine(instance, beltenorEngineProvider);
        BasePassengerFragment_MembersInjector.injectMessagingEngine(instance, messagingEngineProvider);
        BasePassengerFragment_MembersInjector.injectGoogleApiClientManager(instance, googleApiClientManagerProvider);
        BasePassengerFragment_MembersInjector.injectNotifier(instance, notifierProvider);
        BasePassengerFragment_MembersInjector.injectDialogBox(instance, dialogBoxProvider);
        BasePassengerFragment_MembersInjector.injectPrefStore(instance, prefStoreProvider);
    }

    /**
     * A static factory that forwards its seven providers to the constructor in the same order.
     */
    public static MembersInjector<RegisterFragment> create(Provider<BeltenorApiManager> beltenorApiManagerProvider,
                                                           Provider<BeltenorEngine> beltenorEngineProvider,
                                                           Provider<MessagingEngine> messagingEngineProvider,
                                                           Provider<GoogleApiClientManager> googleApiClientManagerProvider,
                                                           Provider<Notifier> notifierProvider,
                                                           Provider<DialogBox> dialogBoxProvider,
                                                           Provider<PrefStore> prefStoreProvider) {
        return new RegisterFragment_MembersInjector(
                beltenorApiManagerProvider,
                beltenorEngineProvider,
                messagingEngineProvider,
                googleApiClientManagerProvider,
                notifierProvider,
                dialogBoxProvider,
                prefStoreProvider);
    }
}
