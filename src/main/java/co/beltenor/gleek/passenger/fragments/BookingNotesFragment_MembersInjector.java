/*
 * Sets the injected fields of a BookingNotesFragment from seven providers, one per dependency.
 * create and the constructor only store the providers; injectMembers hands each one, in a fixed
 * order, to the matching static helper of BasePassengerFragment_MembersInjector, which writes the
 * field on the base class. BookingNotesFragment.injectDependencies is where the fragment asks its
 * component to run this.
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

/**
 * Supplies BookingNotesFragment with the seven dependencies declared on BasePassengerFragment.
 * Every field the fragment reads, such as beltenorApiManager, beltenorEngine, messagingEngine, dialogBox
 * and prefStore, is set here.
 */
public final class BookingNotesFragment_MembersInjector implements MembersInjector<BookingNotesFragment> {
  /**
   * Providers are kept rather than instances, so each injection asks its provider at that time.
   */
  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private final Provider<BeltenorEngine> beltenorEngineProvider;

  private final Provider<MessagingEngine> messagingEngineProvider;

  private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<DialogBox> dialogBoxProvider;

  private final Provider<PrefStore> prefStoreProvider;

  /**
   * Stores the providers as given; they are not checked for null here.
   */
  public BookingNotesFragment_MembersInjector(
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
   * Static factory that only calls the constructor with the same seven providers in the same
   * order.
   */
  public static MembersInjector<BookingNotesFragment> create(
      Provider<BeltenorApiManager> beltenorApiManagerProvider,
      Provider<BeltenorEngine> beltenorEngineProvider,
      Provider<MessagingEngine> messagingEngineProvider,
      Provider<GoogleApiClientManager> googleApiClientManagerProvider,
      Provider<Notifier> notifierProvider,
      Provider<DialogBox> dialogBoxProvider,
      Provider<PrefStore> prefStoreProvider) {
    return new BookingNotesFragment_MembersInjector(
        beltenorApiManagerProvider,
        beltenorEngineProvider,
        messagingEngineProvider,
        googleApiClientManagerProvider,
        notifierProvider,
        dialogBoxProvider,
        prefStoreProvider);
  }

  /**
   * Reuses the base class helpers, so this fragment's own fields get nothing extra; only the
   * inherited fields are set.
   */
  @Override
  public void injectMembers(BookingNotesFragment instance) {
    // A null fragment is refused at once, before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The order follows the constructor's parameter order, from beltenorApiManager through
    // prefStore.
    BasePassengerFragment_MembersInjector.injectBeltenorApiManager(instance, beltenorApiManagerProvider);
    BasePassengerFragment_MembersInjector.injectBeltenorEngine(instance, beltenorEngineProvider);
    BasePassengerFragment_MembersInjector.injectMessagingEngine(
        instance, messagingEngineProvider);
    BasePassengerFragment_MembersInjector.injectGoogleApiClientManager(
        instance, googleApiClientManagerProvider);
    BasePassengerFragment_MembersInjector.injectNotifier(
        instance, notifierProvider);
    BasePassengerFragment_MembersInjector.injectDialogBox(
        instance, dialogBoxProvider);
    BasePassengerFragment_MembersInjector.injectPrefStore(
        instance, prefStoreProvider);
  }
}
