/*
 * Job service that listens on the app bus while its job runs and turns chat and trip events into a
 * status-bar notification, vibration and alert sound. onStartJob builds the keyword list and a
 * wake lock, then registers for events; onAsyncEvent maps each event to an int code for
 * HandleMessageNotifs, which checks the engine's current request before notify posts notification
 * id 1, plays the alert and takes the wake lock for a short time. Engine, API manager, preferences
 * and request sit in static fields filled by the three-argument constructor; without the engine,
 * HandleMessageNotifs posts nothing. onStopJob unregisters and frees the wake lock.
 */
package co.beltenor.gleek.passenger.notifications;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.util.Log;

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
import co.beltenor.gleek.passenger.fragments.TripFragment;

import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * JobService exists from Lollipop on, and the annotation marks the class for that level.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MessageJobScheduler extends JobService {

    /**
     * Int codes for each event, passed to HandleMessageNotifs and notify and sent as the EventType
     * extra of the notification's broadcast.
     */
    private static final int MESSAGED = 1;
    private static final int START_TRIP = 2;
    private static final int REQUEST_CANCELLED = 3;
    private static final int END_TRIP = 4;
    private static final int REQUEST_SUCCESS = 5;
    private static final int DRIVER_CANCEL_REQUEST = 6;
    private static final String TAG = "JOBSERVICE";
    /**
     * Channel id for the compat builder used below Android O.
     */
    private static final String ChannelID = "Chat_MessageReciever";
    private boolean jobisCancelled = false;
    private static AppBus appBus;
    /**
     * Created and replaced by ScreenTimeIn, acquired by notify, released by ScreenTimeIn and
     * onStopJob.
     */
    private PowerManager.WakeLock wl;
    private AlarmManager alarmManager;
    private NotificationManager notification;
    private NotificationCompat.Builder builder;
    /**
     * Names of the Keyword constants, filled by initializeKeywords and matched against uppercased
     * message text in notify.
     */
    private static ArrayList<String> keywords;
    /**
     * Captured once by the three-argument constructor; notify reads this copy, while
     * HandleMessageNotifs asks the engine for its current request each time.
     */
    private static Request request;
    private static BeltenorApiManager beltenorApiManager;
    private static Message message;
    private String reason = "";
    private static BeltenorEngine beltenorEngine;
    private static PrefStore prefStore;

    /**
     * Used when the system starts the service; it works from the static state that the other
     * constructor sets.
     */
    public MessageJobScheduler(){ }

    /**
     * Static fields make these values visible to every instance, including one the system creates
     * through the empty constructor.
     */
    public MessageJobScheduler(BeltenorEngine engine, BeltenorApiManager apiManager, PrefStore store){
        MessageJobScheduler.beltenorApiManager = apiManager;
        MessageJobScheduler.beltenorEngine = engine;
        request =  beltenorEngine.getCurrentRequest();
        prefStore = store;

    }

    /**
     * Runs for bus events after onStartJob registers this instance, until onStopJob unregisters
     * it. MESSAGED always reaches HandleMessageNotifs, even for a duplicate or while the app is
     * visible; the other trip events notify only while the app is not visible, and the three
     * cancellation and end events also stop the service.
     */
    @Subscribe
    public void onAsyncEvent(AsyncEvent event){
        AsyncEventType eventId = event.getEventId(AsyncEventType.class);
        Log.d(TAG, "onAsyncEvent: " );
        if (eventId == null) return;
        switch (eventId){
            case MESSAGED:
                message = (Message) event.getArg();
            // A message is stored through the API manager only while the app is not visible; one
            // whose id is already stored is not stored again.
            if (hasDuplicateMessage(message)){
                Log.d(TAG, "onAsyncEvent: ".concat("DUPLICATED"));
            } else {
                if (!AppVisibility.isApplicationVisible()) beltenorApiManager.addMessage(message);
            }
                HandleMessageNotifs(MESSAGED);
                Log.d(TAG, "onAsyncEvent: ".concat("MESSAGED"));
                break;
            case START_TRIP:
                if (!AppVisibility.isApplicationVisible())
                    HandleMessageNotifs(START_TRIP);
                break;
            case REQUEST_CANCELLED:
                if (!AppVisibility.isApplicationVisible())
                HandleMessageNotifs(REQUEST_CANCELLED);
                reason = "REQUEST CANCELLED";
                stopSelf();
                break;
            case END_TRIP:
                if (!AppVisibility.isApplicationVisible())
                HandleMessageNotifs(END_TRIP);
                reason = "END_TRIP" ;
                stopSelf();
                break;
            case REQUEST_SUCCESS:
                if (!AppVisibility.isApplicationVisible())
                HandleMessageNotifs(REQUEST_SUCCESS);
                reason = "REQUEST ACCEPTED";
                break;
            case DRIVER_CANCEL_REQUEST:
                if (!AppVisibility.isApplicationVisible())
                HandleMessageNotifs(DRIVER_CANCEL_REQUEST);
                reason = "DRIVER_CANCEL_REQUEST";
                stopSelf();
                break;
            // PONG, and REQUEST_CANCELLED_FAILED, which has no case, produce nothing.
            case PONG:
                break;
        }
    }

    /**
     * Every guard must pass before anything is posted.
     */
    public void HandleMessageNotifs(int type){

        // The order matters: each later check calls getCurrentRequest or a method on its result,
        // so the earlier null checks keep those calls from failing.
        if (beltenorEngine == null) return;
        if (beltenorEngine.getCurrentRequest() == null)
            return;
        if (beltenorEngine.getCurrentRequest().getDriverId() == null)
            return;
        if (beltenorEngine.getUnreadMessages() == null)
            return;
        notify(type);
    }

    public  void notify(int type){
        // A tap on the notification broadcasts to MessageReciever.ActionReceiver, told which event
        // this was through the EventType extra.
        Intent intent = new Intent(this, MessageReciever.ActionReceiver.class);
        intent.putExtra("EventType", type);
        // FLAG_UPDATE_CURRENT puts this event's extras into the PendingIntent for this receiver and
        // request code 101, which every event shares.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String notifTitle = "Beltenor";
        String notifText = "Beltenor";
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the previous notification with id 1 so the one posted below stands in its place.
        notifyManager.cancel(1);
        BitmapFactory.decodeResource(getResources(),
                R.drawable.micaboxlogo);
        switch (type){
            case MESSAGED:
                // A null message leaves title and text at their defaults but still alerts and sets
                // the flag below.
                if (message!= null){
                Log.d(TAG, "notify: ".concat(String.valueOf(beltenorApiManager.getMessages().size())));
                // A driver who accepted while the app was away is not on the held request yet;
                // the title then stays "Beltenor".
                if (request != null && request.getCurrentDriver() != null)
                    notifTitle = request.getCurrentDriver().getUserId().getFullname();
                // Uppercased so "hello" becomes "HELLO" before matching keyword names;
                // String.valueOf turns a missing value into the text "null".
                String textMessage = String.valueOf(message.getPayload().get("message")).toUpperCase(Locale.getDefault());
                // Text equal to a Keyword name after uppercasing keeps the default "Beltenor" text.
                // Other text is decoded and shown.
                if (!keywords.contains(textMessage)){
                    // Without a held request the method returns here, so no sound, notification or
                    // wake lock follows.
                    if (request == null) return;
                    notifText = MessageUtil.decode(String.valueOf(message.getPayload().get("message")));
                }
            }
                // Chat events set TripFragment's from-notification flag; each other event clears
                // it.
                TripFragment.setFromNotif(true);
                startAlert("chat");
                break;
            case START_TRIP:
                notifTitle = "Beltenor";
                notifText = "Trip has started.";
                // "ride" and "chat" both play the same asset in startAlert.
                startAlert("ride");
                TripFragment.setFromNotif(false);
                break;
            case REQUEST_CANCELLED:
                notifTitle = "Beltenor";
                notifText = "Request cancelled.";
                startAlert("ride");
                TripFragment.setFromNotif(false);
                break;
            case END_TRIP:
                notifTitle = "Beltenor";
                notifText = "Trip ended.";
                startAlert("ride");
                TripFragment.setFromNotif(false);
                break;
            case REQUEST_SUCCESS:
                notifTitle = "Beltenor";
                notifText = "A driver has accepted your request.";
                startAlert("ride");
                TripFragment.setFromNotif(false);
                break;
            case DRIVER_CANCEL_REQUEST:
                notifTitle = "Beltenor";
                notifText = "Request cancelled.";
                startAlert("ride");
                TripFragment.setFromNotif(false);
                break;
        }
        // Channel for Android O and later, created on each call with this id.
        String CHANNEL_ID = "I<3Beltenor";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // skip if the notification is already showing
            StatusBarNotification[] notifs = notifyManager.getActiveNotifications();
            // If id 1 is still listed as active after the cancel above, nothing is posted and the
            // wake lock is not taken.
            for (StatusBarNotification notifHolder : notifs){
                int notifID = notifHolder.getId();
                if (notifID == 1){
                    return;
                }
            }
            CharSequence name = "My Channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Configure the notification channel.
            channel.enableLights(true);
            // Vibration is off on the channel; startAlert vibrates the device directly instead.
            channel.enableVibration(false);
            notifyManager.createNotificationChannel(channel);
           notifyManager.notify(1 ,new Notification.Builder(getApplicationContext())
                   .setContentTitle(notifTitle)
                   .setShowWhen(true)
                   .setContentText(notifText).setSmallIcon(R.drawable.v3_beltenor_logo_box)
                   .setContentIntent(pendingIntent)
                   .setTicker(notifTitle)
                   .setChannelId(CHANNEL_ID).build());

        } else {
            // Below O there is no channel, so the compat builder sets high priority and the
            // default sound itself.
            notification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(getBaseContext(), ChannelID)
                    .setSmallIcon(R.drawable.v3_beltenor_logo_box)
                    .setContentTitle(notifTitle)
                    .setContentText(notifText)
                    .setContentIntent(pendingIntent).setShowWhen(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_SOUND);
            builder.build();
            notification.notify(1, builder.build());
        }
        // wl is set only by ScreenTimeIn, so notify must run after onStartJob. The lock is
        // held for ten seconds at most, or until the job stops.
        wl.acquire(10 * 1000L);
    }

    /**
     * An older held lock is released first. The new lock is not reference counted, so one release
     * frees it however often notify acquired it; it is not acquired here.
     */
    public void ScreenTimeIn(){
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (wl != null && wl.isHeld()) wl.release();
        this.wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,TAG.concat(":WakeUpLock"));
        wl.setReferenceCounted(false);
    }

    private enum AsyncEventType {
        START_TRIP, END_TRIP, MESSAGED, REQUEST_CANCELLED, REQUEST_CANCELLED_FAILED, REQUEST_SUCCESS, DRIVER_CANCEL_REQUEST, PONG
    }

    /**
     * Builds a new list on each call, so a repeated call replaces it instead of growing it.
     */
    public void initializeKeywords(){
        keywords = new ArrayList<>();
        for (Keyword e : Keyword.values()){
            keywords.add(e.name());
        }
    }

    /**
     * Linear scan of stored messages by id, ignoring case; a null id on either side never matches,
     * so a message without an id is never a duplicate.
     */
    private boolean hasDuplicateMessage(Message message){
       for(Message compareMessage:beltenorApiManager.getMessages()){
           if(compareMessage.getId() != null && message.getId() != null && compareMessage.getId().equalsIgnoreCase(message.getId())){
               return true;
           }
       }
       return false;
    }

    public void startAlert(String type) {
        try {
            // Milliseconds: start at once, buzz 200, pause 100, buzz 300, then 400 off; repeat
            // index -1 plays the pattern once.
            long[] vpattern = {0, 200, 100, 300, 400};
            Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vpattern, -1);
            AssetFileDescriptor assetFileDescriptor;
            // All three branches open the same asset, so the type does not change the sound.
            switch (type) {
                case "ride":
                    assetFileDescriptor = getApplicationContext().getAssets().openFd("audio/new_beltenor_alert.mp3");
                    break;
                case "chat":
                    assetFileDescriptor = getApplicationContext().getAssets().openFd("audio/new_beltenor_alert.mp3");
                    break;
                default:
                    assetFileDescriptor = getApplicationContext().getAssets().openFd("audio/new_beltenor_alert.mp3");
                    break;
            }
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            // The descriptor may be closed once setDataSource has returned.
            assetFileDescriptor.close();
            // Each alert uses a new player, which is released when playback completes.
            mediaPlayer.setOnCompletionListener(mp -> mp.release());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keywords and the wake lock must exist before register, since events arriving after it call
     * notify, which reads both. Returning true tells the system the work goes on after this method
     * returns.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
       Log.d(TAG, "onStartJob: ");
        initializeKeywords();
        ScreenTimeIn();
        initializeKeywords();
        AppBus.getInstance().register(this);
        AppBus.getInstance().post(AsyncEvent.class);
          return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only logs; the superclass decides how the service is restarted.
        Log.d(TAG, "onStartCommand: ".concat(TAG));

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returning false asks the system not to reschedule the stopped job.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        AppBus.getInstance().unregister(this);
        if (wl != null && wl.isHeld()) wl.release();
        return false;
    }
}
