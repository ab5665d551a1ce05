/*
 * Runs the passenger login screen, with email/password sign-in and Facebook sign-in that both end
 * in the same backend login call. The email path goes from the login click through the Saripaar
 * validator to onValidationSucceeded, and then to the backend login. The Facebook path goes from
 * the LoginButton through the CallbackManager (fed from onActivityResult) to onSuccess, then
 * SocialProfileManager.getFb with this fragment as graph callback, and finally onCompleted, which
 * logs in with the Facebook id and token. The loginOngoing flag is the shared state:
 * loginInProgress sets it, onPause saves it to prefs, onCreate reads it back and onResume checks
 * it before logging out of Facebook. Page changes go out as ChangePageRequest events on AppBus.
 */
package co.beltenor.gleek.passenger.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.beltenor.core.engine.messaging.SocketAdapter;
import co.beltenor.core.engine.models.Auth;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.DeviceProfileManager;
import co.beltenor.core.managers.SocialProfileManager;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class LoginFragment extends BasePassengerFragment
        implements FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback, Validator.ValidationListener {

    /**
     * Preference key under which onPause stores loginOngoing and onCreate reads it back.
     */
    private static final String LOGINONGOING = "loginOngoing";

    @BindView(R.id.edittext_email)
    @Email
    EditText emailEditText;

    @BindView(R.id.edittext_password)
    @Password(min = 6)
    EditText passwordEditText;

    @BindView(R.id.textview_error)
    TextView errorTextView;

    @BindView(R.id.button_fb)
    LoginButton fbLoginButton;

    @BindView(R.id.button_login)
    View loginButton;

    @BindView(R.id.button_register)
    View registerButton;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    private Validator validator;
    /**
     * Only delivers Facebook results if onActivityResult forwards to it. Without that, onSuccess,
     * onCancel and onError never run.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * True while a login request is in flight. It is set through loginInProgress and cleared
     * directly when routing to the profile page. It survives recreation through prefStore, and
     * onResume uses it to decide whether to log out of Facebook.
     */
    private boolean loginOngoing;

    /**
     * Whenever the Facebook token becomes null, for example after any LoginManager.logOut() call,
     * the loading icon is hidden. Tracking starts in onCreateView and stops in onDestroyView.
     */
    private AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            if (currentAccessToken == null) {
                hideLoadingIcon();
            }
        }
    };



    @Override
    protected void injectDependencies(final FragmentComponent fragComp) {
        fragComp.inject(this);
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Otto calls subscribers on the posting thread, so the work is moved to the UI thread. Only
     * REQUEST_ERROR is acted on: it shows the unregistered-device message and clears the session
     * tokens. A null event id returns early.
     */
    @Subscribe
    public void onAsyncEvent(final AsyncEvent event) {
        getActivity().runOnUiThread(new CommonRunnable() {
            @Override
            public void runThis() {
                AsyncEventType eventId = event.getEventId(AsyncEventType.class);
                if (eventId == null) {
                    return;
                }
                switch (eventId) {
                    case REQUEST_ERROR: {
                        showMessage(R.string.unregistered_device);
                        beltenorApiManager.getSession().clearTokens();
                        break;
                    }
                }
            }
        });
    }

    /**
     * loginOngoing falls back to false when no prefStore was injected. The validator reports to
     * this fragment through the ValidationListener methods.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (prefStore != null) {
            this.loginOngoing = prefStore.reader().getBoolean(LOGINONGOING, false);
        }
        else {
            loginOngoing = false;
        }
        validator = new Validator(this);
        validator.setValidationListener(this);
        if (!loginOngoing) {
            validator = new Validator(this);
            validator.setValidationListener(this);
        }
    }


    @OnClick(R.id.button_terms)
    void terms() {
        openInBrowser(R.string.terms_url);
    }

    /**
     * Takes a string resource id, resolves it to a URL and opens it with ACTION_VIEW. Nothing
     * happens when the fragment is detached, and a missing handler activity is ignored.
     */
    private void openInBrowser(int url) {
        if (getActivity() != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(url)));
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View loginView = inflater.inflate(R.layout.v3_fragment_login, container, false);
        unbinder = ButterKnife.bind(this, loginView);

        Window window = getActivity().getWindow();

        // From API 23, the light status bar flag draws dark icons, so they stay visible on the
        // white status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        // Email prefill order is the session user's email when hasValidUser() is true, then the
        // DeviceProfileManager email, then empty. For example, with no valid user the email stays
        // "" and prefEmail is shown.
        String email = "";
        if (beltenorApiManager != null) {
            if (beltenorApiManager.hasValidUser()) {
                email = beltenorApiManager.getSession().getUserId().getEmail();
            }
        }
        String prefEmail;
        if(DeviceProfileManager.getInstance() !=null) {
            prefEmail = DeviceProfileManager.getInstance().getEmail();
        }
        else
        {
            prefEmail = "";
        }
        emailEditText.setText((TextUtils.isEmpty(email)) ? prefEmail : email);
        emailEditText.requestFocus();
        // Pressing Done on the keyboard in the password field acts like tapping the login button,
        // so validation runs the same way.
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginButton.performClick();
                return true;
            }
            return false;
        });

        // Binding the button to this fragment makes the Facebook login result come back through
        // this fragment's onActivityResult.
        fbLoginButton.setFragment(this);
        fbLoginButton.setReadPermissions(Collections.singletonList("public_profile, email"));
        fbLoginButton.registerCallback(callbackManager, this);
        // Marks the login as in progress before the Facebook activity opens. This keeps onResume
        // from logging out when the user comes back from it.
        fbLoginButton.setOnClickListener(v -> loginInProgress(true));

        accessTokenTracker.startTracking();
        return loginView;
    }

    /**
     * When no login is in flight, any existing Facebook session is cleared on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!loginOngoing && LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to callbackManager, which dispatches it to onSuccess, onCancel or
        // onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.prefStore != null) {
            this.prefStore.savePrefs(e -> e.putBoolean(LOGINONGOING, LoginFragment.this.loginOngoing));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        accessTokenTracker.stopTracking();
        unbinder.unbind();
    }

    /**
     * First resets every focusable view to the normal bordered background, undoing the error style
     * set by onValidationFailed, and hides the error text. The result of validate() arrives in
     * onValidationSucceeded or onValidationFailed.
     */
    @OnClick(R.id.button_login)
    void login(View view) {
        for (View v : getView().getFocusables(View.FOCUS_DOWN)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection ConstantConditions
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edittext_bg_bordered));
            }
        }
        errorTextView.setVisibility(View.INVISIBLE);
        validator.validate();
    }

    @OnClick(R.id.button_register)
    void register(View view) {
        AppBus.getInstance().post(new ChangePageRequest(Page.REGISTRATION));
    }

    /**
     * Passes the currently typed email to the forgot-password page under the key "email", even if
     * it is empty.
     */
    @OnClick(R.id.button_forgot)
    void forgot(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("email", emailEditText.getText().toString());
        AppBus.getInstance().post(new ChangePageRequest(Page.FORGOT_PASSWORD, bundle));
    }

    @OnClick(R.id.button_fb)
    void loginFb(View view) {
        // Forwards to the Facebook LoginButton so the Facebook SDK starts its login flow.
        fbLoginButton.performClick();
    }

    /**
     * Sends the typed email as username, plus the password, to the backend. A successful response
     * is handled in one of two ways, depending on whether the user has a mobile number.
     */
    @Override
    public void onValidationSucceeded() {
        hideKeyboard();
        showLoadingIcon();
        Auth auth = new Auth();
        auth.setUsername(emailEditText.getText().toString());
        auth.setPassword(passwordEditText.getText().toString());
        if (beltenorApiManager != null) {
            addCall(beltenorApiManager.getService().login(auth), new CommonDetacheableCallback<Session>() {
                @Override
                public void onResponse(Response<Session> response) {
                    // The base callback logs the message of a non-success response and hides the
                    // loading icon.
                    super.onResponse(response);
                    if (response.isSuccessful()) {
                        // Login only completes here when the backend user has a mobile number. The
                        // session is stored before the socket connects and before the last pending
                        // request is fetched.
                        if (response.body().getUserId().getMobileNum() != null) {
                            beltenorApiManager.setSession(response.body());
                            SocketAdapter.getInstance().connect();
                            loginInProgress(false);
                            beltenorEngine.retrieveLastPendingRequest();
                            // The method is recorded as "Facebook" whenever a Facebook access
                            // token exists, otherwise as "Manual".
                            Answers.getInstance().logLogin(new LoginEvent()
                                    .putMethod(AccessToken.getCurrentAccessToken()!=null?"Facebook":"Manual")
                                    .putSuccess(true)
                                    .putCustomAttribute("userId", response.body().getUserId().getId()));
                        } else {
                            // No mobile number yet: continue to the profile page to complete it
                            User user = response.body().getUserId();
                            // The profile page receives this class's name under
                            // "profileLaunchView", together with the typed password and the user's
                            // details from the response.
                            Bundle args = new Bundle();
                            args.putString("profileLaunchView", LoginFragment.class.getName());
                            args.putString("email", user.getEmail());
                            args.putString("password", passwordEditText.getText().toString());
                            args.putString("firstName", user.getFirstName());
                            args.putString("lastName", user.getLastName());
                            args.putString("profilePicUrl", user.getProfilePicUrl());
                            AppBus.getInstance().post(new ChangePageRequest(Page.PROFILE, args));
                            loginOngoing = false;
                        }
                    } else {
                        // A rejected login marks both fields and the error text with the same
                        // login_error message, then re-enables the buttons.
                        errorTextView.setText(R.string.login_error);
                        errorTextView.setVisibility(View.VISIBLE);
                        emailEditText.setError(getString(R.string.login_error));
                        passwordEditText.setError(getString(R.string.login_error));
                        loginInProgress(false);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // The base callback already shows the server-error message and resets the
                    // in-progress state. A toast is added on top of that.
                    super.onFailure(t);
                    loginInProgress(false);
                    Toast.makeText(getContext(), "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Each error marks its field with the message, focus and the error background, so the last
     * failing field ends up focused. Errors that are not on an EditText are shown as a message.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getContext());

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
                view.requestFocus();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edittext_bg_bordered_error));
                }
            } else {
                showMessage(message);
            }
        }
    }

    /**
     * Requests the Facebook profile with the new token. The fields arrive in onCompleted, because
     * this fragment is the graph callback.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        SocialProfileManager.getFb(loginResult.getAccessToken(), this);
    }

    /**
     * Cancelling resets the in-progress state and ends the Facebook session. That also hides the
     * loading icon through the token tracker.
     */
    @Override
    public void onCancel() {
        loginInProgress(false);
        showMessage(R.string.fb_login_cancelled);
        LoginManager.getInstance().logOut();
        hideLoadingIcon();
    }

    @Override
    public void onError(FacebookException e) {
        loginInProgress(false);
        showMessage(R.string.fb_login_error);
        LoginManager.getInstance().logOut();
        hideLoadingIcon();
    }

    /**
     * The keys are read in order: id, first_name, last_name, email. getString throws at the first
     * missing key, so the later fields keep "". For example, a missing last_name leaves both
     * last_name and email empty.
     */
    @Override
    public void onCompleted(JSONObject json, GraphResponse response) {
        String email = "", firstName = "", lastName = "";
        if(json != null) {
            try {
                json.getString("id");
                firstName = json.getString("first_name");
                lastName = json.getString("last_name");
                email = json.getString("email");
            } catch (JSONException e) {
                e.printStackTrace();
                if (e.getLocalizedMessage().equals("No value for email")) {
                    Bundle args = new Bundle();
                } else {
                    loginInProgress(false);
                    LoginManager.getInstance().logOut();
                    Toast.makeText(getActivity(), "Login with Facebook failed. Please try again.", Toast.LENGTH_SHORT).show();
                    LoginManager.getInstance().logOut();
                }
            }
            // The backend login uses the Facebook user id and token string from the current access
            // token. Without a token, the flow stops with an error toast.
            if (beltenorApiManager != null) {
                Auth auth = new Auth();
                if (AccessToken.getCurrentAccessToken() != null) {
                    auth.setFbId(AccessToken.getCurrentAccessToken().getUserId());
                    auth.setAccessToken(AccessToken.getCurrentAccessToken().getToken());
                }
                else
                {
                    loginInProgress(false);
                    Toast.makeText(getContext(), "Login with Facebook failed. Please try again.", Toast.LENGTH_SHORT).show();
                    LoginManager.getInstance().logOut();
                    return;
                }
                // Email is sent only when Facebook returned one.
                if (!email.equals("")) {
                    auth.setEmail(email);
                }
                // The anonymous callback below needs effectively final copies of these locals.
                final String finalEmail = email;
                final String finalFirstName = firstName;
                final String finalLastName = lastName;
                addCall(beltenorApiManager.getService().login(auth), new CommonDetacheableCallback<Session>() {
                    @Override
                    public void onResponse(Response<Session> response) {
                        super.onResponse(response);
                        if (response.isSuccessful()) {
                            hideLoadingIcon();
                            Session session = response.body();
                            // The session is stored and the socket connected before deciding
                            // between the profile page and completing the login.
                            beltenorApiManager.setSession(session);
                            SocketAdapter.getInstance().connect();
                            User user = session.getUserId();
                            // No mobile number on the account means the profile page must collect
                            // one. No password was typed on this path, so a random UUID string
                            // fills the password argument.
                            if (TextUtils.isEmpty(user.getMobileNum())) {
                                Bundle args = new Bundle();
                                args.putString("profileLaunchView", LoginFragment.class.getName());
                                args.putString("email", finalEmail);
                                args.putString("password", UUID.randomUUID().toString());
                                args.putString("firstName", finalFirstName);
                                args.putString("lastName", finalLastName);
                                args.putString("profilePicUrl", user.getProfilePicUrl());
                                AppBus.getInstance().post(new ChangePageRequest(Page.PROFILE, args));
                                loginOngoing = false;
                            } else {
                                beltenorEngine.retrieveLastPendingRequest();
                                Answers.getInstance().logLogin(new LoginEvent()
                                        .putMethod(AccessToken.getCurrentAccessToken()!=null?"Facebook":"Manual")
                                        .putSuccess(true)
                                        .putCustomAttribute("userId", session.getUserId().getId()));
                            }
                        } else {
                            loginInProgress(false);
                            // A 400 response when Facebook gave no email sends the user to
                            // registration with the Facebook id and token. Any other failure shows
                            // a generic message and ends the Facebook session.
                            if(response.code() == 400 && finalEmail.equals(""))
                            {
                                // Facebook gave no email: send the user to registration instead
                                Bundle args = new Bundle();
                                if(AccessToken.getCurrentAccessToken() != null) {
                                    args.putString("fbId", AccessToken.getCurrentAccessToken().getUserId());
                                    args.putString("accessToken", AccessToken.getCurrentAccessToken().getToken());
                                }
                                args.putString("email", finalEmail);
                                args.putString("password", UUID.randomUUID().toString());
                                args.putString("firstName", finalFirstName);
                                args.putString("lastName", finalLastName);
                                AppBus.getInstance().post(new ChangePageRequest(Page.REGISTRATION,args));
                            }
                            else {
                                showMessage(R.string.something_went_wrong);
                                LoginManager.getInstance().logOut();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // The base callback has already shown the server error and reset the
                        // state. Here the Facebook session is also ended.
                        super.onFailure(t);
                        loginInProgress(false);
                        Toast.makeText(getActivity(), "Login with Facebook failed. Please try again.", Toast.LENGTH_SHORT).show();
                        LoginManager.getInstance().logOut();
                    }
                });
            } else {
                loginInProgress(false);
                LoginManager.getInstance().logOut();
                Toast.makeText(getActivity(), "Login with Facebook failed. Please try again.", Toast.LENGTH_SHORT).show();

                LoginManager.getInstance().logOut();
            }
        } else {
            loginInProgress(false);
            LoginManager.getInstance().logOut();
            Toast.makeText(getActivity(), "Login with Facebook failed. Please try again.", Toast.LENGTH_SHORT).show();
            LoginManager.getInstance().logOut();
        }
    }


    /**
     * The single place that sets loginOngoing together with the buttons' clickability and the
     * loading icon. The buttons are null-checked because this can run after the views are unbound.
     */
    private void loginInProgress(boolean status) {
        loginOngoing = status;
        if (status) {
            if (loginButton != null) loginButton.setClickable(false);
            if (registerButton != null) registerButton.setClickable(false);
            showLoadingIcon();
        } else {
            if (loginButton != null) loginButton.setClickable(true);
            if (registerButton != null) registerButton.setClickable(true);
            hideLoadingIcon();
        }
    }

    /**
     * Event ids that onAsyncEvent compares against. Only REQUEST_ERROR triggers any action.
     */
    private enum AsyncEventType {
        REQUEST_AVAILABLE, REQUEST_UNAVAILABLE, REQUEST_ERROR
    }

    /**
     * Shared base behaviour for both login calls, and their overrides call super first. A
     * non-success response logs its HTTP message and hides the loading icon. A failure prints the
     * stack trace, shows server_error and clears the in-progress state.
     */
    private class CommonDetacheableCallback<T> extends BaseFragment.CommonDetacheableCallback<T> {
        @Override
        public void onResponse(Response<T> response) {
            if (!response.isSuccessful()) {
                Log.e(LoginFragment.class.getName(), response.message());
                hideLoadingIcon();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();
            showMessage(R.string.server_error);
            loginInProgress(false);
        }
    }
}
