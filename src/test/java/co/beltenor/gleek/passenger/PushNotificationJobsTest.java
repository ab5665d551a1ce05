/*
 * Robolectric tests of push handling, run after a real start-up path. startMainThenBackground logs
 * in, lets PreloaderActivity start MainActivity, runs the RegistrationIntentService that
 * MainActivity starts, and then stops both activities so the app counts as not visible. The tests
 * then hand bundles to NotificationsManager.deliver, which passes them to MyHandler. A well-formed
 * push posts a notification that opens MainActivity. Malformed pushes post nothing.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;


import co.beltenor.core.utils.AppVisibility;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.activities.PreloaderActivity;
import co.beltenor.gleek.passenger.notifications.MyHandler;
import co.beltenor.gleek.passenger.notifications.RegistrationIntentService;

import com.microsoft.windowsazure.notifications.NotificationsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** J47: hub registration from MainActivity's start, and pushes handed to MyHandler. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobsTest {

    /**
     * The application context, used for preferences, delivery and the notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void mainStartRegistersAndBackgroundPushOpensMain() throws Exception {
        startMainThenBackground();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A finished registration stores both the registration id and the FCM token in the default
        // preferences.
        assertNotNull(prefs.getString("registrationID", null));
        assertNotNull(prefs.getString("FCMtoken", null));

        String text = "Your driver is near ✓";
        // The inner message is Base64 encoded, URL-safe and without line wraps. The notification
        // must show the decoded text, including the non-ASCII tick.
        assertTrue(NotificationsManager.deliver(app, push("simple",
                Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP))));

        Notification n = notifications().getNotification(MyHandler.NOTIFICATION_ID);
        assertNotNull(n);
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void malformedPushesShowNothing() throws Exception {
        startMainThenBackground();
        Bundle notJson = new Bundle();
        // The message is not valid JSON. deliver still returns true, yet nothing is posted.
        notJson.putString("message", "{type: simple");
        assertTrue(NotificationsManager.deliver(app, notJson));
        // The inner message is not valid Base64, so nothing is posted. The return value is not
        // checked here.
        NotificationsManager.deliver(app, push("simple", "not*base64!"));
        assertEquals(0, notifications().size());
    }

    /** Login → PreloaderActivity → MainActivity, runs the registration it starts, then leaves the app. */
    private void startMainThenBackground() throws Exception {
        // The backend and the login come first, because the preloader reads the session when it is
        // set up.
        TestSupport.backend();
        TestSupport.login("passenger@standin.example", "secret123");
        ActivityController<PreloaderActivity> pre = Robolectric.buildActivity(PreloaderActivity.class).setup();
        // The preloader starts MainActivity asynchronously, so the test waits until the started
        // intent appears.
        TestSupport.waitUntil("main activity started", () -> shadowOf(pre.get()).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, shadowOf(pre.get()).getNextStartedActivity()).setup();
        TestSupport.waitUntil("home", () -> main.get().peekPage() != null);
        Intent service;
        // Skips other started services until the registration one. assertNotNull fails if the
        // queue runs out first.
        do {
            service = shadowOf(main.get()).getNextStartedService();
            assertNotNull("registration service started", service);
        } while (!RegistrationIntentService.class.getName().equals(service.getComponent().getClassName()));
        // Runs the registration synchronously on this thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        // Both activities are stopped so that AppVisibility reports the app as in the background,
        // which is the path under test.
        pre.pause().stop();
        main.pause().stop();
        assertFalse(AppVisibility.isApplicationVisible());
    }

    private static Bundle push(String type, String message) throws Exception {
        Bundle bundle = new Bundle();
        // The "message" key carries JSON with a type and an inner message, the shape the delivered
        // bundles use.
        bundle.putString("message", new JSONObject().put("type", type).put("message", message).toString());
        return bundle;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
