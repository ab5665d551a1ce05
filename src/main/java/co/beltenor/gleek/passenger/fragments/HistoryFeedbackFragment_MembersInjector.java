/*
 * Supplies a HistoryFeedbackFragment with seven dependencies from Dagger providers. The
 * constructor or create stores one Provider for each dependency. injectMembers passes each
 * provider, with the fragment, to the matching static method of
 * BasePassengerFragment_MembersInjector, which writes the field. Among these are the
 * beltenorApiManager that sends the feedback, the beltenorEngine whose current request the trip
 * events update, and the dialogBox that confirms a send.
 */
package co.beltenor.gleek.passenger.fragments;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notifier;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.components.BasePassengerFragment_MembersInjector;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryFeedbackFragment_MembersInjector
    implements MembersInjector<HistoryFeedbackFragment> {
  /**
   * Providers are stored rather than values, so every injection asks them again and gets whatever
   * their bindings supply.
   */
  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<MessagingEngine> messagingEngineProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  public HistoryFeedbackFragment_MembersInjector(
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<MessagingEngine> messagingEngineProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notifier> notifierProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    this.beltenorApiManagerProvider = beltenorApiManagerProvider;
    this.beltenorEngineProvider = beltenorEngineProvider;
    this.messagingEngineProvider = messagingEngineProvider;
    this.googleApiClientManagerProvider = googleApiClientManagerProvider;
    this.notifierProvider = notifierProvider;
    this.dialogBoxProvider = dialogBoxProvider;
    this.prefStoreProvider = prefStoreProvider;
  }

  /**
   * The seven parameters all have different types, so passing them in the wrong order fails to
   * compile.
   */
  public static MembersInjector<HistoryFeedbackFragment> create(
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<MessagingEngine> messagingEngineProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notifier> notifierProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    return new HistoryFeedbackFragment_MembersInjector(
        beltenorApiManagerProvider,
        beltenorEngineProvider,
        messagingEngineProvider,
        googleApiClientManagerProvider,
        notifierProvider,
        dialogBoxProvider,
        prefStoreProvider);
  }

  @Override
  public void injectMembers(HistoryFeedbackFragment instance) {
    // A null fragment is rejected here with a clear message before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each helper writes a field that HistoryFeedbackFragment inherits, which is how the fragment
    // gets beltenorApiManager, beltenorEngine and dialogBox without declaring them itself.
    BasePassengerFragment_MembersInjector.injectBeltenorApiManager(instance, beltenorApiManagerProvider);
    BasePassengerFragment_MembersInjector.injectBeltenorEngine(instance, beltenorEngineProvider);
    BasePassengerFragment_MembersInjector.injectMessagingEngine(instance, messagingEngineProvider);
    BasePassengerFragment_MembersInjector.injectGoogleApiClientManager(
        instance, googleApiClientManagerProvider);
    BasePassengerFragment_MembersInjector.injectNotifier(instance, notifierProvider);
    BasePassengerFragment_MembersInjector.injectDialogBox(instance, dialogBoxProvider);
    BasePassengerFragment_MembersInjector.injectPrefStore(instance, prefStoreProvider);
  }
}
