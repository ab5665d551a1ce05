/*
 * Robolectric tests of the account flows in PreloaderActivity, run against the backend that
 * TestSupport.backend sets up. They cover email login with device-side and server-side errors, and
 * Facebook login with and without an email. They also cover registration through the profile,
 * phone-code and success pages, resuming the profile step from a saved session with the code
 * delivered by SMS broadcast, and forgot password. Each test opens the activity through start,
 * which keeps the controller for tearDown. It then drives views with click and type and waits on
 * the fragment in R.id.content_main, on toasts or on visible texts. Accounts are created
 * beforehand through the app's service, with nanoTime-based emails so runs do not collide.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.BeltenorService;
import co.beltenor.core.engine.models.Auth;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.User;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.activities.PreloaderActivity;
import co.beltenor.gleek.passenger.fragments.ConfirmPhoneFragment;
import co.beltenor.gleek.passenger.fragments.CreateProfileFragment;
import co.beltenor.gleek.passenger.fragments.ForgotPasswordFragment;
import co.beltenor.gleek.passenger.fragments.LoginFragment;
import co.beltenor.gleek.passenger.fragments.PreLoginFragment;
import co.beltenor.gleek.passenger.fragments.RegisterFragment;
import co.beltenor.gleek.passenger.fragments.RegistrationSuccessFragment;

import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.hbb20.CountryCodePicker;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.dialog.PickImageDialog;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the launcher against the stand-in backend: log in (J2, J3), Facebook (J4),
 * registration with profile, phone code and success (J5–J8), the profile step resumed from a saved
 * session and confirmed by the SMS receiver (J48), forgot password (J9).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    /**
     * This is still null when a test fails before start, which is why tearDown checks it.
     */
    private ActivityController<PreloaderActivity> controller;
    private PreloaderActivity activity;

    @Before
    public void setUp() {
        // The backend must be ready before any activity or api() call.
        TestSupport.backend();
    }

    @After
    public void tearDown() {
        // Logging out of LoginManager keeps a Facebook token from carrying into the next test. The
        // idle runs looper work queued by the teardown.
        if (controller != null) controller.pause().stop().destroy();
        LoginManager.getInstance().logOut();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginChecksEmailAndPasswordThenGoesToTheMainScreen() throws Exception {
        // This account has a mobile number, so a correct login goes to the main screen. The next
        // test passes null and lands on the profile step.
        String email = account("+639170001234");
        start();
        click(R.id.button_login);
        awaitPage(LoginFragment.class);

        // J3: a bad email is caught on the device.
        type(R.id.edittext_email, email.replace(".com", ""));
        type(R.id.edittext_password, "secret123");
        click(R.id.button_login);
        assertNotNull(edit(R.id.edittext_email).getError());

        // A wrong password is refused by the server and marks both fields.
        type(R.id.edittext_email, email);
        type(R.id.edittext_password, "secret124");
        click(R.id.button_login);
        // The server's refusal arrives asynchronously, so the error view is polled for.
        TestSupport.waitUntil("the login error", () -> ((TextView) activity.findViewById(R.id.textview_error)).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.login_error), ((TextView) activity.findViewById(R.id.textview_error)).getText().toString());

        // The right one: the session is kept and, after the pending-request lookup, the main screen starts.
        type(R.id.edittext_password, "secret123");
        click(R.id.button_login);
        // MainActivity is recorded as a started intent rather than shown as a fragment, so the
        // test waits on the started-activity queue.
        Intent next = awaitStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, api().retrieveSession().getUserId().getEmail());
    }

    @Test
    public void loginWithoutMobileNumberOpensTheProfileStep() throws Exception {
        String email = account(null);
        start();
        click(R.id.button_login);
        awaitPage(LoginFragment.class);
        type(R.id.edittext_email, email);
        type(R.id.edittext_password, "secret123");
        click(R.id.button_login);
        Fragment profile = awaitPage(CreateProfileFragment.class);
        // The profileLaunchView argument records which page opened the profile step.
        assertEquals(LoginFragment.class.getName(), profile.getArguments().getString("profileLaunchView"));
        assertEquals("Nora", edit(R.id.edittext_firstname).getText().toString());
        assertEquals(Page.PROFILE, activity.peekPage());
        // Leaving the profile step drops the session and goes back to the login page.
        click(R.id.image_back);
        awaitPage(LoginFragment.class);
        assertFalse(api().retrieveSession().isLoggedIn());
    }

    @Test
    public void facebookLoginPostsTheFacebookIdAndGoesOnToTheProfileStep() {
        start();
        click(R.id.button_login);
        LoginFragment login = awaitPage(LoginFragment.class);

        // J4: a cancelled Facebook screen only tells so.
        click(R.id.button_fb);
        // The login result is passed straight to the fragment's onActivityResult with
        // LoginButton.REQUEST_CODE, and RESULT_CANCELED takes the cancel branch.
        login.onActivityResult(LoginButton.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        awaitMessage(activity.getString(R.string.fb_login_cancelled));

        // nanoTime makes the fbId new on each run, so the backend creates a new account for it.
        String fbId = "fb" + System.nanoTime();
        String email = freshEmail();
        click(R.id.button_fb);
        login.onActivityResult(LoginButton.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(LoginButton.EXTRA_ACCESS_TOKEN, "token-" + fbId)
                .putExtra(LoginButton.EXTRA_USER_ID, fbId)
                .putExtra(LoginButton.EXTRA_PROFILE, "{\"first_name\":\"Fe\",\"last_name\":\"Bueno\",\"email\":\"" + email + "\"}"));
        Fragment profile = awaitPage(CreateProfileFragment.class);
        assertEquals(email, profile.getArguments().getString("email"));
        assertEquals("Bueno", edit(R.id.edittext_lastname).getText().toString());
        // The backend made the account on the fbId and the session is kept.
        assertEquals(email, api().retrieveSession().getUserId().getEmail());

        // J6 on the Facebook path: the names and the Facebook picture go to the account, then a device.
        CountryCodePicker ccp = activity.findViewById(R.id.edittext_countrycode);
        // Country code 63 plus the ten typed digits gives the number checked below: "+63" +
        // "9175550000" = "+639175550000".
        ccp.setCountryForPhoneCode(63);
        type(R.id.edittext_mobile, "9175550000");
        click(R.id.button_register);
        ConfirmPhoneFragment confirm = awaitPage(ConfirmPhoneFragment.class);
        assertEquals("+639175550000", confirm.getArguments().getString("mobileNum"));
        assertTrue(api().getSession().getUserId().getProfilePicUrl().contains(fbId));
    }

    @Test
    public void facebookLoginWithoutEmailAsksForOneOnTheRegistrationPage() {
        start();
        click(R.id.button_login);
        LoginFragment login = awaitPage(LoginFragment.class);
        String fbId = "fb" + System.nanoTime();
        click(R.id.button_fb);
        login.onActivityResult(LoginButton.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(LoginButton.EXTRA_ACCESS_TOKEN, "token-" + fbId)
                .putExtra(LoginButton.EXTRA_USER_ID, fbId)
                .putExtra(LoginButton.EXTRA_PROFILE, "{\"first_name\":\"Fe\",\"last_name\":\"Bueno\"}"));
        Fragment register = awaitPage(RegisterFragment.class);
        assertEquals(fbId, register.getArguments().getString("fbId"));
        // In Facebook mode the password field is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.edittext_password).getVisibility());
        // The page tells why it asks for an email.
        assertEquals("Your Facebook account doesn't have an email address connected to it. Please provide a valid email address.",
                TestSupport.assertShown((TextView) activity.findViewById(R.id.textview_error)).getText().toString());

        // J5 in the Facebook mode: the typed email goes with the Facebook id, then the profile step.
        String email = freshEmail();
        type(R.id.edittext_email, email);
        click(R.id.button_next);
        Fragment profile = awaitPage(CreateProfileFragment.class);
        assertEquals(fbId, profile.getArguments().getString("fbId"));
        assertEquals(email, profile.getArguments().getString("email"));
    }

    @Test
    public void registrationRunsFromEmailThroughProfileAndPhoneCodeToTheMainScreen() throws Exception {
        // An existing account is used so the email-taken check fails.
        String taken = account(null);
        start();
        click(R.id.button_register);
        awaitPage(RegisterFragment.class);

        // J5: a taken email, then passwords that don't match.
        type(R.id.edittext_email, taken);
        type(R.id.edittext_password, "secret123");
        type(R.id.edittext_confirm_password, "secret123");
        click(R.id.button_next);
        // The taken-email check waits for the server. The password mismatch below is caught on the
        // device without a wait.
        TestSupport.waitUntil("the taken-email error", () -> edit(R.id.edittext_email).getError() != null);
        assertEquals(activity.getString(R.string.email_exists), edit(R.id.edittext_email).getError().toString());

        String email = freshEmail();
        type(R.id.edittext_email, email);
        type(R.id.edittext_confirm_password, "secret12");
        click(R.id.button_next);
        assertEquals("Passwords don't match", edit(R.id.edittext_confirm_password).getError().toString());
        type(R.id.edittext_confirm_password, "secret123");
        click(R.id.button_next);
        awaitPage(CreateProfileFragment.class);

        // J6: names, a number too short for the country, then a valid one, and a picture.
        type(R.id.edittext_firstname, "Ana");
        type(R.id.edittext_lastname, "Cruz");
        CountryCodePicker ccp = activity.findViewById(R.id.edittext_countrycode);
        ccp.setCountryForPhoneCode(63);
        // Five digits are too short for country code 63, so the error is set right after the
        // click.
        type(R.id.edittext_mobile, "91712");
        click(R.id.button_register);
        assertEquals(activity.getString(R.string.phone_numer_error_message), edit(R.id.edittext_mobile).getError().toString());

        click(R.id.profile_pic);
        // The idle lets the pick dialog fragment attach before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        PickImageDialog dialog = (PickImageDialog) activity.getSupportFragmentManager().findFragmentByTag(PickImageDialog.TAG);
        // deliver hands the dialog the Uri of the JPEG that picture() writes. The next idle runs
        // what the pick triggers.
        dialog.deliver(new PickResult().setUri(picture()));
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.edittext_mobile, "9171234567");
        click(R.id.button_register);
        ConfirmPhoneFragment confirm = awaitPage(ConfirmPhoneFragment.class);

        String code = confirm.getArguments().getString("verificationCode");
        assertEquals("+639171234567", confirm.getArguments().getString("mobileNum"));
        User user = api().getSession().getUserId();
        assertEquals(email, user.getEmail());
        assertTrue(user.getProfilePicUrl(), user.getProfilePicUrl().contains("/uploads/"));

        // J7: a wrong code, the resend lock, then the right code.
        String wrong = code.equals("0000") ? "1111" : "0000";
        typeCode(wrong);
        assertTrue(ShadowToast.showedToast("YOUR CODE IS INVALID"));
        click(R.id.button_resend);
        // The second resend falls inside the resend lock, which shows the please-wait toast.
        click(R.id.button_resend);
        assertTrue(ShadowToast.showedToast("Resending code please wait..."));
        awaitMessage(activity.getString(R.string.code_resent));
        // After a resend, the code is read from the fragment's field instead of from the arguments
        // read earlier.
        typeCode((String) field(confirm, "verificationCode"));
        awaitPage(RegistrationSuccessFragment.class);

        // J8: continue goes on to the main screen.
        click(R.id.button_continue);
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("+639171234567", api().retrieveSession().getUserId().getMobileNum());
    }

    @Test
    public void launcherResumesTheProfileStepAndTheSmsCodeConfirmsThePhone() throws Exception {
        // A saved session without a mobile number (registration left before the phone step).
        String email = account(null);
        // Saving a session whose user has no mobile number makes the launcher open at the profile
        // step, which start then waits for.
        TestSupport.login(email, "secret123");
        start(CreateProfileFragment.class);
        assertEquals("Nora", edit(R.id.edittext_firstname).getText().toString());

        // J6 on the restored session: no picture, the stored account, a device for the number.
        CountryCodePicker ccp = activity.findViewById(R.id.edittext_countrycode);
        ccp.setCountryForPhoneCode(63);
        type(R.id.edittext_mobile, "9179876543");
        click(R.id.button_register);
        ConfirmPhoneFragment confirm = awaitPage(ConfirmPhoneFragment.class);
        assertEquals("+639179876543", TestSupport.visibleTexts(activity.findViewById(R.id.mobile_number)).get(0));

        // J48: an SMS that is not the code is read and ignored; the one with the code confirms the phone.
        RuntimeEnvironment.getApplication().sendBroadcast(sms("Your ride is here"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(content() instanceof ConfirmPhoneFragment);
        RuntimeEnvironment.getApplication().sendBroadcast(sms(confirm.getArguments().getString("verificationCode")));
        // Polls for up to 15 seconds of real time. Each pass runs 500 ms of looper time and then
        // sleeps 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!(content() instanceof RegistrationSuccessFragment) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            sleep();
        }
        assertTrue(String.valueOf(content()), content() instanceof RegistrationSuccessFragment);
        assertEquals("+639179876543", api().retrieveSession().getUserId().getMobileNum());
    }

    @Test
    public void forgotPasswordChecksTheEmailAndTellsUnknownFromSent() throws Exception {
        String email = account(null);
        String nobody = freshEmail();
        start();
        click(R.id.button_login);
        awaitPage(LoginFragment.class);
        type(R.id.edittext_email, nobody);
        click(R.id.button_forgot);
        awaitPage(ForgotPasswordFragment.class);
        // The email typed on the login page carries over to the forgot-password field.
        assertEquals(nobody, edit(R.id.edit_email).getText().toString());

        // J9: an empty email, an unregistered one, then a registered one.
        type(R.id.edit_email, "");
        click(R.id.button_send);
        assertNotNull(edit(R.id.edit_email).getError());
        type(R.id.edit_email, nobody);
        click(R.id.button_send);
        awaitMessage("Unregistered email address.");
        type(R.id.edit_email, email);
        click(R.id.button_send);
        awaitPage(LoginFragment.class);
        awaitMessage("Change password request sent to email.");
    }

    // ------------------------------------------------------------------ helpers

    private void start() {
        start(PreLoginFragment.class);
    }

    /**
     * setup() runs the activity through create, start and resume. The controller and activity are
     * kept for the helpers and for tearDown.
     */
    private void start(Class<? extends Fragment> firstPage) {
        controller = Robolectric.buildActivity(PreloaderActivity.class).setup();
        activity = controller.get();
        awaitPage(firstPage);
    }

    /** An SMS_RECEIVED broadcast carrying one GSM SMS-DELIVER PDU with the given text. */
    private static Intent sms(String text) {
        // Every byte is fixed except the last, which is set to the text's character count.
        byte[] head = {0x00, 0x04, 0x0A, (byte) 0x81, 0x36, 0x19, 0x07, 0x00, 0x00, 0x00, 0x00,
                0x62, 0x21, 0x71, 0x22, 0x00, 0x00, 0x00, (byte) text.length()};
        // This is ceil(7n/8) bytes for n seven-bit characters. For 4 characters, (28 + 7) / 8 = 4
        // bytes; for 17 characters, (119 + 7) / 8 = 15 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // Character i keeps only its low 7 bits and starts at bit 7i of the packed array.
            int bit = i * 7, septet = text.charAt(i) & 0x7F;
            // The low part goes into byte bit/8, shifted up by bit%8. Bits pushed past bit 7 are
            // cut off by the byte cast.
            packed[bit / 8] |= (byte) (septet << (bit % 8));
            // When the offset is 0 or 1, all 7 bits fit in the current byte. Otherwise the rest
            // spill into the next byte. For i = 1, bit = 7: one bit lands in byte 0 and the other
            // six, shifted right by 1, land in byte 1.
            if (bit % 8 > 1) packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
        }
        byte[] pdu = new byte[head.length + packed.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(packed, 0, pdu, head.length, packed.length);
        // Uses the SMS_RECEIVED extras layout: an array of PDUs plus the "3gpp" format.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T awaitPage(Class<T> type) {
        try {
            // On timeout, the error is rethrown with the current fragment, the visible texts and
            // the latest toast added.
            TestSupport.waitUntil(type.getSimpleName(), () -> type.isInstance(content()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " on " + content() + " " + TestSupport.visibleTexts(activity.getWindow().getDecorView())
                    + " toast " + ShadowToast.getTextOfLatestToast());
        }
        // The cast holds because the wait ended only once type.isInstance was true.
        return (T) content();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private Intent awaitStarted() {
        // The one-element array lets the lambda keep the intent. getNextStartedActivity removes it
        // from the queue, so it must be captured inside the predicate.
        Intent[] started = new Intent[1];
        TestSupport.waitUntil("a started activity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for a message in the status bar or a toast, letting the clock run for queued croutons. */
    private void awaitMessage(String text) {
        // Allows up to 15 seconds of real time. Each pass checks toasts and visible texts, then
        // runs 200 ms of looper time and sleeps.
        long end = System.currentTimeMillis() + 15000;
        while (!ShadowToast.showedToast(text) && !TestSupport.visibleTexts(activity.getWindow().getDecorView()).contains(text)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no message " + text + " in "
                    + TestSupport.visibleTexts(activity.getWindow().getDecorView()) + " toast " + ShadowToast.getTextOfLatestToast()
                    + " errors " + edit(R.id.edit_email).getError());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            sleep();
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // The idle runs the work the click posts before the test's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText edit(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        // Sets the text without idling. The next click's idle handles whatever the change posts.
        edit(id).setText(text);
    }

    private void typeCode(String code) {
        // The code needs at least four characters, or substring throws.
        int[] ids = {R.id.edittext_digit_1, R.id.edittext_digit_2, R.id.edittext_digit_3, R.id.edittext_digit_4};
        // All four boxes are cleared before any is filled, so a previous attempt's digits are gone
        // before the new ones go in.
        for (int id : ids) edit(id).setText("");
        for (int i = 0; i < 4; i++) edit(ids[i]).setText(code.substring(i, i + 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Object target, String name) {
        try {
            // getDeclaredField only searches the runtime class, not its superclasses. Any
            // reflection failure becomes an AssertionError.
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Uri picture() throws Exception {
        File file = new File(activity.getCacheDir(), "picked.jpg");
        // A blank 40x40 bitmap is written as a JPEG to the cache directory and returned as a file
        // Uri.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** A fresh account made through the app's own service, with or without a mobile number. */
    static String account(String mobileNum) throws Exception {
        String email = freshEmail();
        User user = new User();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret123");
        user.setFirstName("Nora");
        user.setLastName("Lim");
        user.setMobileNum(mobileNum);
        // The register call runs synchronously, and the test fails here unless the response is
        // successful.
        assertTrue(service().register(user).execute().isSuccessful());
        return email;
    }

    static String freshEmail() {
        // Distinct nanoTime values make each email unique within the test run.
        return "acct" + System.nanoTime() + "@example.com";
    }

    static BeltenorApiManager api() {
        // Read through the application component, so assertions see the session the app stored.
        return Application.getInstance(RuntimeEnvironment.getApplication()).getApplicationComponent().getBeltenorApiManager();
    }

    static BeltenorService service() {
        return (BeltenorService) api().getService();
    }

    private static void sleep() {
        // Gives 20 ms of real time between looper advances.
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
