/*
 * Injects the dependencies of a NotificationDetailsFragment. It holds one provider for each of
 * seven dependencies, and injectMembers passes each provider to the matching BasePassengerFragment
 * injector helper, which sets the inherited field. The constructor and create only store the
 * providers; the fragment is filled only when injectMembers is called.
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

public final class NotificationDetailsFragment_MembersInjector implements MembersInjector<NotificationDetailsFragment> {
  /**
   * One provider per dependency, stored as given and used only in injectMembers.
   */
  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<MessagingEngine> messagingEngineProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  public NotificationDetailsFragment_MembersInjector(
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
   * Same as calling the constructor, but returns the injector as a MembersInjector; the arguments
   * must come in the constructor's order.
   */
  public static MembersInjector<NotificationDetailsFragment> create(
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<MessagingEngine> messagingEngineProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notifier> notifierProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    return new NotificationDetailsFragment_MembersInjector(beltenorApiManagerProvider, beltenorEngineProvider, messagingEngineProvider, googleApiClientManagerProvider, notifierProvider, dialogBoxProvider, prefStoreProvider);
  }

  @Override
  public void injectMembers(NotificationDetailsFragment instance) {
    // A null fragment fails at once with a NullPointerException, before any provider is passed on.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each helper sets a separate inherited field, so the calls do not depend on each other;
    // beltenorApiManager and beltenorEngine are among the fields the notification fragments use.
    BasePassengerFragment_MembersInjector.injectBeltenorApiManager(instance, beltenorApiManagerProvider);
    BasePassengerFragment_MembersInjector.injectBeltenorEngine(instance, beltenorEngineProvider);
    BasePassengerFragment_MembersInjector.injectMessagingEngine(instance, messagingEngineProvider);
    BasePassengerFragment_MembersInjector.injectGoogleApiClientManager(instance, googleApiClientManagerProvider);
    BasePassengerFragment_MembersInjector.injectNotifier(instance, notifierProvider);
    BasePassengerFragment_MembersInjector.injectDialogBox(instance, dialogBoxProvider);
    BasePassengerFragment_MembersInjector.injectPrefStore(instance, prefStoreProvider);
  }
}
