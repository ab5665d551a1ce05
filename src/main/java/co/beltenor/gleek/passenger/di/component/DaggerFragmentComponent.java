/*
 * Wires dependencies into the passenger app's fragments. A Builder collects a FragmentModule and
 * an ApplicationComponent, build checks that both are present, and the private constructor runs
 * initialize once to create every provider and members injector. Most providers forward to an
 * application component getter on each get call and reject a null result. DialogBox and Notifier
 * come from the FragmentModule and are cached, so one component instance hands the same pair to
 * every fragment it injects. Each inject method passes its fragment to the matching injector,
 * which sets that fragment's fields from the providers it was given.
 */
package co.beltenor.gleek.passenger.di.component;

import co.beltenor.core.di.module.FragmentModule;
import co.beltenor.core.di.module.FragmentModule_GetDialogBoxFactory;
import co.beltenor.core.di.module.FragmentModule_GetNotifierFactory;
import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.core.ui.components.Notifier;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.components.InteractiveInfoWindowMapFragment;
import co.beltenor.gleek.passenger.components.InteractiveInfoWindowMapFragment_MembersInjector;
import co.beltenor.gleek.passenger.components.PinSpotToggleFragment;
import co.beltenor.gleek.passenger.components.PinSpotToggleFragment_MembersInjector;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;
import co.beltenor.gleek.passenger.fragments.AboutFragment;
import co.beltenor.gleek.passenger.fragments.AboutFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.BookingNotesFragment;
import co.beltenor.gleek.passenger.fragments.BookingNotesFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.ChatFragment;
import co.beltenor.gleek.passenger.fragments.ChatFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.ConfirmPhoneFragment;
import co.beltenor.gleek.passenger.fragments.ConfirmPhoneFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.CreateProfileFragment;
import co.beltenor.gleek.passenger.fragments.CreateProfileFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.DevTeamFragment;
import co.beltenor.gleek.passenger.fragments.DevTeamFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.ForgotPasswordFragment;
import co.beltenor.gleek.passenger.fragments.ForgotPasswordFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.HistoryDetailsFragment;
import co.beltenor.gleek.passenger.fragments.HistoryDetailsFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.HistoryFeedbackFragment;
import co.beltenor.gleek.passenger.fragments.HistoryFeedbackFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.HistoryFragment;
import co.beltenor.gleek.passenger.fragments.HistoryFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.HomeFragment;
import co.beltenor.gleek.passenger.fragments.HomeFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.LocationFragment;
import co.beltenor.gleek.passenger.fragments.LocationFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.LoginFragment;
import co.beltenor.gleek.passenger.fragments.LoginFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.NotificationDetailsFragment;
import co.beltenor.gleek.passenger.fragments.NotificationDetailsFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.NotificationsFragment;
import co.beltenor.gleek.passenger.fragments.NotificationsFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.PreLoginFragment;
import co.beltenor.gleek.passenger.fragments.PreLoginFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.ProfileFragment;
import co.beltenor.gleek.passenger.fragments.ProfileFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.RegisterFragment;
import co.beltenor.gleek.passenger.fragments.RegisterFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.RegistrationSuccessFragment;
import co.beltenor.gleek.passenger.fragments.RegistrationSuccessFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.RideSummaryFragment;
import co.beltenor.gleek.passenger.fragments.RideSummaryFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.SearchRideFragment;
import co.beltenor.gleek.passenger.fragments.SearchRideFragment_MembersInjector;
import co.beltenor.gleek.passenger.fragments.TripFragment;
import co.beltenor.gleek.passenger.fragments.TripFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * All fields are assigned only inside initialize, which runs once from the constructor. After
 * that, inject may be called any number of times, for any mix of fragment types, and every call
 * reuses the same providers and injectors.
 */
public final class DaggerFragmentComponent implements FragmentComponent {
  /**
   * Forwards to ApplicationComponent.getBeltenorEngine on every get and holds no value itself, so
   * whether the same engine comes back each time depends only on the application component.
   */
  private Provider<BeltenorEngine> getBeltenorEngineProvider;

  private Provider<BeltenorApiManager> getBeltenorApiManagerProvider;

