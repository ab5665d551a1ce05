// Stand-in for Azure Notification Hubs (not served here): a plain push-registration service that makes and
// keeps one registration id per hub and device handle in SharedPreferences.
package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class NotificationHub {

    private static final String PREFS = "__NH_STANDIN";

    private final String notificationHubPath;
    private final String connectionString;
    private final Context context;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        if (notificationHubPath == null || notificationHubPath.isEmpty()) {
            throw new IllegalArgumentException("notificationHubPath");
        }
        this.notificationHubPath = notificationHubPath;
        this.connectionString = connectionString;
        this.context = context;
    }

    /**
     * No network call is made here: the id is a random UUID made on the device and reused for the
     * same hub path and handle, and the connection string is never read, whereas the real hub
     * registers with the Azure service.
     */
    public Registration register(String pnsHandle, String... tags) throws Exception {
        if (pnsHandle == null || pnsHandle.trim().isEmpty()) {
            throw new IllegalArgumentException("pnsHandle");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = notificationHubPath + "/" + pnsHandle;
        synchronized (NotificationHub.class) {
            String id = prefs.getString(key, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(key, id).commit();
            }
            return new Registration(id, pnsHandle, tags);
        }
    }
}
