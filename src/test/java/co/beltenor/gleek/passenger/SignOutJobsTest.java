/*
 * Checks sign-out from the About tab and from the Profile page. startSignedIn logs in and lets the
 * preloader start MainActivity from the saved session, keeping both controllers in fields for
 * tearDown. signOut first answers "No" and expects the session kept and the activity alive. It
 * then answers "Yes" and expects the session gone, the activity finishing, and PreloaderActivity
 * started in a fresh task. That preloader is run to check it shows the pre-login page.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.activities.PreloaderActivity;
import co.beltenor.gleek.passenger.fragments.AboutFragment;
import co.beltenor.gleek.passenger.fragments.PreLoginFragment;
import co.beltenor.gleek.passenger.fragments.ProfileFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J10: sign out from the About tab and from the Profile page of the main screen (the "Sign Out" view
 * that the checked-in bindings wire to signOutUser), after a start with a saved session: "No" keeps
 * the session, "Yes" drops it and restarts the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutJobsTest {

    private ActivityController<PreloaderActivity> preloader;
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        // Main is ended first, then the preloader; idling then runs their queued work within this
        // test.
        if (main != null) main.pause().stop().destroy();
        if (preloader != null) preloader.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signOutFromAboutAsksThenReturnsToTheLauncher() throws Exception {
        MainActivity activity = startSignedIn();
        activity.<BottomNavigationView>findViewById(R.id.bottomNavigation).setSelectedItemId(R.id.menu_about);
        awaitPage(activity, AboutFragment.class);
        signOut(activity, R.id.signOutView);
    }

    @Test
    public void signOutFromProfileAsksThenReturnsToTheLauncher() throws Exception {
        MainActivity activity = startSignedIn();
        // Fires the drawer's profile item directly, without opening the drawer.
        activity.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        awaitPage(activity, ProfileFragment.class);
        signOut(activity, R.id.signOutView);
    }

    private MainActivity startSignedIn() throws Exception {
        TestSupport.backend();
        TestSupport.login(AccountJobsTest.account("+639170004321"), "secret123");
        preloader = Robolectric.buildActivity(PreloaderActivity.class).setup();
        TestSupport.waitUntil("the main screen", () -> shadowOf(preloader.get()).peekNextStartedActivity() != null);
        // Built from the intent the preloader started.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(preloader.get()).getNextStartedActivity()).setup();
        TestSupport.waitUntil("a page", () -> main.get().peekPage() != null);
        return main.get();
    }

    private void signOut(MainActivity activity, int button) {
        // "No" leaves everything as it was.
        activity.findViewById(button).performClick();
        // The latest alert dialog is the one this click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_negative).performClick();
        // Idling runs whatever the button's listener posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AccountJobsTest.api().retrieveSession().isLoggedIn());
        assertFalse(activity.isFinishing());

        activity.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountJobsTest.api().retrieveSession().isLoggedIn());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreloaderActivity.class.getName(), next.getComponent().getClassName());
        // Masking ignores any other flags, while requiring both NEW_TASK and CLEAR_TASK.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, next.getFlags() & flags);

        // The restarted launcher offers the pre-login choice again.
        preloader.pause().stop().destroy();
        preloader = Robolectric.buildActivity(PreloaderActivity.class, next).setup();
        TestSupport.waitUntil("the pre-login page", () -> preloader.get().getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof PreLoginFragment);
    }

    private static void awaitPage(MainActivity activity, Class<? extends Fragment> type) {
        TestSupport.waitUntil(type.getSimpleName(), () -> {
            // Only a resumed instance counts, so a fragment still being added or already paused
            // does not end the wait.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isResumed()) return true;
            return false;
        });
    }
}
