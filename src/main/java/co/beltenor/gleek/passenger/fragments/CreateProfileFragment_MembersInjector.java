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

/**
 * Fills the seven dependencies that CreateProfileFragment inherits from BasePassengerFragment.
 * CreateProfileFragment declares no injected fields of its own, so every step delegates to the base
 * injector.
 */
public final class CreateProfileFragment_MembersInjector implements MembersInjector<CreateProfileFragment> {
  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<MessagingEngine> messagingEngineProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  /**
   * The providers are only stored here. Each one has a distinct generic type, so passing them in
   * the wrong order fails to compile.
   */
  public CreateProfileFragment_MembersInjector(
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
   * Static factory that is equivalent to the constructor and takes the same parameter order.
   */
  public static MembersInjector<CreateProfileFragment> create(
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<MessagingEngine> messagingEngineProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notifier> notifierProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    return new CreateProfileFragment_MembersInjector(
        beltenorApiManagerProvider,
        beltenorEngineProvider,
        messagingEngineProvider,
        googleApiClientManagerProvider,
        notifierProvider,
        dialogBoxProvider,
        prefStoreProvider);
  }

  @Override
  public void injectMembers(CreateProfileFragment instance) {
    // A null fragment fails here with a clear message instead of inside one of the base helpers.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each base helper receives the Provider itself, one per inherited field.
    BasePassengerFragment_MembersInjector.injectBeltenorApiManager(
        instance, beltenorApiManagerProvider);
    BasePassengerFragment_MembersInjector.injectBeltenorEngine(instance, beltenorEngineProvider);
    BasePassengerFragment_MembersInjector.injectMessagingEngine(
        instance, messagingEngineProvider);
    BasePassengerFragment_MembersInjector.injectGoogleApiClientManager(
        instance, googleApiClientManagerProvider);
    BasePassengerFragment_MembersInjector.injectNotifier(instance, notifierProvider);
    BasePassengerFragment_MembersInjector.injectDialogBox(instance, dialogBoxProvider);
    BasePassengerFragment_MembersInjector.injectPrefStore(instance, prefStoreProvider);
  }
}
