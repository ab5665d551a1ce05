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
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Response;
import standin.backend.BackendServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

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

    /** Registers a fresh passenger through the backend and logs in as the app does. */
    public static Session newPassenger(String name) throws Exception {
        String email = name + "-" + System.nanoTime() + "@standin.example";
        rest("POST", "users", "{\"email\":\"" + email + "\",\"password\":\"secret123\",\"firstName\":\"" + name
                + "\",\"lastName\":\"Tester\",\"mobileNum\":\"+639171234567\"}", null);
        return login(email, "secret123");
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

    /**
     * Drops the app's process-wide singletons that outlive a Robolectric test in the same JVM (the socket of an
     * earlier test's session, the event bus holding its pages), as a new process would start without them.
     */
    public static void freshProcess() throws Exception {
        java.lang.reflect.Field socket = co.beltenor.core.engine.messaging.SocketAdapter.class.getDeclaredField("socketAdapter");
        socket.setAccessible(true);
        co.beltenor.core.engine.messaging.SocketAdapter adapter = (co.beltenor.core.engine.messaging.SocketAdapter) socket.get(null);
        if (adapter != null) adapter.disconnect();
        socket.set(null, null);
        java.lang.reflect.Field bus = co.beltenor.core.managers.AppBus.class.getDeclaredField("instance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
