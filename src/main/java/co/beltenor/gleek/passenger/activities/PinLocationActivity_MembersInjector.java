/*
 * Fills the five dependency fields of a PinLocationActivity from Dagger providers, making one
 * get() call per field on each injection. create builds an injector from the providers, and
 * injectMembers assigns the engine, API manager, Google API client manager, notification helper
 * and dialog box, rejecting a null activity.
 */
package co.beltenor.gleek.passenger.activities;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PinLocationActivity_MembersInjector implements MembersInjector<PinLocationActivity> {
  /**
   * Providers are held rather than values, so each injection obtains its objects at the time it
   * runs.
   */
  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notif> notifProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  public PinLocationActivity_MembersInjector(
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider,
      Provider<DialogBox> dialogBoxProvider) {
    this.beltenorEngineProvider = beltenorEngineProvider;
    this.beltenorApiManagerProvider = beltenorApiManagerProvider;
    this.googleApiClientManagerProvider = googleApiClientManagerProvider;
    this.notifProvider = notifProvider;
    this.dialogBoxProvider = dialogBoxProvider;
  }

  public static MembersInjector<PinLocationActivity> create(
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notif> notifProvider,
      Provider<DialogBox> dialogBoxProvider) {
    return new PinLocationActivity_MembersInjector(
        beltenorEngineProvider,
        beltenorApiManagerProvider,
        googleApiClientManagerProvider,
        notifProvider,
        dialogBoxProvider);
  }

  @Override
  public void injectMembers(PinLocationActivity instance) {
    // A null activity fails at once with an explicit message, before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field asks its provider anew, so whether instances are shared between activities
    // depends on how each provider is scoped.
    instance.beltenorEngine = beltenorEngineProvider.get();
    instance.beltenorApiManager = beltenorApiManagerProvider.get();
    instance.googleApiClientManager = googleApiClientManagerProvider.get();
    instance.notif = notifProvider.get();
    instance.dialogBox = dialogBoxProvider.get();
  }
}
