/*
 * Drives the passenger app's booking screens under Robolectric against a local backend: Home to
 * the map page, the location search, pin and bookmark pages, the promo, tip, notes and fee
 * dialogs, and the booking that ends on the search-ride page. The static helpers carry the flow.
 * newPassenger registers a user over HTTP, and openLocationPage grants location permissions, feeds
 * GPS fixes, logs in and walks from PreloaderActivity to the map page. open and returnResult hand
 * activity results between controllers the way the system would, and requestsOf reads back what
 * the backend stored. Many steps advance the main looper's clock, because delayed searches, the
 * tap guard and map callbacks run only as Robolectric's time moves on. BookingRulesTest reuses
 * these helpers.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

import co.beltenor.core.engine.models.Session;
import co.beltenor.gleek.passenger.activities.AddBookmarksActivity;
import co.beltenor.gleek.passenger.activities.BookmarksActivity;
import co.beltenor.gleek.passenger.activities.LocationSearchActivity;
import co.beltenor.gleek.passenger.activities.PinLocationActivity;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.activities.PreloaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking from the Home page: the map page, the search page, the dialogs and the booking itself. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    /**
     * Coordinates of the GPS fix that most tests use; the tests expect the pickup named from this
     * fix to read "Quiapo Church".
     */
    static final double LAT = 14.5995, LNG = 120.9842;

    @Test
    public void bookFromHomeThroughSearchWithPromo() throws Exception {
        // A fresh passenger, so no earlier booking is pending and requestsOf sees only this test's
        // request.
        String user = newPassenger();
        ActivityController<MainActivity> main = openLocationPage(user, LAT, LNG);
        MainActivity activity = main.get();
        // The pickup field fills in only after the fix given by openLocationPage has been turned
        // into a place name.
        TestSupport.waitUntil("pickup from the fix", () -> "Quiapo Church".equals(text(activity, R.id.pickupLocationView)));
        TestSupport.assertShown(activity.findViewById(R.id.pickupLocationView));

        // search page: pickup and drop-off typed and picked
        ActivityController<LocationSearchActivity> search = open(main, R.id.searchDropOffView, LocationSearchActivity.class);
        pick(search.get(), R.id.pickupView, "Binondo");
        pick(search.get(), R.id.dropoffView, "Rizal Park");
        returnResult(main, search);
        // The pattern accepts any "number - number" range, so the test does not depend on the fare
        // figures themselves.
        TestSupport.waitUntil("fare estimate", () -> text(activity, R.id.total_fare_estimate).matches(".*\\d+.*-.*\\d+.*"));
        TestSupport.assertShown(activity.findViewById(R.id.total_fare_estimate));
        // Kept for comparison: applying the promo must change it, and removing the promo must
        // restore it exactly.
        String estimate = text(activity, R.id.total_fare_estimate);
        // nearby drivers: the ETA from the first driver the stand-in finds, once the engine has its first fix
        TestSupport.waitUntil("driver ETA", () -> "1-3 min(s)".equals(text(activity, R.id.nearbyDriversView)));

        // promo: an unknown code is refused, a valid one lowers the estimate
        Dialog promo = openDialog(R.id.promoButton, activity);
        ((EditText) promo.findViewById(R.id.promoCodeEditText)).setText("nosuchcode");
        promo.findViewById(R.id.promoCodeConfirmButton).performClick();
        // The unknown code leaves the dialog open with an error on the field, so the same dialog
        // is reused for the valid code.
        TestSupport.waitUntil("invalid promo", () -> ((EditText) promo.findViewById(R.id.promoCodeEditText)).getError() != null);
        ((EditText) promo.findViewById(R.id.promoCodeEditText)).setText("welcome50");
        promo.findViewById(R.id.promoCodeConfirmButton).performClick();
        TestSupport.waitUntil("promo applied", () -> !promo.isShowing());
        assertEquals("PROMO APPLIED", ShadowToast.getTextOfLatestToast());
        assertTrue(!estimate.equals(text(activity, R.id.total_fare_estimate)));
        // A dialog opened while a promo is applied offers the remove button.
        Dialog applied = openDialog(R.id.promoButton, activity); // removing restores the estimate
        applied.findViewById(R.id.promoCodeRemoveButton).performClick();
        assertEquals(estimate, text(activity, R.id.total_fare_estimate));
        // Applied again so that the booked request carries the promo.
        Dialog again = openDialog(R.id.promoButton, activity);
        ((EditText) again.findViewById(R.id.promoCodeEditText)).setText("welcome50");
        again.findViewById(R.id.promoCodeConfirmButton).performClick();
        TestSupport.waitUntil("promo applied again", () -> !again.isShowing());


        // tip and notes
        Dialog tip = openDialog(R.id.paymentButton, activity);
        ((EditText) tip.findViewById(R.id.paymentEditText)).setText("20");
        tip.findViewById(R.id.paymentConfirmButton).performClick();
        assertEquals("TIP APPLIED", ShadowToast.getTextOfLatestToast());
        Dialog notes = openDialog(R.id.notesButton, activity);
        ((EditText) notes.findViewById(R.id.notesEditText)).setText("At the gate");
        notes.findViewById(R.id.notesConfirmButton).performClick();
        assertEquals("NOTES APPLIED", ShadowToast.getTextOfLatestToast());

        // book: the area's booking fee is confirmed first; the view the code highlights for it
        // (button_getmicab) surrounds the booking button, no second button of its own
        assertEquals(activity.findViewById(R.id.button_getmicab), activity.findViewById(R.id.bookingButton).getParent());
        Dialog fee = openDialog(R.id.bookingButton, activity);
        // The fee dialog must mention 50; contains keeps the check independent of how the amount
        // is formatted around it.
        assertTrue(String.valueOf(((TextView) fee.findViewById(R.id.feeTextView)).getText()).contains("50"));
        fee.findViewById(R.id.feeConfirmButton).performClick();
        assertEquals(Page.SEARCH_RIDE, activity.peekPage()); // at once; the stand-in driver accepts soon after
        // requestsOf goes over HTTP, so polling it waits until the backend has stored the booking;
        // get(0) is this booking because the passenger is new.
        TestSupport.waitUntil("request stored", () -> !requestsOf(user).isEmpty());
        JsonObject stored = requestsOf(user).get(0);
        // The code typed in lower case is stored in upper case.
        assertEquals("WELCOME50", stored.get("promoCode").getAsString());
        assertEquals("At the gate", stored.get("notes").getAsString());
        assertEquals(20, stored.get("bookingTip").getAsInt());
        // startsWith, because the stored address may carry more than the picked place's name.
        assertTrue(stored.get("pickupAddress").getAsString().startsWith("Binondo"));
        assertTrue(stored.get("dropoffAddress").getAsString().startsWith("Rizal Park"));
    }

    @Test
    public void searchPageTakesPickupFromPinAndDropOffFromNewBookmark() throws Exception {
        String user = newPassenger();
        ActivityController<MainActivity> main = openLocationPage(user, LAT, LNG);
        // Opened from the pickup field this time, so the place chosen on the pin page fills
        // pickupView.
        ActivityController<LocationSearchActivity> search = open(main, R.id.searchPickupView, LocationSearchActivity.class);

        // pickup: the pin page names the place under the map centre; a spot tapped on the map is what Confirm returns
        ActivityController<PinLocationActivity> pin = open(search, R.id.pin_button, PinLocationActivity.class);
        // Each check advances the clock, so the map and the naming of its centre can complete
        // between checks.
        TestSupport.waitUntil("pinned place", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "Quiapo Church".equals(text(pin.get(), R.id.addressTextView));
        });
        // the pin cursor stands on the map centre, the point that gets pinned
        View cursor = pin.get().findViewById(R.id.pin_cursor);
        TestSupport.assertShown(cursor);
        android.graphics.Rect at = new android.graphics.Rect(), mapArea = new android.graphics.Rect();
        cursor.getGlobalVisibleRect(at);
        pin.get().findViewById(R.id.map).getGlobalVisibleRect(mapArea);
        // On failure, the message shows the cursor's rectangle and the map centre it should hold.
        assertTrue(at + " holds " + mapArea.centerX() + "," + mapArea.centerY(), at.contains(mapArea.centerX(), mapArea.centerY()));
        GoogleMap map = map(pin.get());
        TestSupport.assertShown(pin.get().findViewById(R.id.map));
        // Retried with the clock advancing until the tap on this coordinate is accepted, since the
        // map may not be ready at first.
        TestSupport.waitUntil("Quiapo Taxi Bay tapped", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return map.tap(map.getProjection().toScreenLocation(new LatLng(14.5990, 120.9838)));
        });
        // Confirm stays unclickable until the tapped spot has been handled, so the test waits for
        // it before tapping.
        TestSupport.waitUntil("confirm unlocked", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return pin.get().findViewById(R.id.pin_button).isClickable();
        });
        // tap waits out the tap guard, so this click is not swallowed as a double tap.
        tap(pin.get().findViewById(R.id.pin_button));
        returnResult(search, pin);
        assertEquals("Quiapo Taxi Bay", text(search.get(), R.id.pickupView));

        // drop-off: a bookmark added first, then picked
        ActivityController<BookmarksActivity> bookmarks = open(search, R.id.bookmarkField, BookmarksActivity.class);
        // Lets the bookmarks page load its list before checking that it is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.waitUntil("no bookmarks yet", () -> bookmarks.get().findViewById(R.id.noActivitiesLayout).getVisibility() == View.VISIBLE);
        ActivityController<AddBookmarksActivity> add = open(bookmarks, R.id.addBookmarksLayout, AddBookmarksActivity.class);
        RecyclerView places = add.get().findViewById(R.id.recycler);
        for (String keyword : new String[]{"city hall", "Intramuros"}) { // a second search lists its own places first
            // assertShown returns the view it checks, so the text goes into the same field it has
            // just checked is shown.
            TestSupport.assertShown((EditText) add.get().findViewById(R.id.pickupView)).setText(keyword);
            // Advances the clock so a delayed search can run before rows are awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            // Also waiting for the spinner to stop ensures the rows come from this search, not
            // from the previous keyword's.
            TestSupport.waitUntil("places for " + keyword, () -> places.getChildCount() > 0
                    && !((SwipeRefreshLayout) add.get().findViewById(R.id.swipe_refresh)).isRefreshing());
        }
        // The first row must be Intramuros, showing that the second search replaced the city hall
        // results.
        assertEquals("Intramuros", TestSupport.assertShown((TextView) places.getChildAt(0).findViewById(R.id.textViewMainAddress)).getText().toString());
        TestSupport.assertShown(places.getChildAt(0)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bookmarkConfirmButton).performClick();
        TestSupport.waitUntil("bookmark added", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Bookmark"));
        // Back finishes the add page; its controller is then torn down and the bookmarks page
        // restarted, as on a return to it.
        add.get().onBackPressed();
        add.pause().stop().destroy();
        bookmarks.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView list = bookmarks.get().findViewById(R.id.recycler);
        // Exactly one row: the bookmark just added for a new passenger.
        TestSupport.waitUntil("bookmark listed", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bookmarkConfirmButton).performClick();
        // Picking the bookmark finishes the bookmarks page with the drop-off as its result, which
        // the search page receives here.
        returnResult(search, bookmarks);

        // both set: the search page closes and the map page shows the fare
        returnResult(main, search);
        TestSupport.waitUntil("fare estimate", () -> text(main.get(), R.id.total_fare_estimate).matches(".*\\d+.*-.*\\d+.*"));
        TestSupport.assertShown(main.get().findViewById(R.id.newDropOffView));
        assertEquals("Intramuros", text(main.get(), R.id.newDropOffView));
    }

    // ------------------------------------------------------------------ helpers

    /** The pin page's map, as its map fragment hands it out. */
    static GoogleMap map(PinLocationActivity pin) {
        // getMapAsync answers through a callback, so the one-slot array holds the map until the
        // wait sees it set.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) pin.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        TestSupport.waitUntil("map", () -> map[0] != null);
        return map[0];
    }

    /** A fresh passenger on the stand-in (POST users), so no earlier booking is pending; returns the e-mail. */
    static String newPassenger() throws Exception {
        TestSupport.backend();
        // nanoTime makes the address unique for each call, so each test gets its own account on
        // the shared backend.
        String email = "booker" + System.nanoTime() + "@standin.example";
        // Posted directly over HTTP, outside the app's API manager, so the app's session is left
        // as it was.
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.BASE_URL + "users").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            // Username and email are both the generated address; requestsOf later checks the
            // session's username against it.
            out.write(("{\"username\":\"" + email + "\",\"email\":\"" + email + "\",\"password\":\"secret123\","
                    + "\"firstName\":\"Bea\",\"lastName\":\"Cruz\",\"mobileNum\":\"+639171234567\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Only 201 passes; a rejected registration fails the test here rather than at login.
        assertEquals(201, http.getResponseCode());
        return email;
    }

    /**
     * The requests the stand-in holds for the passenger the app has signed in, as the server answers them (through
     * HTTP: a test in another Robolectric sandbox may have started the server, with a store of its own classes).
     */
    static List<JsonObject> requestsOf(String email) {
        // Reads the session the app holds, so this works only after the app has logged in as this
        // passenger, which the assertion checks.
        Session session = Application.getInstance(RuntimeEnvironment.getApplication()).getApplicationComponent()
                .getBeltenorApiManager().getSession();
        assertEquals(email, session.getUserId().getUsername());
        List<JsonObject> found = new ArrayList<>();
        try {
            // The list is filtered by the logged-in passenger's id and fetched with that
            // passenger's access token.
            for (JsonElement request : TestSupport.rest("GET", "requests?passengerId=" + session.getUserId().getId(), null,
                    session.getAccessToken()).getAsJsonArray()) found.add(request.getAsJsonObject());
        } catch (Exception e) {
            // Checked exceptions are wrapped, so callers, including the waitUntil predicate in the
            // booking test, need not handle them.
            throw new AssertionError(e);
        }
        return found;
    }

    @Test
    public void eachLocationFixIsPostedOnce() throws Exception {
        // Uses an existing account rather than a new one; this test books nothing.
        ActivityController<MainActivity> main = openLocationPage("passenger@standin.example", 14.5995, 120.9842);
        // Home, which has no map, then back from another app: the location client connects again.
        main.get().onBackPressed();
        TestSupport.waitUntil("home", () -> main.get().peekPage() == Page.HOME);
        // Stopping and starting again makes the location client connect a second time; the test
        // then checks that this does not double the fixes posted.
        main.pause().stop().start().resume();
        // Six seconds lets the reconnection and any earlier fixes settle before the listener
        // starts counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        List<LatLng> posted = new ArrayList<>();
        // Registered only after the restart, so only the fix simulated below is counted.
        Object listener = new Object() {
            @com.squareup.otto.Subscribe
            public void onLocationUpdate(co.beltenor.core.managers.GoogleApiClientManager.LocationUpdate update) {
                posted.add(update.getLocation());
            }
        };
        co.beltenor.core.managers.AppBus.getInstance().register(listener);
        try {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(14.6000);
            location.setLongitude(120.9850);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            // Idling delivers the fix and whatever the app posts for it before the listener is
            // removed.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Removed in finally, so a failure leaves no test listener on the shared bus.
            co.beltenor.core.managers.AppBus.getInstance().unregister(listener);
        }
        // More than one entry would mean the single fix reached the bus more than once.
        assertEquals(1, posted.size());
        assertEquals(14.6000, posted.get(0).latitude, 1e-9);
    }

    /**
     * Enables both providers, so the device reports location as available, then delivers one GPS
     * fix with the current time and an accuracy of 5 metres to the location manager.
     */
    static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    /** Logs in, starts the app from the preloader, and taps "book now" on Home. */
    static ActivityController<MainActivity> openLocationPage(String email, double lat, double lng) throws Exception {
        // The backend must run before the login below; permissions are granted before any fix or
        // activity, so the app can ask for updates at once.
        TestSupport.backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // This first fix comes before the app starts, so the location manager already holds a
        // position when the app asks for one.
        fix(lat, lng);
        // Logged in before the preloader starts, so it moves on to MainActivity.
        TestSupport.login(email, "secret123");
        ActivityController<PreloaderActivity> pre = Robolectric.buildActivity(PreloaderActivity.class).setup();
        // Robolectric records the activity that the preloader starts instead of launching it, so
        // the test builds MainActivity from that recorded intent.
        TestSupport.waitUntil("main activity started", () -> shadowOf(pre.get()).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(pre.get()).getNextStartedActivity()).setup();
        TestSupport.waitUntil("home", () -> main.get().peekPage() == Page.HOME);
        tap(main.get().findViewById(R.id.bookNowButton));
        TestSupport.waitUntil("location page", () -> main.get().peekPage() == Page.LOCATION);
        fix(lat, lng); // the first fix the engine hears
        return main;
    }

    /** A tap after the screens' one-second double-tap guard, on the view scrolled to. */
    static void tap(View view) {
        // 1100 ms passes the one-second guard since the previous tap; scrolledTo brings the view
        // on screen so assertShown can check it is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TestSupport.assertShown(TestSupport.scrolledTo(view));
        view.performClick();
        // Idling runs whatever the click posted before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // An empty string when the view is absent, so the predicates that compare text never
        // throw.
        return view == null ? "" : String.valueOf(view.getText());
    }

    static Dialog openDialog(int button, Activity activity) {
        tap(activity.findViewById(button));
        // The latest dialog is the one this tap opened; the assertions fail if the button opened
        // none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps a view that starts an activity for a result; the caller stops, as under a covering activity. */
    static <A extends Activity> ActivityController<A> open(ActivityController<? extends Activity> caller, int button, Class<A> type) {
        tap(caller.get().findViewById(button));
        // The start is recorded rather than run; the intent is checked to target the expected
        // class before the activity is built from it.
        ShadowActivity.IntentForResult started = shadowOf(caller.get()).getNextStartedActivityForResult();
        assertNotNull(type.getSimpleName() + " started", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The caller is paused and stopped as it would be when covered; returnResult later
        // restarts it.
        caller.pause().stop();
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    /** Types in a search box and picks the first place found. */
    static void pick(Activity search, int box, String keyword) {
        EditText input = search.findViewById(box);
        // Focus mirrors a user's tap into this box before typing.
        input.requestFocus();
        input.setText(keyword);
        // Advances the clock past the wait before a search runs, then polls until rows appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        RecyclerView recycler = search.findViewById(R.id.recycler);
        TestSupport.waitUntil("places for " + keyword, () -> recycler.getChildCount() > 0);
        // The first row is always the place picked, so the keyword must bring the wanted place to
        // the top.
        recycler.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished activity's result back to its caller, which starts again. */
    static void returnResult(ActivityController<? extends Activity> caller, ActivityController<? extends Activity> finished) {
        // The finished page must have called finish; otherwise it has no result to hand back.
        assertTrue(finished.get().isFinishing());
        // The first argument is the intent the page was started with, which matches the result to
        // the caller's request; the result code and data come from what the page set.
        shadowOf(caller.get()).receiveResult(finished.get().getIntent(), shadowOf(finished.get()).getResultCode(),
                shadowOf(finished.get()).getResultIntent());
        finished.pause().stop().destroy();
        // The caller comes back to the front, as after a covering activity ends, and idling runs
        // its result handling.
        caller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
