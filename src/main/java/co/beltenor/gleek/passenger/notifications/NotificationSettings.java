package co.beltenor.gleek.passenger.notifications;

/*
* This class contains important information for setting up Gleek services.
*/
public class NotificationSettings {

    /*
     * The FCM Sender ID
     */
        public static String SenderId = "YOUR_FCM_SENDER_ID";
}
