/*
 * Exercises the ride search against the test backend. startMain registers a passenger, places the
 * device at the Quiapo pickup and starts the app. book then does what the location page does on
 * booking: the engine posts the request and the search page opens. The tests watch the page, the
 * engine's current request and the server's copy to check four cases: a found driver, a cancelled
 * search, a search that finds nobody and retries once, and the booking-notes page. The static
 * current lets @After end the running activity and cancel the backend driver's ride before the
 * next test.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import co.beltenor.core.engine.models.Coordinates;
import co.beltenor.core.engine.models.Metadata;
import co.beltenor.core.engine.models.Promo;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.utils.DateUtil;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.activities.PreloaderActivity;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;
import co.beltenor.gleek.passenger.engine.BeltenorEngineState;

/** J26 search for a driver (and J42 the engine's request protocol, J25 booking notes). */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * request() joins name and address into the posted address, for example "Quiapo Church, Quezon
     * Blvd, Quiapo, Manila".
     */
    static final TripPoint QUIAPO = new TripPoint("Quiapo Church", "Quezon Blvd, Quiapo, Manila", new LatLng(14.5987, 120.9836), "Manila");
    static final TripPoint RIZAL_PARK = new TripPoint("Rizal Park", "Roxas Blvd, Ermita, Manila", new LatLng(14.5831, 120.9794), "Manila");
    /** More than max_search_distance from the stand-in driver: no driver is found. */
    static final TripPoint AYALA = new TripPoint("Ayala Center", "Ayala Ave, Makati", new LatLng(14.5509, 121.0246), "Makati");

    static ActivityController<MainActivity> current;

    @After
    public void endApp() throws Exception {
        // Drops the socket and bus singletons along with the activity, then frees the backend
        // driver.
        TestSupport.endApp(current);
        current = null;
        TestSupport.driver("cancel", null);
    }

    @Test
    public void searchFindsTheDriverAndOpensTrip() throws Exception {
        ActivityController<MainActivity> main = startMain("search");
        book(QUIAPO, RIZAL_PARK);
        TestSupport.waitUntil("search page", () -> main.get().peekPage() == Page.SEARCH_RIDE);
        assertTrue(texts(main).contains("Informing nearby drivers..."));
        // waitRunning moves the clock 100 ms per pass, so the search timers keep running until a
        // driver accepts.
        TestSupport.waitRunning("trip", () -> main.get().peekPage() == Page.TRIP);
        assertEquals(BeltenorEngineState.ON_TRIP, engineState());
        // The driver on the engine's request must be the user the backend driver reports.
        assertEquals(TestSupport.driverState().get("userId").getAsString(), engine().getCurrentRequest().getDriverId().getId());
    }

    @Test
    public void cancelledSearchStoresCancelAndGoesBack() throws Exception {
        ActivityController<MainActivity> main = startMain("cancel");
        book(QUIAPO, RIZAL_PARK);
        // Waits until the engine holds the server's id for the request before cancelling.
        TestSupport.waitUntil("request saved", () -> main.get().peekPage() == Page.SEARCH_RIDE && engine().getCurrentRequest().getId() != null);
        String id = engine().getCurrentRequest().getId();
        main.get().findViewById(R.id.cancelButton).performClick();
        TestSupport.waitUntil("cancel dialog", () -> dialogWith(R.id.cancelConfirmButton) != null);
        // Pressing cancel already clears the engine's request, before the dialog's confirm button
        // is pressed.
        assertNull(engine().getCurrentRequest());
        dialogWith(R.id.cancelConfirmButton).findViewById(R.id.cancelConfirmButton).performClick();
        TestSupport.waitUntil("back", () -> main.get().peekPage() != Page.SEARCH_RIDE);
        // Reads the request through the app's own service and session; a cancel time must have
        // been stored.
        Request stored = ((co.beltenor.core.engine.BeltenorService) Application.getInstance(RuntimeEnvironment.getApplication())
                .getApplicationComponent().getBeltenorApiManager().getService()).getRequest(id).execute().body();
        assertNotNull(stored.getCancelledAt());
    }

    @Test
    public void failedSearchRetriesOnceThenReportsUnsuccessful() throws Exception {
        ActivityController<MainActivity> main = startMain("nodriver");
        book(AYALA, RIZAL_PARK);
        TestSupport.waitUntil("search page", () -> main.get().peekPage() == Page.SEARCH_RIDE && engine().getCurrentRequest().getId() != null);
        String first = engine().getCurrentRequest().getId();
        // Moves app time up to 400 s, in 5 s steps, until the retry message appears.
        runFor(Duration.ofSeconds(400), () -> texts(main).contains("Still searching for a driver..."));
        TestSupport.waitUntil("second request", () -> engine().getCurrentRequest() != null && engine().getCurrentRequest().getId() != null);
        // The retry must be a new request with a different id.
        assertTrue(!first.equals(engine().getCurrentRequest().getId()));
        // Once the second attempt runs out too, a dialog must report that no drivers were found.
        runFor(Duration.ofSeconds(400), () -> dialogSaying("No drivers found. Please try again.") != null);
    }

    @Test
    public void bookingNotesConfirmSendsNotesAndSearches() throws Exception {
        ActivityController<MainActivity> main = startMain("notes");
        Bundle extra = new Bundle();
        // Same bundle keys as book uses.
        extra.putParcelable("request", request(QUIAPO, RIZAL_PARK));
        extra.putParcelable("loc", QUIAPO);
        extra.putParcelable("locTo", RIZAL_PARK);
        // No code posts this page (JOBS J25); it is opened the way MainActivity maps it.
        AppBus.getInstance().post(new ChangePageRequest(Page.BOOKING_NOTES, extra));
        TestSupport.waitUntil("notes page", () -> main.get().peekPage() == Page.BOOKING_NOTES);
        assertTrue(texts(main).containsAll(java.util.Arrays.asList("Quiapo Church", "Rizal Park")));
        ((TextView) main.get().findViewById(R.id.edit_booking_notes)).setText("  Blue gate  ");
        // button_confirm is wired once the booking areas arrive.
        TestSupport.waitUntil("areas", () -> main.get().findViewById(R.id.button_confirm).hasOnClickListeners());
        main.get().findViewById(R.id.button_confirm).performClick();
        // The search goes on from the notes page to the trip with the stand-in driver.
        TestSupport.waitRunning("trip", () -> main.get().peekPage() == Page.TRIP);
        // The notes were typed with spaces around them and must be stored trimmed.
        assertEquals("Blue gate", engine().getCurrentRequest().getNotes());
    }

    // ------------------------------------------------------------------ the way in

    static BeltenorEngine engine() {
        return Application.getInstance(RuntimeEnvironment.getApplication()).getApplicationComponent().getBeltenorEngine();
    }

    static BeltenorEngineState engineState() throws Exception {
        // Reads the engine's private field "state" by reflection; renaming that field makes this
        // throw NoSuchFieldException.
        java.lang.reflect.Field f = BeltenorEngine.class.getDeclaredField("state");
        f.setAccessible(true);
        return (BeltenorEngineState) f.get(engine());
    }

    /** The showing dialog that has a view with this id. */
    static Dialog dialogWith(int id) {
        // The first showing dialog that holds a view with the id is returned, or null if none
        // does.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    /** The showing dialog that shows this text. */
    static Dialog dialogSaying(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && TestSupport.visibleTexts(d.getWindow().getDecorView()).contains(text)) return d;
        return null;
    }

    static List<String> texts(ActivityController<MainActivity> main) {
        return TestSupport.visibleTexts(main.get().getWindow().getDecorView());
    }

    /** A fresh passenger logs in; the saved session starts PreloaderActivity, which starts MainActivity. */
    static ActivityController<MainActivity> startMain(String who) throws Exception {
        // Every start gets a clean backend, device identity and singletons, plus a new passenger
        // named after who.
        TestSupport.backend();
        TestSupport.loginFresh(who);
        // The passenger stands at the pickup, and the device knows where it is.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Location permissions and a last known GPS fix at QUIAPO stamped with the current time,
        // so the app finds the passenger at the pickup.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(QUIAPO.getCoordinates().latitude);
        here.setLongitude(QUIAPO.getCoordinates().longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        ActivityController<PreloaderActivity> pre = Robolectric.buildActivity(PreloaderActivity.class).setup();
        TestSupport.waitUntil("main activity started", () -> shadowOf(pre.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(pre.get()).getNextStartedActivity();
        // The preloader is ended once it has produced its intent, leaving only MainActivity live.
        pre.pause().stop().destroy();
        // Also stored in current, so @After closes it even when the test fails.
        ActivityController<MainActivity> main = current = Robolectric.buildActivity(MainActivity.class, next).setup();
        TestSupport.waitUntil("home", () -> main.get().peekPage() != null);
        // Waits for the socket before booking, so driver events can reach the app.
        TestSupport.waitUntil("socket", () -> co.beltenor.core.engine.messaging.SocketAdapter.getInstance().isConnected());
        return main;
    }

    /** What LocationFragment.searchRide does once the route and the fare estimate are known. */
    static void book(TripPoint from, TripPoint to) {
        Request request = request(from, to);
        Bundle extra = new Bundle();
        extra.putParcelable("request", request);
        extra.putParcelable("loc", from);
        extra.putParcelable("locTo", to);
        // The engine starts the request before the search page is asked for on the bus.
        engine().triggerRequestRide(request, false);
        AppBus.getInstance().post(new ChangePageRequest(Page.SEARCH_RIDE, extra));
    }

    static Request request(TripPoint from, TripPoint to) {
        Request request = new Request();
        request.setPickupAddress(from.getName() + ", " + from.getAddress());
        request.setPickupLocation(new Coordinates(from.getCoordinates()));
        request.setDropoffAddress(to.getName() + ", " + to.getAddress());
        request.setDropoffLocation(new Coordinates(to.getCoordinates()));
        // Fixed estimate range 120 to 150 with no tip or notes; the promo and metadata are empty
        // objects but are still set on the request.
        request.setFareEstimate(new long[]{120, 150});
        Promo promo = new Promo();
        Metadata metadata = new Metadata(null);
        metadata.setPromoId(promo);
        request.setBookingTip(0.0F);
        request.setNotes("");
        request.setExpiresAt(DateUtil.getFuture(60000));
        request.setPromo(promo);
        request.setPromoId(promo.getId());
        request.setPromoCode(promo.getCode());
        request.setMetadata(metadata);
        return request;
    }

    /** Books from Quiapo and waits for the trip page. */
    static ActivityController<MainActivity> onTrip(String who) throws Exception {
        ActivityController<MainActivity> main = startMain(who);
        book(QUIAPO, RIZAL_PARK);
        TestSupport.waitRunning("trip", () -> main.get().peekPage() == Page.TRIP);
        // Also waits for the text "ABC 1234", so the trip page has filled in its details.
        TestSupport.waitUntil("driver shown", () -> texts(main).contains("ABC 1234"));
        return main;
    }

    /** Moves the main looper's clock on in 5 s steps (the search timers tick every 5 s). */
    static void runFor(Duration limit, java.util.function.BooleanSupplier condition) throws Exception {
        // A limit of 400 s allows up to 80 passes. Each pass moves the clock 5 s, sleeps 30 ms of
        // real time so network threads can post answers, then idles to run them before the check.
        for (long t = 0; t < limit.toMillis(); t += 5000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("condition not reached in " + limit);
    }
}
