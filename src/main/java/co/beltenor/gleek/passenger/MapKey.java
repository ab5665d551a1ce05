/*
 * Holds the string keys under which screens put and read shared values, grouped loosely by topic:
 * view and location arguments, profile and registration fields, booking notes, notifications, trip
 * and driver data, rating, messaging, trip points and map bounds. Interface fields are implicitly
 * public static final, so each key is a compile-time constant. Every value here is distinct, and a
 * new key must keep it that way, because two keys with the same string would read and overwrite
 * the same entry.
 */
package co.beltenor.gleek.passenger;

public interface MapKey {
    String HOMEVIEW = "homeView";
    String HOMEVIEWARGS = "homeViewArgs";
    String SUBVIEW = "subView";
    String SUBVIEWARGS = "subViewArgs";
    String INITVIEW = "initView";
    String LOCATIONS = "locs";
    String LOCATION = "loc";
    String LOCATION_BOUNDS="locBounds";

    String DRAWER_INDICATOR_ENABLED = "drawerIndicatorEnabled";
    String PROFILE_LAUNCHVIEW = "profileLaunchView";

    String FB_ID = "fbId";
    String EMAIL = "email";
    String FIRSTNAME = "firstName";
    String LASTNAME = "lastName";
    String MOBILENUM = "mobileNum";
    String DEVICEID = "deviceId";
    String DEVICENUM = "deviceNum";

    //Registration
    String VERIFICATIONCODE = "verificationCode";

    String PROFILEPIC_URL = "profilePicUrl";
    String PROFILEPIC_URI = "profilePicUri";

    String PROMOCODE_KEY ="promoCode";

    String PASSWORD = "password";

    String CHANGE_LOCATION = "changeLocation";

    //Booking Notes
    String BOOKINGNOTES_KEY = "bookingNotes";

    //notifications
    String NOTIFICATION = "notification";

    String TRIP_FIRSTTIME = "tripFirstTime";

    String DRIVER_LATITUDE = "driverLatitude";
    String DRIVER_LONGITUDE = "driverLongitude";

    //Driver Rating
    String RATING = "rating";
    String REQUEST = "request";
    String REQUESTID = "requestId";
    //Message sending
    String ACCESS_TOKEN = "accessToken";
    String MESSAGE="message";
    String MESSAGES="messages";
    String RECEIVER_ID="receiverId";

    //Polyline
    String TRIP_POINTS = "tripPoints";

    String LOCATION_TO = "locTo";
    String FROM_PICKUP = "fromPickup";

    /**
     * Unlike the other keys, this value is the constant's own name rather than a camel-case word,
     * so a lookup must use the constant and not a guessed spelling.
     */
    String MAP_VISIBLE_BOUNDS = "MAP_VISIBLE_BOUNDS";

}
