/*
 * Holds store link prefixes plus helpers for handing navigation to an external app: a check that
 * its package is installed and enabled, and a builder for its navigation URI.
 */
package co.beltenor.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

import javax.annotation.Nullable;

public class AndroidUtils {

    public static final String PLAY_STORE_LINK = "market://details?id=";
    public static final String UPDATED_PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=";

    public static final String WAZE_PACKAGE_NAME = "com.waze";

    private static final String WAZE_NAVIGATION_URI = "waze://?ll=%s,%s&navigate=yes";

    /**
     * Returns false for a null context, a missing package, or an installed but disabled one.
     */
    public static boolean isWazeInstalled(@Nullable Context context) {
        if (context != null) {
            try {
                return context.getPackageManager().getApplicationInfo(WAZE_PACKAGE_NAME, 0).enabled;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    public static String getWazeUriForNavigation(String latitude, String longitude) {
        // Both strings are inserted verbatim, latitude first, so callers must format the
        // coordinates themselves.
        return String.format(Locale.ENGLISH, WAZE_NAVIGATION_URI, latitude, longitude);
    }
}
