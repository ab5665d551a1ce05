package co.beltenor.gleek.passenger.service;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.engine.messaging.SocketAdapter;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.Application;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.di.component.ApplicationComponent;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;
import co.beltenor.gleek.passenger.notifications.MessageJobScheduler;

/**
 * Runs while MainActivity is in the background (started in onPause with ACTION_SYNC, stopped in
 * onResume). It keeps the socket connected, so the engine keeps receiving driver messages, and
 * schedules MessageJobScheduler, which turns those bus events into notifications. Stopping the
 * service cancels the job again.
 */
public class EngineService extends Service {

    private static final String TAG = EngineService.class.getName();

    /**
     * Id of the notification job; cancelling it unregisters MessageJobScheduler from the bus.
     */
    private static final int MESSAGE_JOB_ID = 1001;

    private BeltenorEngine beltenorEngine;
    private BeltenorApiManager beltenorApiManager;
    private MessagingEngine messagingEngine;
    private PrefStore prefStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application-wide singletons, the same instances MainActivity uses.
        ApplicationComponent component = Application.getInstance(this).getApplicationComponent();
        beltenorEngine = component.getBeltenorEngine();
        beltenorApiManager = component.getBeltenorApiManager();
        messagingEngine = component.getMessagingEngine();
        prefStore = component.getPrefStore();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is a restart by the system after the process was killed (START_STICKY).
        if (intent == null || Intent.ACTION_SYNC.equals(intent.getAction())) {
            keepEngineAlive();
            scheduleMessageJob();
        }
        return START_STICKY;
    }

    /**
     * Sets the socket up again if the process was restarted without MainActivity, and reconnects
     * it when it has dropped.
     */
    private void keepEngineAlive() {
        if (SocketAdapter.getInstance() == null) {
            SocketAdapter.initialize(getApplicationContext(), getString(R.string.api_server), beltenorApiManager);
            messagingEngine.initialize();
        }

        SocketAdapter socketAdapter = SocketAdapter.getInstance();
        if (socketAdapter != null && !socketAdapter.isConnected()) {
            Log.d(TAG, "keepEngineAlive: reconnecting socket");
            socketAdapter.connect();
        }
    }

    private void scheduleMessageJob() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Fills MessageJobScheduler's static engine, api manager and prefs, which the instance the
        // system creates for the job reads.
        new MessageJobScheduler(beltenorEngine, beltenorApiManager, prefStore);

        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }

        JobInfo jobInfo = new JobInfo.Builder(MESSAGE_JOB_ID, new ComponentName(this, MessageJobScheduler.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        try {
            jobScheduler.schedule(jobInfo);
        } catch (IllegalArgumentException e) {
            // The job service is not declared in the manifest with BIND_JOB_SERVICE.
            Log.e(TAG, "scheduleMessageJob: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancel(MESSAGE_JOB_ID);
            }
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
