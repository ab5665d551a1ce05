/*
 * Checks the rules the booking pages enforce: a pickup outside every service area, the same place
 * for pickup and drop-off, naming the pin page's map centre, bookmark duplicates and removal, a
 * bookmark search cleared before it runs, and location being turned off. Each test reaches its
 * page as a new passenger through BookingJobsTest's helpers. GeocoderWithAddresses replaces the
 * platform Geocoder in the one test configured with it, answering from a static list that the test
 * sets before each run of the geocoding service.
 */
package co.beltenor.gleek.passenger;

import static co.beltenor.gleek.passenger.BookingJobsTest.LAT;
import static co.beltenor.gleek.passenger.BookingJobsTest.LNG;
import static co.beltenor.gleek.passenger.BookingJobsTest.newPassenger;
import static co.beltenor.gleek.passenger.BookingJobsTest.open;
import static co.beltenor.gleek.passenger.BookingJobsTest.openLocationPage;
import static co.beltenor.gleek.passenger.BookingJobsTest.pick;
import static co.beltenor.gleek.passenger.BookingJobsTest.returnResult;
import static co.beltenor.gleek.passenger.BookingJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import co.beltenor.gleek.passenger.activities.AddBookmarksActivity;
import co.beltenor.gleek.passenger.activities.BookmarksActivity;
import co.beltenor.gleek.passenger.activities.LocationSearchActivity;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.activities.PinLocationActivity;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.gleek.passenger.service.GeocodeAddressIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The checks the booking pages make: service areas, same places, reverse geocoding, location off. */
@RunWith(RobolectricTestRunner.class)
public class BookingRulesTest {

    @Test
    public void pickupOutsideEveryAreaIsNotSupportedAndCancelGoesHome() throws Exception {
        // A fix at these coordinates falls outside every area the backend serves, so the pickup
        // field shows "Area not supported".
        ActivityController<MainActivity> main = openLocationPage(newPassenger(), 10.3157, 123.8854); // Cebu
        TestSupport.waitUntil("area check", () -> "Area not supported".equals(text(main.get(), R.id.pickupLocationView)));
        TestSupport.assertShown(main.get().findViewById(R.id.pickupLocationView));
        // Gives the page time to open its dialog after the area check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's cancel button is the fee layout's; cancelling returns to Home.
        dialog.findViewById(R.id.feeCancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Page.HOME, main.get().peekPage());
    }

    @Test
    public void sameStartAndDestinationIsRefused() throws Exception {
        ActivityController<MainActivity> main = openLocationPage(newPassenger(), LAT, LNG);
        ActivityController<LocationSearchActivity> search = open(main, R.id.searchDropOffView, LocationSearchActivity.class);
        pick(search.get(), R.id.pickupView, "Binondo");
        // The same keyword for both, and the first result is picked each time, so pickup and
        // drop-off are the same place.
        pick(search.get(), R.id.dropoffView, "Binondo");
        returnResult(main, search);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The refusal is checked by the dialog's visible text matching the app's own string.
        assertTrue(TestSupport.visibleTexts(dialog.getWindow().getDecorView())
                .contains(main.get().getString(R.string.same_location)));
    }

