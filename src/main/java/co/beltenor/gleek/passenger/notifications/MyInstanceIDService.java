/*
 * Starts RegistrationIntentService when Firebase refreshes the device token, so that the hub
 * registration follows the new token.
 */
package co.beltenor.gleek.passenger.notifications;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDService";

    @Override
    public void onTokenRefresh(){

        Log.d(TAG, "Refreshing GCM Registration Token");

        // Start IntentService to register this application with the notification hub.
        Intent intent = new Intent(this, RegistrationIntentService.class);
		// Starting a background service from O onward may throw IllegalStateException, so newer
		// versions start nothing here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			getApplicationContext().startService(intent);
		}
    }
}
