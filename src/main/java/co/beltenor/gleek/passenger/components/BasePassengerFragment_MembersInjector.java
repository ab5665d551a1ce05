/*
 * Fills the seven injected fields of a BasePassengerFragment from Dagger providers. A component
 * gets an injector through create. Each call to injectMembers then calls get() on every provider
 * once and writes the result straight into the fragment. That is why those fields must be public,
 * or protected within this package, rather than private. The static inject methods each set a
 * single field from a given provider, for callers that fill one member at a time.
 */
package co.beltenor.gleek.passenger.components;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notifier;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasePassengerFragment_MembersInjector implements MembersInjector<BasePassengerFragment> {
  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<MessagingEngine> messagingEngineProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  public BasePassengerFragment_MembersInjector(
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<MessagingEngine> messagingEngineProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notifier> notifierProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    // Providers are only stored here. No dependency is created until injectMembers or a static
    // inject method calls get().
    this.beltenorApiManagerProvider = beltenorApiManagerProvider;
    this.beltenorEngineProvider = beltenorEngineProvider;
    this.messagingEngineProvider = messagingEngineProvider;
    this.googleApiClientManagerProvider = googleApiClientManagerProvider;
    this.notifierProvider = notifierProvider;
    this.dialogBoxProvider = dialogBoxProvider;
    this.prefStoreProvider = prefStoreProvider;
  }

  /**
   * Returns a new injector on every call, passing the providers through unchanged and in the same
   * order.
   */
  public static MembersInjector<BasePassengerFragment> create(
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<MessagingEngine> messagingEngineProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notifier> notifierProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    return new BasePassengerFragment_MembersInjector(beltenorApiManagerProvider, beltenorEngineProvider, messagingEngineProvider, googleApiClientManagerProvider, notifierProvider, dialogBoxProvider, prefStoreProvider);
  }

  @Override
  public void injectMembers(BasePassengerFragment instance) {
    // A null fragment is rejected up front with a clear message, before any provider is asked for
    // a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether each get() returns a fresh object or a shared one depends on how that provider is
    // scoped. The fields are written one by one in declaration order.
    instance.beltenorApiManager = beltenorApiManagerProvider.get();
    instance.beltenorEngine = beltenorEngineProvider.get();
    instance.messagingEngine = messagingEngineProvider.get();
    instance.googleApiClientManager = googleApiClientManagerProvider.get();
    instance.notifier = notifierProvider.get();
    instance.dialogBox = dialogBoxProvider.get();
    instance.prefStore = prefStoreProvider.get();
  }

  /**
   * Unlike injectMembers, these static setters do not check instance. A null fragment fails with a
   * NullPointerException on the field write instead of the named message.
   */
  public static void injectBeltenorApiManager(BasePassengerFragment instance,
      Provider<BeltenorApiManager> beltenorApiManagerProvider) {
    instance.beltenorApiManager = beltenorApiManagerProvider.get();
  }

  public static void injectBeltenorEngine(BasePassengerFragment instance,
      Provider<BeltenorEngine> beltenorEngineProvider) {
    instance.beltenorEngine = beltenorEngineProvider.get();
  }

  public static void injectMessagingEngine(BasePassengerFragment instance,
      Provider<MessagingEngine> messagingEngineProvider) {
    instance.messagingEngine = messagingEngineProvider.get();
  }

  public static void injectGoogleApiClientManager(BasePassengerFragment instance,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider) {
    instance.googleApiClientManager = googleApiClientManagerProvider.get();
  }

  public static void injectNotifier(BasePassengerFragment instance,
      Provider<Notifier> notifierProvider) {
    instance.notifier = notifierProvider.get();
  }

  public static void injectDialogBox(BasePassengerFragment instance,
      Provider<DialogBox> dialogBoxProvider) {
    instance.dialogBox = dialogBoxProvider.get();
  }

  public static void injectPrefStore(BasePassengerFragment instance,
      Provider<PrefStore> prefStoreProvider) {
    instance.prefStore = prefStoreProvider.get();
  }
}
