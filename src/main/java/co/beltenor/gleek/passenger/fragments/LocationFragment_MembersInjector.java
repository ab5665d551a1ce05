/*
 * Fills six dependencies of a LocationFragment from Providers given at construction. injectMembers
 * hands each provider, in turn, to a static helper of
 * InteractiveInfoWindowMapFragment_MembersInjector. The fields set are therefore those that the
 * helpers set, and this class assigns nothing itself.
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

public final class LocationFragment_MembersInjector implements MembersInjector<LocationFragment> {
  /**
   * Providers are stored rather than resolved values, so the constructor obtains no dependency.
   */
  private final Provider<BeltenorEngine> beltenorEngineProvider;
  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;
  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;
  private final Provider<Notif> notifProvider;
  private final Provider<DialogBox> dialogBoxProvider;
  private final Provider<PrefStore> prefStoreProvider;
  public LocationFragment_MembersInjector(Provider<BeltenorEngine> beltenorEngineProvider, Provider<BeltenorApiManager> beltenorApiManagerProvider, Provider<GoogleApiClientManager> googleApiClientManagerProvider, Provider<Notif> notifProvider, Provider<DialogBox> dialogBoxProvider, Provider<PrefStore> prefStoreProvider) {
    this.beltenorEngineProvider = beltenorEngineProvider;
    this.beltenorApiManagerProvider = beltenorApiManagerProvider;
    this.googleApiClientManagerProvider = googleApiClientManagerProvider;
    this.notifProvider = notifProvider;
    this.dialogBoxProvider = dialogBoxProvider;
    this.prefStoreProvider = prefStoreProvider;
  }

  /**
   * Static factory with the same parameter order as the constructor. It adds no checks of its own.
   */
  public static MembersInjector<LocationFragment> create(Provider<BeltenorEngine> beltenorEngineProvider, Provider<BeltenorApiManager> beltenorApiManagerProvider, Provider<GoogleApiClientManager> googleApiClientManagerProvider, Provider<Notif> notifProvider, Provider<DialogBox> dialogBoxProvider, Provider<PrefStore> prefStoreProvider) {
      return new LocationFragment_MembersInjector(beltenorEngineProvider, beltenorApiManagerProvider, googleApiClientManagerProvider, notifProvider, dialogBoxProvider, prefStoreProvider);
  }

  @Override
  public void injectMembers(LocationFragment instance) {
    // Rejects null at once with an explicit message, before any helper is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // There is one call per stored provider, in the same order as the constructor's parameters.
    InteractiveInfoWindowMapFragment_MembersInjector.injectBeltenorEngine(instance, beltenorEngineProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectBeltenorApiManager(instance, beltenorApiManagerProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectGoogleApiClientManager(instance, googleApiClientManagerProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectNotif(instance, notifProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectDialogBox(instance, dialogBoxProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectPrefStore(instance, prefStoreProvider);
  }
}