    /** The device's geocoder, answering with the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAddresses {
        /**
         * Empty unless a test sets it; static because the shadow instance is created by
         * Robolectric, not by the test.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Claims a geocoder is available, so code that checks isPresent goes on to call
            // getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the test's list as it is.
            return addresses;
        }
    }

    @Test
    @Config(shadows = GeocoderWithAddresses.class)
    public void pinPageReverseGeocodesTheMapCentreAndReportsFailure() throws Exception {
        ActivityController<MainActivity> main = openLocationPage(newPassenger(), LAT, LNG);
        ActivityController<LocationSearchActivity> search = open(main, R.id.searchDropOffView, LocationSearchActivity.class);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ; // the map page's own
        ActivityController<PinLocationActivity> pin = open(search, R.id.pin_button, PinLocationActivity.class);
        // Robolectric records the service start instead of running it, so the test runs the
        // service below with answers it chooses.
        android.content.Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GeocodeAddressIntentService.class.getName(), request.getComponent().getClassName());

        // an address without street or district can't name the pin: the page says so
        Address bare = new Address(Locale.US);
        bare.setLocality("Manila");
        GeocoderWithAddresses.addresses = Collections.singletonList(bare);
        // Runs the service synchronously with the recorded intent; idling then delivers its reply
        // to the pin page.
        Robolectric.buildIntentService(GeocodeAddressIntentService.class, request).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Failed to get location, please try again.", ShadowToast.getTextOfLatestToast());

        // an address: confirming returns it, named "<street>, <district>"
        Address address = new Address(Locale.US);
        address.setThoroughfare("Quezon Blvd");
        address.setSubLocality("Quiapo");
        address.setLocality("Manila");
        address.setSubAdminArea("Metro Manila");
        address.setLatitude(LAT);
        address.setLongitude(LNG);
        GeocoderWithAddresses.addresses = Collections.singletonList(address);
        Robolectric.buildIntentService(GeocodeAddressIntentService.class, request).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirm after the successful lookup finishes the page with the place as its result.
        pin.get().findViewById(R.id.pin_button).performClick();
        assertTrue(pin.get().isFinishing());
        TripPoint point = shadowOf(pin.get()).getResultIntent().getParcelableExtra(MapKey.LOCATION);
        // The name joins thoroughfare and sub-locality; locality and sub-admin area are left out
        // of it.
        assertEquals("Quezon Blvd, Quiapo", point.getName());
    }

    @Test
    public void bookmarkAddedOnceRemovedAndAddedAgain() throws Exception {
        ActivityController<BookmarksActivity> bookmarks = openBookmarks();
        ActivityController<AddBookmarksActivity> add = open(bookmarks, R.id.addBookmarksLayout, AddBookmarksActivity.class);
        // The first add succeeds; the same place again is refused with its own message.
        assertEquals("Bookmark Added", bookmark(add.get(), "Intramuros"));
        assertEquals("Already bookmarked this place", bookmark(add.get(), "Intramuros"));
        // Back finishes the add page; the bookmarks page is restarted so it reloads its list.
        add.get().onBackPressed();
        add.pause().stop().destroy();
        bookmarks.restart().start().resume();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView list = bookmarks.get().findViewById(R.id.recycler);
        TestSupport.waitUntil("bookmark listed", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Removal goes through the dialog the row opens, then the list must show its empty state.
        ShadowDialog.getLatestDialog().findViewById(R.id.bookmarkRemoveButton).performClick();
        TestSupport.waitUntil("removed", () -> "Bookmark removed.".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitUntil("empty list", () -> bookmarks.get().findViewById(R.id.noActivitiesLayout).getVisibility() == View.VISIBLE);

        add = open(bookmarks, R.id.addBookmarksLayout, AddBookmarksActivity.class);
        assertEquals("Bookmark added.", bookmark(add.get(), "Intramuros")); // the stored address, bookmarked again
    }

    @Test
    public void bookmarkSearchClearedBeforeItRunsListsNothing() throws Exception {
        ActivityController<BookmarksActivity> bookmarks = openBookmarks();
        ActivityController<AddBookmarksActivity> add = open(bookmarks, R.id.addBookmarksLayout, AddBookmarksActivity.class);
        EditText input = TestSupport.assertShown((EditText) add.get().findViewById(R.id.pickupView));
        // Typed and cleared at once: no search must run for the emptied box.
        input.setText("Intramuros");
        input.setText("");
        // Advances past the wait before a search would run, so a search left over would have had
        // its chance to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        SwipeRefreshLayout spinner = add.get().findViewById(R.id.swipe_refresh);
        TestSupport.waitUntil("no search running", () -> !spinner.isRefreshing());
        // The adapter's count, not the child count, so rows not yet laid out would still be
        // counted.
        assertEquals(0, ((RecyclerView) add.get().findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    /** A new passenger's bookmarks page, opened from the drop-off search of the map page. */
    private static ActivityController<BookmarksActivity> openBookmarks() throws Exception {
        ActivityController<MainActivity> main = openLocationPage(newPassenger(), LAT, LNG);
        ActivityController<LocationSearchActivity> search = open(main, R.id.searchDropOffView, LocationSearchActivity.class);
        return open(search, R.id.bookmarkField, BookmarksActivity.class);
    }

    /** Searches places on the add-bookmark page, confirms the first and returns the toast that follows. */
    static String bookmark(Activity add, String keyword) {
        // Reset so the wait below sees only the toast that this bookmark produces.
        ShadowToast.reset();
        EditText input = add.findViewById(R.id.pickupView);
        input.setText(keyword);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        RecyclerView places = add.findViewById(R.id.recycler);
        TestSupport.waitUntil("places", () -> places.getChildCount() > 0);
        places.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bookmarkConfirmButton).performClick();
        // Any toast ends the wait, so both the added and the refused messages are returned to the
        // caller.
        TestSupport.waitUntil("bookmark answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void mapPageSaysSoWhenLocationIsTurnedOff() throws Exception {
        ActivityController<MainActivity> main = openLocationPage(newPassenger(), LAT, LNG);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Turns the device-wide location setting off; the pause and resume give the page a chance
        // to notice it.
        shadowOf(lm).setLocationEnabled(false);
        main.pause().resume();
        // A missing notice view counts as not yet shown, so the wait does not throw.
        TestSupport.waitUntil("notice", () -> main.get().findViewById(R.id.blurred_error_message) != null);
        TextView message = main.get().findViewById(R.id.blurred_error_message);
        TestSupport.assertShown(message);
        assertEquals(main.get().getString(R.string.message_location_off), message.getText().toString());
    }

    @Test
    public void pinPageClosesWhenLocationIsTurnedOff() throws Exception {
        ActivityController<MainActivity> main = openLocationPage(newPassenger(), LAT, LNG);
        ActivityController<LocationSearchActivity> search = open(main, R.id.searchDropOffView, LocationSearchActivity.class);
        ActivityController<PinLocationActivity> pin = open(search, R.id.pin_button, PinLocationActivity.class);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are turned off; the pin page must react without a pause and resume.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.visibleTexts(dialog.getWindow().getDecorView())
                .contains(pin.get().getString(R.string.location_off)));
        // The positive button closes the pin page, which the assertion checks through isFinishing.
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(pin.get().isFinishing());
    }
}
