/*
 * Receives Azure Notification Hubs pushes and, for JSON payloads of type "simple", shows the
 * message text, URL-safe Base64 of UTF-8, as a notification while the app is in the background.
 * onReceive keeps the context in a field and passes the bundle's message string to
 * sendNotification, which parses it, decodes the text and posts it under NOTIFICATION_ID,
 * replacing any earlier one. Other types and payloads that fail to parse produce no notification.
 */
package co.beltenor.gleek.passenger.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import co.beltenor.core.utils.AppVisibility;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.activities.MainActivity;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHandler extends NotificationsHandler
{
	/**
	 * Set on every onReceive; sendNotification depends on it.
	 */
	Context ctx;
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;

	@Override
	public void onReceive( Context context, Bundle bundle )
	{
		ctx = context;
		// Pushes without a message entry are ignored.
		String nhMessage = bundle.getString( "message" );

		if( nhMessage != null )
		{
			try
			{
				sendNotification( nhMessage );
			}
			catch( UnsupportedEncodingException | JSONException e )
			{
				e.printStackTrace();
			}
		}
	}

	private void sendNotification( String msg ) throws UnsupportedEncodingException, JSONException
	{
		Intent intent = new Intent( ctx, MainActivity.class );
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

		String decriptMsg = msg;
		// The push must be a JSON object with string fields type and message; a missing field
		// throws JSONException, which onReceive catches.
		JSONObject gleekJson = new JSONObject( decriptMsg );
		String type = gleekJson.getString( "type" );
		decriptMsg = gleekJson.getString( "message" );

		mNotificationManager = (NotificationManager) ctx.getSystemService( Context.NOTIFICATION_SERVICE );

		PendingIntent.getActivity( ctx, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE );


		Uri alarmSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

		Intent intent2 = new Intent( ctx.getApplicationContext(), MainActivity.class );
		intent2.setFlags( Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP );
		// This intent, not the first one, is attached to the notification.
		PendingIntent pIntent = PendingIntent.getActivity( ctx.getApplicationContext(), 0, intent2, PendingIntent.FLAG_IMMUTABLE );

		// only simple messages are shown, and only while the app is in the background
		if( type.equals( "simple" ) )
		{
			try
			{
				if (!AppVisibility.isApplicationVisible())
				{
					// A malformed Base64 string throws IllegalArgumentException, which the empty
					// catch below swallows, so nothing is shown.
					byte[] b = Base64.decode( decriptMsg, Base64.URL_SAFE );
					String string;
					string = new String( b, "UTF-8" );
					decriptMsg = string;

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( ctx )
							.setSmallIcon( R.drawable.beltenor_logo_taxi_only_white ).setDefaults(Notification.DEFAULT_ALL)
							.setPriority( Notification.PRIORITY_HIGH )
							.setContentTitle( "beltenor has sent you a message." )
							.setStyle( new NotificationCompat.BigTextStyle().bigText( decriptMsg ) )
							.setSound( alarmSound )
							.setContentText( decriptMsg )
							.setContentIntent( pIntent );

					Notification notification = mBuilder.build();
					// FLAG_AUTO_CANCEL removes the notification from the tray once it is tapped.
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					mNotificationManager.notify( NOTIFICATION_ID, notification );
				}
			}
			catch( Exception e )
			{
			}
		}
	}
}
