/*
 * Fills the injected fields of a TripFragment from six Dagger `Provider`s. The providers arrive
 * through the constructor or the static `create` factory and are kept for the injector's lifetime.
 * Each `injectMembers` call reuses them. That call rejects a null instance, then passes the
 * fragment and each provider to a static method of
 * `InteractiveInfoWindowMapFragment_MembersInjector`. Those methods decide how each value is taken
 * from its provider and stored.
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

/**
 * Stateless apart from the providers, so one injector can serve any number of `TripFragment`
 * instances.
 */
public final class TripFragment_MembersInjector implements MembersInjector<TripFragment> {
  /**
   * These six provider fields are final and set only in the constructor. Each is handed unchanged
   * to the matching inject method.
   */
  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notif> notifProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  public TripFragment_MembersInjector(Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider, Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    this.beltenorEngineProvider = beltenorEngineProvider;
    this.beltenorApiManagerProvider = beltenorApiManagerProvider;
    this.googleApiClientManagerProvider = googleApiClientManagerProvider;
    this.notifProvider = notifProvider;
    this.dialogBoxProvider = dialogBoxProvider;
    this.prefStoreProvider = prefStoreProvider;
  }

  /**
   * Static factory that returns the same object as the constructor, typed as the `MembersInjector`
   * interface.
   */
  public static MembersInjector<TripFragment> create(Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider, Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    return new TripFragment_MembersInjector(beltenorEngineProvider, beltenorApiManagerProvider, googleApiClientManagerProvider, notifProvider, dialogBoxProvider, prefStoreProvider);
  }

  /**
   * Fails fast with `NullPointerException` on null, so none of the six inject calls runs on a
   * missing fragment.
   */
  @Override
  public void injectMembers(TripFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fragment is passed to `InteractiveInfoWindowMapFragment_MembersInjector` methods, so
    // those methods must accept a `TripFragment` argument. The six calls run in a fixed order:
    // engine, API manager, client manager, notif, dialog box, pref store.
    InteractiveInfoWindowMapFragment_MembersInjector.injectBeltenorEngine(instance, beltenorEngineProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectBeltenorApiManager(instance, beltenorApiManagerProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectGoogleApiClientManager(instance, googleApiClientManagerProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectNotif(instance, notifProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectDialogBox(instance, dialogBoxProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectPrefStore(instance, prefStoreProvider);
  }
}
