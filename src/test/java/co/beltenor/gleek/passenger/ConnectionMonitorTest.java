/*
 * Robolectric tests of the main activity's connection monitor, which change the shadowed active
 * network and advance the main looper in ten-second steps. Each test starts from the backend
 * TestSupport prepares, stores a request id in the "LastRequest" preferences, and then checks what
 * the engine and the screen do once a network appears. A request a driver has taken becomes the
 * engine's current request. A request no driver has taken loses its saved id. A mobile EDGE
 * connection brings up a slow-speed warning. tearDown closes the started activities so that each
 * test starts clean.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.BeltenorService;
import co.beltenor.core.engine.models.Request;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J14: the connection monitor and the recovery of a request the engine has lost. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionMonitorTest {

    private BeltenorApiManager api;
    private BeltenorEngine engine;
    private SharedPreferences lastRequest;

    @Before
    public void setUp() {
        TestSupport.backend();
        Application app = Application.getInstance(RuntimeEnvironment.getApplication());
        api = app.getApplicationComponent().getBeltenorApiManager();
        engine = app.getApplicationComponent().getBeltenorEngine();
        // This is the preferences file the app reads to recover a request. The tests write
        // "LastRequestID" with commit, so the value is stored before the activity starts.
        lastRequest = RuntimeEnvironment.getApplication().getSharedPreferences("LastRequest", Context.MODE_PRIVATE);
    }

    /** The active network the activity sees (Robolectric's default one has no type). */
    static void network(Context context, int type, int subtype) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces Robolectric's default network, which has no type, with a connected one of the
        // given type and subtype. The subtype only matters for mobile, such as LTE against EDGE
        // below.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /** Lets the monitor's 10 s timer tick until the condition holds. */
    private static void tickUntil(String what, java.util.function.BooleanSupplier condition) {
        TestSupport.waitUntil(what, () -> {
            // Each poll advances the main looper by ten seconds, so every check runs after at
            // least one more tick of the monitor's timer. waitUntil repeats the poll until the
            // condition holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return condition.getAsBoolean();
        });
    }

    @After
    public void tearDown() {
        TestSupport.closeStarted();
    }

    @Test
    public void lostRequestWithADriverIsRestored() throws Exception {
        TestSupport.freshPassenger("Dina", "Go");
        Request taken = MainShellTest.trip(api, false);
        // trip(api, false) gives a request a driver has taken. Saving its id here stands for an
        // app that has lost track of its request.
        lastRequest.edit().putString("LastRequestID", taken.getId()).commit();

        network(TestSupport.startMain().get(), ConnectivityManager.TYPE_WIFI, 0);

        tickUntil("request restored", () -> engine.getCurrentRequest() != null);
        assertEquals(taken.getId(), engine.getCurrentRequest().getId());
        // After the restore, the saved id reads as empty, whether the key was blanked or removed.
        assertEquals("", lastRequest.getString("LastRequestID", ""));
    }

    @Test
    public void savedRequestWithoutADriverIsDropped() throws Exception {
        TestSupport.freshPassenger("Emil", "Tan");
        // A new request made straight through the service, which no driver has taken.
        Request waiting = ((BeltenorService) api.getService()).createRequest(new Request()).execute().body();
        lastRequest.edit().putString("LastRequestID", waiting.getId()).commit();

        network(TestSupport.startMain().get(), ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);

        // Here the key itself must be gone, and the engine must not have taken the request as its
        // current one.
        tickUntil("saved id dropped", () -> !lastRequest.contains("LastRequestID"));
        assertNull(engine.getCurrentRequest());
    }

    @Test
    public void slowMobileNetworkShowsAWarning() throws Exception {
        TestSupport.freshPassenger("Fe", "Uy");
        MainActivity main = TestSupport.startMain().get();
        network(main, ConnectivityManager.TYPE_WIFI, 0);
        // Connected on Wi-Fi: the start-up message is cleared.
        tickUntil("connected", () -> !TestSupport.visibleTexts(main.getWindow().getDecorView())
                .contains(main.getString(R.string.establish_connection)));

        // Switching to EDGE mobile while already connected is the step that should raise the
        // slow-speed warning.
        network(main, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);

        tickUntil("warning", () -> TestSupport.visibleTexts(main.getWindow().getDecorView())
                .contains("Your internet speed is slow. Your booking request might take a while."));
    }
}
