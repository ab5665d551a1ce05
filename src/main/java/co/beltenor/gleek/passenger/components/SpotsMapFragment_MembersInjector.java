/*
 * Supplies a SpotsMapFragment with six dependencies by copying a value from each of six Providers
 * into its fields. Because the type is abstract, the instance passed in is always a subclass. The
 * constructor or the create factory captures the providers once, and each injectMembers call asks
 * every provider again, so one injector can serve many fragments.
 */
package co.beltenor.gleek.passenger.components;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SpotsMapFragment_MembersInjector implements MembersInjector<SpotsMapFragment> {
  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notif> notifProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  public SpotsMapFragment_MembersInjector(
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
   * Does the same as the constructor, but returns the MembersInjector interface type so callers
   * need not name this class.
   */
  public static MembersInjector<SpotsMapFragment> create(
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    return new SpotsMapFragment_MembersInjector(
        beltenorEngineProvider,
        beltenorApiManagerProvider,
        googleApiClientManagerProvider,
        notifProvider,
        dialogBoxProvider,
        prefStoreProvider);
  }

  @Override
  public void injectMembers(SpotsMapFragment instance) {
    // Rejects a null fragment before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in this order with one get per provider. If a get throws, the later fields
    // keep their old values. Whether fragments share values depends on how each provider was
    // bound.
    instance.beltenorEngine = beltenorEngineProvider.get();
    instance.beltenorApiManager = beltenorApiManagerProvider.get();
    instance.googleApiClientManager = googleApiClientManagerProvider.get();
    instance.notif = notifProvider.get();
    instance.dialogBox = dialogBoxProvider.get();
    instance.prefStore = prefStoreProvider.get();
  }
}
