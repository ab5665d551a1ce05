/*
 * Injects the same five services as the bookmarks injector, this time into LocationSearchActivity:
 * the engine, the API manager, the Google API client manager, the Notif component and the
 * DialogBox. Build it once with create or the constructor, then call injectMembers on each
 * activity. That method writes every field from a fresh get on its provider.
 */
package co.beltenor.gleek.passenger.activities;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationSearchActivity_MembersInjector implements MembersInjector<LocationSearchActivity> {
  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notif> notifProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  public LocationSearchActivity_MembersInjector(Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider, Provider<DialogBox> dialogBoxProvider) {
    // Nothing is validated here. Passing a null provider is accepted and only fails with a
    // NullPointerException when injectMembers runs.
    this.beltenorEngineProvider = beltenorEngineProvider;
    this.beltenorApiManagerProvider = beltenorApiManagerProvider;
    this.googleApiClientManagerProvider = googleApiClientManagerProvider;
    this.notifProvider = notifProvider;
    this.dialogBoxProvider = dialogBoxProvider;
  }

  public static MembersInjector<LocationSearchActivity> create(Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider, Provider<DialogBox> dialogBoxProvider) {
    // Returns a new injector on each call; two injectors made from the same providers behave the
    // same way.
    return new LocationSearchActivity_MembersInjector(
        beltenorEngineProvider,
        beltenorApiManagerProvider,
        googleApiClientManagerProvider,
        notifProvider,
        dialogBoxProvider);
  }

  @Override
  public void injectMembers(LocationSearchActivity instance) {
    // The null check runs first, so a null activity leaves every provider untouched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignment order follows the field declarations. If one provider throws, the fields before
    // it are already set and the ones after it keep their old values.
    instance.beltenorEngine = beltenorEngineProvider.get();
    instance.beltenorApiManager = beltenorApiManagerProvider.get();
    instance.googleApiClientManager = googleApiClientManagerProvider.get();
    instance.notif = notifProvider.get();
    instance.dialogBox = dialogBoxProvider.get();
  }
}