  /**
   * Like the two fields above and PrefStore below, this is a pass-through to the application
   * component with a null check, not a cache.
   */
  private Provider<GoogleApiClientManager> getGoogleApiClientManagerProvider;

  /**
   * The application-level Notif goes only to the six-provider injectors. The seven-provider
   * injectors get the module-scoped Notifier instead, so the two fragment groups can see different
   * notification objects.
   */
  private Provider<Notif> getNotifProvider;

  /**
   * Wrapped in DoubleCheck, so the first get builds a DialogBox through the FragmentModule. Every
   * later get, from any fragment injected by this component, returns that same instance.
   */
  private Provider<DialogBox> getDialogBoxProvider;

  private Provider<PrefStore> getPrefStoreProvider;

  /**
   * Each injector receives the provider objects themselves as arguments, so reassigning a provider
   * field after create would not change what an existing injector uses.
   */
  private MembersInjector<InteractiveInfoWindowMapFragment>
      interactiveInfoWindowMapFragmentMembersInjector;

  /**
   * Assigned after the InteractiveInfoWindowMapFragment injector is built. That works only because
   * that injector takes no MessagingEngine; every injector that does take it is created after this
   * assignment.
   */
  private Provider<MessagingEngine> getMessagingEngineProvider;

  /**
   * Cached like DialogBox: one Notifier per component instance, created lazily by the
   * FragmentModule on the first get.
   */
  private Provider<Notifier> getNotifierProvider;

  private MembersInjector<PinSpotToggleFragment> pinSpotToggleFragmentMembersInjector;

  private MembersInjector<AboutFragment> aboutFragmentMembersInjector;

  private MembersInjector<BookingNotesFragment> bookingNotesFragmentMembersInjector;

  private MembersInjector<ChatFragment> chatFragmentMembersInjector;

  private MembersInjector<ConfirmPhoneFragment> confirmPhoneFragmentMembersInjector;

  private MembersInjector<CreateProfileFragment> createProfileFragmentMembersInjector;

  private MembersInjector<DevTeamFragment> devTeamFragmentMembersInjector;

  private MembersInjector<ForgotPasswordFragment> forgotPasswordFragmentMembersInjector;

  private MembersInjector<HistoryDetailsFragment> historyDetailsFragmentMembersInjector;

  private MembersInjector<HistoryFeedbackFragment> historyFeedbackFragmentMembersInjector;

  private MembersInjector<HistoryFragment> historyFragmentMembersInjector;

  private MembersInjector<LocationFragment> locationFragmentMembersInjector;

  private MembersInjector<LoginFragment> loginFragmentMembersInjector;

  private MembersInjector<NotificationDetailsFragment> notificationDetailsFragmentMembersInjector;

  private MembersInjector<NotificationsFragment> notificationsFragmentMembersInjector;

  private MembersInjector<PreLoginFragment> preLoginFragmentMembersInjector;

  private MembersInjector<ProfileFragment> profileFragmentMembersInjector;

  private MembersInjector<RideSummaryFragment> rideSummaryFragmentMembersInjector;

  private MembersInjector<RegisterFragment> registerFragmentMembersInjector;

  private MembersInjector<RegistrationSuccessFragment> registrationSuccessFragmentMembersInjector;

  private MembersInjector<SearchRideFragment> searchRideFragmentMembersInjector;

  private MembersInjector<HomeFragment> homeFragmentMembersInjector;

  private MembersInjector<TripFragment> tripFragmentMembersInjector;

