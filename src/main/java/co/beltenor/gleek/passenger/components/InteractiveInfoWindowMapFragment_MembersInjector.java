/*
 * Fills the six injected fields of an InteractiveInfoWindowMapFragment from Dagger providers,
 * among them a Notif rather than the Notifier used by BasePassengerFragment. create builds an
 * injector that holds the providers. injectMembers calls get() on each one and writes the result
 * straight into the fragment. The static methods set one field each. The fragment's onCreate
 * relies on googleApiClientManager and dialogBox being filled by this before it uses them.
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

public final class InteractiveInfoWindowMapFragment_MembersInjector implements MembersInjector<InteractiveInfoWindowMapFragment> {
  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notif> notifProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  public InteractiveInfoWindowMapFragment_MembersInjector(
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    // The providers are kept, not called; dependencies are produced only at injection time.
    this.beltenorEngineProvider = beltenorEngineProvider;
    this.beltenorApiManagerProvider = beltenorApiManagerProvider;
    this.googleApiClientManagerProvider = googleApiClientManagerProvider;
    this.notifProvider = notifProvider;
    this.dialogBoxProvider = dialogBoxProvider;
    this.prefStoreProvider = prefStoreProvider;
  }

  public static MembersInjector<InteractiveInfoWindowMapFragment> create(
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    return new InteractiveInfoWindowMapFragment_MembersInjector(beltenorEngineProvider, beltenorApiManagerProvider, googleApiClientManagerProvider, notifProvider, dialogBoxProvider, prefStoreProvider);
  }

  @Override
  public void injectMembers(InteractiveInfoWindowMapFragment instance) {
    // A null fragment is refused before any provider is touched, so no dependency is created for
    // nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Only the six injected fields are written. spotMarkers and the info window manager are not
    // touched and keep the values the fragment gives them.
    instance.beltenorEngine = beltenorEngineProvider.get();
    instance.beltenorApiManager = beltenorApiManagerProvider.get();
    instance.googleApiClientManager = googleApiClientManagerProvider.get();
    instance.notif = notifProvider.get();
    instance.dialogBox = dialogBoxProvider.get();
    instance.prefStore = prefStoreProvider.get();
  }

  /**
   * These per-field setters skip the null check, so a null instance fails on the assignment
   * itself.
   */
  public static void injectBeltenorEngine(InteractiveInfoWindowMapFragment instance,
      Provider<BeltenorEngine> beltenorEngineProvider) {
    instance.beltenorEngine = beltenorEngineProvider.get();
  }

  public static void injectBeltenorApiManager(InteractiveInfoWindowMapFragment instance,
      Provider<BeltenorApiManager> beltenorApiManagerProvider) {
    instance.beltenorApiManager = beltenorApiManagerProvider.get();
  }

  public static void injectGoogleApiClientManager(InteractiveInfoWindowMapFragment instance,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider) {
    instance.googleApiClientManager = googleApiClientManagerProvider.get();
  }

  public static void injectNotif(InteractiveInfoWindowMapFragment instance,
      Provider<Notif> notifProvider) {
    instance.notif = notifProvider.get();
  }

  public static void injectDialogBox(InteractiveInfoWindowMapFragment instance,
      Provider<DialogBox> dialogBoxProvider) {
    instance.dialogBox = dialogBoxProvider.get();
  }

  public static void injectPrefStore(InteractiveInfoWindowMapFragment instance,
      Provider<PrefStore> prefStoreProvider) {
    instance.prefStore = prefStoreProvider.get();
  }
}
