package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.BeltenorService;
import co.beltenor.core.engine.messaging.SocketAdapter;
import co.beltenor.core.engine.models.Auth;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.DeviceProfileManager;
import co.beltenor.core.engine.models.User;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.activities.PreloaderActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Response;
import standin.backend.BackendServer;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** Shared helpers of the Robolectric tests: the stand-in backend, waiting, and reading the screen. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The stand-in backend, the identity a device has (Robolectric's has no IMEI or Android ID), and
     * the app's process-wide singletons started afresh for this test's application (activities an
     * earlier test left running are ended first, while the bus they joined is still there).
     */
    public static void backend() {
        closeStarted();
        // Croutons queue process-wide: this test's messages must not wait behind an earlier test's.
        Crouton.cancelAllCroutons();
        BackendServer.ensureRunning();
        android.app.Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A device of its own for each test, so driver messages to an earlier test's device don't reach it.
        shadowOf(telephony).setImei(String.format("35%013d", System.nanoTime() % 10000000000000L));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        if (SocketAdapter.getInstance() != null) SocketAdapter.getInstance().disconnect();
        setStatic(SocketAdapter.class, "socketAdapter", null);
        setStatic(AppBus.class, "instance", null);
        setStatic(DeviceProfileManager.class, "deviceProfileManager", null);
        DeviceProfileManager.initialize(app, null);
        // The driver stand-in is free again and back at its seeded stand (an earlier test may have left it on a
        // ride, or moved it).
        try {
            driver("cancel", null); // no ride to cancel is fine too
            com.google.gson.JsonObject stand = new com.google.gson.JsonObject();
            stand.addProperty("lat", 14.6010);
            stand.addProperty("lng", 120.9855);
            driver("move", stand);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the app's own API manager and keeps the session, as LoginFragment does. */
    public static Session login(String email, String password) throws Exception {
        BeltenorApiManager api = Application.getInstance(RuntimeEnvironment.getApplication())
                .getApplicationComponent().getBeltenorApiManager();
        Auth auth = new Auth();
        auth.setUsername(email);
        auth.setPassword(password);
        Response<Session> response = ((BeltenorService) api.getService()).login(auth).execute();
        assertTrue("login " + response.code(), response.isSuccessful());
        api.setSession(response.body());
        return response.body();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        loop(what, condition, 15000, 0);
    }

    /** Fails unless a user sees the view: shown, laid out with a size, and wholly on the screen; returns it. */
    public static <V extends View> V assertShown(V view) {
        Rect onScreen = new Rect();
        if (view != null) view.getGlobalVisibleRect(onScreen);
        boolean whole = view != null && onScreen.width() == view.getWidth() && onScreen.height() == view.getHeight()
                && new Rect(0, 0, view.getRootView().getWidth(), view.getRootView().getHeight()).contains(onScreen);
        assertTrue(view + " is not shown (on screen: " + onScreen + ")",
                whole && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    /** Scrolls the view's scrolling parents until it is on the screen, as a user would; returns it. */
    public static <V extends View> V scrolledTo(V view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * Like waitUntil, but the main looper's clock moves on (100 ms per pass), so the app's
     * CountDownTimers and delayed posts fire as time passes on a device.
     */
    public static void waitRunning(String what, BooleanSupplier condition) {
        loop(what, condition, 30000, 100);
    }

    private static void loop(String what, BooleanSupplier condition, long timeoutMs, long stepMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            if (stepMs == 0) shadowOf(Looper.getMainLooper()).idle();
            else shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMs));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews (buttons and inputs included), top to bottom. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView textView : textViews(view)) {
            if (textView.getText() != null && textView.getText().length() > 0) texts.add(textView.getText().toString());
        }
        return texts;
    }

    public static void screenshot(View root, String name) throws Exception {
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) {
            w = 720;
            h = 1280;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
    }

    /** Registers a new passenger with a mobile number (POST users) and logs in as that passenger. */
    public static Session freshPassenger(String firstName, String lastName) throws Exception {
        BeltenorApiManager api = Application.getInstance(RuntimeEnvironment.getApplication())
                .getApplicationComponent().getBeltenorApiManager();
        String email = firstName.toLowerCase() + "." + System.nanoTime() + "@standin.example";
        User user = new User();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret123");
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setMobileNum(String.format("+63917%07d", System.nanoTime() % 10000000L)); // a valid mobile range
        Response<User> response = ((BeltenorService) api.getService()).register(user).execute();
        assertTrue("register " + response.code(), response.isSuccessful());
        return login(email, "secret123");
    }

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /** Keeps the controller, so closeStarted can end its activity after the test. */
    public static <T extends ActivityController<?>> T started(T controller) {
        STARTED.add(controller);
        return controller;
    }

    /** Ends the kept activities (call from @After): a resumed one stays registered on the app-wide bus otherwise. */
    public static void closeStarted() {
        for (ActivityController<?> controller : STARTED) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        STARTED.clear();
    }

    /** The start with the kept session: PreloaderActivity, then the MainActivity it starts, shown. */
    public static ActivityController<MainActivity> startMain() throws Exception {
        // As in a new process: the socket singleton an earlier test left connected is closed and dropped.
        if (SocketAdapter.getInstance() != null) SocketAdapter.getInstance().disconnect();
        setStatic(SocketAdapter.class, "socketAdapter", null);
        ActivityController<PreloaderActivity> pre = started(Robolectric.buildActivity(PreloaderActivity.class).setup());
        waitUntil("main activity started", () -> shadowOf(pre.get()).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = started(Robolectric.buildActivity(MainActivity.class,
                shadowOf(pre.get()).getNextStartedActivity()).setup());
        waitUntil("first page", () -> main.get().peekPage() != null);
        return main;
    }

    /** The app's own API service (the session's token goes with every call). */
    public static BeltenorService service() {
        return (BeltenorService) Application.getInstance(RuntimeEnvironment.getApplication())
                .getApplicationComponent().getBeltenorApiManager().getService();
    }

    /** A fresh passenger "Test Rider" (email from the prefix), whose saved session the start takes to MainActivity (HOME). */
    public static ActivityController<MainActivity> startMainAsNewUser(String prefix) throws Exception {
        backend();
        freshPassenger("Test", "Rider");
        ActivityController<MainActivity> main = startMain();
        waitUntil("home", () -> main.get().peekPage() == Page.HOME);
        return main;
    }

    /** The fragment shown in MainActivity's content area. */
    public static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** A call straight to the stand-in backend, as the server side or the driver stand-in sees it; token may be null. */
    public static JsonElement rest(String method, String path, String json, String token) throws Exception {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(BackendServer.BASE_URL + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) builder.header("authorization", "Bearer " + token);
        try (okhttp3.Response response = new OkHttpClient().newCall(builder.build()).execute()) {
            String body = response.body().string();
            assertTrue(method + " " + path + " " + response.code() + " " + body, response.isSuccessful());
            return JsonParser.parseString(body);
        }
    }

    /** Registers a fresh passenger "<name> Tester" and logs in as the app does. */
    public static Session newPassenger(String name) throws Exception {
        return freshPassenger(name, "Tester");
    }

    /** The shown TextViews (buttons included) under view, top to bottom. */
    public static List<TextView> textViews(View view) {
        List<TextView> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(textViews(group.getChildAt(i)));
        }
        return found;
    }

    /** Registers a fresh passenger "Test <prefix>" and logs in as that user. */
    public static Session loginFresh(String prefix) throws Exception {
        return freshPassenger("Test", prefix);
    }

    /** Tells the backend's driver stand-in what to do: load, unload {fare}, cancel, chat {text}, move {lat, lng}. */
    public static okhttp3.Response driver(String action, com.google.gson.JsonObject args) throws Exception {
        return backendPost("standin/driver/" + action, args == null ? new com.google.gson.JsonObject() : args);
    }

    /** The driver stand-in's state: location, current request and the chat lines it received. */
    public static com.google.gson.JsonObject driverState() throws Exception {
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(BackendServer.BASE_URL + "standin/driver").build()).execute()) {
            return com.google.gson.JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    private static okhttp3.Response backendPost(String path, com.google.gson.JsonObject body) throws Exception {
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(BackendServer.BASE_URL + path)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.get("application/json"), body.toString())).build()).execute();
        r.close();
        return r;
    }

    /**
     * Ends the app as a closed process would: the activity is paused (it leaves the bus), stopped
     * and destroyed, its queued work runs, and the socket and bus are dropped (Robolectric keeps
     * static fields between tests).
     */
    public static void endApp(org.robolectric.android.controller.ActivityController<?> activity) throws Exception {
        if (activity != null) {
            activity.pause().stop().destroy();
        }
        // Work the ended app still had queued (timers, late network answers) runs now, not in the next test.
        try {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        } catch (RuntimeException e) {
            System.out.println("[endApp] left over from the ended app: " + e);
        }
        if (SocketAdapter.getInstance() != null) SocketAdapter.getInstance().disconnect();
        setStatic(SocketAdapter.class, "socketAdapter", null);
        setStatic(AppBus.class, "instance", null);
    }
}
