/*
 * Starts the app the way the system would. It resolves the launcher intent from the package
 * manager, checks that it names PreloaderActivity, and builds that activity with the launch
 * intent. With no saved session it waits for PreLoginFragment, prints the visible texts, saves a
 * screenshot through TestSupport and expects Log In and Register. It then clicks login and expects
 * LoginFragment with Page.LOGIN on top.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;

import co.beltenor.gleek.passenger.activities.PreloaderActivity;
import co.beltenor.gleek.passenger.fragments.LoginFragment;
import co.beltenor.gleek.passenger.fragments.PreLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README's start command): the launcher activity with no saved session shows
 * the pre-login choice. Prints the screen's texts and writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void startShowsThePreLoginChoiceAndLoginFollows() throws Exception {
        // The backend must be set up before the activity starts.
        TestSupport.backend();
        // The launcher activity the manifest declares.
        Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the app's manifest, so a change of launcher activity fails the
        // next assertion.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(PreloaderActivity.class, launcher);
        // The try block closes the controller when it ends, including when an assertion throws.
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup()) {
            PreloaderActivity activity = (PreloaderActivity) controller.get();
            TestSupport.waitUntil("the pre-login page", () -> content(activity) instanceof PreLoginFragment);

            View root = activity.getWindow().getDecorView();
            List<String> texts = TestSupport.visibleTexts(root);
            System.out.println("Screen: " + texts);
            // The class-level NATIVE graphics mode makes the screenshot render real pixels.
            TestSupport.screenshot(root, "start");
            assertTrue(texts.contains("Log In") && texts.contains("Register"));

            // J2: the login button leads to the login page.
            activity.findViewById(R.id.button_login).performClick();
            TestSupport.waitUntil("the login page", () -> content(activity) instanceof LoginFragment);
            assertEquals(Page.LOGIN, activity.peekPage());
        }
    }

    /**
     * Package-private and static so other tests in the package can read the current page.
     */
    static Fragment content(PreloaderActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }
}
