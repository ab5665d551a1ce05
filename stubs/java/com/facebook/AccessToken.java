// Stand-in for the Facebook SDK (needs its servers and app id, not here): the signed-in user's token.
// There is no current token until one is set; changes are posted to started AccessTokenTrackers.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class AccessToken {

    /**
     * In this stub the current token lives only in memory and is lost on restart, whereas the real
     * SDK caches it in shared preferences.
     */
    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;

    /**
     * Unlike the real token, this one carries no permissions or expiry.
     */
    public AccessToken(String accessToken, String applicationId, String userId) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        final AccessToken oldToken;
        synchronized (AccessToken.class) {
            oldToken = currentAccessToken;
            if (oldToken == accessToken || (oldToken != null && oldToken.equals(accessToken))) return;
            currentAccessToken = accessToken;
        }
        new Handler(Looper.getMainLooper()).post(() -> AccessTokenTracker.dispatch(oldToken, accessToken));
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccessToken)) return false;
        AccessToken other = (AccessToken) o;
        return equal(token, other.token) && equal(applicationId, other.applicationId)
                && equal(userId, other.userId);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int result = token == null ? 0 : token.hashCode();
        result = 31 * result + (applicationId == null ? 0 : applicationId.hashCode());
        return 31 * result + (userId == null ? 0 : userId.hashCode());
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + (token == null ? "null" : "ACCESS_TOKEN_REMOVED") + " userId:" + userId + "}";
    }
}
