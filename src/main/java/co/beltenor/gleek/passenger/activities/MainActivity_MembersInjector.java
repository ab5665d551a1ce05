/*
 * Supplies MainActivity's eight service fields, including a messaging engine, a Notifier, a Notif
 * and a preference store, from providers captured at construction. injectMembers fills all eight
 * in one pass for a given activity. Each static inject method instead fills a single field from a
 * provider passed at the call, so a caller can set or replace one dependency without building an
 * injector. Both routes assign the same fields by direct access, and each assignment makes its own
 * get call, so the two routes share no result.
 */
package co.beltenor.gleek.passenger.activities;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.core.ui.components.Notifier;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<MessagingEngine> messagingEngineProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<Notif> notifProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  /**
   * Arguments are stored in the order given, and the order matters: the two Notifier and Notif
   * providers have different types, so swapping them fails to compile, but same-typed providers
   * would not be caught.
   */
  public MainActivity_MembersInjector(Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<MessagingEngine> messagingEngineProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notifier> notifierProvider, Provider<Notif> notifProvider,
      Provider<DialogBox> dialogBoxProvider, Provider<PrefStore> prefStoreProvider) {
    this.beltenorEngineProvider = beltenorEngineProvider;
    this.beltenorApiManagerProvider = beltenorApiManagerProvider;
    this.messagingEngineProvider = messagingEngineProvider;
    this.googleApiClientManagerProvider = googleApiClientManagerProvider;
    this.notifierProvider = notifierProvider;
    this.notifProvider = notifProvider;
    this.dialogBoxProvider = dialogBoxProvider;
    this.prefStoreProvider = prefStoreProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<MessagingEngine> messagingEngineProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notifier> notifierProvider, Provider<Notif> notifProvider,
      Provider<DialogBox> dialogBoxProvider, Provider<PrefStore> prefStoreProvider) {
    // Forwards to the constructor with the arguments in the same order, which is the order
    // injectMembers later assigns them.
    return new MainActivity_MembersInjector(
        beltenorEngineProvider,
        beltenorApiManagerProvider,
        messagingEngineProvider,
        googleApiClientManagerProvider,
        notifierProvider,
        notifProvider,
        dialogBoxProvider,
        prefStoreProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null activity throws before any of the eight providers is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are written in declaration order, so an exception from a later provider, for example
    // prefStoreProvider, leaves the first seven fields already set.
    instance.beltenorEngine = beltenorEngineProvider.get();
    instance.beltenorApiManager = beltenorApiManagerProvider.get();
    instance.messagingEngine = messagingEngineProvider.get();
    instance.googleApiClientManager = googleApiClientManagerProvider.get();
    // notifier and notif are separate fields of unrelated types (Notifier and Notif) with their
    // own providers; one does not stand in for the other.
    instance.notifier = notifierProvider.get();
    instance.notif = notifProvider.get();
    instance.dialogBox = dialogBoxProvider.get();
    instance.prefStore = prefStoreProvider.get();
  }

  /**
   * There is no null check on instance here. Java evaluates the provider's get before failing on
   * the field write, so with a null activity the provider is still called and a
   * NullPointerException follows.
   */
  public static void injectBeltenorEngine(MainActivity instance,
      Provider<BeltenorEngine> beltenorEngineProvider) {
    // Each call fetches a new value from the provider, so running this after injectMembers
    // replaces the engine that injectMembers set.
    instance.beltenorEngine = beltenorEngineProvider.get();
  }

  public static void injectBeltenorApiManager(MainActivity instance,
      Provider<BeltenorApiManager> beltenorApiManagerProvider) {
    instance.beltenorApiManager = beltenorApiManagerProvider.get();
  }

  public static void injectMessagingEngine(MainActivity instance,
      Provider<MessagingEngine> messagingEngineProvider) {
    instance.messagingEngine = messagingEngineProvider.get();
  }

  public static void injectGoogleApiClientManager(MainActivity instance,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider) {
    instance.googleApiClientManager = googleApiClientManagerProvider.get();
  }

  /**
   * Sets only the Notifier field; the separate Notif field is handled by injectNotif.
   */
  public static void injectNotifier(MainActivity instance, Provider<Notifier> notifierProvider) {
    instance.notifier = notifierProvider.get();
  }

  public static void injectNotif(MainActivity instance, Provider<Notif> notifProvider) {
    instance.notif = notifProvider.get();
  }

  public static void injectDialogBox(MainActivity instance,
      Provider<DialogBox> dialogBoxProvider) {
    instance.dialogBox = dialogBoxProvider.get();
  }

  /**
   * Like the other static methods, this one touches a single field, so the remaining seven keep
   * whatever they held before.
   */
  public static void injectPrefStore(MainActivity instance,
      Provider<PrefStore> prefStoreProvider) {
    instance.prefStore = prefStoreProvider.get();
  }
}
