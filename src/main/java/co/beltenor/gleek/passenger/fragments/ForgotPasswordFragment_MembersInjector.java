/*
 * Sets the dependency fields of a ForgotPasswordFragment from seven providers. It is built with
 * either the constructor or the create factory, both taking the providers in the same order. Its
 * single working method, injectMembers, forwards each provider to the static injector of
 * BasePassengerFragment_MembersInjector. The fragment's beltenorApiManager and dialogBox, used for
 * the reset request and the success dialog, are among the fields reached this way.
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

public final class ForgotPasswordFragment_MembersInjector
    implements MembersInjector<ForgotPasswordFragment> {
  /**
   * Each field keeps a provider, not an instance, so no dependency is resolved until injectMembers
   * hands it on.
   */
  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<MessagingEngine> messagingEngineProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  /**
   * Stores the references only; no provider is called while the injector is being built.
   */
  public ForgotPasswordFragment_MembersInjector(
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
   * Same as calling the constructor; kept static so an injector can be obtained without naming the
   * class's constructor.
   */
  public static MembersInjector<ForgotPasswordFragment> create(
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<MessagingEngine> messagingEngineProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notifier> notifierProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    return new ForgotPasswordFragment_MembersInjector(
        beltenorApiManagerProvider,
        beltenorEngineProvider,
        messagingEngineProvider,
        googleApiClientManagerProvider,
        notifierProvider,
        dialogBoxProvider,
        prefStoreProvider);
  }

  @Override
  public void injectMembers(ForgotPasswordFragment instance) {
    // A null fragment is refused with an explicit message before any base-class injector sees it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The call order mirrors the field order. Each base injector receives the provider and
    // resolves it, so a dependency added to the base class needs a matching provider field,
    // constructor parameter and call here.
    BasePassengerFragment_MembersInjector.injectBeltenorApiManager(instance, beltenorApiManagerProvider);
    BasePassengerFragment_MembersInjector.injectBeltenorEngine(instance, beltenorEngineProvider);
    BasePassengerFragment_MembersInjector.injectMessagingEngine(instance, messagingEngineProvider);
    BasePassengerFragment_MembersInjector.injectGoogleApiClientManager(
        instance, googleApiClientManagerProvider);
    BasePassengerFragment_MembersInjector.injectNotifier(instance, notifierProvider);
    BasePassengerFragment_MembersInjector.injectDialogBox(instance, dialogBoxProvider);
    BasePassengerFragment_MembersInjector.injectPrefStore(instance, prefStoreProvider);
  }
}
