/*
 * Robolectric tests of the profile page, run on a fixed 360x640 dp xhdpi screen. The page is
 * reached through About's "Edit profile". profilePage opens it for a new user with its fields
 * still locked. openProfile also checks the toolbar and presses the right icon once to unlock the
 * fields, so each later press of that icon saves. The tests edit fields, save, and then read the
 * user back from the server through serverUser, or check the prompt, error or page that the save
 * leads to.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;


import co.beltenor.core.engine.models.User;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.fragments.AboutFragment;
import co.beltenor.gleek.passenger.fragments.ConfirmPhoneFragment;
import co.beltenor.gleek.passenger.fragments.ProfileFragment;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.dialog.PickImageDialog;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J39 the profile page, opened from About's "Edit profile". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobsTest {


    /** A new passenger's profile page, opened from About's "Edit profile", its fields still locked. */
    private static MainActivity profilePage(String who) throws Exception {
        // Each caller passes its own name to startMainAsNewUser, so each test gets its own new
        // user.
        MainActivity main = TestSupport.startMainAsNewUser(who).get();
        main.findViewById(R.id.menu_about).performClick();
        TestSupport.waitUntil("the about page", () -> TestSupport.content(main) instanceof AboutFragment);
        main.findViewById(R.id.editProfile).performClick();
        // Both waits are needed because each page change replaces the content fragment
        // asynchronously.
        TestSupport.waitUntil("the profile page", () -> TestSupport.content(main) instanceof ProfileFragment);
        return main;
    }

    /**
     * After this returns, the fields are editable and the right icon acts as Save.
     */
    private MainActivity openProfile() throws Exception {
        MainActivity main = profilePage("profile");
        assertEquals(Page.PROFILE, main.peekPage());
        // The page's toolbar title is the profile string, and the title is visible.
        assertEquals(main.getString(R.string.profile), ((TextView) main.findViewById(R.id.dialog_title)).getText().toString());
        TestSupport.assertShown(main.findViewById(R.id.dialog_title));
        // The first press of the toolbar's right icon unlocks the fields, the next one saves.
        pressRightIcon(main);
        return main;
    }

    /** Presses the toolbar's right icon (edit, then save), which the page shows. */
    private static void pressRightIcon(MainActivity main) {
        // Fails here if the page hides the icon, not later at the click.
        TestSupport.assertShown(main.findViewById(R.id.button_dialog_right_icon));
        main.findViewById(R.id.button_dialog_right_icon).performClick();
    }

    /**
     * Reads the current session's user id and fetches that user from the server, so the test sees
     * what was saved and not local state.
     */
    private static User serverUser() throws Exception {
        String id = Application.getInstance(RuntimeEnvironment.getApplication()).getApplicationComponent()
                .getBeltenorApiManager().getSession().getUserId().getId();
        return TestSupport.service().getUser(id).execute().body();
    }

    @Test
    public void changedNamesAreSavedOnTheServer() throws Exception {
        MainActivity main = openProfile();
        // A new user's first name is "Test"; the later tests rely on that value.
        assertEquals("Test", ((EditText) main.findViewById(R.id.edittext_firstname)).getText().toString());
        ((EditText) main.findViewById(R.id.edittext_firstname)).setText("Maria");
        ((EditText) main.findViewById(R.id.edittext_lastname)).setText("Clara");
        // The second press, after openProfile's unlock, saves both names.
        pressRightIcon(main);

        TestSupport.waitUntil("the names saved", () -> {
            try {
                return "Maria".equals(serverUser().getFirstName());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The same save sent the last name, so once the first name shows, no further wait is
        // needed.
        assertEquals("Clara", serverUser().getLastName());
        // Saving keeps the user on the profile page.
        assertEquals(Page.PROFILE, main.peekPage());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        MainActivity main = openProfile();
        EditText first = main.findViewById(R.id.edittext_firstname);
        first.setText("");
        pressRightIcon(main);
        // Runs the queued main-thread work so the validation can set the field's error.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(first.getError());
        // Gives any request that was wrongly sent time to reach the server before the name is
        // checked as unchanged.
        Thread.sleep(300);
        assertEquals("Test", serverUser().getFirstName());
    }

    @Test
    public void aChangedPhoneLeadsToTheCodeConfirmation() throws Exception {
        MainActivity main = openProfile();
        ((EditText) main.findViewById(R.id.edittext_mobile)).setText("9181112222");
        pressRightIcon(main);
        TestSupport.waitUntil("the confirm phone page", () -> TestSupport.content(main) instanceof ConfirmPhoneFragment);
        assertEquals(Page.CONFIRM_PHONE, main.peekPage());
        // The confirm page replaced the profile, so the toolbar icon no longer exists.
        assertNull("the profile's toolbar is gone", main.findViewById(R.id.button_dialog_right_icon));
        // The number gets a prefix: 9181112222 becomes +639181112222.
        assertEquals("+639181112222", TestSupport.content(main).getArguments().getString("mobileNum"));
        // A verification code is handed to the confirm page in its arguments.
        assertNotNull(TestSupport.content(main).getArguments().getString("verificationCode"));
    }

    @Test
    public void aPictureCroppedWhileLockedIsSavedBySave() throws Exception {
        // The page is opened without the unlock press, so the fields are still locked.
        MainActivity main = profilePage("profilepic");
        // Tapping the picture opens the PickImageDialog that is looked up by tag below.
        TestSupport.assertShown(main.findViewById(R.id.profile_pic)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Writes a real 40x40 JPEG into the cache directory so the delivered URI points to a
        // readable image.
        java.io.File picked = new java.io.File(main.getCacheDir(), "picked.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        ((PickImageDialog) main.getSupportFragmentManager().findFragmentByTag(PickImageDialog.TAG))
                .deliver(new PickResult().setUri(android.net.Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        // The page offers Save for the new picture; one press saves it.
        pressRightIcon(main);
        TestSupport.waitUntil("the picture saved", () -> {
            try {
                String url = serverUser().getProfilePicUrl();
                // A saved picture has an upload path in the user's URL, so null or any other value
                // keeps the test waiting.
                return url != null && url.contains("/uploads/");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void leavingWithChangesAsksFirst() throws Exception {
        MainActivity main = openProfile();
        ((EditText) main.findViewById(R.id.edittext_lastname)).setText("Changed");
        // With an unsaved change, the left button shows the cancel-changes prompt instead of
        // leaving the page, and PROFILE stays on top.
        TestSupport.assertShown(main.findViewById(R.id.button_dialog_left));
        main.findViewById(R.id.button_dialog_left).performClick();
        TestSupport.waitUntil("the prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.cancel_changes)));
        assertEquals(Page.PROFILE, main.peekPage());
    }
}
