/*
 * Exercises the app's API manager and engine, as the application's Dagger component builds them,
 * against a local backend started by TestSupport.backend: login, token refresh after a 401, the
 * params a socket request carries, and a ride booked until a driver accepts it. Each test starts
 * from setUp, which brings the backend up, takes the component from the running Application and
 * registers a bus listener that records every BookingEventType arriving in an AsyncEvent. The
 * booking test waits on that shared events list. tearDown disconnects the socket singleton and
 * clears its static field, so the next test starts without it.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.BookingEventType;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.engine.messaging.SocketAdapter;
import co.beltenor.core.engine.models.Coordinates;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.gleek.passenger.activities.PreloaderActivity;
import co.beltenor.gleek.passenger.di.component.ApplicationComponent;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit2.Response;

/**
 * The app's own API manager and engine, as the Dagger graph builds them, against the stand-in
 * backend: login, the 401 → refresh path, and a ride booked until the driver stand-in confirms it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendEngineTest {

    private ApplicationComponent graph;
    private BeltenorApiManager api;
    /**
     * Written by the bus listener below and read by the waitUntil predicates; JUnit builds a new
     * test object for each test method, so each test starts with an empty list.
     */
    private final List<BookingEventType> events = new ArrayList<>();
    private final Object listener = new Object() {
        @Subscribe
        public void onAsyncEvent(AsyncEvent event) {
            // A null type is skipped, so the list holds only events that carry a BookingEventType.
            BookingEventType type = event.getEventId(BookingEventType.class);
            if (type != null) events.add(type);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // Taken from the running Application rather than built here, so the test uses whatever the
        // app's own graph provides.
        graph = Application.getInstance(RuntimeEnvironment.getApplication()).getApplicationComponent();
        api = graph.getBeltenorApiManager();
        // Registered before any test action, so an event posted early in a test is not missed.
        AppBus.getInstance().register(listener);
    }

    @After
    public void tearDown() throws Exception {
        // The singleton exists only once a test has set up PreloaderActivity; disconnecting first
        // keeps a connection from outliving the test.
        if (SocketAdapter.getInstance() != null) SocketAdapter.getInstance().disconnect();
        // The static field is cleared by reflection, so the next test does not find this
        // disconnected adapter.
        TestSupport.setStatic(SocketAdapter.class, "socketAdapter", null);
    }

    @Test
    public void logsInThroughTheApiManager() throws Exception {
        // Logs in through the app; the assertions then check that the API manager's session holds
        // the same token the login returned.
        Session session = TestSupport.login("passenger@standin.example", "secret123");

        assertTrue(api.getSession().isLoggedIn());
        assertEquals(session.getAccessToken(), api.getAccessToken());
        assertEquals("passenger@standin.example", api.getSession().getUserId().getEmail());
        // The bearer token now opens the passenger's own requests (dates read by JsonDateSerializer).
        Response<List<Request>> requests = graph.getBeltenorEngine().getRequests(0, 10).execute();
        assertEquals(200, requests.code());
        assertNotNull(requests.body());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedOnA401() throws Exception {
        // A new passenger, so the token expired below belongs to a session that no other test
        // shares.
        String oldToken = TestSupport.freshPassenger("Pat", "Cruz").getAccessToken();
        // The backend's test endpoint marks this token expired, so the next authenticated call is
        // answered with 401.
        TestSupport.rest("POST", "standin/sessions/expire", "{\"accessToken\":\"" + oldToken + "\"}", null);

        // The authenticator refreshes through POST sessions and the call is retried.
        Response<List<Request>> requests = graph.getBeltenorEngine().getRequests(0, 10).execute();

        // A 200 shows that the retried call succeeded; a token different from the old one shows
        // that the manager kept the refreshed session.
        assertEquals(200, requests.code());
        assertNotEquals(oldToken, api.getAccessToken());
        assertTrue(api.getSession().isLoggedIn());
    }

    @Test
    public void socketRequestsCarryTheAppNameAndKeyAsLists() throws Exception {
        // Setting up PreloaderActivity creates the SocketAdapter singleton that the test emits
        // through; try-with-resources closes the controller at the end.
        try (ActivityController<PreloaderActivity> controller = Robolectric.buildActivity(PreloaderActivity.class).setup()) {
            JSONObject request = new JSONObject().put("url", "/requests").put("params", new JSONObject());
            // The assertions read request after emit, so they pass only if emit writes the headers
            // into this same params object.
            SocketAdapter.getInstance().emit("get", request, null);
            // What the socket sends: the params as JSON text.
            JSONObject params = new JSONObject(request.toString()).getJSONObject("params");
            // Each value must be the first element of a JSON array, not a plain string.
            assertEquals(api.getAppName(), params.getJSONArray("x-appname").getString(0));
            assertEquals(api.getApiKey(), params.getJSONArray("x-apikey").getString(0));
        }
    }

    @Test
    public void booksARideUntilTheDriverConfirms() throws Exception {
        // Both engines come from the same component, so the socket state and the current request
        // the test reads are the ones the app uses.
        MessagingEngine messaging = graph.getMessagingEngine();
        BeltenorEngine engine = graph.getBeltenorEngine();
        // The program's start (socket adapter and messaging set up), then the login as LoginFragment does it.
        try (ActivityController<PreloaderActivity> controller = Robolectric.buildActivity(PreloaderActivity.class).setup()) {
            TestSupport.freshPassenger("Pat", "Cruz");
            // Connected explicitly after the login, so the socket joins with the new passenger's
            // session.
            SocketAdapter.getInstance().connect();
            // A new passenger has no pending request, so this ends in REQUEST_UNAVAILABLE, which
            // the wait below uses as its readiness signal together with the messaging connection.
            engine.retrieveLastPendingRequest();
            TestSupport.waitUntil("the socket announced and no pending request",
                    () -> messaging.isConnected() && events.contains(BookingEventType.REQUEST_UNAVAILABLE));

            // Pickup and drop-off are both given coordinates and a name, as the booking screens
            // would fill them.
            Request request = new Request();
            request.setPickupLocation(new Coordinates(14.5995, 120.9842));
            request.setDropoffLocation(new Coordinates(14.5547, 121.0244));
            request.setPickupAddress("Pickup");
            request.setDropoffAddress("Dropoff");
            engine.triggerRequestRide(request, false);

            // Waits for either outcome, so a failed booking ends the wait early; the assertion
            // then prints the recorded events to show what happened.
            TestSupport.waitRunning("REQUEST_SUCCESS", () -> events.contains(BookingEventType.REQUEST_SUCCESS)
                    || events.contains(BookingEventType.REQUEST_FAILED));
            assertTrue(events.toString(), events.contains(BookingEventType.REQUEST_SUCCESS));
            // An acceptance time on the current request shows that the driver's answer reached the
            // engine, not only the booking.
            assertNotNull(engine.getCurrentRequest().getAcceptedAt());
            assertEquals("5f0000000000000000000101", engine.getCurrentRequest().getDriverId().getId());
        } finally {
            // Runs even when an assertion fails, cancelling through the backend's driver control
            // so that an accepted ride does not carry into later tests.
            TestSupport.driver("cancel", null);
        }
    }
}
