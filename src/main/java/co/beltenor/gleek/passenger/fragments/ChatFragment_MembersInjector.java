/*
 * Performs field injection on a ChatFragment by handing each dependency provider to
 * BasePassengerFragment's injector helpers. The constructor and the static create factory both
 * just keep the seven providers. injectMembers rejects a null instance before setting anything,
 * then fills the API manager, engine, messaging engine, location manager, notifier, dialog box and
 * preference store in a fixed order. Every target field goes through a BasePassengerFragment
 * helper, since the shown ChatFragment declares no injected fields of its own. ChatFragment
 * reaches these fields when its injectDependencies passes it to the fragment component.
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

public final class ChatFragment_MembersInjector implements MembersInjector<ChatFragment> {
    /**
     * One provider per dependency, in the same order as the constructor and create parameters.
     */
    private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

    private final Provider<BeltenorEngine> beltenorEngineProvider;

    private final Provider<MessagingEngine> messagingEngineProvider;

    private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

    private final Provider<Notifier> notifierProvider;

    private final Provider<DialogBox> dialogBoxProvider;

    private final Provider<PrefStore> prefStoreProvider;

    public ChatFragment_MembersInjector(
            Provider<BeltenorApiManager> beltenorApiManagerProvider,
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

    /**
     * Static factory that builds the injector exactly as the constructor does.
     */
    public static MembersInjector<ChatFragment> create(
            Provider<BeltenorApiManager> beltenorApiManagerProvider,
            Provider<BeltenorEngine> beltenorEngineProvider,
            Provider<MessagingEngine> messagingEngineProvider,
            Provider<GoogleApiClientManager> googleApiClientManagerProvider,
            Provider<Notifier> notifierProvider,
            Provider<DialogBox> dialogBoxProvider,
            Provider<PrefStore> prefStoreProvider) {
        return new ChatFragment_MembersInjector(
                beltenorApiManagerProvider,
                beltenorEngineProvider,
                messagingEngineProvider,
                googleApiClientManagerProvider,
                notifierProvider,
                dialogBoxProvider,
                prefStoreProvider);
    }

    @Override
    public void injectMembers(ChatFragment instance) {
        // A null target fails here, before any provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call fills all seven inherited fields, including the API manager and engine that
        // setUpMessages, send and the event handler depend on.
        BasePassengerFragment_MembersInjector.injectBeltenorApiManager(
                instance, beltenorApiManagerProvider);
        BasePassengerFragment_MembersInjector.injectBeltenorEngine(instance, beltenorEngineProvider);
        BasePassengerFragment_MembersInjector.injectMessagingEngine(
                instance, messagingEngineProvider);
        // The location manager supplies the last location recorded when a trip starts or ends.
        BasePassengerFragment_MembersInjector.injectGoogleApiClientManager(
                instance, googleApiClientManagerProvider);
        BasePassengerFragment_MembersInjector.injectNotifier(instance, notifierProvider);
        // The dialog box is used for the driver-cancellation message in the event handler.
        BasePassengerFragment_MembersInjector.injectDialogBox(instance, dialogBoxProvider);
        BasePassengerFragment_MembersInjector.injectPrefStore(instance, prefStoreProvider);
    }
}
