/*
 * These Robolectric tests put MainActivity on an assigned trip and drive it through
 * TestSupport.driver commands such as "load", "unload", "move", "chat" and "cancel". They then
 * check what the app shows: the trip dialog title, the rating and Home pages, the driver's map
 * marker, the chat lines, the share intent and the notifications posted while the app is hidden.
 * Most tests get their activity controller from the SearchJobsTest helpers. The background tests
 * pause and stop the activity, then create EngineService, MessageReciever and MessageJobScheduler
 * by hand. They read what those services post through the NotificationManager shadow, under id 1.
 * endApp runs after each test, ends whatever controller SearchJobsTest.current holds and sends a
 * driver cancel, whose result it ignores.
 */
package co.beltenor.gleek.passenger;

import static co.beltenor.gleek.passenger.SearchJobsTest.current;
import static co.beltenor.gleek.passenger.SearchJobsTest.dialogSaying;
import static co.beltenor.gleek.passenger.SearchJobsTest.dialogWith;
import static co.beltenor.gleek.passenger.SearchJobsTest.engine;
import static co.beltenor.gleek.passenger.SearchJobsTest.onTrip;
import static co.beltenor.gleek.passenger.SearchJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.notifications.MessageJobScheduler;
import co.beltenor.gleek.passenger.notifications.MessageReciever;
import co.beltenor.gleek.passenger.service.EngineService;

import com.stfalcon.chatkit.messages.MessageInput;

