/*
 * Supplies a PinSpotToggleFragment with seven dependencies by copying a value from each of seven
 * Providers into the fragment's fields. The constructor or the static create factory stores the
 * providers once. injectMembers can then be called on any number of fragment instances, and each
 * call asks every provider for a value again. The fields it writes must be reachable from this
 * class in the same package, and nothing is written until injectMembers is called on a non-null
 * instance.
 */
package co.beltenor.gleek.passenger.components;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notifier;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PinSpotToggleFragment_MembersInjector implements MembersInjector<PinSpotToggleFragment> {
  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<MessagingEngine> messagingEngineProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  public PinSpotToggleFragment_MembersInjector(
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
   * Does the same as the constructor, but returns the injector as the MembersInjector interface so
   * callers need not name this class.
   */
  public static MembersInjector<PinSpotToggleFragment> create(
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<MessagingEngine> messagingEngineProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notifier> notifierProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    return new PinSpotToggleFragment_MembersInjector(
        beltenorApiManagerProvider,
        beltenorEngineProvider,
        messagingEngineProvider,
        googleApiClientManagerProvider,
        notifierProvider,
        dialogBoxProvider,
        prefStoreProvider);
  }

  @Override
  public void injectMembers(PinSpotToggleFragment instance) {
    // A null fragment fails here, before any provider is asked for a value, so a bad call triggers
    // no provider work.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in this fixed order with one get per provider. Whether get returns a new
    // object or a shared one depends on how each provider was bound. If a get throws, the fields
    // after it keep their old values.
    instance.beltenorApiManager = beltenorApiManagerProvider.get();
    instance.beltenorEngine = beltenorEngineProvider.get();
    instance.messagingEngine = messagingEngineProvider.get();
    instance.googleApiClientManager = googleApiClientManagerProvider.get();
    instance.notifier = notifierProvider.get();
    instance.dialogBox = dialogBoxProvider.get();
    instance.prefStore = prefStoreProvider.get();
  }
}
