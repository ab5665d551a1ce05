/*
 * Fills the five service fields of a BookmarksActivity from Provider objects it holds from
 * construction. A caller builds one injector, through create or the constructor, and then calls
 * injectMembers once per activity instance. Every call asks each provider again, so what an
 * activity receives depends on how that provider is bound. The injector keeps no state about the
 * activities it fills.
 */
package co.beltenor.gleek.passenger.activities;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookmarksActivity_MembersInjector implements MembersInjector<BookmarksActivity> {
  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notif> notifProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  public BookmarksActivity_MembersInjector(Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider, Provider<DialogBox> dialogBoxProvider) {
    // Providers are stored exactly as given, with no null check; a null provider only shows up
    // later, as a NullPointerException when injectMembers calls get on it.
    this.beltenorEngineProvider = beltenorEngineProvider;
    this.beltenorApiManagerProvider = beltenorApiManagerProvider;
    this.googleApiClientManagerProvider = googleApiClientManagerProvider;
    this.notifProvider = notifProvider;
    this.dialogBoxProvider = dialogBoxProvider;
  }

  /**
   * Static factory with the same result as the constructor, typed as the MembersInjector
   * interface.
   */
  public static MembersInjector<BookmarksActivity> create(Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider, Provider<DialogBox> dialogBoxProvider) {
    return new BookmarksActivity_MembersInjector(
        beltenorEngineProvider,
        beltenorApiManagerProvider,
        googleApiClientManagerProvider,
        notifProvider,
        dialogBoxProvider);
  }

  @Override
  public void injectMembers(BookmarksActivity instance) {
    // A null activity is rejected before any provider is consulted, so a failed injection triggers
    // no get call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // These direct writes need the activity fields to be visible from this package; if any of them
    // is made private, this class no longer compiles.
    instance.beltenorEngine = beltenorEngineProvider.get();
    instance.beltenorApiManager = beltenorApiManagerProvider.get();
    instance.googleApiClientManager = googleApiClientManagerProvider.get();
    instance.notif = notifProvider.get();
    instance.dialogBox = dialogBoxProvider.get();
  }
}
