/*
 * Tests of MainActivity's Home page on a 360x640 dp xhdpi screen, which is 720x1280 pixels. Each
 * test creates a fresh passenger on the TestSupport backend, starts the main activity and reads
 * the Home fragment's view from R.id.content_main. The first test checks the greeting, the ride
 * count and the news and ride lists after one trip. The second follows each link and comes back by
 * posting ChangePageRequest events on AppBus, waiting on peekPage after each step. tearDown closes
 * the started activities between tests.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.managers.AppBus;
import co.beltenor.gleek.passenger.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J15: the Home page (on a 720x1280 screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomePageTest {

    private BeltenorApiManager api;

    @Before
    public void setUp() {
        TestSupport.backend();
        api = Application.getInstance(RuntimeEnvironment.getApplication()).getApplicationComponent().getBeltenorApiManager();
    }

    @After
    public void tearDown() {
        TestSupport.closeStarted();
    }

    @Test
    public void homeShowsThePassengerNewsAndRecentRides() throws Exception {
        TestSupport.freshPassenger("Hana", "Diaz");
        // One trip, so the ride list must hold exactly one row and the count must read "1 Ride".
        MainShellTest.trip(api, true);
        MainActivity main = TestSupport.startMain().get();

        View home = main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
        RecyclerView news = home.findViewById(R.id.recycler);
        RecyclerView rides = home.findViewById(R.id.recyclerActivities);
        TestSupport.waitUntil("news and rides", () -> news.getAdapter().getItemCount() > 0 && rides.getAdapter().getItemCount() == 1);
        TestSupport.assertShown(home.findViewById(R.id.userName));
        assertEquals("Hana", ((TextView) home.findViewById(R.id.userName)).getText().toString());
        // The ride count is filled in after the lists load, so the test waits for its text instead
        // of asserting it at once.
        TestSupport.waitUntil("trip count", () -> "1 Ride".contentEquals(((TextView) home.findViewById(R.id.userTrips)).getText()));
        TestSupport.assertShown(home.findViewById(R.id.userTrips));
        assertEquals(View.GONE, home.findViewById(R.id.empty_history_message).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.noActivitiesLayout).getVisibility());
        // No newer release on the server: no update card.
        assertEquals(View.GONE, home.findViewById(R.id.updateLayouts).getVisibility());
        // Every bottom-bar item names its page (the icons are placeholders).
        assertTrue(TestSupport.visibleTexts(main.findViewById(R.id.bottomNavigation))
                .containsAll(java.util.Arrays.asList("Home", "Activities", "Notifications", "About")));
    }

    @Test
    public void homeLinksOpenTheirPages() throws Exception {
        TestSupport.freshPassenger("Ivo", "Santos");
        MainActivity main = TestSupport.startMain().get();
        View home = main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
        RecyclerView news = home.findViewById(R.id.recycler);
        TestSupport.waitUntil("news", () -> news.getAdapter().getItemCount() > 0);

        TestSupport.assertShown(home.findViewById(R.id.viewAllNotifications));
        home.findViewById(R.id.viewAllNotifications).performClick();
        TestSupport.waitUntil("notifications", () -> main.peekPage() == Page.NOTIFICATIONS);
        // Going back is triggered by posting BACK_ACTION on the app bus, not by a key press.
        AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
        TestSupport.waitUntil("home", () -> main.peekPage() == Page.HOME);

        // The Home view is looked up again on return, since the earlier reference may belong to a
        // replaced fragment.
        View again = main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
        TestSupport.assertShown(again.findViewById(R.id.viewAllActivities));
        again.findViewById(R.id.viewAllActivities).performClick();
        TestSupport.waitUntil("history", () -> main.peekPage() == Page.HISTORY);
        AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
        TestSupport.waitUntil("home", () -> main.peekPage() == Page.HOME);

        // A news item opens its details, marked as coming from home.
        View third = main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
        RecyclerView list = third.findViewById(R.id.recycler);
        TestSupport.waitUntil("news", () -> list.getAdapter().getItemCount() > 0);
        // An unspecified height lets the list measure its full content, so its first child exists
        // to be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        list.getChildAt(0).performClick();
        TestSupport.waitUntil("details", () -> main.peekPage() == Page.NOTIFICATION_DETAILS);
        // The details page receives "FROM" set to "FROM HOME" in its arguments.
        assertEquals("FROM HOME", main.getSupportFragmentManager().findFragmentById(R.id.content_main).getArguments().getString("FROM"));
        // Posting MAIN_ACTIVITY brings the app back to Home from the details page.
        AppBus.getInstance().post(new ChangePageRequest(Page.MAIN_ACTIVITY));
        TestSupport.waitUntil("home", () -> main.peekPage() == Page.HOME);

        // Book now (no rides yet) replaces home with the booking page.
        View bookNow = main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView().findViewById(R.id.bookNowButton);
        TestSupport.assertShown(TestSupport.scrolledTo(bookNow));
        bookNow.performClick();
        TestSupport.waitUntil("location", () -> main.peekPage() == Page.LOCATION);
        // A single stacked page shows that the booking page replaced Home instead of being pushed
        // on top of it.
        assertEquals(1, main.countStackedPages());
    }
}
