// Stand-in for the Azure notifications handler (not served here): remembers the registered handler class,
// and deliver(...) hands a push to a new instance of it (there is no push service here).
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class NotificationsManager {

    private static final String PREFS = "com.microsoft.windowsazure.notifications";
    private static final String KEY_HANDLER = "handlerClass";
    private static final String KEY_SENDER = "senderId";

    private NotificationsManager() {
    }

    public static void handleNotifications(Context context, String gcmAppId,
                                           Class<? extends NotificationsHandler> notificationsHandlerClass) {
        prefs(context).edit()
                .putString(KEY_SENDER, gcmAppId)
                .putString(KEY_HANDLER, notificationsHandlerClass.getName())
                .commit();
    }

    /** Delivers one push to the registered handler; false when none is registered. */
    public static boolean deliver(Context context, Bundle bundle) {
        String className = prefs(context).getString(KEY_HANDLER, null);
        if (className == null) return false;
        NotificationsHandler handler;
        try {
            handler = (NotificationsHandler) Class.forName(className, true, context.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create notifications handler " + className, e);
        }
        handler.onReceive(context, bundle);
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
