/*
 * Robolectric tests of how the main screen handles server notifications, run against the backend
 * that TestSupport.backend() prepares. Each test creates a fresh passenger and starts
 * MainActivity. Because the server calls are asynchronous, each test then polls with
 * TestSupport.waitUntil until the result shows on the server, in the shared BeltenorApiManager, or
 * in the views. The first test checks that the start-up popup is shown, marked read and not shown
 * again on the next start. The second feeds a location fix and advances the main looper until the
 * notifications tab shows a badge. setUp takes a fresh api handle for every test, and tearDown
 * closes whatever TestSupport started.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.BeltenorService;
import co.beltenor.core.engine.models.Notification;
import co.beltenor.gleek.passenger.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import q.rorbin.badgeview.QBadgeView;

/** J12 (start-up popup, preset comments) and J13 (unread badge on the notifications tab). */
@RunWith(RobolectricTestRunner.class)
public class MainNotificationsTest {

    private BeltenorApiManager api;

    @Before
    public void setUp() {
        TestSupport.backend();
        // This is the same manager the activity reaches through Application.getInstance, so its
        // cached notifications and comments show what the running app has loaded.
        api = Application.getInstance(RuntimeEnvironment.getApplication()).getApplicationComponent().getBeltenorApiManager();
    }

    /**
     * Asks the server itself, not the manager's cache, whether the first notification has a read
     * time. Any failure becomes an AssertionError, including an empty list or a null body. This
     * keeps the method usable as a waitUntil condition with no throws clause.
     */
    private boolean firstNotificationRead() {
        try {
            List<Notification> all = ((BeltenorService) api.getService()).getNotifications().execute().body();
            return all.get(0).getReadAt() != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        TestSupport.closeStarted();
    }

    @Test
    public void popupShowsOnceAndIsMarkedRead() throws Exception {
        TestSupport.freshPassenger("Rina", "Lopez");
        TestSupport.startMain();

        // Waits for a dialog that actually holds a markdown view, because the latest dialog alone
        // could be some other one.
        TestSupport.waitUntil("popup", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.markdown_view) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(((TextView) popup.findViewById(R.id.markdown_view)).getText().toString().startsWith("Welcome!"));
        assertTrue(TestSupport.visibleTexts(popup.findViewById(R.id.buttons_container)).contains("Book now"));
        // Marking the popup read is a separate asynchronous call, so the test polls the server
        // until the read time appears.
        TestSupport.waitUntil("marked read", this::firstNotificationRead);
        TestSupport.waitUntil("preset comments", () -> api.getComments() != null && !api.getComments().isEmpty());

        // The next start finds it read and shows no popup.
        TestSupport.startMain();
        // The cache from the first start still holds the notification as unread, so this condition
        // only becomes true once the second start has reloaded the list.
        TestSupport.waitUntil("notifications reloaded", () -> api.getNotifications().get(0).getReadAt() != null);
        // assertSame proves no newer dialog was created, so the second start showed no popup.
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void badgeShowsTheUnreadCountOnceTheEngineHasALocation() throws Exception {
        TestSupport.freshPassenger("Badge", "Reyes");
        // Without these permissions the engine would receive no location, and the badge would
        // never be requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = TestSupport.startMain().get();
        // The popup (the first of the three seeded notifications) is marked read first.
        TestSupport.waitUntil("marked read", this::firstNotificationRead);
        // Walks bottomNavigation, then its first child (the menu view), then that child's third
        // item, which is the notifications tab.
        View tab = ((android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(0)).getChildAt(2);
        // With no location yet, no badge is bound to the tab.
        assertEquals(null, badgeOf(tab));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(14.5995);
        fix.setLongitude(120.9842);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Delivers the fix to every listener registered on the GPS provider.
        shadowOf(locations).simulateLocation(fix);

        // The count is asked for on the next 1 s retry.
        TestSupport.waitUntil("badge", () -> {
            // Each poll moves the main looper one second ahead so the pending retry runs. The
            // expected 2 is the three seeded notifications minus the popup already marked read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return badgeOf(tab) != null && badgeOf(tab).getBadgeNumber() == 2; // the two other seeded ones
        });
    }

    /** The badge bound to the view (the stand-in keeps one badge per target). */
    @SuppressWarnings("unchecked")
    private static QBadgeView badgeOf(View target) {
        try {
            // Reads QBadgeView's private static BOUND map by reflection. get returns null when no
            // badge has been bound to the view yet.
            Field bound = QBadgeView.class.getDeclaredField("BOUND");
            bound.setAccessible(true);
            return ((Map<View, QBadgeView>) bound.get(null)).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
