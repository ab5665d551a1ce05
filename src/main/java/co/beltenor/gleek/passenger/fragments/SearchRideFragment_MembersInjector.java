/*
 * Sets SearchRideFragment's dependencies from six Providers through the static methods of
 * InteractiveInfoWindowMapFragment_MembersInjector, so the injected fields belong to that
 * map-fragment base and not to BasePassengerFragment. Unlike the two passenger injectors, it takes
 * no MessagingEngine, and its notification dependency is typed Notif rather than Notifier. create
 * forwards to the constructor, and injectMembers checks for null before setting each field.
 */
package co.beltenor.gleek.passenger.fragments;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.components.InteractiveInfoWindowMapFragment_MembersInjector;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchRideFragment_MembersInjector
    implements MembersInjector<SearchRideFragment> {
  /**
   * BeltenorEngine comes before BeltenorApiManager here, the reverse of the passenger fragment
   * injectors; positional calls to create must follow this order.
   */
  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  /**
   * Notif is a different type from the Notifier used by the passenger injectors, so their
   * providers are not interchangeable.
   */
  private final Provider<Notif> notifProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  /**
   * Stores the six providers in the same order as the fields, with the engine first.
   */
  public SearchRideFragment_MembersInjector(
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    this.beltenorEngineProvider = beltenorEngineProvider;
    this.beltenorApiManagerProvider = beltenorApiManagerProvider;
    this.googleApiClientManagerProvider = googleApiClientManagerProvider;
    this.notifProvider = notifProvider;
    this.dialogBoxProvider = dialogBoxProvider;
    this.prefStoreProvider = prefStoreProvider;
  }

  /**
   * Forwards its arguments unchanged and keeps the engine-first order of the constructor.
   */
  public static MembersInjector<SearchRideFragment> create(
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    return new SearchRideFragment_MembersInjector(
        beltenorEngineProvider,
        beltenorApiManagerProvider,
        googleApiClientManagerProvider,
        notifProvider,
        dialogBoxProvider,
        prefStoreProvider);
  }

  @Override
  public void injectMembers(SearchRideFragment instance) {
    // A null target fails here, before any provider is handed on.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call sets a field on the InteractiveInfoWindowMapFragment side, so SearchRideFragment
    // must extend it for these calls to accept instance.
    InteractiveInfoWindowMapFragment_MembersInjector.injectBeltenorEngine(instance, beltenorEngineProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectBeltenorApiManager(instance, beltenorApiManagerProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectGoogleApiClientManager(instance, googleApiClientManagerProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectNotif(instance, notifProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectDialogBox(instance, dialogBoxProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectPrefStore(instance, prefStoreProvider);
  }
}
