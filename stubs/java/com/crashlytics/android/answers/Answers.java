// Stand-in for Crashlytics Answers (not served here): no-op analytics; events are only logged to logcat.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d(TAG, event.getCustomType() + " " + event);
    }

    public void logLogin(LoginEvent event) {
        Log.d(TAG, String.valueOf(event));
    }

    public void logSignUp(SignUpEvent event) {
        Log.d(TAG, String.valueOf(event));
    }

    public void logRating(RatingEvent event) {
        Log.d(TAG, String.valueOf(event));
    }
}
