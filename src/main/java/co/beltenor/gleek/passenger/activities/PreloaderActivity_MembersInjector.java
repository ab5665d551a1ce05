/*
 * Fills seven fields of a PreloaderActivity from providers given at construction. injectMembers
 * asks each provider for one value per call and assigns the values in a fixed order. The static
 * inject methods do the same for a single field, so each field can be set on its own. Whether
 * get() returns a shared or a new instance depends on the provider, not on this class.
 */
package co.beltenor.gleek.passenger.activities;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.core.ui.components.Notifier;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreloaderActivity_MembersInjector implements MembersInjector<PreloaderActivity> {
  /**
   * There is one provider per injected field. All are final and set only by the constructor, so an
   * injector always draws from the same sources.
   */
  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<MessagingEngine> messagingEngineProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<Notif> notifProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  public PreloaderActivity_MembersInjector(Provider<BeltenorEngine> beltenorEngineProvider, Provider<BeltenorApiManager> beltenorApiManagerProvider, Provider<MessagingEngine> messagingEngineProvider, Provider<Notifier> notifierProvider, Provider<Notif> notifProvider, Provider<DialogBox> dialogBoxProvider, Provider<PrefStore> prefStoreProvider) {
    this.beltenorEngineProvider = beltenorEngineProvider;
    this.beltenorApiManagerProvider = beltenorApiManagerProvider;
    this.messagingEngineProvider = messagingEngineProvider;
    this.notifierProvider = notifierProvider;
    this.notifProvider = notifProvider;
    this.dialogBoxProvider = dialogBoxProvider;
    this.prefStoreProvider = prefStoreProvider;
  }

  /**
   * Factory that wraps the seven providers without injecting anything. The arguments must be
   * passed in the constructor's order.
   */
  public static MembersInjector<PreloaderActivity> create(
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<BeltenorApiManager> beltenorApiManagerProvider, Provider<MessagingEngine> messagingEngineProvider, Provider<Notifier> notifierProvider, Provider<Notif> notifProvider, Provider<DialogBox> dialogBoxProvider, Provider<PrefStore> prefStoreProvider) {
    return new PreloaderActivity_MembersInjector(beltenorEngineProvider, beltenorApiManagerProvider, messagingEngineProvider, notifierProvider, notifProvider, dialogBoxProvider, prefStoreProvider);
  }

  @Override
  public void injectMembers(PreloaderActivity instance) {
    // A null activity is rejected before any provider is asked, so no get() runs in that case.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in declaration order. If a provider throws, fields before it stay set
    // and later ones are left untouched.
    instance.beltenorEngine = beltenorEngineProvider.get();
    instance.beltenorApiManager = beltenorApiManagerProvider.get();
    instance.messagingEngine = messagingEngineProvider.get();
    instance.notifier = notifierProvider.get();
    instance.notif = notifProvider.get();
    instance.dialogBox = dialogBoxProvider.get();
    instance.prefStore = prefStoreProvider.get();
  }

  /**
   * Each static helper calls its provider's get() once and overwrites just that field. Unlike
   * injectMembers, it does not check for null, so a null instance surfaces as a
   * NullPointerException on the assignment.
   */
  public static void injectBeltenorEngine(PreloaderActivity instance,
      Provider<BeltenorEngine> beltenorEngineProvider) {
    instance.beltenorEngine = beltenorEngineProvider.get();
  }

  public static void injectBeltenorApiManager(PreloaderActivity instance,
      Provider<BeltenorApiManager> beltenorApiManagerProvider) {
    instance.beltenorApiManager = beltenorApiManagerProvider.get();
  }

  public static void injectMessagingEngine(PreloaderActivity instance,
      Provider<MessagingEngine> messagingEngineProvider) {
    instance.messagingEngine = messagingEngineProvider.get();
  }

  public static void injectNotifier(PreloaderActivity instance,
      Provider<Notifier> notifierProvider) {
    instance.notifier = notifierProvider.get();
  }

  public static void injectNotif(PreloaderActivity instance, Provider<Notif> notifProvider) {
    instance.notif = notifProvider.get();
  }

  public static void injectDialogBox(PreloaderActivity instance,
      Provider<DialogBox> dialogBoxProvider) {
    instance.dialogBox = dialogBoxProvider.get();
  }

  public static void injectPrefStore(PreloaderActivity instance,
      Provider<PrefStore> prefStoreProvider) {
    instance.prefStore = prefStoreProvider.get();
  }
}
