// Stand-in for the Facebook SDK (needs its servers and app id, not here): app-event logging is a no-op.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
