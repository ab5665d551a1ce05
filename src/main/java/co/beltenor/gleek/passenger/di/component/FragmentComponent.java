package co.beltenor.gleek.passenger.di.component;

import co.beltenor.core.di.module.FragmentModule;
import co.beltenor.core.di.scope.FragmentScope;
import co.beltenor.gleek.passenger.components.InteractiveInfoWindowMapFragment;
import co.beltenor.gleek.passenger.components.PinSpotToggleFragment;
import co.beltenor.gleek.passenger.fragments.AboutFragment;
import co.beltenor.gleek.passenger.fragments.BookingNotesFragment;
import co.beltenor.gleek.passenger.fragments.ChatFragment;
import co.beltenor.gleek.passenger.fragments.ConfirmPhoneFragment;
import co.beltenor.gleek.passenger.fragments.CreateProfileFragment;
import co.beltenor.gleek.passenger.fragments.DevTeamFragment;
import co.beltenor.gleek.passenger.fragments.ForgotPasswordFragment;
import co.beltenor.gleek.passenger.fragments.HistoryDetailsFragment;
import co.beltenor.gleek.passenger.fragments.HistoryFeedbackFragment;
import co.beltenor.gleek.passenger.fragments.HistoryFragment;
import co.beltenor.gleek.passenger.fragments.HomeFragment;
import co.beltenor.gleek.passenger.fragments.LocationFragment;
import co.beltenor.gleek.passenger.fragments.LoginFragment;
import co.beltenor.gleek.passenger.fragments.NotificationDetailsFragment;
import co.beltenor.gleek.passenger.fragments.NotificationsFragment;
import co.beltenor.gleek.passenger.fragments.PreLoginFragment;
import co.beltenor.gleek.passenger.fragments.ProfileFragment;
import co.beltenor.gleek.passenger.fragments.RegisterFragment;
import co.beltenor.gleek.passenger.fragments.RegistrationSuccessFragment;
import co.beltenor.gleek.passenger.fragments.RideSummaryFragment;
import co.beltenor.gleek.passenger.fragments.SearchRideFragment;
import co.beltenor.gleek.passenger.fragments.TripFragment;

import dagger.Component;

/**
 * Fragment component
 */
@FragmentScope
@Component(modules = {FragmentModule.class}, dependencies = {ApplicationComponent.class})
public interface FragmentComponent
{
    // ---------------------------------------------------------------------------------------------
    /* PreLogin Fragment */
    void inject(PreLoginFragment preLoginFragment);
    /* About Fragment */
    void inject(AboutFragment aboutFragment);
    /* Profile Fragment */
    void inject(ProfileFragment profileFragment);
    /* Home Fragment */
    void inject(HomeFragment homeFragment);
    /* Location Fragment */
    void inject(LocationFragment locationFragment);
    /* Login Fragment */
    void inject(LoginFragment loginFragment);
    /* Register Fragment */
    void inject(RegisterFragment registerFragment);
    /* CreateProfile Fragment */
    void inject(CreateProfileFragment createProfileFragment);
    /* ConfirmPhone Fragment */
    void inject(ConfirmPhoneFragment confirmPhoneFragment);
    /* ForgotPassword Fragment */
    void inject(ForgotPasswordFragment forgotPasswordFragment);
    /* Chat Fragment */
    void inject(ChatFragment chatFragment);
    /* Registration success Fragment */
    void inject(RegistrationSuccessFragment registrationSuccessFragment);
    /* Booking notes Fragment */
    void inject(BookingNotesFragment bookingNotesFragment);
    /* Ride summary Fragment */
    void inject(RideSummaryFragment rideSummaryFragment);
    /* Dev team Fragment */
    void inject(DevTeamFragment devTeamFragment);
    // ---------------------------------------------------------------------------------------------
    /* History Fragment */
    void inject(HistoryFragment historyFragment);
    /* Notifications Fragment */
    void inject(NotificationsFragment notificationsFragment);
    /* InteractiveMapFragment */
    void inject(InteractiveInfoWindowMapFragment interactiveMapFragment);
    /* History Details Fragment */
    void inject(HistoryDetailsFragment historyDetailsFragment);
    /* Notification Details Fragment */
    void inject(NotificationDetailsFragment notificationDetailsFragment);
    /* Search ride Fragment */
    void inject(SearchRideFragment searchRideFragment);
    /* Trip Fragment */
    void inject(TripFragment tripFragment);
    /* pinspottoggle Fragment */
    void inject(PinSpotToggleFragment pinspot);
    /* History Feedback Fragment */
    void inject(HistoryFeedbackFragment historyFeedbackFragment);

    // ---------------------------------------------------------------------------------------------
}