/** J27 trip, J28 details dialog, J29 share, J30 chat, J31 driver cancel, J45/J46 notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TripJobsTest {

    /**
     * Runs after every test. It ends the app held in the shared static current and clears it, so a
     * later test cannot reach this activity. It then sends a driver "cancel" without checking the
     * reply, because not every test leaves a trip to cancel.
     */
    @After
    public void endApp() throws Exception {
        TestSupport.endApp(current);
        current = null;
        TestSupport.driver("cancel", null);
    }

    @Test
    public void loadAndUnloadLeadToRateDriver() throws Exception {
        ActivityController<MainActivity> main = onTrip("trip");
        assertTrue(texts(main).containsAll(java.util.Arrays.asList("Dario Reyes", "TOYOTA VIOS", "ABC 1234")));
        TestSupport.assertShown(main.get().findViewById(R.id.dialog_title));
        assertEquals("Your ride is coming", title(main));
        // The driver's "load" starts the ride. The test sees the app handle it when the dialog
        // title changes from "Your ride is coming" to the riding title.
        assertTrue(TestSupport.driver("load", null).isSuccessful());
        TestSupport.waitRunning("enjoy ride", () -> title(main).equals("Enjoy your ride!"));
        // The fare sent with "unload" is 135. It must come back from getActualFare as 135.0
        // (within 0.01) and appear in the Home row as "₱135".
        JsonObject fare = new JsonObject();
        fare.addProperty("fare", 135);
        assertTrue(TestSupport.driver("unload", fare).isSuccessful());
        TestSupport.waitRunning("rate driver", () -> main.get().peekPage() == Page.RATE_DRIVER);
        assertEquals(135f, engine().getCurrentRequest().getActualFare(), 0.01);
        // The distance the driver recorded for the ride, not "not available".
        assertTrue(texts(main).toString(), texts(main).stream().anyMatch(t -> t.matches("Distance: [0-9.]+ K?M")));

        // Rated, the ride (booked with no promo) is listed on Home with its fare and no promo badge.
        RideSummaryJobsTest.shown(main, R.id.rating_bar, R.id.confirmButton);
        ((android.widget.RatingBar) main.get().findViewById(R.id.rating_bar)).setRating(4);
        main.get().findViewById(R.id.confirmButton).performClick();
        RideSummaryJobsTest.dialogTexts("Thank you for using miDriver!");
        RideSummaryJobsTest.dialogWith("Thank you for using miDriver!").findViewById(R.id.btn_positive).performClick();
        // After the thank-you dialog the app lands on LOCATION. Its back button, scrolled into
        // view first, then leads to HOME.
        RideSummaryJobsTest.waitForPage(main, Page.LOCATION);
        TestSupport.assertShown(TestSupport.scrolledTo(main.get().findViewById(R.id.backButton))).performClick();
        RideSummaryJobsTest.waitForPage(main, Page.HOME);
        RecyclerView rides = main.get().findViewById(R.id.recyclerActivities);
        // Both the adapter count and the laid-out child count must be 1 before row 0 is read.
        // Otherwise getChildAt(0) could be null while the list is still being laid out.
        TestSupport.waitUntil("recent ride", () -> rides.getAdapter().getItemCount() == 1 && rides.getChildCount() == 1);
        View row = rides.getChildAt(0);
        // The row shows only the driver's first name, not the full name the trip page showed.
        assertEquals("Dario", ((android.widget.TextView) TestSupport.assertShown(TestSupport.scrolledTo(row.findViewById(R.id.text_driver_name)))).getText().toString());
        assertEquals("₱135", ((android.widget.TextView) TestSupport.assertShown(TestSupport.scrolledTo(row.findViewById(R.id.textview_actual_fare)))).getText().toString());
        // The ride was booked with no promo, so the row's promo icon must not be shown.
        assertFalse(row.findViewById(R.id.promoIcon).isShown());
    }

    @Test
    public void driverMarkerFollowsThePongs() throws Exception {
        ActivityController<MainActivity> main = onTrip("marker");
        TestSupport.waitRunning("driver on the map", () -> driverMarker(main) != null);
        // The marker must start more than 0.001 degrees of latitude away from the target. Only
        // then does reaching the target later prove that the "move" was applied.
        assertTrue(Math.abs(driverMarker(main).latitude - 14.5901) > 1e-3);
        JsonObject to = new JsonObject();
        to.addProperty("lat", 14.5901);
        to.addProperty("lng", 120.9812);
        assertTrue(TestSupport.driver("move", to).isSuccessful());
        // The trip page pings the driver every query_assigned_driver_interval; the PONG moves the marker.
        TestSupport.waitRunning("marker moved", () -> {
            com.google.android.gms.maps.model.LatLng at = driverMarker(main);
            // Both coordinates must match the position sent with "move" to within 1e-6 degrees. A
            // null marker keeps the wait going instead of failing.
            return at != null && Math.abs(at.latitude - 14.5901) < 1e-6 && Math.abs(at.longitude - 120.9812) < 1e-6;
        });
    }

    /**
     * Reads by reflection the private driverMarker field of the fragment that TestSupport.content
     * returns for the activity. It returns the marker's position, or null while no marker is
     * placed. A missing field or a failed access becomes an AssertionError, which fails the
     * calling test.
     */
    static com.google.android.gms.maps.model.LatLng driverMarker(ActivityController<MainActivity> main) {
        try {
            java.lang.reflect.Field field = co.beltenor.gleek.passenger.fragments.TripFragment.class.getDeclaredField("driverMarker");
            field.setAccessible(true);
            com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) field.get(TestSupport.content(main.get()));
            return marker == null ? null : marker.getPosition();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void cancelBeforePickupFromTripDetails() throws Exception {
        ActivityController<MainActivity> main = onTrip("tripcancel");
        // The request id is kept so the backend's own record can be looked up once the cancel has
        // gone through.
        String id = engine().getCurrentRequest().getId();
        // On a slow network the warning shows above the page, which keeps its title and TRIP DETAILS on the screen.
        String slow = "Your internet speed is slow. Your booking request might take a while.";
        // Reports a mobile connection of the EDGE type, which the app treats as slow enough to
        // show its warning.
        ConnectionMonitorTest.network(main.get(), android.net.ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_EDGE);
        TestSupport.waitRunning("slow network warning", () -> texts(main).contains(slow));
        // Finds the warning's own TextView among every text view under the window's decor view and
        // asserts that it is shown, not merely present in texts.
        TestSupport.assertShown(TestSupport.textViews(main.get().getWindow().getDecorView()).stream()
                .filter(view -> slow.contentEquals(view.getText())).findFirst().get());
        TestSupport.assertShown(main.get().findViewById(R.id.dialog_title));
        TestSupport.assertShown(main.get().findViewById(R.id.trip_options));
        // Cancelling takes three taps: the trip options, then trip_end in the details dialog (the
        // one saying "CANCEL BOOKING"), then the confirm button in the dialog that follows.
        main.get().findViewById(R.id.trip_options).performClick();
        TestSupport.waitUntil("details", () -> dialogSaying("CANCEL BOOKING") != null);
        dialogWith(R.id.trip_end).findViewById(R.id.trip_end).performClick();
        TestSupport.waitUntil("confirm", () -> dialogWith(R.id.tripConfirmButton) != null);
        dialogWith(R.id.tripConfirmButton).findViewById(R.id.tripConfirmButton).performClick();
        TestSupport.waitRunning("rate driver", () -> main.get().peekPage() == Page.RATE_DRIVER);
        // After the passenger's cancel, the driver's state no longer points at any request.
        assertTrue(TestSupport.driverState().get("currentRequestId").isJsonNull());
        // Fetches the request through the app's own API service, synchronously with execute(), to
        // check that the backend stamped cancelledAt on it.
        assertNotNull(((co.beltenor.core.engine.BeltenorService) co.beltenor.gleek.passenger.Application.getInstance(RuntimeEnvironment.getApplication())
                .getApplicationComponent().getBeltenorApiManager().getService()).getRequest(id).execute().body().getCancelledAt());
    }

    @Test
    public void tripDetailsShowADropoffWithoutAComma() throws Exception {
        // This test builds its trip itself rather than through onTrip. The drop-off "Intramuros"
        // has no comma, and the details dialog must still show it whole.
        TestSupport.backend();
        RideSummaryJobsTest.acceptedTrip(TestSupport.newPassenger("Nina"), "Intramuros", false);
        // Assigned to current so that endApp ends this activity after the test.
        ActivityController<MainActivity> main = current = RideSummaryJobsTest.startMain();
        TestSupport.waitUntil("trip", () -> main.get().peekPage() == Page.TRIP);
        TestSupport.assertShown(main.get().findViewById(R.id.trip_options));
        main.get().findViewById(R.id.trip_options).performClick();
        TestSupport.waitUntil("details", () -> dialogSaying("CANCEL BOOKING") != null);
        assertEquals("Intramuros", ((android.widget.TextView) TestSupport.assertShown(
                dialogWith(R.id.dropOffLocationView).findViewById(R.id.dropOffLocationView))).getText().toString());
    }

    @Test
    public void driverCancelShowsDialogThenLocation() throws Exception {
        ActivityController<MainActivity> main = onTrip("drivercancel");
        // The trip page pings the driver; the PONG to the last ping comes after the cancel.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(TestSupport.driver("cancel", null).isSuccessful());
        TestSupport.waitUntil("dialog", () -> dialogSaying("Trip Cancelled") != null);
        // Sets a deadline one second of wall-clock time ahead and waits past it while the dialog
        // is still up. A reply that arrives after the cancel then gets handled before the dialog
        // is closed, and the checks that follow show it does not bring the trip back.
        long pong = System.currentTimeMillis() + 1000;
        TestSupport.waitUntil("late PONG", () -> System.currentTimeMillis() > pong);
        dialogSaying("Trip Cancelled").findViewById(R.id.btn_positive).performClick();
        TestSupport.waitUntil("location", () -> main.get().peekPage() == Page.LOCATION);
        assertNull(engine().getCurrentRequest());
    }

    @Test
    public void chatGoesBothWays() throws Exception {
        ActivityController<MainActivity> main = onTrip("chat");
        // A line sent before the chat opens is only counted (the app is visible), so the chat page loads it with GET messages.
        JsonObject early = new JsonObject();
        early.addProperty("text", "Parked by the church");
        assertTrue(TestSupport.driver("chat", early).isSuccessful());
        // Opening the chat only after the unread count reaches 1 makes sure the line was counted
        // and not shown directly.
        TestSupport.waitUntil("line counted", () -> engine().getUnreadMessageCount() == 1);
        TestSupport.assertShown(main.get().findViewById(R.id.chat_driver));
        main.get().findViewById(R.id.chat_driver).performClick();
        TestSupport.waitUntil("chat", () -> main.get().peekPage() == Page.CHAT);
        TestSupport.waitUntil("history shown", () -> texts(main).contains("Parked by the church"));
        MessageInput input = main.get().findViewById(R.id.input);
        // The text is padded with spaces. The driver-side check uses contains, so it passes
        // whether or not the app trims before sending.
        input.getInputEditText().setText("  I'm at the gate  ");
        input.getButton().performClick();
        TestSupport.waitUntil("driver got it", () -> {
            try {
                // Any exception from reading the driver state is rethrown as an AssertionError,
                // which fails the test at once instead of waiting on.
                return TestSupport.driverState().get("chatsReceived").toString().contains("I'm at the gate");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JsonObject line = new JsonObject();
        line.addProperty("text", "On my way");
        assertTrue(TestSupport.driver("chat", line).isSuccessful());
        TestSupport.waitRunning("reply shown", () -> texts(main).contains("On my way"));
        // The passenger's own line must still be on screen after the reply arrives.
        assertTrue(texts(main).contains("I'm at the gate"));
    }

    @Test
    public void chatShowsADriverLineOnTwoLines() throws Exception {
        ActivityController<MainActivity> main = onTrip("chatlines");
        TestSupport.assertShown(main.get().findViewById(R.id.chat_driver));
        main.get().findViewById(R.id.chat_driver).performClick();
        TestSupport.waitUntil("chat", () -> main.get().peekPage() == Page.CHAT);
        JsonObject line = new JsonObject();
        line.addProperty("text", "Grey van\nby the gate");
        assertTrue(TestSupport.driver("chat", line).isSuccessful());
        // The driver's line must show as one text with its newline kept, not split into two
        // messages or joined into one line.
        TestSupport.waitRunning("line shown", () -> texts(main).contains("Grey van\nby the gate"));
    }

    @Test
    public void shareOpensFacebookShareWithTheTripLink() throws Exception {
        ActivityController<MainActivity> main = onTrip("share");
        TestSupport.assertShown(main.get().findViewById(R.id.facebookButton));
        main.get().findViewById(R.id.facebookButton).performClick();
        TestSupport.waitUntil("idle", () -> true);
        // The click starts a chooser. The share intent is the chooser's EXTRA_INTENT, and the
        // message is that intent's EXTRA_TEXT.
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("I'm riding a cab with plate number ABC 1234 to Rizal Park"));
        // Besides the plate and destination taken from the trip, the text must carry a link whose
        // path contains /trip/.
        assertTrue(text, text.contains("/trip/"));
    }

    @Test
    public void tripEventInBackgroundPostsNotification() throws Exception {
        ActivityController<MainActivity> main = onTrip("background");
        Application app = RuntimeEnvironment.getApplication();
        // The system runs the services the trip page started and the one MainActivity starts when hidden.
        // The alert sound: Robolectric's media player plays what it is told exists.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        // startedService discards the intents of other services while it searches. So
        // MessageReciever, started while the trip page is visible, must be looked up before the
        // stop, and EngineService only after it.
        Intent receiver = startedService(MessageReciever.class);
        Robolectric.buildService(MessageReciever.class, receiver).create().startCommand(0, 1);
        // Pausing and stopping the activity takes the app to the background, which is what makes
        // MainActivity start EngineService.
        main.pause().stop();
        Intent engineService = startedService(EngineService.class);
        Robolectric.buildService(EngineService.class, engineService).create().startCommand(0, 1);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job must be the one that MessageJobScheduler serves.
        assertEquals(MessageJobScheduler.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        assertTrue(TestSupport.driver("load", null).isSuccessful());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            TestSupport.waitRunning("notification", () -> shadowOf(notifications).getNotification(1) != null);
        } finally {
            // Runs in finally so that endApp always gets a resumed activity back, even when the
            // notification never arrives.
            main.start().resume();
        }
    }

    @Test
    public void messageJobNotifiesADriverChatInTheBackground() throws Exception {
        ActivityController<MainActivity> main = onTrip("job");
        // The job keeps running until the finally block below stops it. Driver events sent in the
        // meantime reach the app only through the background path.
        MessageJobScheduler job = leaveTheApp(main);
        JsonObject line = new JsonObject();
        line.addProperty("text", "Outside now");
        assertTrue(TestSupport.driver("chat", line).isSuccessful());
        try {
            TestSupport.waitRunning("chat notification", () -> notificationText() != null);
            assertEquals("Outside now", notificationText());
            // The screen is kept on for a while, not until the job stops.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(11));
            assertFalse(((android.os.PowerManager.WakeLock) AccountJobsTest.field(job, "wl")).isHeld());
            // The next event's notification hands its own event type to the receiver.
            assertTrue(TestSupport.driver("load", null).isSuccessful());
            TestSupport.waitRunning("trip notification", () -> "Trip has started.".equals(notificationText()));
            // The notification for the trip-start event hands EventType 2 to the receiver through
            // its content intent. A missing extra reads as -1 and fails the check.
            assertEquals(2, shadowOf(notification().contentIntent).getSavedIntent().getIntExtra("EventType", -1));
            line.addProperty("text", "See you");
            assertTrue(TestSupport.driver("chat", line).isSuccessful());
            TestSupport.waitRunning("second chat notification", () -> "See you".equals(notificationText()));
        } finally {
            // Stops the job before the activity is resumed, so the job does not keep posting into
            // later tests. onStopJob is given null parameters, as onStartJob was.
            job.onStopJob(null);
            main.start().resume();
        }
        // Back in the app, the trip page opens the chat (fromNotif) with the driver's line.
        TestSupport.waitRunning("chat", () -> main.get().peekPage() == Page.CHAT && texts(main).contains("Outside now"));
    }

    @Test
    public void messageJobNotifiesAChatFromADriverWhoAcceptedInTheBackground() throws Exception {
        // This test starts on the booking page rather than on a trip: the driver accepts only
        // after the passenger has left the app.
        ActivityController<MainActivity> main = SearchJobsTest.startMain("bgaccept");
        // The passenger books and leaves the app while the search runs.
        SearchJobsTest.book(SearchJobsTest.QUIAPO, SearchJobsTest.RIZAL_PARK);
        MessageJobScheduler job = leaveTheApp(main);
        try {
            // A driver id on the current request means the acceptance reached the app while it was
            // hidden.
            TestSupport.waitRunning("accepted", () -> engine().getCurrentRequest().getDriverId() != null);
            JsonObject line = new JsonObject();
            line.addProperty("text", "On my way");
            assertTrue(TestSupport.driver("chat", line).isSuccessful());
            TestSupport.waitRunning("chat notification", () -> "On my way".equals(notificationText()));
        } finally {
            job.onStopJob(null);
            main.start().resume();
        }
    }

    /** Leaves the app: MainActivity starts EngineService, and the system runs the job it scheduled. */
    private static MessageJobScheduler leaveTheApp(ActivityController<MainActivity> main) {
        // Any media source is reported with a duration of 500 ms, so the job's alert sound can
        // play in Robolectric.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        main.pause().stop();
        // The EngineService intent must be the one MainActivity started on the stop. The job is
        // then created directly and started with null parameters, standing in for the system
        // running the scheduled job.
        Robolectric.buildService(EngineService.class, startedService(EngineService.class)).create().startCommand(0, 1);
        MessageJobScheduler job = Robolectric.buildService(MessageJobScheduler.class).create().get();
        job.onStartJob(null);
        return job;
    }

    /** The notification the job posts; each one takes id 1. */
    private static android.app.Notification notification() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String notificationText() {
        // Returns null when nothing is posted under id 1. Otherwise String.valueOf turns the
        // EXTRA_TEXT into a String, so a notification without text gives the string "null", not
        // null.
        return notification() == null ? null : String.valueOf(notification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
    }

    /**
     * Reads the trip dialog's title text. Other tests in the package can call it, since it is
     * package-private.
     */
    static String title(ActivityController<MainActivity> main) {
        return ((android.widget.TextView) main.get().findViewById(R.id.dialog_title)).getText().toString();
    }

    /**
     * Pops the application's started-service intents in order and discards any without a component
     * or for another class. It returns the first intent for type. The queue is consumed, so a
     * second call for the same type finds only a later start, and an AssertionError naming the
     * type follows when the queue runs out.
     */
    static Intent startedService(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }
}
