/*
 * Tests of the trip history page, its detail page and the feedback form, driven through
 * MainActivity under Robolectric against the backend TestSupport sets up. Fixtures are made over
 * REST: pastTrip creates a request, marks it accepted, and then either cancels it or finishes it
 * with a fare. deviceAt feeds the device a location fix. Each test opens the page from the bottom
 * bar and waits for the RecyclerView adapter to reach an expected count. It lays the list out at a
 * fixed size to read row views. The tests cover paging in steps of twenty, pull-to-refresh,
 * rebooking, fare estimates with a promo, stored feedback, and requests opened as shared trips.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.fragments.HistoryDetailsFragment;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J34–J36: past trips from the bottom bar, their details, and feedback on one of them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    private Session session;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // A new passenger for each test. Its token authorises the REST fixture calls, and its
        // history is what the page lists.
        session = TestSupport.newPassenger("Hana");
    }

    /** A trip as the server holds it once it is over: finished with a fare, or cancelled after the driver took it. */
    private String pastTrip(String dropoff, boolean cancelled) throws Exception {
        String token = session.getAccessToken();
        String id = RideSummaryJobsTest.requested(session, dropoff);
        String accepted = "2024-06-03T08:00:00.000Z";
        // A cancelled trip gets only a cancellation time. A finished one gets a load time and a
        // rating of 4, and the unload call below adds the fare.
        String end = cancelled ? "\"cancelledAt\":\"2024-06-03T08:05:00.000Z\""
                : "\"loadedAt\":\"2024-06-03T08:10:00.000Z\",\"rating\":4";
        // A single PUT sets the driver, unit, acceptance time, driver location and a trip polyline
        // in the request's metadata.
        TestSupport.rest("PUT", "requests/" + id, "{\"driverId\":\"" + RideSummaryJobsTest.DRIVER + "\",\"unitId\":\""
                + RideSummaryJobsTest.UNIT + "\",\"acceptedAt\":\"" + accepted + "\"," + end + ","
                + "\"driverLocation\":{\"type\":\"Point\",\"coordinates\":[120.9794,14.5831]},"
                + "\"metadata\":{\"tripPolyline\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}", token);
        // The driver ends the ride: unload time, fare and the distance it recorded.
        if (!cancelled) TestSupport.rest("POST", "standin/driver/unload", "{\"requestId\":\"" + id + "\",\"fare\":180}", null);
        // The id lets tests change this request again or look up records that belong to it.
        return id;
    }

    /** The given number of finished trips to Intramuros, then the newest: one to Fort Santiago, cancelled. */
    private void finishedTripsThenACancelledOne(int finished) throws Exception {
        for (int i = 0; i < finished; i++) pastTrip("Intramuros, Manila", false);
        // The short pause gives the cancelled trip a later creation time, so it is the newest and
        // is listed first.
        Thread.sleep(5);
        pastTrip("Fort Santiago, Santa Clara St, Intramuros", true);
    }

    /** The device's location fix, which the map pages wait for. */
    static void deviceAt(double lat, double lng) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Grants both location permissions and then simulates a GPS fix stamped with the current
        // time.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static Object routeOf(Fragment details) {
        try {
            // Reads the details fragment's private tripRouteLine field. The tests poll it until it
            // is non-null and then treat it as a Polyline. A reflection failure is raised as an
            // AssertionError, which fails the test.
            java.lang.reflect.Field route = HistoryDetailsFragment.class.getDeclaredField("tripRouteLine");
            route.setAccessible(true);
            return route.get(details);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private ActivityController<MainActivity> openHistory() {
        ActivityController<MainActivity> main = RideSummaryJobsTest.startMain();
        // Idles for one second so the main page settles before the bottom bar switches to
        // Activities.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((BottomNavigationView) main.get().findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.menu_activities);
        RideSummaryJobsTest.waitForPage(main, Page.HISTORY);
        return main;
    }

    private static Fragment page(ActivityController<MainActivity> main) {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private static RecyclerView list(ActivityController<MainActivity> main) {
        return main.get().findViewById(R.id.recycler);
    }

    private static View row(ActivityController<MainActivity> main, int position) {
        RecyclerView list = list(main);
        // Measuring and laying out at 720x1280 makes the RecyclerView bind its visible rows. A
        // position that is not laid out has no view holder, so callers scroll to it first.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void cancelledTripStillOffersRatingAfterScrollingBack() throws Exception {
        finishedTripsThenACancelledOne(12);
        ActivityController<MainActivity> main = openHistory();
        // 12 finished trips plus 1 cancelled trip make 13 rows, all within the first page of
        // twenty.
        TestSupport.waitUntil("trips listed", () -> list(main).getAdapter().getItemCount() == 13);
        assertTrue(TestSupport.visibleTexts(row(main, 0)).contains("Rate this trip"));

        // Scrolling to the last row and back makes the list bind the first row again. The rating
        // link must survive that rebinding.
        list(main).scrollToPosition(12);
        row(main, 12);
        list(main).scrollToPosition(0);
        assertTrue(TestSupport.visibleTexts(row(main, 0)).contains("Rate this trip"));
    }

    @Test
    public void historyListsPastTripsPagesAndRebooks() throws Exception {
        finishedTripsThenACancelledOne(21);
        ActivityController<MainActivity> main = openHistory();
        // 21 finished trips plus 1 cancelled trip make 22. The first load stops at 20.
        TestSupport.waitUntil("first page", () -> list(main).getAdapter().getItemCount() == 20);

        List<String> first = TestSupport.visibleTexts(row(main, 0));
        // The expected date is today's, in the row's English "MMM dd, yyyy" format, because every
        // trip was created during the test.
        String today = new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.ENGLISH).format(new java.util.Date());
        // A row reads, in order: status, date, pickup, drop-off as a short name, then its two
        // actions.
        assertEquals(java.util.Arrays.asList(main.get().getString(R.string.label_cancelled), today, "Rizal Park", "Fort Santiago",
                "Rate this trip", "Rebook"), first);
        List<String> second = TestSupport.visibleTexts(row(main, 1));
        assertTrue(second.toString(), second.contains("Intramuros") && second.contains(main.get().getString(R.string.label_completed)));

        // Reaching row 19 asks for the next page. Polling in 200 ms steps until the count is 22
        // shows the last two trips were appended.
        list(main).scrollToPosition(19);
        RideSummaryJobsTest.waitForPage(main, Page.HISTORY);
        TestSupport.waitUntil("second page", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return list(main).getAdapter().getItemCount() == 22;
        });

        list(main).scrollToPosition(0);
        // Rebook on the second row, a finished trip, opens the location page with pickup and
        // drop-off passed as the parcelable arguments "loc" and "locTo".
        row(main, 1).findViewById(R.id.rebookButton).performClick();
        RideSummaryJobsTest.waitForPage(main, Page.LOCATION);
        Bundle args = page(main).getArguments();
        TripPoint from = args.getParcelable("loc"), to = args.getParcelable("locTo");
        assertEquals("Rizal Park", from.getName());
        assertEquals(14.5831, from.getCoordinates().latitude, 1e-6);
        assertEquals("Intramuros", to.getName());
        assertEquals(120.9752, to.getCoordinates().longitude, 1e-6);
    }

    @Test
    public void aTripNoDriverAcceptedRepeatsNoRowOnTheNextPage() throws Exception {
        // 20 trips, then a request with a driver set but never accepted, then 20 more: 41
        // requests, of which 40 are listable.
        for (int i = 0; i < 20; i++) pastTrip("Intramuros, Manila", false);
        Thread.sleep(5);
        // A driver was set on this ride but never accepted it, so the list leaves it out.
        String id = RideSummaryJobsTest.requested(session, "Fort Santiago, Santa Clara St, Intramuros");
        TestSupport.rest("PUT", "requests/" + id, "{\"driverId\":\"" + RideSummaryJobsTest.DRIVER + "\"}", session.getAccessToken());
        Thread.sleep(5);
        for (int i = 0; i < 20; i++) pastTrip("Intramuros, Manila", false);
        ActivityController<MainActivity> main = openHistory();
        TestSupport.waitUntil("first page", () -> list(main).getAdapter().getItemCount() == 20);

        list(main).scrollToPosition(19);
        TestSupport.waitUntil("second page", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The second page adds only 19 rows to the first 20, because the unaccepted request
            // falls inside it and is left out.
            return list(main).getAdapter().getItemCount() == 39;
        });
        list(main).scrollToPosition(38);
        TestSupport.waitUntil("third page", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return list(main).getAdapter().getItemCount() >= 40;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more idle seconds let any late page load finish. Exactly 40 rows means the skipped
        // request did not make a row repeat across the pages.
        assertEquals(40, list(main).getAdapter().getItemCount());
    }

    @Test
    public void pullingTheListDownReloadsItFromTheTop() throws Exception {
        pastTrip("Intramuros, Manila", false);
        ActivityController<MainActivity> main = openHistory();
        TestSupport.waitUntil("row", () -> list(main).getAdapter().getItemCount() == 1);
        // The pause makes the second trip newer. It is created after the list loaded, so only a
        // refresh can show it.
        Thread.sleep(5);
        pastTrip("Fort Santiago, Santa Clara St, Intramuros", false);

        pullToRefresh(main);
        TestSupport.waitUntil("reloaded", () -> list(main).getAdapter().getItemCount() == 2);
        assertTrue(TestSupport.visibleTexts(row(main, 0)).contains("Fort Santiago"));
        assertTrue(TestSupport.visibleTexts(row(main, 1)).contains("Intramuros"));
    }

    @Test
    public void aTripWithoutAFareShowsItsEstimateAndItsPromo() throws Exception {
        // The passenger was picked up, then the trip was cancelled: no fare was metered.
        String id = pastTrip("Intramuros, Manila", true);
        // Giving the cancelled trip a load time makes it a trip that picked up its passenger but
        // has no metered fare.
        TestSupport.rest("PUT", "requests/" + id, "{\"loadedAt\":\"2024-06-03T08:03:00.000Z\"}", session.getAccessToken());
        ActivityController<MainActivity> main = openHistory();
        TestSupport.waitUntil("row", () -> list(main).getAdapter().getItemCount() == 1);
        row(main, 0).performClick();
        RideSummaryJobsTest.waitForPage(main, Page.HISTORY_DETAILS);
        TestSupport.waitUntil("operator", () -> TestSupport.visibleTexts(page(main).getView()).contains("OPERATOR: METRO STAND-IN TAXI CO."));
        List<String> shown = TestSupport.visibleTexts(page(main).getView());
        // Without a fare, the details show an estimated range instead.
        assertTrue(shown.toString(), shown.contains("₱100 - ₱140"));
        main.get().onBackPressed();
        RideSummaryJobsTest.waitForPage(main, Page.HISTORY);

        // With a promo, the estimate is discounted once the promo lookup answers.
        TestSupport.rest("PUT", "requests/" + id, "{\"promoCode\":\"WELCOME50\"}", session.getAccessToken());
        // Waits for a settled one-row list, refreshes so the row carries the promo code, and waits
        // again before opening it.
        oneRowLoaded(main);
        pullToRefresh(main);
        oneRowLoaded(main);
        row(main, 0).performClick();
        RideSummaryJobsTest.waitForPage(main, Page.HISTORY_DETAILS);
        // The discounted range appears only after the promo lookup answers.
        TestSupport.waitRunning("discounted", () -> TestSupport.visibleTexts(page(main).getView()).contains("₱50 - ₱90"));
        main.get().onBackPressed();
        RideSummaryJobsTest.waitForPage(main, Page.HISTORY);

        // Leaving before the lookup answers: the late answer finds no page to fill.
        oneRowLoaded(main);
        row(main, 0).performClick();
        // Pending transactions are run right after opening and again after going back, so the
        // details page is entered and left before the lookup can answer.
        main.get().getSupportFragmentManager().executePendingTransactions();
        main.get().onBackPressed();
        main.get().getSupportFragmentManager().executePendingTransactions();
        // The pause and the idle let the late answer arrive. The page must still be history
        // afterwards.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Page.HISTORY, main.get().peekPage());
    }

    /** What the list's SwipeRefreshLayout calls when the user pulls it down. */
    private static void pullToRefresh(ActivityController<MainActivity> main) {
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) page(main)).onRefresh();
    }

    private static void oneRowLoaded(ActivityController<MainActivity> main) {
        // The refresh spinner must also be off, so a count left over from before a refresh cannot
        // end the wait early.
        TestSupport.waitUntil("one row loaded", () -> list(main).getAdapter().getItemCount() == 1
                && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) main.get().findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    @Test
    public void noTripsShowsEmptyState() throws Exception {
        ActivityController<MainActivity> main = openHistory();
        // With no trips, the empty layout shows, and its Book now button leads to the location
        // page.
        TestSupport.waitUntil("empty state", () -> main.get().findViewById(R.id.noActivitiesLayout).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.get().findViewById(R.id.bookNowButton).performClick();
        RideSummaryJobsTest.waitForPage(main, Page.LOCATION);
    }

    @Test
    public void tripDetailsAndFeedback() throws Exception {
        String id = pastTrip("Intramuros, Manila", false);
        // The location fix is set before the page opens, because the map pages wait for it.
        deviceAt(14.5831, 120.9794);
        ActivityController<MainActivity> main = openHistory();
        TestSupport.waitUntil("row", () -> list(main).getAdapter().getItemCount() == 1);
        row(main, 0).performClick();
        RideSummaryJobsTest.waitForPage(main, Page.HISTORY_DETAILS);
        TestSupport.waitUntil("operator", () -> TestSupport.visibleTexts(page(main).getView()).contains("OPERATOR: METRO STAND-IN TAXI CO."));
        List<String> shown = TestSupport.visibleTexts(page(main).getView());
        // The driver, plate, case number, places, distance, metered fare and rating must all
        // appear on the details page.
        assertTrue(shown.toString(), shown.contains("Dario Reyes") && shown.contains("ABC 1234") && shown.contains("CASE NUMBER: CN-2019-0001")
                && shown.contains("Rizal Park") && shown.contains("Intramuros") && shown.contains("949 m") && shown.contains("₱180")
                && shown.contains("4.8"));
        TextView meteredFare = page(main).getView().findViewById(R.id.meteredFare);
        assertEquals("₱180", TestSupport.assertShown(TestSupport.scrolledTo(meteredFare)).getText().toString());
        TestSupport.waitUntil("route drawn", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return routeOf(page(main)) != null;
        });
        assertEquals(3, ((Polyline) routeOf(page(main))).getPoints().size());

        main.get().findViewById(R.id.button_need_help).performClick();
        RideSummaryJobsTest.waitForPage(main, Page.HISTORY_FEEDBACK);
        View feedback = page(main).getView();
        EditText text = feedback.findViewById(R.id.edit_feedback);
        // Sending with an empty text field puts an error on the field instead of sending.
        feedback.findViewById(R.id.button_need_help).performClick();
        assertNotNull("empty feedback refused", text.getError());
        shadowOf(Looper.getMainLooper()).idle();

        text.setText("I left my umbrella in the car");
        feedback.findViewById(R.id.button_need_help).performClick();
        RideSummaryJobsTest.dialogTexts(main.get().getString(R.string.feedback_sent));
        // Checks over REST that exactly one feedback record for this request was stored, holding
        // the typed notes.
        JsonArray stored = TestSupport.rest("GET", "feedbacks?where=" + URLEncoder.encode("{\"requestId\":\"" + id + "\"}", "UTF-8"),
                null, session.getAccessToken()).getAsJsonArray();
        assertEquals(1, stored.size());
        assertEquals("I left my umbrella in the car", stored.get(0).getAsJsonObject().get("notes").getAsString());
        // Dismissing the confirmation dialog returns to the details page.
        RideSummaryJobsTest.dialogWith(main.get().getString(R.string.feedback_sent)).findViewById(R.id.btn_positive).performClick();
        RideSummaryJobsTest.waitForPage(main, Page.HISTORY_DETAILS);
    }

    @Test
    public void sharedTripOfAnotherPassengerOpensInTrackingMode() throws Exception {
        Session other = TestSupport.newPassenger("Owen");
        ActivityController<MainActivity> main = openShared(RideSummaryJobsTest.acceptedTrip(other, "Intramuros, Manila", true));
        // The help button is hidden because the trip belongs to another passenger.
        assertEquals(View.INVISIBLE, page(main).getView().findViewById(R.id.button_need_help).getVisibility());
        TestSupport.waitUntil("route drawn", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return routeOf(page(main)) != null;
        });
        assertTrue(TestSupport.visibleTexts(page(main).getView()).contains("Dario Reyes"));
    }

    @Test
    public void sharedSearchNoDriverTookShowsNoDriverDetails() throws Exception {
        Session other = TestSupport.newPassenger("Owen");
        ActivityController<MainActivity> main = openShared(RideSummaryJobsTest.requested(other, "Intramuros, Manila"));
        List<String> shown = TestSupport.visibleTexts(page(main).getView());
        // For a request no driver took, the places show, but none of the driver labels or the 5.0
        // rating do.
        assertTrue(shown.toString(), shown.contains("Rizal Park") && java.util.Collections.disjoint(shown,
                java.util.Arrays.asList("Driver", "5.0", "Operator", "Car model", "Plate number", "Body number")));
    }

    /** Opens another passenger's request as a shared trip link does: the preloader hands it to the main page. */
    private ActivityController<MainActivity> openShared(String id) throws Exception {
        // Logs in again as this test's passenger, so the request fetched and opened belongs to
        // someone else.
        session = TestSupport.login(session.getUserId().getUsername(), "secret123");
        co.beltenor.core.engine.models.Request shared = ((co.beltenor.core.engine.BeltenorService) Application
                .getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getApplicationComponent().getBeltenorApiManager()
                .getService()).getRequest(id).execute().body();
        deviceAt(14.5831, 120.9794);

        org.robolectric.android.controller.ActivityController<co.beltenor.gleek.passenger.activities.PreloaderActivity> pre =
                org.robolectric.Robolectric.buildActivity(co.beltenor.gleek.passenger.activities.PreloaderActivity.class).setup();
        // The preloader's next started intent is caught. With the request added as the "request"
        // extra, that intent starts MainActivity.
        TestSupport.waitUntil("main activity started", () -> shadowOf(pre.get()).peekNextStartedActivity() != null);
        android.content.Intent next = shadowOf(pre.get()).getNextStartedActivity().putExtra("request", shared);
        ActivityController<MainActivity> main = org.robolectric.Robolectric.buildActivity(MainActivity.class, next).setup();
        RideSummaryJobsTest.waitForPage(main, Page.HISTORY_DETAILS);
        return main;
    }
}
