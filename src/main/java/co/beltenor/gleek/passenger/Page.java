/*
 * Lists every screen the passenger app can navigate to, plus two activity targets and a back
 * action, as values a ChangePageRequest carries.
 */
package co.beltenor.gleek.passenger;

public enum Page {
    SPLASH, 
    PRELOGIN,
    LOGIN,
    REGISTRATION,
    PROFILE,
    CONFIRM_PHONE,
    REGISTRATION_SUCCESS,
    FORGOT_PASSWORD,

    HOME,
    LOCATION,
    BOOKING_NOTES,
    SEARCH_RIDE,

    TRIP,
    RATE_DRIVER,
    CHAT,
    HISTORY,
    HISTORY_DETAILS,
    NOTIFICATIONS,
    NOTIFICATION_DETAILS,
    HISTORY_FEEDBACK,
    ABOUT,
    DEV_TEAM, PRELOADER_ACTIVITY, MAIN_ACTIVITY, BACK_ACTION
}
