/*
 * Robolectric tests of MainActivity as a page host, run against the prepared test backend. The
 * page checks rely on MainActivity.peekPage and countStackedPages, and on ChangePageRequest events
 * posted on AppBus. One test checks the drawer header; others check bottom bar and drawer
 * navigation, intents that replace the stack or open tracking, and starting and stopping
 * EngineService around pause and resume. trip() sets up server state before the activity starts,
 * because the screens read that state when they load. Every test starts with a fresh passenger,
 * and tearDown closes the activities that were started.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.BeltenorService;
import co.beltenor.core.engine.models.Coordinates;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.managers.AppBus;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.activities.PreloaderActivity;
import co.beltenor.gleek.passenger.notifications.MessageJobScheduler;
import co.beltenor.gleek.passenger.service.EngineService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** J11 (page host, drawer, bottom bar, start page, page stack) and J49 (EngineService while paused). */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /**
     * Reset in setUp after the backend is prepared. The tests and trip() use it to reach the same
     * service and session as the app.
     */
    private BeltenorApiManager api;

    @Before
    public void setUp() {
        TestSupport.backend();
        api = Application.getInstance(RuntimeEnvironment.getApplication()).getApplicationComponent().getBeltenorApiManager();
    }

    /** A request of the logged-in passenger, taken by the seeded driver; finished when asked. */
    static Request trip(BeltenorApiManager api, boolean finished) throws Exception {
        // The manager exposes a general service, so it is cast to reach the typed create and
        // update calls.
        BeltenorService service = (BeltenorService) api.getService();
        Request request = new Request();
        request.setPickupAddress("Rizal Park");
        request.setPickupLocation(new Coordinates(14.5831, 120.9794));
        request.setDropoffAddress("Intramuros");
        request.setDropoffLocation(new Coordinates(14.5906, 120.9752));
        request.setFareEstimate(new long[]{120, 150});
        // The request is created first so the server assigns the id that the update below needs.
        Request created = service.createRequest(request).execute().body();
        HashMap<String, Object> values = new HashMap<>();
        // Setting a driver and an acceptance time makes the request count as taken.
        values.put("driverId", "5f0000000000000000000101");
        values.put("acceptedAt", "2024-06-03T08:00:00.000Z");
        // A loaded time plus an unloaded time marks the trip as finished. Without them the request
        // stays running, which the tracking test relies on.
        if (finished) {
            values.put("loadedAt", "2024-06-03T08:10:00.000Z");
            values.put("unloadedAt", "2024-06-03T08:30:00.000Z");
        }
        // Returns the server's copy after the update, so callers can pass it in an intent with its
        // id and times filled in.
        return service.updateRequest(created.getId(), values).execute().body();
    }

    @After
    public void tearDown() {
        TestSupport.closeStarted();
    }

    @Test
    public void savedSessionStartsOnHomeWithDrawerHeaderFromPassengerStats() throws Exception {
        TestSupport.freshPassenger("Mara", "Cruz");
        // One finished trip makes the passenger's trip count 1, which the header then shows.
        trip(api, true);

        MainActivity main = TestSupport.startMain().get();

        // A saved session opens directly on HOME, with no login step.
        assertEquals(Page.HOME, main.peekPage());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Mara Cruz", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvName)).getText().toString());
        TextView trips = nav.getHeaderView(0).findViewById(R.id.tvTrips);
        // The stats arrive after the activity starts, so the test waits for the text. It also
        // checks the singular wording for a count of 1.
        TestSupport.waitUntil("trip count", () -> "1 Ride".contentEquals(trips.getText()));
        assertEquals(1, api.getSession().getUserId().getPassengerStats().getTripCount());
    }

    @Test
    public void bottomBarAndDrawerSwitchPagesOnTheStack() throws Exception {
        TestSupport.freshPassenger("Nico", "Bautista");
        MainActivity main = TestSupport.startMain().get();

        // Each bottom bar tap pushes a new page on top of HOME.
        main.findViewById(R.id.menu_activities).performClick();
        TestSupport.waitUntil("history", () -> main.peekPage() == Page.HISTORY);
        main.findViewById(R.id.menu_notifications).performClick();
        TestSupport.waitUntil("notifications", () -> main.peekPage() == Page.NOTIFICATIONS);
        // A request for the page on top is ignored.
        AppBus.getInstance().post(new ChangePageRequest(Page.NOTIFICATIONS));
        main.findViewById(R.id.menu_about).performClick();
        TestSupport.waitUntil("about", () -> main.peekPage() == Page.ABOUT);
        // The stack holds 4 pages: HOME, HISTORY, NOTIFICATIONS and ABOUT. This proves the
        // repeated NOTIFICATIONS request added nothing.
        assertEquals(4, main.countStackedPages());

        // BACK_ACTION pops ABOUT, so NOTIFICATIONS is on top again.
        AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
        TestSupport.waitUntil("back", () -> main.peekPage() == Page.NOTIFICATIONS);


        // MAIN_ACTIVITY cuts the stack back to its base, the home page.
        AppBus.getInstance().post(new ChangePageRequest(Page.MAIN_ACTIVITY));
        TestSupport.waitUntil("home", () -> main.peekPage() == Page.HOME);
        // The base page is kept, so exactly one page remains.
        assertEquals(1, main.countStackedPages());
    }

    @Test
    public void driverCancelledTripReplacesThePageWithLocationAndTellsThePassenger() throws Exception {
        TestSupport.freshPassenger("Lito", "Ramos");
        ActivityController<MainActivity> controller = TestSupport.startMain();
        MainActivity main = controller.get();

        // A FROM value the activity does not recognise changes nothing. HOME stays on top, and
        // nothing was awaited.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("FROM", "NOT A SOURCE"));
        assertEquals(Page.HOME, main.peekPage());

        controller.newIntent(new Intent(main, MainActivity.class).putExtra("FROM", "DRIVER_CANCELLED_TRIP"));
        TestSupport.waitUntil("location", () -> main.peekPage() == Page.LOCATION);
        // DRIVER_CANCELLED_TRIP replaces the whole stack instead of pushing onto it, so only
        // LOCATION remains.
        assertEquals(1, main.countStackedPages());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.visibleTexts(dialog.getWindow().getDecorView()).contains("Trip Cancelled"));
    }

    @Test
    public void anotherPassengersRequestOpensTrackingOrTellsTheTripEnded() throws Exception {
        // Both trips belong to the first passenger. The session then switches to a second
        // passenger, so the requests opened below are someone else's.
        TestSupport.freshPassenger("Owner", "One");
        Request running = trip(api, false);
        Request ended = trip(api, true);
        TestSupport.freshPassenger("Friend", "Two");

        // A running request passed as the "request" extra opens HISTORY_DETAILS, with the
        // fragment's "tracking" argument set.
        MainActivity tracking = TestSupport.started(Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("request", running))).setup().get();
        assertEquals(Page.HISTORY_DETAILS, tracking.peekPage());
        assertTrue(tracking.getSupportFragmentManager().findFragmentById(R.id.content_main).getArguments().getBoolean("tracking"));

        MainActivity done = TestSupport.started(Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("request", ended))).setup().get();
        // A finished request opens no page. It only shows a dialog with the trip-completed label.
        assertEquals(null, done.peekPage());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.visibleTexts(dialog.getWindow().getDecorView())
                .contains(done.getString(R.string.label_trip_completed)));
    }

    @Test
    public void engineServiceRunsWhilePausedAndEmptyUserIdGoesBackToPreloader() throws Exception {
        TestSupport.freshPassenger("Tess", "Villa");
        ActivityController<MainActivity> controller = TestSupport.startMain();
        MainActivity main = controller.get();

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        // Pausing the activity starts EngineService with ACTION_SYNC.
        controller.pause();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(Intent.ACTION_SYNC, started.getAction());
        assertEquals(EngineService.class.getName(), started.getComponent().getClassName());
        // The service, run with that intent, schedules the message job; stopping it cancels the job.
        ServiceController<EngineService> service = Robolectric.buildService(EngineService.class, started).create().startCommand(0, 1);
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The only job checked is the first pending one, which must run MessageJobScheduler.
        assertEquals(MessageJobScheduler.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        service.destroy();
        // Destroying the service leaves no pending job at all.
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        // With an empty user id, resuming stops EngineService, starts PreloaderActivity and
        // finishes MainActivity.
        api.getSession().getUserId().setId("");
        controller.resume();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(EngineService.class.getName(), stopped.getComponent().getClassName());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PreloaderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
