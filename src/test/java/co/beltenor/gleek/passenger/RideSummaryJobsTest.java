/*
 * Drives the app through the end of a trip against the test backend. Each test posts a request
 * over REST and has the backend driver accept it, loading it too where the test needs that. The
 * app is then started the way a saved session starts it, and the driver unloads, which moves the
 * app to the rating page. The tests act on that page and its dialogs as a user would, then read
 * the request back from the server to check what the app stored. @Before gives each test a fresh
 * backend and a newly registered passenger, whose token all the REST calls reuse.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import co.beltenor.core.engine.models.Session;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.activities.PreloaderActivity;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J32, J33: the summary after a trip, reached as the app reaches it from the trip page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RideSummaryJobsTest {

    /**
     * Fixed ids handed to the backend as the accepting driver, its unit and the booking area.
     */
    static final String DRIVER = "5f0000000000000000000101";
    static final String UNIT = "5f0000000000000000000401";
    static final String MANILA = "5f0000000000000000000601";

    /**
     * Set in setUp; its access token authorises this passenger's REST calls.
     */
    private Session session;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        session = TestSupport.newPassenger("Rhea");
    }

    static String now() {
        // Truncated to milliseconds, so the ISO-8601 text carries at most three fractional digits;
        // acceptedAt is sent in this form.
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    /** A request from Rizal Park as the app posts it, that no driver has taken yet; returns its id. */
    static String requested(Session session, String dropoff) throws Exception {
        // Sent without any driver fields, so the request stays open. Only the dropoff address
        // varies; both points and the fare range [100,140] are fixed. The reply must carry an id,
        // which is returned as text.
        return TestSupport.rest("POST", "requests", "{\"pickupAddress\":\"Rizal Park, Roxas Blvd, Ermita, Manila\","
                + "\"pickupLocation\":{\"type\":\"Point\",\"coordinates\":[120.9794,14.5831]},"
                + "\"dropoffAddress\":\"" + dropoff + "\",\"dropoffLocation\":{\"type\":\"Point\",\"coordinates\":[120.9752,14.5906]},"
                + "\"fareEstimate\":[100,140],\"notes\":\"\",\"bookingTip\":0}", session.getAccessToken()).getAsJsonObject().get("id").getAsString();
    }

    /** A request as the app posts it, then taken (and loaded when asked) by the stand-in driver, as the server holds it. */
    static String acceptedTrip(Session session, String dropoff, boolean loaded) throws Exception {
        String token = session.getAccessToken();
        String id = requested(session, dropoff);
        // Marks the request accepted by DRIVER with UNIT at the current time, with the driver at
        // the pickup point and a route in metadata; the first test expects the trip page on start
        // after this.
        TestSupport.rest("PUT", "requests/" + id, "{\"driverId\":\"" + DRIVER + "\",\"unitId\":\"" + UNIT + "\",\"acceptedAt\":\"" + now() + "\","
                + "\"driverLocation\":{\"type\":\"Point\",\"coordinates\":[120.9794,14.5831]},"
                + "\"metadata\":{\"tripPolyline\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}", token);
        // The load call goes without a token. With loaded false the trip stays accepted but not
        // picked up, which is the case tripEndedBeforePickupAsksWhy relies on.
        if (loaded) TestSupport.rest("POST", "standin/driver/load", "{\"requestId\":\"" + id + "\"}", null);
        return id;
    }

    /** The booking area as LocationFragment keeps it when the ride is booked. */
    static void bookedInManila(Session session) throws Exception {
        // The area's JSON is stored as raw text in the "Book" preferences under "Booking".
        String area = TestSupport.rest("GET", "areas/" + MANILA, null, session.getAccessToken()).toString();
        // commit writes synchronously, so the value is in place before any activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("Book", Context.MODE_PRIVATE).edit().putString("Booking", area).commit();
    }

    static ActivityController<MainActivity> startMain() {
        ActivityController<PreloaderActivity> pre = Robolectric.buildActivity(PreloaderActivity.class).setup();
        // The preloader may start its next activity later, so this waits before taking the intent.
        TestSupport.waitUntil("main activity started", () -> shadowOf(pre.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(pre.get()).getNextStartedActivity();
        // MainActivity is built from the intent the preloader produced, keeping whatever extras it
        // set.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        TestSupport.waitUntil("first page", () -> main.get().peekPage() != null);
        // Waits for messaging, so driver events such as the unload are not sent before the app can
        // receive them.
        TestSupport.waitUntil("messaging connected", () -> Application.getInstance(RuntimeEnvironment.getApplication())
                .getApplicationComponent().getMessagingEngine().isConnected());
        return main;
    }

    /** Lets the clock run, for the app's delayed page changes. */
    static void waitForPage(ActivityController<MainActivity> main, Page page) {
        TestSupport.waitUntil("page " + page, () -> {
            // On each check the clock moves 200 ms on top of waitUntil's own idling, so delayed
            // page changes fire within the wall-clock limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return main.get().peekPage() == page;
        });
    }

    static List<String> texts(ActivityController<MainActivity> main) {
        return TestSupport.visibleTexts(main.get().getWindow().getDecorView());
    }

    /** The shown dialog that holds the text. */
    static android.app.Dialog dialogWith(String text) {
        // Dismissed dialogs stay in the shown list, hence the isShowing check. The first dialog
        // showing the exact text is returned, or null if none does.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && TestSupport.visibleTexts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }

    static List<String> dialogTexts(String text) {
        // Waiting first means the dialogWith call below cannot return null.
        TestSupport.waitUntil("dialog " + text, () -> dialogWith(text) != null);
        return TestSupport.visibleTexts(dialogWith(text).getWindow().getDecorView());
    }

    static void shown(ActivityController<MainActivity> main, int... ids) {
        // assertShown also fails on a null view, so an id missing from the layout fails here.
        for (int id : ids) TestSupport.assertShown(main.get().findViewById(id));
    }

    static void clickText(View root, String text) {
        for (TextView view : TestSupport.textViews(root)) {
            // contentEquals compares characters, so styled text still matches. The first match in
            // tree order is clicked.
            if (text.contentEquals(view.getText())) {
                TestSupport.assertShown(view);
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no view with text " + text);
    }

    @Test
    public void finishedTripSummarySendsRatingAndRemarks() throws Exception {
        bookedInManila(session);
        String id = acceptedTrip(session, "Intramuros, Manila", true);
        ActivityController<MainActivity> main = startMain();
        assertEquals(Page.TRIP, main.get().peekPage());

        // A fare of 180 ends the trip. The page must show 180, an add-on of 50 and a total of 230
        // (180 + 50).
        TestSupport.rest("POST", "standin/driver/unload", "{\"requestId\":\"" + id + "\",\"fare\":180}", null);
        waitForPage(main, Page.RATE_DRIVER);
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.contains("How was your ride with Dario?"));
        assertTrue(shown.contains("ABC 1234"));
        assertTrue(shown.toString(), shown.contains("₱180") && shown.contains("(+) ₱50") && shown.contains("₱230"));
        assertTrue(shown.contains("I have luggage."));

        TestSupport.assertShown(main.get().findViewById(R.id.total_fare_holder));
        main.get().findViewById(R.id.total_fare_holder).performClick();
        List<String> fare = dialogTexts("Fare Summary");
        // The dialog writes the add-on as "(+)₱50" with no space, unlike the page.
        assertTrue(fare.toString(), fare.contains("₱180") && fare.contains("(+)₱50") && fare.contains("₱230"));
        // Closing the fare dialog keeps it from covering the rating controls checked next.
        dialogWith("Fare Summary").findViewById(R.id.btn_negative).performClick();

        shown(main, R.id.rating_bar, R.id.tagview, R.id.remarks, R.id.confirmButton);
        ((RatingBar) main.get().findViewById(R.id.rating_bar)).setRating(5);
        ((EditText) main.get().findViewById(R.id.remarks)).setText("Smooth ");
        clickText(main.get().findViewById(R.id.tagview), "I have luggage.");
        main.get().findViewById(R.id.confirmButton).performClick();
        dialogTexts("Thank you for using miDriver!");
        // The rating reaches the server asynchronously, so this polls until both fields match.
        TestSupport.waitUntil("stored rating", () -> {
            try {
                JsonObject stored = TestSupport.rest("GET", "requests/" + id, null, session.getAccessToken()).getAsJsonObject();
                return stored.has("rating") && stored.get("rating").getAsInt() == 5
                        && "Smooth I have luggage.".equals(stored.get("feedback").getAsString());
            } catch (Exception e) {
                // Checked exceptions cannot leave a BooleanSupplier, so they fail the test as an
                // AssertionError.
                throw new AssertionError(e);
            }
        });

        // Dismissing the thank-you dialog is what must return the app to the location page.
        dialogWith("Thank you for using miDriver!").findViewById(R.id.btn_positive).performClick();
        waitForPage(main, Page.LOCATION);
    }

    @Test
    public void bookmarkDestinationFromSummary() throws Exception {
        String dropoff = "Fort Santiago, Santa Clara St, Intramuros";
        String id = acceptedTrip(session, dropoff, true);
        ActivityController<MainActivity> main = startMain();
        // No booking area is stored in this test; the fare is 120.
        TestSupport.rest("POST", "standin/driver/unload", "{\"requestId\":\"" + id + "\",\"fare\":120}", null);
        waitForPage(main, Page.RATE_DRIVER);

        shown(main, R.id.bookmark);
        main.get().findViewById(R.id.bookmark).performClick();
        dialogTexts("Do you want to bookmark the destination?");
        dialogWith("Do you want to bookmark the destination?").findViewById(R.id.btn_positive).performClick();
        // Filters saved addresses by the exact dropoff text and the bookmark flag. Exactly one
        // match is required, so a duplicate bookmark fails too.
        TestSupport.waitUntil("bookmarked on the server", () -> {
            try {
                return TestSupport.rest("GET", "requestaddresses?where=" + java.net.URLEncoder.encode("{\"address\":\"" + dropoff
                        + "\",\"isBookmarked\":true}", "UTF-8"), null, session.getAccessToken()).getAsJsonArray().size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(texts(main).contains("Bookmarked!"));
    }

    @Test
    public void tripEndedBeforePickupAsksWhy() throws Exception {
        String id = acceptedTrip(session, "Intramuros, Manila", false);
        ActivityController<MainActivity> main = startMain();
        // A fare of 0 with no pickup must lead to the cancellation form, not to the rating form.
        TestSupport.rest("POST", "standin/driver/unload", "{\"requestId\":\"" + id + "\",\"fare\":0}", null);
        waitForPage(main, Page.RATE_DRIVER);
        assertTrue(texts(main).contains("Why did you cancel?"));
        assertFalse(main.get().findViewById(R.id.rating_bar).isShown());

        shown(main, R.id.remarks, R.id.confirmButton);
        ((EditText) main.get().findViewById(R.id.remarks)).setText("Driver too far");
        main.get().findViewById(R.id.confirmButton).performClick();
        dialogTexts("Thank you for using miDriver!");
        TestSupport.waitUntil("stored remarks", () -> {
            try {
                JsonObject stored = TestSupport.rest("GET", "requests/" + id, null, session.getAccessToken()).getAsJsonObject();
                // Only the typed remarks are expected here, with no tag appended.
                return stored.has("feedback") && "Driver too far".equals(stored.get("feedback").getAsString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
