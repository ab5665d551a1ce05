/*
 * Fills a HomeFragment's dependency fields from the same seven providers, in the same order, as
 * the history screen's injector. They are the API manager, the engine, the messaging engine, the
 * Google API client manager, the notifier, the dialog box and the preference store. The providers
 * are kept by the constructor or by create. injectMembers writes each dependency through
 * BasePassengerFragment_MembersInjector, so both fragments share one set of base-fragment helpers.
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

/**
 * Holds no state other than its final providers, so it can be reused for every HomeFragment it
 * injects.
 */
public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<MessagingEngine> messagingEngineProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  /**
   * Only stores the providers; no dependency is resolved until injectMembers runs a helper.
   */
  public HomeFragment_MembersInjector(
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
   * Static factory that passes its arguments unchanged, and in the same order, to the constructor.
   */
  public static MembersInjector<HomeFragment> create(
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<MessagingEngine> messagingEngineProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notifier> notifierProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    return new HomeFragment_MembersInjector(beltenorApiManagerProvider, beltenorEngineProvider, messagingEngineProvider, googleApiClientManagerProvider, notifierProvider, dialogBoxProvider, prefStoreProvider);
  }

  @Override
  public void injectMembers(HomeFragment instance) {
    // A null fragment fails immediately, before any dependency is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each helper receives the provider and the fragment and sets the matching base-fragment
    // field.
    BasePassengerFragment_MembersInjector.injectBeltenorApiManager(instance, beltenorApiManagerProvider);
    BasePassengerFragment_MembersInjector.injectBeltenorEngine(instance, beltenorEngineProvider);
    BasePassengerFragment_MembersInjector.injectMessagingEngine(instance, messagingEngineProvider);
    BasePassengerFragment_MembersInjector.injectGoogleApiClientManager(instance, googleApiClientManagerProvider);
    BasePassengerFragment_MembersInjector.injectNotifier(instance, notifierProvider);
    BasePassengerFragment_MembersInjector.injectDialogBox(instance, dialogBoxProvider);
    BasePassengerFragment_MembersInjector.injectPrefStore(instance, prefStoreProvider);
  }
}
