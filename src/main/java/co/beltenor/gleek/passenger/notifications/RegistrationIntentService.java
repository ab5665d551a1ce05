/*
 * Registers this device with an Azure Notification Hub using the current Firebase token and keeps
 * the registration id and the token in default shared preferences. It registers when no id is
 * stored, registers again when the stored token differs from the current one, and otherwise only
 * builds a log text. Any exception outside the inner catch ends the attempt with a log entry.
 */
package co.beltenor.gleek.passenger.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import co.beltenor.core.managers.DeviceProfileManager;
import co.beltenor.gleek.passenger.R;

import com.google.firebase.iid.FirebaseInstanceId;
import com.microsoft.windowsazure.messaging.NotificationHub;

public class RegistrationIntentService extends IntentService
{
	private static final String TAG = "RegIntentService";

	private NotificationHub hub;

	public RegistrationIntentService()
	{
		super( TAG );
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( this );
		try
		{
			String FCM_token = FirebaseInstanceId.getInstance().getToken();
			Log.d( TAG, "FCM Registration Token received" );

			// The empty default makes any real token differ, so a stored id with no stored token
			// leads to a new registration.
			String GCM_tokenInPrefs = sharedPreferences.getString( "FCMtoken", "" );
			String regID = sharedPreferences.getString( "registrationID", null );
			String msg;
			// Storing the registration ID that indicates whether the generated token has been
			// sent to your server. If it is not stored, send the token to your server,
			// otherwise your server should have already received the token.
			if( regID == null )
			{
				hub = new NotificationHub( getString( R.string.hubName ), getString( R.string.hubListenConnectionString ), this );
				Log.d( TAG, "Attempting a new registration with NH using FCM token" );

				try
				{
					// A NullPointerException from registration ends the attempt with nothing
					// saved; other exceptions reach the outer catch.
					regID = hub.register( FCM_token, DeviceProfileManager.getInstance().getIMEI() ).getRegistrationId();
				}
				catch( NullPointerException e )
				{
					e.printStackTrace();
					return;
				}

				msg = "New NH Registration Successfully - RegId : " + regID;
				Log.d( TAG, msg );

				// The id and the token are saved in two separate edits, and both are read back on
				// the next run.
				sharedPreferences.edit().putString( "registrationID", regID ).apply();
				sharedPreferences.edit().putString( "FCMtoken", FCM_token ).apply();
			}
			// Check if the token may have been compromised and needs refreshing.
			else if( !GCM_tokenInPrefs.equals( FCM_token ) )
			{
				hub = new NotificationHub( getString( R.string.hubName ), getString( R.string.hubListenConnectionString ), this );
				Log.d( TAG, "NH Registration refreshing with new token" );
				// Unlike the first registration, a NullPointerException here goes to the outer
				// catch and is only logged.
				String regIDNew = hub.register( FCM_token, DeviceProfileManager.getInstance().getIMEI() ).getRegistrationId();

				msg = "New NH Registration Successfully - RegId : " + regIDNew;
				Log.d( TAG, msg );

				sharedPreferences.edit().putString( "registrationID", regIDNew ).apply();
				sharedPreferences.edit().putString( "FCMtoken", FCM_token ).apply();
			}
			else
			{
				msg = "Previously Registered Successfully - RegId : " + regID;
			}
		}
		catch( Exception e )
		{
			Log.e( TAG, "Failed to complete registration", e );
		}
	}
}
