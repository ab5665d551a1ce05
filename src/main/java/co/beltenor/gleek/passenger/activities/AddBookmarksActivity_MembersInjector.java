/*
 * Fills the five injected fields of an AddBookmarksActivity from dagger Providers. The create
 * factory and the constructor just store the providers, and each injectMembers call asks every
 * provider for a value. Whether that value is shared or new depends on how each provider is bound.
 */
package co.beltenor.gleek.passenger.activities;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddBookmarksActivity_MembersInjector implements MembersInjector<AddBookmarksActivity> {
  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notif> notifProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  public AddBookmarksActivity_MembersInjector(Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider, Provider<DialogBox> dialogBoxProvider) {
    this.beltenorEngineProvider = beltenorEngineProvider;
    this.beltenorApiManagerProvider = beltenorApiManagerProvider;
    this.googleApiClientManagerProvider = googleApiClientManagerProvider;
    this.notifProvider = notifProvider;
    this.dialogBoxProvider = dialogBoxProvider;
  }

  public static MembersInjector<AddBookmarksActivity> create(
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider, Provider<DialogBox> dialogBoxProvider) {
    return new AddBookmarksActivity_MembersInjector(beltenorEngineProvider, beltenorApiManagerProvider, googleApiClientManagerProvider, notifProvider, dialogBoxProvider);
  }

  @Override
  public void injectMembers(AddBookmarksActivity instance) {
    // A null activity is rejected before any provider is called, so no provider's get runs for
    // nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are set in a fixed order: engine, api manager, Google API client manager, notif,
    // dialog box.
    instance.beltenorEngine = beltenorEngineProvider.get();
    instance.beltenorApiManager = beltenorApiManagerProvider.get();
    instance.googleApiClientManager = googleApiClientManagerProvider.get();
    instance.notif = notifProvider.get();
    instance.dialogBox = dialogBoxProvider.get();
  }
}
