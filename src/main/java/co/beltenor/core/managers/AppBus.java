package co.beltenor.core.managers;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The application's single event bus. Events posted from socket, location or worker threads are
 * handed to the main thread, so subscribers always run there.
 */
public class AppBus extends Bus {

    private static AppBus instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppBus() {
        super(ThreadEnforcer.ANY);
    }

    public static synchronized AppBus getInstance() {
        if (instance == null) {
            instance = new AppBus();
        }
        return instance;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppBus.super.post(event);
                }
            });
        }
    }
}
