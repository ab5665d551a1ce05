// Stand-in for the Facebook SDK (needs its servers and app id, not here): a "me" request answered locally
// with the user id and the profile fields the user granted at sign-in (see LoginButton.EXTRA_PROFILE),
// posted on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    /** Profile fields granted per Facebook user id. */
    private static final Map<String, JSONObject> GRANTED = new ConcurrentHashMap<>();

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** Keeps the profile fields a user granted at sign-in; "me" requests answer with them. */
    public static void grant(String userId, JSONObject fields) {
        if (userId != null && fields != null) GRANTED.put(userId, fields);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject json = new JSONObject();
        if (accessToken != null && accessToken.getUserId() != null) {
            try {
                json.put("id", accessToken.getUserId());
                JSONObject granted = GRANTED.get(accessToken.getUserId());
                if (granted != null) {
                    for (Iterator<String> keys = granted.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (!key.equals("id")) json.put(key, granted.get(key));
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final GraphResponse response = new GraphResponse(this, json);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onCompleted(json, response);
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
