/*
 * Turns trip and chat events from the app's event bus into vibration, an alert sound and a
 * status-bar notification with id 1. onStartCommand must run first: it creates the wake lock,
 * fills the keyword list and registers with the bus. The engine, API manager, preference store and
 * current request sit in static fields set by the three-argument constructor and shared with every
 * instance and with ActionReceiver. onAsyncEvent maps each event to an int type,
 * HandleMessageNotifs checks the current request, and notify builds and posts the text. Tapping
 * the notification fires ActionReceiver, which opens MainActivity.
 */
package co.beltenor.gleek.passenger.notifications;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import co.beltenor.core.engine.Keyword;
import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.BeltenorEngine;
import co.beltenor.core.engine.messaging.Message;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.utils.AppVisibility;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.core.utils.MessageUtil;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.fragments.TripFragment;

import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class MessageReciever extends IntentService
{
	/**
	 * Last chat message taken from the bus; notify reads it to build the chat text and keeps the
	 * default text while it is still null.
	 */
	private Message message;
	/**
	 * Static, so ActionReceiver and instances made with the no-argument constructor share it; set
	 * by the three-argument constructor and again by ActionReceiver.onReceive.
	 */
	private static Request request;

	/**
	 * Set only by the cancel and trip cases of onAsyncEvent; onDestroy logs it. The local of the
	 * same name in notify shadows it, so notify never changes this field.
	 */
	private String reason;
	private static final String TAG = "MessageReciever";
	private static AppBus appBus;
	private NotificationManager notification;
	private static BeltenorApiManager beltenorApiManager;
	private static BeltenorEngine beltenorEngine;

	//notification channel id
	private final static String ChannelID = "Chat_MessageReciever";

	private AlarmManager alarmManager;

	/**
	 * Int codes passed to HandleMessageNotifs and notify and stored in the notification intent's
	 * EventType extra.
	 */
	private static final int MESSAGED = 1;
	private static final int START_TRIP = 2;
	private static final int REQUEST_CANCELLED = 3;
	private static final int END_TRIP = 4;
	private static final int REQUEST_SUCCESS = 5;
	private static final int DRIVER_CANCEL_REQUEST = 6;


	/**
	 * Read by ActionReceiver to choose the FROM extra; null until the three-argument constructor
	 * runs.
	 */
	private static PrefStore prefStore;
	/**
	 * Replaced on each onStartCommand and not reference counted, so one release frees it however
	 * many times notify acquired it.
	 */
	private PowerManager.WakeLock wl;
	private NotificationCompat.Builder builder;

	public MessageReciever()
	{
		// Names the IntentService worker thread.
		super( "MessageReciever" );
	}

	/**
	 * These fields are static, so an instance created through the no-argument constructor still
	 * sees the values set here. A null beltenorEngine throws at getCurrentRequest.
	 */
	public MessageReciever(BeltenorEngine beltenorEngine, BeltenorApiManager beltenorApiManager, PrefStore prefStore)
	{
		super( "MessageReciever" );
		MessageReciever.beltenorApiManager = beltenorApiManager;
		this.beltenorEngine = beltenorEngine;
		// The request is captured once here; later changes in the engine are seen only when
		// ActionReceiver reloads it.
		request = beltenorEngine.getCurrentRequest();
		this.prefStore = prefStore;

	}

	/**
	 * Event generated from BeltenorEngine
	 * Sent when message received from server
	 */
	@Subscribe
	public void onAsyncEvent( AsyncEvent event )
	{

		AsyncEventType eventId = event.getEventId( AsyncEventType.class );

		Log.d(TAG, "onAsyncEvent: ");

		// Switching on a null enum throws NullPointerException, so a null id must end the handler
		// before the switch.
		if( eventId == null )
			return;

		// Case labels here are AsyncEventType constants, since enum case labels are unqualified,
		// while the arguments to HandleMessageNotifs are the int codes of the same names.
		switch( eventId )
		{
		//Receiving a message
			case MESSAGED:
				// The argument is cast without a check, so a MESSAGED event must carry a Message.
				message = (Message) event.getArg();
				// A message whose id is already in the API manager's list is not stored again, but
				// it still reaches the notification call below.
				if ( hasDuplicateMessage( message ) )
				{
					Log.d( TAG, "onAsyncEvent: " + "DUPLICATED" );
				}
				else
				{
					// New messages are added to the API manager only while the app is in the
					// background.
					if( AppVisibility.isApplicationVisible() == false )
					{
						beltenorApiManager.addMessage( message );
					}
				}
				// Unlike the other events, the chat notification is requested whether or not the
				// app is visible.
				HandleMessageNotifs(MESSAGED);
				Log.d(TAG, "onAsyncEvent: " + "MESSAGED");
				break;
			case START_TRIP:
				if( AppVisibility.isApplicationVisible() == false )
				{
					HandleMessageNotifs(START_TRIP);
				}
						 break;
			case REQUEST_CANCELLED:
				if( AppVisibility.isApplicationVisible() == false )
				{
					HandleMessageNotifs(REQUEST_CANCELLED);
				}
				// reason is set before stopSelf so that onDestroy logs why the service stopped.
				reason = "REQUEST CANCELLED";
				stopSelf();
						 break;
			case END_TRIP:
				if( AppVisibility.isApplicationVisible() == false )
				{
					HandleMessageNotifs(END_TRIP);
				}
				Log.d( TAG, "onAsyncEvent: " + "END TRIP" );
				reason = "END_TRIP";
				stopSelf();
						 break;
			// Failed cancellations and PONG are accepted but do nothing.
			case REQUEST_CANCELLED_FAILED:
						 break;
			case REQUEST_SUCCESS:
				if( AppVisibility.isApplicationVisible() == false )
				{
					HandleMessageNotifs(REQUEST_SUCCESS);
				}
				// The service keeps running after acceptance; only REQUEST_CANCELLED and END_TRIP
				// call stopSelf.
				reason = "REQUEST ACCEPTED";
						 break;
			case DRIVER_CANCEL_REQUEST:
				if( AppVisibility.isApplicationVisible() == false )
				{
					HandleMessageNotifs(DRIVER_CANCEL_REQUEST);
				}
				Log.d(TAG, "onAsyncEvent: " + "DRIVER CANCELLED REQUEST");
				reason = "DRIVER_CANCEL_REQUEST";
						 break;
			case PONG:
						 break;
		}
	}

	/**
	 * Scans the API manager's list and returns true at the first entry whose id equals the new one
	 * ignoring case; a null id on either side never matches, and an empty list gives false.
	 * Example: stored id "AB12" matches incoming "ab12".
	 */
	private boolean hasDuplicateMessage( Message message )
	{
		boolean temp = false;
		ArrayList<Message> list = beltenorApiManager.getMessages();
		for( Message current : list )
		{
			String currentId = current.getId();
			String messageId = message.getId();

			if( currentId != null && messageId != null )
			{
				if( currentId.equalsIgnoreCase( messageId ) )
				{
					temp = true;
					break;
				}
			}
		}
		return temp;
	}

	/**
	 * Shows a notification for the event when a driver is assigned to the current request,
	 * or always for a driver cancellation.
	 * @param messageType event type to notify
     */
	public void HandleMessageNotifs(int messageType)
	{
		//validate the request before sending notification
		if( beltenorEngine != null && beltenorEngine.getCurrentRequest() != null && beltenorEngine.getCurrentRequest().getDriverId() != null
                && beltenorEngine.getUnreadMessages() != null)
		{
            // builder is assigned only on the pre-O path in notify. It does not affect
            // this branch.
            notify(messageType);
		}
		//special notification for driver cancel
		else if (messageType == DRIVER_CANCEL_REQUEST)
		{
			// Reached when the engine, its current request, the driver id or the unread list is
			// missing.
			notify(messageType);
		}
	}

	/**
	 * Sets title and text for a type code, plays the alert, posts the result as notification id 1
	 * and then wakes the screen. Title and text start as a default string; each trip case sets
	 * fixed text, and only MESSAGED can take the driver's name and the message payload. A MESSAGED
	 * call without a request returns before the alert, the post and the wake lock.
	 */
	public void notify(int messsageType)
	{
		// Default title and text, replaced per event type below.
		String from = "miDriver";
		String reason = "miDriver";
		int id = messsageType;
		// Every notification uses id 1, so each new one replaces the last, and ActionReceiver and
		// onTaskRemoved clear it by that id.
		int notificationId = 1;

		// prepare intent which is triggered if the notification invoked
		Intent intent = new Intent(this, ActionReceiver.class);
		// ActionReceiver receives the type code as EventType.
		intent.putExtra("EventType", messsageType);
		// Request code 101 with FLAG_UPDATE_CURRENT makes every notification reuse one
		// PendingIntent, its extras updated to the latest type; Android 12 and later require a
		// mutability flag such as FLAG_IMMUTABLE.
		PendingIntent pIntent = PendingIntent.getBroadcast(this,101, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );


		NotificationManager  notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		 // Clears the previous notification before the new one is built.
		 notificationManager.cancel(1);
				 BitmapFactory.decodeResource(getResources(),
				R.drawable.micaboxlogo);


		switch(id)
		{
			case MESSAGED:

				if(message != null)
				{
					Log.d(TAG, "notify: " + String.valueOf(beltenorApiManager.getMessages().size()));

					try
					{
						// A missing request, driver or user throws NullPointerException here; it
						// is caught and the default title is kept.
						from = request.getCurrentDriver().getUserId().getFullname();
					}
					catch(NullPointerException e)
					{
						e.printStackTrace();
					}
                    // A text whose upper-case form equals any Keyword constant name keeps the
                    // default text instead of being shown; String.valueOf turns a missing entry
                    // into "null".
                    String hasKeyword = String.valueOf(message.getPayload().get("message")).toUpperCase(Locale.getDefault());
					if( !keywords.contains(hasKeyword))
					{
						if(request == null)
						{
							return;
						}
						reason = String.valueOf(message.getPayload().get("message"));
						// The raw payload text is passed through MessageUtil.decode before it is
						// shown.
						reason = MessageUtil.decode(reason);
					}
				}
				// Each case clears TripFragment's from-notification flag.
				TripFragment.setFromNotif(false);
				// Chat uses the "chat" alert and every trip event the "ride" alert; startAlert
				// opens the same file for both.
				startAlert("chat");
				break;

			case START_TRIP:
					from = "miDriver";
					reason = "Trip has started.";
				startAlert("ride");
				TripFragment.setFromNotif(false);
				TripFragment.setFromNotif(false);

				break;

			case REQUEST_CANCELLED:
				from = "miDriver";
				reason = "Request cancelled.";
				startAlert("ride");
				TripFragment.setFromNotif(false);
				break;

			case END_TRIP:
				from = "miDriver";
				reason = "Your trip has ended, Thank you for booking with Beltenor";
				startAlert("ride");
				TripFragment.setFromNotif(false);
				break;

			case REQUEST_SUCCESS:
				from = "miDriver";
				reason = "A driver has accepted your request.";
				startAlert("ride");
				TripFragment.setFromNotif(false);

				break;

			case DRIVER_CANCEL_REQUEST:
				from = "miDriver";
				reason = "Request cancelled.";
				startAlert("ride");
				TripFragment.setFromNotif(false);

				break;
		}

		// Android O and later need a notification channel, so this path creates one on each call;
		// creating a channel that already exists does not fail.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// If a notification with id 1 is still listed as active, the method returns before
			// posting and before the wake lock is taken.
			StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
			//check if notification already exists for this notification id
			for(StatusBarNotification notification : activeNotifications){
			if(notification.getId() == 1){
			//on screen is already available so we do not want a new notification shown
				return;
			 }
			}
		    // High importance lets the notification appear as a heads-up; vibration is off on the
		    // channel, while startAlert vibrates separately.
		    NotificationChannel notificationChannel = new NotificationChannel("I<3Beltenor", "My Channel", NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.enableLights(true);

			notificationChannel.enableVibration(false);
			notificationManager.createNotificationChannel(notificationChannel);
            // The channel id given to the builder must match the channel created above, or O and
            // later do not show the notification.
            notificationManager.notify( notificationId, new Notification.Builder(getApplicationContext())
                .setContentTitle(from)
                .setShowWhen(true)
                .setContentText(reason)
                .setSmallIcon(R.drawable.v3_beltenor_logo_box)
                .setContentIntent(pIntent)
                .setTicker(from)
                .setChannelId("I<3Beltenor").build());

		}
		else
		{
            notification = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );

			// builder keeps the last notification built here. ChannelID has
			// no effect below O.
			builder = new NotificationCompat.Builder(getBaseContext(), ChannelID)
					.setSmallIcon( R.drawable.v3_beltenor_logo_box )
					.setContentTitle( from )
					.setContentText(reason)
					.setContentIntent(pIntent)
					.setShowWhen(true)
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setDefaults(Notification.DEFAULT_SOUND);

			builder.build();
            // Below O, importance comes from the priority, and DEFAULT_SOUND adds the system sound
            // on top of the asset alert.
            notification.notify( notificationId, builder.build() );
		}

		// wl exists only after onStartCommand has run ScreenTimeIn. It is held for ten seconds at
		// most.
		wl.acquire(10 * 1000L);
	}

	@Override
	public void setIntentRedelivery(boolean enabled)
	{
		super.setIntentRedelivery(enabled);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(TAG, "onCreate: " );
	}

	@Override
	public void onStart( @Nullable Intent intent, int startId )
	{
		super.onStart( intent, startId );
	}

	/**
	 * super.onStartCommand is not called, so this intent never reaches the worker thread and
	 * onHandleIntent does not run for it.
	 */
	@Override
	public int onStartCommand( @Nullable Intent intent, int flags, int startId )
	{
		Log.d(TAG, "onStartCommand: ");
		// Order matters: the wake lock and keyword list must exist before appBus registers,
		// because events can reach notify as soon as the bus delivers them.
		ScreenTimeIn();
		initializeKeywords();
		appBus();
		// START_STICKY asks the system to restart the service after it is killed, with a null
		// intent.
		return START_STICKY;
	}

	public void appBus()
	{
        try
        {
            AppBus.getInstance().register( this );
            AppBus.getInstance().post( AsyncEvent.class );
        }
        catch (IllegalArgumentException e)
        {
            Log.d( TAG, "appBus: ".concat(e.getLocalizedMessage()) );
        }


	}

	/**
	 * Vibrates and then plays the alert asset once; every branch of the switch opens the same
	 * file, so the argument does not change the sound.
	 */
	public void startAlert(String from)
	{
		try
		{
			// Pattern in milliseconds: wait 0, vibrate 200, pause 100, vibrate 300, pause 400;
			// repeat index -1 plays it once.
			long[] pattern = {0, 200, 100, 300, 400};
			((Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, -1);
			AssetFileDescriptor descriptor;
			switch (from)
			{
				case "ride":
					descriptor = getApplicationContext().getAssets().openFd("audio/new_beltenor_alert.mp3");
					break;

				case "chat":
					descriptor = getApplicationContext().getAssets().openFd("audio/new_beltenor_alert.mp3");
					break;
				default:
					descriptor = getApplicationContext().getAssets().openFd("audio/new_beltenor_alert.mp3");
			}

			MediaPlayer player = new MediaPlayer();
			player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			// The descriptor can be closed once setDataSource returns, since the player no longer
			// needs it.
			descriptor.close();
			// Each player releases itself when playback finishes, so overlapping alerts each get
			// their own player.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					mp.release();
				}
			});
			player.prepare();
			player.start();
		}
		catch (IOException e)
		{
			// A missing asset or a failed prepare only skips the sound; the vibration has already
			// started.
			e.printStackTrace();
		}
	}

	/**
	 * Releases any wake lock from an earlier start and makes a new FULL_WAKE_LOCK without
	 * acquiring it; notify acquires it later.
	 */
	public void ScreenTimeIn()
	{
		PowerManager manager = (PowerManager) this.getSystemService(POWER_SERVICE);
		if (wl != null && wl.isHeld())
			wl.release();
		wl = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MessageReciever".concat(":WakeUpLock"));
		wl.setReferenceCounted(false);
	}

	/**
	 * Static list of every Keyword constant name, rebuilt on each onStartCommand; notify reads it
	 * for chat messages.
	 */
	private static ArrayList<String> keywords;

	public void initializeKeywords()
	{
		keywords = new ArrayList<>();
		for (Keyword keyword: Keyword.values())
		{
			keywords.add(keyword.name());
		}

	}

	/**
	 * Unregisters from the bus first so that no further events reach this service, then frees the
	 * wake lock.
	 */
	@Override
	public void onDestroy()
	{
		AppBus.getInstance().unregister( this );
		if (wl != null && wl.isHeld())
			wl.release();
		if (this.reason != null)
		{
			Log.d( TAG, "onDestroy: ".concat( "MessageReciever" ).concat( " " ).concat( reason ).concat(" Reason") );
			alarmManager = null;
			stopSelf();
		}
		else
		{
			Log.d( TAG, "onDestroy: ".concat( "MessageReciever" ).concat( " " ).concat( "Unbind Reason" ) );
		}


		super.onDestroy();

	}

	/**
	 * When the app's task is removed, the service stops and notification id 1 is cleared.
	 */
	@Override
	public void onTaskRemoved( Intent rootIntent )
	{
		super.onTaskRemoved( rootIntent );
		stopSelf();
		Log.d(TAG, "onTaskRemoved: ");
		NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
	}

	/**
	 * Returns MBinder, whose getService hands callers this instance directly; such a local binder
	 * works only for clients in the same process.
	 */
	@Nullable
	@Override
	public IBinder onBind( Intent intent )
	{
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.d(TAG, "onUnbind: ");
		return super.onUnbind(intent);
	}

	private MBinder mBinder = new MBinder();

	public class MBinder extends Binder
	{
		public MessageReciever getService()
		{
			return MessageReciever.this;
		}
	}

	/**
	 * Ids read from AsyncEvent.getEventId; REQUEST_CANCELLED_FAILED and PONG have no int code and
	 * are ignored.
	 */
	private enum AsyncEventType
	{
		START_TRIP, END_TRIP, MESSAGED, REQUEST_CANCELLED, REQUEST_CANCELLED_FAILED, REQUEST_SUCCESS, DRIVER_CANCEL_REQUEST, PONG
	}

	/**
	 * Only logs; the work is done in the bus callback.
	 */
	@Override
	protected void onHandleIntent( @Nullable Intent intent )
	{
		Log.d(TAG, "onHandleIntent: ");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged: ");
	}


	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		Log.d(TAG, "onTrimMemory: " + String.valueOf(level));
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		Log.d(TAG, "onLowMemory: ");
	}

	/**
	 * Catch events of the notification to bring app to life
	 */
	public static class ActionReceiver extends BroadcastReceiver
	{
		/**
		 * Removes notification id 1, reloads the current request and opens MainActivity with a
		 * FROM extra; FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver
		 * context.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{

			Log.d(TAG, "onReceive: ");

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(1);

			try
			{
				// beltenorEngine is null until a service has been built with the three-argument
				// constructor. The exception is caught and request keeps its previous value.
				request = beltenorEngine.getCurrentRequest();
			}
			catch(NullPointerException e)
			{
				Log.e(TAG, "onReceive: " + e);
			}

			//Bring app to life or bring to foreground if user cancelled or on chat view
			Intent i = new Intent(context, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// A non-empty stored requestId gives DRIVER_GO_TO_RATE, otherwise DRIVER_GO_TO_CHAT;
			// the check below overrides both. Example: requestId "r1" with a driver on the request
			// gives DRIVER_GO_TO_RATE, but a null request gives DRIVER_CANCELLED_TRIP.
			if(prefStore != null && ((prefStore.reader().getString("requestId", "")).equals("")) == false)
			{
				i.putExtra("FROM", "DRIVER_GO_TO_RATE");
			}
			else
			{
				i.putExtra("FROM", "DRIVER_GO_TO_CHAT");
			}

			if(request == null || request.getDriverId() == null)
			{
				i.putExtra("FROM", "DRIVER_CANCELLED_TRIP");
			}
			context.startActivity(i);
		}
	}
}
