// Stand-in for the Facebook SDK (needs its servers and app id, not here): a plain Button. A click starts no
// login (there is no Facebook app); a sign-in result reaches the registered callback only through
// CallbackManager.onActivityResult(REQUEST_CODE, resultCode, data): RESULT_OK with the extras
// EXTRA_ACCESS_TOKEN and EXTRA_USER_ID signs in (an optional EXTRA_PROFILE, a JSON object of the granted
// Graph fields such as first_name, last_name and email, is what later "me" requests answer),
// RESULT_CANCELED cancels, anything else is an error.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginButton extends Button {

    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.access_token";
    public static final String EXTRA_USER_ID = "com.facebook.user_id";
    public static final String EXTRA_PROFILE = "com.facebook.profile";

    private Fragment fragment;
    private final List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText() == null || getText().length() == 0) setText("Continue with Facebook");
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions.clear();
        readPermissions.addAll(permissions);
    }

    public List<String> getReadPermissions() {
        return readPermissions;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return true;
            }
            String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
            if (resultCode != Activity.RESULT_OK || token == null) {
                callback.onError(new FacebookException("Login failed (result " + resultCode + ")"));
                return true;
            }
            AccessToken accessToken = new AccessToken(token, null, data.getStringExtra(EXTRA_USER_ID));
            String profile = data.getStringExtra(EXTRA_PROFILE);
            if (profile != null) {
                try {
                    GraphRequest.grant(accessToken.getUserId(), new JSONObject(profile));
                } catch (JSONException e) {
                    callback.onError(new FacebookException("Bad profile: " + e.getMessage()));
                    return true;
                }
            }
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
            return true;
        });
    }
}
