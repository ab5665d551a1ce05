/*
 * Fills the six dependencies of a HistoryDetailsFragment from Dagger providers. The constructor or
 * create stores one Provider for each dependency. injectMembers then passes each provider,
 * together with the fragment, to the matching static method of
 * InteractiveInfoWindowMapFragment_MembersInjector, which sets the field on the fragment. The only
 * state kept is the stored providers, so one injector can serve any number of fragment instances.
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
 * Implements Dagger's MembersInjector, which fills fields on a fragment that already exists
 * instead of constructing a new one.
 */
public final class HistoryDetailsFragment_MembersInjector
    implements MembersInjector<HistoryDetailsFragment> {
  /**
   * Each field holds a provider rather than a value, so every injectMembers call hands the
   * provider on and its binding decides which object the fragment gets.
   */
  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notif> notifProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  public HistoryDetailsFragment_MembersInjector(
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
   * Returns a new injector on each call, with the arguments in the same order as the constructor.
   */
  public static MembersInjector<HistoryDetailsFragment> create(
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    return new HistoryDetailsFragment_MembersInjector(
        beltenorEngineProvider,
        beltenorApiManagerProvider,
        googleApiClientManagerProvider,
        notifProvider,
        dialogBoxProvider,
        prefStoreProvider);
  }

  @Override
  public void injectMembers(HistoryDetailsFragment instance) {
    // A null fragment is rejected here with a clear message before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The inject helpers belong to InteractiveInfoWindowMapFragment's injector, so
    // HistoryDetailsFragment must stay assignable to the type those helpers accept or these calls
    // stop compiling.
    InteractiveInfoWindowMapFragment_MembersInjector.injectBeltenorEngine(
        instance, beltenorEngineProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectBeltenorApiManager(
        instance, beltenorApiManagerProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectGoogleApiClientManager(
        instance, googleApiClientManagerProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectNotif(instance, notifProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectDialogBox(instance, dialogBoxProvider);
    InteractiveInfoWindowMapFragment_MembersInjector.injectPrefStore(instance, prefStoreProvider);
  }
}
