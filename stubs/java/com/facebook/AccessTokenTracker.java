// Stand-in for the Facebook SDK (needs its servers and app id, not here): hears changes of the current token.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> TRACKERS = new CopyOnWriteArrayList<>();

    /** Starts tracking at once, as the real tracker does. */
    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        if (!TRACKERS.contains(this)) TRACKERS.add(this);
    }

    public void stopTracking() {
        TRACKERS.remove(this);
    }

    public boolean isTracking() {
        return TRACKERS.contains(this);
    }

    static void dispatch(AccessToken oldToken, AccessToken newToken) {
        for (AccessTokenTracker tracker : TRACKERS) tracker.onCurrentAccessTokenChanged(oldToken, newToken);
    }
}
