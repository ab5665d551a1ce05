/*
 * Robolectric tests of the About page in MainActivity. openAbout starts a new user's main screen
 * through TestSupport, taps the bottom-bar about item and waits for AboutFragment. Each test
 * starts from that page. The tests cover the user name and version shown, moving to
 * DevTeamFragment and back, the intents and dialog opened by the link views, and a driver-cancel
 * event posted on AppBus while the page is open.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import co.beltenor.core.engine.BookingEventType;
import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.fragments.AboutFragment;
import co.beltenor.gleek.passenger.fragments.DevTeamFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J40 the About page from the bottom bar, and J41 the development team page it opens. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {

    /**
     * Checks that the page stack top is Page.ABOUT and that the title shows the menu string, so
     * every test begins from the same known page.
     */
    private MainActivity openAbout() throws Exception {
        MainActivity main = TestSupport.startMainAsNewUser("about").get();
        main.findViewById(R.id.menu_about).performClick();
        // Waits on the fragment in the content container instead of asserting straight after the
        // click.
        TestSupport.waitUntil("the about page", () -> TestSupport.content(main) instanceof AboutFragment);
        assertEquals(Page.ABOUT, main.peekPage());
        TestSupport.assertShown(main.findViewById(R.id.dialog_title));
        assertEquals(main.getString(R.string.menu), ((TextView) main.findViewById(R.id.dialog_title)).getText().toString());
        return main;
    }

    @Test
    public void aboutShowsTheUserAndOpensTheDevTeamPage() throws Exception {
        MainActivity main = openAbout();
        assertEquals("Test Rider", ((TextView) main.findViewById(R.id.userName)).getText().toString());
        assertEquals("version 3.1.9", ((TextView) main.findViewById(R.id.app_version)).getText().toString());

        main.findViewById(R.id.dev_team).performClick();
        TestSupport.waitUntil("the dev team page", () -> TestSupport.content(main) instanceof DevTeamFragment);
        TestSupport.assertShown(main.findViewById(R.id.dialog_title));
        assertEquals(main.getString(R.string.the_development_team), ((TextView) main.findViewById(R.id.dialog_title)).getText().toString());
        // The dev team page shows the bare version number, while the about page prefixes it with
        // "version ".
        assertEquals("3.1.9", ((TextView) TestSupport.content(main).getView().findViewById(R.id.app_version)).getText().toString());

        // Back pops the dev team page, which brings the about fragment back into the content
        // container.
        main.onBackPressed();
        TestSupport.waitUntil("back on about", () -> TestSupport.content(main) instanceof AboutFragment);
    }

    @Test
    public void linksOpenTheBrowserTheDialerAndTheRatingDialog() throws Exception {
        MainActivity main = openAbout();

        main.findViewById(R.id.like_us_fb).performClick();
        // getNextStartedActivity removes the intent it returns, so each later click's intent is
        // read on its own.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(main.getString(R.string.fb_page_url), browser.getDataString());

        shadowOf(Looper.getMainLooper()).idle(); // the click debouncer lets the next click through
        main.findViewById(R.id.cebuPhoneNumber).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+63 900 0000001", dial.getDataString());

        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rate_us_gplay).performClick();
        // The rating link opens a dialog instead of an activity. getLatestDialog returns the most
        // recently created one.
        TestSupport.waitUntil("the rating dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDriverCancelWhileOnAboutAsksAndRefreshesTheTripCount() throws Exception {
        MainActivity main = openAbout();
        BeltenorApiManager api = Application.getInstance(RuntimeEnvironment.getApplication())
                .getApplicationComponent().getBeltenorApiManager();
        api.getSession().getUserId().setPassengerStats(null); // loaded at start; the event loads it again

        // The wait below needs both the stats to be non-null again and a showing dialog. The stats
        // were cleared to null just before, so non-null proves the event reloaded them.
        AppBus.getInstance().post(new AsyncEvent(BookingEventType.DRIVER_CANCEL_REQUEST));
        TestSupport.waitUntil("the stats and the dialog", () -> api.getSession().getUserId().getPassengerStats() != null
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A newly created user has no trips, so the reloaded count is 0.
        assertEquals(0, api.getSession().getUserId().getPassengerStats().getTripCount());
        assertTrue(TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Trip Cancelled"));
    }
}