  /**
   * Private, so a component exists only through Builder.build, which has already checked both
   * inputs. Later setter calls on the Builder do not reach the application providers, because each
   * Factory copies builder.applicationComponent into its own final field when it is constructed.
   */
  private DaggerFragmentComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Returns a fresh Builder with neither input set. Each build, even from the same Builder,
   * creates a new component with its own DoubleCheck caches for DialogBox and Notifier.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: Java passes each provider field's current value into create, so a provider
   * must be assigned before any injector that lists it, or that injector receives null. For
   * example, moving the getNotifierProvider assignment below the PinSpotToggleFragment injector
   * would hand that injector a null Notifier provider.
   */
  private void initialize(final Builder builder) {

    // The field initializer reads builder.applicationComponent when this Factory is constructed
    // during initialize, so the value is fixed from then on. Build has already ensured it is
    // non-null.
    this.getBeltenorEngineProvider =
        new Factory<BeltenorEngine>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public BeltenorEngine get() {
            // Called on every get, so each injection asks the application component again. A null
            // result becomes a NullPointerException at injection time rather than a null field in
            // the fragment.
            BeltenorEngine provided = applicationComponent.getBeltenorEngine();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // Same forwarding and null-rejecting pattern as the BeltenorEngine provider, applied to
    // getBeltenorApiManager.
    this.getBeltenorApiManagerProvider =
        new Factory<BeltenorApiManager>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public BeltenorApiManager get() {
            BeltenorApiManager provided = applicationComponent.getBeltenorApiManager();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // Same pattern for getGoogleApiClientManager; a null from the application component fails the
    // injection of whichever fragment asked.
    this.getGoogleApiClientManagerProvider =
        new Factory<GoogleApiClientManager>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public GoogleApiClientManager get() {
            GoogleApiClientManager provided = applicationComponent.getGoogleApiClientManager();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // Same pattern for getNotif. This provider feeds only the six-provider injectors.
    this.getNotifProvider =
        new Factory<Notif>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Notif get() {
            Notif provided = applicationComponent.getNotif();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // The factory receives the module held by the builder. DoubleCheck makes the first get call
    // the module's method and return that result afterward, locking so that two threads cannot
    // create two instances.
    this.getDialogBoxProvider =
        DoubleCheck.provider(FragmentModule_GetDialogBoxFactory.create(builder.fragmentModule));

    // Same forwarding pattern for getPrefStore, which every injector in this component receives as
    // its last argument.
    this.getPrefStoreProvider =
        new Factory<PrefStore>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public PrefStore get() {
            PrefStore provided = applicationComponent.getPrefStore();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // This injector, like those for HistoryDetailsFragment, LocationFragment, SearchRideFragment
    // and TripFragment, takes six providers. The order is BeltenorEngine first, then the
    // application-level Notif, with no MessagingEngine or Notifier. The arguments must stay in the
    // order the matching create method declares.
    this.interactiveInfoWindowMapFragmentMembersInjector =
        InteractiveInfoWindowMapFragment_MembersInjector.create(
            getBeltenorEngineProvider,
            getBeltenorApiManagerProvider,
            getGoogleApiClientManagerProvider,
            getNotifProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    // Same forwarding pattern for getMessagingEngine, used only by the seven-provider injectors.
    this.getMessagingEngineProvider =
        new Factory<MessagingEngine>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public MessagingEngine get() {
            MessagingEngine provided = applicationComponent.getMessagingEngine();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // Built the same way as the DialogBox provider. It is a module value rather than an
    // application value, so each component instance has its own Notifier.
    this.getNotifierProvider =
        DoubleCheck.provider(FragmentModule_GetNotifierFactory.create(builder.fragmentModule));

    // This injector, like most of the fragment injectors below, takes seven providers. The order
    // is BeltenorApiManager before BeltenorEngine, plus MessagingEngine, and the module-scoped Notifier
    // in place of Notif.
    this.pinSpotToggleFragmentMembersInjector =
        PinSpotToggleFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    // This and the other seven-provider calls pass identical arguments in the same order; only the
    // injector class differs. A new dependency in these fragments means editing each of these
    // calls at the same position.
    this.aboutFragmentMembersInjector =
        AboutFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.bookingNotesFragmentMembersInjector =
        BookingNotesFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.chatFragmentMembersInjector =
        ChatFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.confirmPhoneFragmentMembersInjector =
        ConfirmPhoneFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.createProfileFragmentMembersInjector =
        CreateProfileFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.devTeamFragmentMembersInjector =
        DevTeamFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.forgotPasswordFragmentMembersInjector =
        ForgotPasswordFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    // Because this takes getNotifProvider, a HistoryDetailsFragment gets whatever Notif the
    // application component returns on each injection, not the Notifier cached by this component.
    this.historyDetailsFragmentMembersInjector =
        HistoryDetailsFragment_MembersInjector.create(
            getBeltenorEngineProvider,
            getBeltenorApiManagerProvider,
            getGoogleApiClientManagerProvider,
            getNotifProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    // Seven-provider form, so unlike HistoryDetailsFragment this fragment receives MessagingEngine
    // and the cached Notifier.
    this.historyFeedbackFragmentMembersInjector =
        HistoryFeedbackFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.historyFragmentMembersInjector =
        HistoryFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    // Six-provider form: a LocationFragment receives no MessagingEngine and no Notifier from this
    // component.
    this.locationFragmentMembersInjector =
        LocationFragment_MembersInjector.create(
            getBeltenorEngineProvider,
            getBeltenorApiManagerProvider,
            getGoogleApiClientManagerProvider,
            getNotifProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    // Seven-provider form; the BeltenorApiManager provider comes first, before BeltenorEngine,
    // unlike the six-provider calls.
    this.loginFragmentMembersInjector =
        LoginFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.notificationDetailsFragmentMembersInjector =
        NotificationDetailsFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.notificationsFragmentMembersInjector =
        NotificationsFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.preLoginFragmentMembersInjector =
        PreLoginFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.profileFragmentMembersInjector =
        ProfileFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.rideSummaryFragmentMembersInjector =
        RideSummaryFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.registerFragmentMembersInjector =
        RegisterFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    this.registrationSuccessFragmentMembersInjector =
        RegistrationSuccessFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    // Six-provider form, with BeltenorEngine first and the application Notif, matching the
    // LocationFragment call.
    this.searchRideFragmentMembersInjector =
        SearchRideFragment_MembersInjector.create(
            getBeltenorEngineProvider,
            getBeltenorApiManagerProvider,
            getGoogleApiClientManagerProvider,
            getNotifProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    // Order among the injector assignments does not matter, since injectors depend only on
    // provider fields, all of which are assigned above.
    this.homeFragmentMembersInjector =
        HomeFragment_MembersInjector.create(
            getBeltenorApiManagerProvider,
            getBeltenorEngineProvider,
            getMessagingEngineProvider,
            getGoogleApiClientManagerProvider,
            getNotifierProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);

    // Last assignment in initialize. It is a six-provider injector, so it needs only providers
    // that were set before the first injector.
    this.tripFragmentMembersInjector =
        TripFragment_MembersInjector.create(
            getBeltenorEngineProvider,
            getBeltenorApiManagerProvider,
            getGoogleApiClientManagerProvider,
            getNotifProvider,
            getDialogBoxProvider,
            getPrefStoreProvider);
  }

  /**
   * Each inject overload only delegates. Overload choice uses the argument's static type, so an
   * object passed as one of these fragment types gets only that type's members filled.
   */
  @Override
  public void inject(InteractiveInfoWindowMapFragment interactiveInfoWindowMapFragment) {
    interactiveInfoWindowMapFragmentMembersInjector.injectMembers(interactiveInfoWindowMapFragment);
  }

  /**
   * Seven-provider injector; the DialogBox and Notifier it sets are the same instances given to
   * every other seven-provider fragment injected by this component.
   */
  @Override
  public void inject(PinSpotToggleFragment pinSpotToggleFragment) {
    pinSpotToggleFragmentMembersInjector.injectMembers(pinSpotToggleFragment);
  }

  @Override
  public void inject(AboutFragment aboutFragment) {
    aboutFragmentMembersInjector.injectMembers(aboutFragment);
  }

  @Override
  public void inject(BookingNotesFragment bookingNotesFragment) {
    bookingNotesFragmentMembersInjector.injectMembers(bookingNotesFragment);
  }

  @Override
  public void inject(ChatFragment chatFragment) {
    chatFragmentMembersInjector.injectMembers(chatFragment);
  }

  @Override
  public void inject(ConfirmPhoneFragment confirmPhoneFragment) {
    confirmPhoneFragmentMembersInjector.injectMembers(confirmPhoneFragment);
  }

  @Override
  public void inject(CreateProfileFragment createProfileFragment) {
    createProfileFragmentMembersInjector.injectMembers(createProfileFragment);
  }

  @Override
  public void inject(DevTeamFragment devTeamFragment) {
    devTeamFragmentMembersInjector.injectMembers(devTeamFragment);
  }

  @Override
  public void inject(ForgotPasswordFragment forgotPasswordFragment) {
    forgotPasswordFragmentMembersInjector.injectMembers(forgotPasswordFragment);
  }

  /**
   * Calling inject again on the same fragment runs the injector again, so uncached dependencies
   * are fetched anew from the application component.
   */
  @Override
  public void inject(HistoryDetailsFragment historyDetailsFragment) {
    historyDetailsFragmentMembersInjector.injectMembers(historyDetailsFragment);
  }

  @Override
  public void inject(HistoryFeedbackFragment historyFeedbackFragment) {
    historyFeedbackFragmentMembersInjector.injectMembers(historyFeedbackFragment);
  }

  @Override
  public void inject(HistoryFragment historyFragment) {
    historyFragmentMembersInjector.injectMembers(historyFragment);
  }

  /**
   * Any null from an application getter surfaces here as a NullPointerException thrown from the
   * provider during injectMembers.
   */
  @Override
  public void inject(LocationFragment locationFragment) {
    locationFragmentMembersInjector.injectMembers(locationFragment);
  }

  @Override
  public void inject(LoginFragment loginFragment) {
    loginFragmentMembersInjector.injectMembers(loginFragment);
  }

  @Override
  public void inject(NotificationDetailsFragment notificationDetailsFragment) {
    notificationDetailsFragmentMembersInjector.injectMembers(notificationDetailsFragment);
  }

  @Override
  public void inject(NotificationsFragment notificationsFragment) {
    notificationsFragmentMembersInjector.injectMembers(notificationsFragment);
  }

  @Override
  public void inject(PreLoginFragment preLoginFragment) {
    preLoginFragmentMembersInjector.injectMembers(preLoginFragment);
  }

  @Override
  public void inject(ProfileFragment profileFragment) {
    profileFragmentMembersInjector.injectMembers(profileFragment);
  }

  @Override
  public void inject(RideSummaryFragment rideSummaryFragment) {
    rideSummaryFragmentMembersInjector.injectMembers(rideSummaryFragment);
  }

  @Override
  public void inject(RegisterFragment registerFragment) {
    registerFragmentMembersInjector.injectMembers(registerFragment);
  }

  @Override
  public void inject(RegistrationSuccessFragment registrationSuccessFragment) {
    registrationSuccessFragmentMembersInjector.injectMembers(registrationSuccessFragment);
  }

  /**
   * Same delegation; the fragment receives the application Notif, not the cached Notifier.
   */
  @Override
  public void inject(SearchRideFragment searchRideFragment) {
    searchRideFragmentMembersInjector.injectMembers(searchRideFragment);
  }

  @Override
  public void inject(HomeFragment homeFragment) {
    homeFragmentMembersInjector.injectMembers(homeFragment);
  }

  @Override
  public void inject(TripFragment tripFragment) {
    // Same delegation as the other overloads, for the six-provider TripFragment injector.
    tripFragmentMembersInjector.injectMembers(tripFragment);
  }

  /**
   * Collects the two inputs. Setters may be called in any order and repeatedly, with the last
   * non-null value winning.
   */
  public static final class Builder {
    /**
     * Required: build fails if this is still null, and it is handed to the DialogBox and Notifier
     * factories.
     */
    private FragmentModule fragmentModule;

    /**
     * Required: build fails if this is still null, and every Factory in initialize reads it.
     */
    private ApplicationComponent applicationComponent;

    /**
     * Reachable only through DaggerFragmentComponent.builder().
     */
    private Builder() {}

    /**
     * Checks FragmentModule first, so when both inputs are missing only the FragmentModule message
     * appears. The message uses the canonical class name, for example
     * co.beltenor.core.di.module.FragmentModule must be set.
     */
    public FragmentComponent build() {
      if (fragmentModule == null) {
        throw new IllegalStateException(FragmentModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerFragmentComponent(this);
    }

    public Builder fragmentModule(FragmentModule fragmentModule) {
      // Preconditions.checkNotNull throws a NullPointerException on null, so a null argument is
      // rejected here instead of surfacing as the IllegalStateException in build.
      this.fragmentModule = Preconditions.checkNotNull(fragmentModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // Same null rejection as the module setter. It returns this so both setters can be chained
      // before build.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
