package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import org.robolectric.RuntimeEnvironment;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.BeltenorService;
import co.beltenor.core.engine.messaging.SocketAdapter;
import co.beltenor.core.engine.models.Auth;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.DeviceProfileManager;
import retrofit2.Response;
import standin.backend.BackendServer;

/** Shared helpers of the Robolectric tests: the stand-in backend, waiting, and reading the screen. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The stand-in backend, the identity a device has (Robolectric's has no IMEI or Android ID), and
     * the app's process-wide singletons started afresh for this test's application.
     */
    public static void backend() {
        BackendServer.ensureRunning();
        android.app.Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        if (SocketAdapter.getInstance() != null) SocketAdapter.getInstance().disconnect();
        setStatic(SocketAdapter.class, "socketAdapter", null);
        setStatic(AppBus.class, "instance", null);
        setStatic(DeviceProfileManager.class, "deviceProfileManager", null);
        DeviceProfileManager.initialize(app, null);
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
}
