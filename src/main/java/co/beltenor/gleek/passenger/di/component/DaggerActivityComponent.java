/*
 * Implements ActivityComponent. The builder collects an ActivityModule and a built
 * ApplicationComponent, and the constructor wires a provider for each dependency and one members
 * injector per activity type. App-level objects are fetched from the ApplicationComponent on every
 * get, while DialogBox and Notifier come from ActivityModule factories that are cached, so each is
 * created at most once per component. Each inject call hands its activity to the matching
 * injector, which pulls from the providers at that moment.
 */
package co.beltenor.gleek.passenger.di.component;

import co.beltenor.core.di.module.ActivityModule;
import co.beltenor.core.di.module.ActivityModule_GetDialogBoxFactory;
import co.beltenor.core.di.module.ActivityModule_GetNotifierFactory;
import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.core.ui.components.Notifier;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.activities.AddBookmarksActivity;
import co.beltenor.gleek.passenger.activities.AddBookmarksActivity_MembersInjector;
import co.beltenor.gleek.passenger.activities.BasePassengerActivity;
import co.beltenor.gleek.passenger.activities.BasePassengerActivity_MembersInjector;
import co.beltenor.gleek.passenger.activities.BookmarksActivity;
import co.beltenor.gleek.passenger.activities.BookmarksActivity_MembersInjector;
import co.beltenor.gleek.passenger.activities.LocationSearchActivity;
import co.beltenor.gleek.passenger.activities.LocationSearchActivity_MembersInjector;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.activities.MainActivity_MembersInjector;
import co.beltenor.gleek.passenger.activities.PinLocationActivity;
import co.beltenor.gleek.passenger.activities.PinLocationActivity_MembersInjector;
import co.beltenor.gleek.passenger.activities.PreloaderActivity;
import co.beltenor.gleek.passenger.activities.PreloaderActivity_MembersInjector;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Each application-level provider below forwards to the ApplicationComponent on every get and
   * keeps no instance of its own.
   */
  private Provider<BeltenorEngine> getBeltenorEngineProvider;

  private Provider<BeltenorApiManager> getBeltenorApiManagerProvider;

  private Provider<MessagingEngine> getMessagingEngineProvider;

  private Provider<GoogleApiClientManager> getGoogleApiClientManagerProvider;

  private Provider<Notif> getNotifProvider;

  /**
   * Cached: the first get builds the DialogBox, and every later get, injection or getDialogBox
   * call returns that same object.
   */
  private Provider<DialogBox> getDialogBoxProvider;

  /**
   * There is one injector per activity type. Each holds the provider references it was created
   * with, so those providers must already be assigned when the injector is built.
   */
  private MembersInjector<BasePassengerActivity> basePassengerActivityMembersInjector;

  private MembersInjector<BookmarksActivity> bookmarksActivityMembersInjector;

  private MembersInjector<LocationSearchActivity> locationSearchActivityMembersInjector;

  /**
   * Cached like getDialogBoxProvider; only the MainActivity and PreloaderActivity injectors and
   * getNotifier use it.
   */
  private Provider<Notifier> getNotifierProvider;

  private Provider<PrefStore> getPrefStoreProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private MembersInjector<PinLocationActivity> pinLocationActivityMembersInjector;

  private MembersInjector<PreloaderActivity> preloaderActivityMembersInjector;

  private MembersInjector<AddBookmarksActivity> addBookmarksActivityMembersInjector;

  /**
   * The constructor is private, so the only way in is builder().build(), which has already checked
   * that both inputs are set.
   */
  private DaggerActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters. Every injector receives provider references by value, so a provider
   * assigned after the injector that names it would reach that injector as null. For example,
   * getMessagingEngineProvider and getNotifierProvider are set before the MainActivity and
   * PreloaderActivity injectors that take them.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.getBeltenorEngineProvider =
        new Provider<BeltenorEngine>() {
          // Reads the builder's ApplicationComponent once, when the provider is created, so
          // setting a different one on the builder later does not change this component.
          private final ApplicationComponent applicationComponent =
              builder.applicationComponent;

          @Override
          public BeltenorEngine get() {
            // A null from the application component fails here with a NullPointerException
            // carrying this message, rather than leaving a null field in an activity.
            return
                Preconditions.checkNotNull(
                    applicationComponent.getBeltenorEngine(),
                    "Cannot return null from a non-@Nullable component method");
          }
        };

    this.getBeltenorApiManagerProvider =
        new Provider<BeltenorApiManager>() {
          private final ApplicationComponent applicationComponent =
              builder.applicationComponent;

          @Override
          public BeltenorApiManager get() {
            return
                Preconditions.checkNotNull(
                    applicationComponent.getBeltenorApiManager(),
                    "Cannot return null from a non-@Nullable component method");
          }
        };

    this.getGoogleApiClientManagerProvider =
        new Provider<GoogleApiClientManager>() {
          private final ApplicationComponent applicationComponent =
              builder.applicationComponent;

          @Override
          public GoogleApiClientManager get() {
            return
                Preconditions.checkNotNull(
                    applicationComponent.getGoogleApiClientManager(),
                    "Cannot return null from a non-@Nullable component method");
          }
        };

    this.getNotifProvider =
        new Provider<Notif>() {
          private final ApplicationComponent applicationComponent =
              builder.applicationComponent;

          @Override
          public Notif get() {
            return
                Preconditions.checkNotNull(
                    applicationComponent.getNotif(),
                    "Cannot return null from a non-@Nullable component method");
          }
        };

    // DoubleCheck wraps the factory so that the module method runs only on the first get, under a
    // lock, and its result is reused afterwards.
    this.getDialogBoxProvider =
        DoubleCheck.provider(
            ActivityModule_GetDialogBoxFactory.create(
                builder.activityModule));

    // The base, bookmark, location-search, pin and add-bookmark activities all receive the same
    // five providers: engine, API manager, Google API client manager, Notif and DialogBox.
    this.basePassengerActivityMembersInjector =
        BasePassengerActivity_MembersInjector.create(
            getBeltenorEngineProvider,
            getBeltenorApiManagerProvider,
            getGoogleApiClientManagerProvider,
            getNotifProvider,
            getDialogBoxProvider);

    this.bookmarksActivityMembersInjector =
        BookmarksActivity_MembersInjector.create(
            getBeltenorEngineProvider,
            getBeltenorApiManagerProvider,
            getGoogleApiClientManagerProvider,
            getNotifProvider,
            getDialogBoxProvider);

    this.locationSearchActivityMembersInjector =
        LocationSearchActivity_MembersInjector.create(
            getBeltenorEngineProvider,
            getBeltenorApiManagerProvider,
            getGoogleApiClientManagerProvider,
            getNotifProvider,
            getDialogBoxProvider);

    // Assigned here, after the first three injectors, which do not take it, and before the two
    // injectors that do.
    this.getMessagingEngineProvider =
        new Provider<MessagingEngine>() {
          private final ApplicationComponent applicationComponent =
              builder.applicationComponent;

          @Override
          public MessagingEngine get() {
            return
                Preconditions.checkNotNull(
                    applicationComponent.getMessagingEngine(),
                    "Cannot return null from a non-@Nullable component method");
          }
        };

    this.getNotifierProvider =
        DoubleCheck.provider(
            ActivityModule_GetNotifierFactory.create(
                builder.activityModule));

    this.getPrefStoreProvider =
        new Provider<PrefStore>() {
          private final ApplicationComponent applicationComponent =
              builder.applicationComponent;

          @Override
          public PrefStore get() {
            return
                Preconditions.checkNotNull(
                    applicationComponent.getPrefStore(),
                    "Cannot return null from a non-@Nullable component method");
          }
        };

    // MainActivity gets the widest set: the five shared providers plus MessagingEngine, Notifier
    // and PrefStore, eight in all.
    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(
            getBeltenorEngineProvider,
            getBeltenorApiManagerProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getNotifProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.pinLocationActivityMembersInjector =
        PinLocationActivity_MembersInjector.create(
            getBeltenorEngineProvider,
            getBeltenorApiManagerProvider,
            getGoogleApiClientManagerProvider,
            getNotifProvider,
            getDialogBoxProvider);

    // PreloaderActivity takes seven providers: the MainActivity set minus GoogleApiClientManager.
    this.preloaderActivityMembersInjector =
        PreloaderActivity_MembersInjector.create(
            getBeltenorEngineProvider,
            getBeltenorApiManagerProvider,
            getMessagingEngineProvider,
            getNotifierProvider,
            getNotifProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.addBookmarksActivityMembersInjector =
        AddBookmarksActivity_MembersInjector.create(
            getBeltenorEngineProvider,
            getBeltenorApiManagerProvider,
            getGoogleApiClientManagerProvider,
            getNotifProvider,
            getDialogBoxProvider);
  }

  /**
   * The overload is chosen by the argument's static type, so a MainActivity passed as
   * BasePassengerActivity gets only the base injector's fields. Injecting the same activity again
   * re-sets its fields: DialogBox and Notifier come back as the same cached objects, while
   * app-level objects are fetched again from ApplicationComponent.
   */
  @Override
  public void inject(BasePassengerActivity host) {
    basePassengerActivityMembersInjector.injectMembers(host);
  }

  @Override
  public void inject(BookmarksActivity host) {
    bookmarksActivityMembersInjector.injectMembers(host);
  }

  @Override
  public void inject(LocationSearchActivity host) {
    locationSearchActivityMembersInjector.injectMembers(host);
  }

  @Override
  public void inject(MainActivity host) {
    mainActivityMembersInjector.injectMembers(host);
  }

  @Override
  public void inject(PinLocationActivity host) {
    pinLocationActivityMembersInjector.injectMembers(host);
  }

  @Override
  public void inject(PreloaderActivity host) {
    preloaderActivityMembersInjector.injectMembers(host);
  }

  @Override
  public void inject(AddBookmarksActivity host) {
    addBookmarksActivityMembersInjector.injectMembers(host);
  }

  /**
   * The first call here, or the first injection that needs it, creates the Notifier; all later
   * calls return that object.
   */
  @Override
  public Notifier getNotifier() {
    return getNotifierProvider.get();
  }

  @Override
  public DialogBox getDialogBox() {
    return getDialogBoxProvider.get();
  }

  /**
   * The builder stays mutable until build; setters may be called in any order, and the last value
   * set wins.
   */
  public static final class Builder {
    private ActivityModule activityModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    /**
     * Neither input has a default: a missing ActivityModule or ApplicationComponent throws
     * IllegalStateException naming the missing type's class.
     */
    public ActivityComponent build() {
      if (activityModule == null) {
        throw new IllegalStateException(
            ActivityModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    /**
     * Rejects null at once with a NullPointerException, so the null check in build only catches a
     * setter that was never called.
     */
    public Builder activityModule(ActivityModule activityModule) {
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
