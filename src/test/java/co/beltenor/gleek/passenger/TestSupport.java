package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.BeltenorService;
import co.beltenor.core.engine.models.Auth;
import co.beltenor.core.engine.models.Session;
import retrofit2.Response;
import standin.backend.BackendServer;

/** Shared helpers of the Robolectric tests: the stand-in backend, waiting, and reading the screen. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The stand-in backend, and the identity a device has (Robolectric's has no IMEI). */
    public static void backend() {
        BackendServer.ensureRunning();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei("356938035643809");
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
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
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

    /**
     * Like waitUntil, but the main looper's clock moves on (100 ms per pass), so the app's
     * CountDownTimers and delayed posts fire as time passes on a device.
     */
    public static void waitRunning(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Registers a fresh passenger through the backend's POST users and logs in as that user. */
    public static Session loginFresh(String prefix) throws Exception {
        String email = prefix + "-" + System.nanoTime() + "@standin.example";
        com.google.gson.JsonObject user = new com.google.gson.JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", "secret123");
        user.addProperty("firstName", "Test");
        user.addProperty("lastName", prefix);
        user.addProperty("mobileNum", "+63917" + (System.nanoTime() % 10000000));
        int code = backendPost("users", user).code();
        assertTrue("register " + code, code == 201);
        return login(email, "secret123");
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
     * and destroyed, the socket is disconnected, and the process-wide singletons (socket adapter,
     * bus) are dropped and the visibility count starts over, so the next test's app does not
     * share them (Robolectric keeps static fields between tests).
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
        co.beltenor.core.engine.messaging.SocketAdapter socket = co.beltenor.core.engine.messaging.SocketAdapter.getInstance();
        if (socket != null) {
            socket.disconnect();
        }
        for (Class<?> type : new Class<?>[]{co.beltenor.core.engine.messaging.SocketAdapter.class, co.beltenor.core.managers.AppBus.class}) {
            for (java.lang.reflect.Field f : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        for (String name : new String[]{"registered", "startedActivities"}) {
            java.lang.reflect.Field f = co.beltenor.core.utils.AppVisibility.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : (Object) 0);
        }
    }
}
