/*
 * Runs the first sign-up step: it fills an email field and two password fields, checks them when
 * Next is pressed, and then either asks the server whether the email is already taken or logs in
 * with a Facebook id and token. Where the user goes next is chosen by posting ChangePageRequest
 * events on AppBus. The Validator made in onCreate starts the checks, and its success callback
 * adds a length check and a match check before verifyRegInfo makes the network call. The fbId and
 * accessToken fields are set only from the arguments, and they pick between the plain email branch
 * and the Facebook branch. A second path handles a Facebook login result: onSuccess asks
 * SocialProfileManager for the profile, and onCompleted, the Graph callback, logs in and sends the
 * user to the profile page or the main activity.
 */
package co.beltenor.gleek.passenger.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import co.beltenor.core.engine.messaging.SocketAdapter;
import co.beltenor.core.engine.models.Auth;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.DeviceProfileManager;
import co.beltenor.core.managers.SocialProfileManager;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Serves as its own Facebook login callback, Graph JSON callback and Saripaar validation listener,
 * so all three kinds of result arrive in this instance.
 */
public class RegisterFragment extends BasePassengerFragment
        implements FacebookCallback<LoginResult>,
        GraphRequest.GraphJSONObjectCallback, Validator.ValidationListener {
    /**
     * These values are shared by onCreateView, onValidationSucceeded and verifyRegInfo. fbId and
     * accessToken stay null unless the arguments hold both, and that is what sends verifyRegInfo
     * to the Facebook branch.
     */
    private String email;
    private String firstName;
    private String lastName;
    private String fbId;
    private String accessToken;
    private String password;

    @BindView(R.id.edittext_email)
    @NotEmpty
    @Email
    EditText emailEditText;
    @BindView(R.id.edittext_password)
    @NotEmpty
    @Password
    EditText passwordEditText;
    @BindView(R.id.edittext_confirm_password)
    @NotEmpty
    @ConfirmPassword
    EditText confirmPasswordEditText;
    @BindView(R.id.button_next)
    View nextButton;
    @BindView(R.id.button_cancel)
    View cancelButton;
    @BindView(R.id.textview_error)
    TextView errorView;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    private Validator validator;

    public static RegisterFragment newInstance() {
        return (new RegisterFragment());
    }

    @Override
    protected void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment in onCreate, so it exists before any Next click. When validate()
        // is called it checks the annotated fields of this instance.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View registerView = inflater.inflate(R.layout.v3_fragment_register_step1, container, false);

        // This must run before any field below is used, because the bound view fields are null
        // until binding.
        unbinder = ButterKnife.bind(this, registerView);

        final Window window = (getActivity()).getWindow();
        // A light status bar and a white status bar colour need API 23. Older devices keep the
        // default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        // Starts as an empty string so the password.equals check further down has a value when the
        // arguments give no password.
        password = "";

        // The initial values come from one of three sources. With no arguments, the email comes
        // from the device profile. A non-empty "email" argument fills in that email. If both
        // "accessToken" and "fbId" are present, the fragment switches to Facebook mode: the
        // password fields are hidden but still filled, so validation can pass.
        if (getArguments() == null) {
            DeviceProfileManager deviceProfile = DeviceProfileManager.getInstance();

            email = deviceProfile.getEmail();
            password = "";

        } else if (getArguments().getString("email") != null && !getArguments().get("email").equals("")) {
            email = getArguments().getString("email");
        } else if (getArguments().getString("accessToken") != null && getArguments().getString("fbId") != null) {
            fbId = getArguments().getString("fbId");
            accessToken = getArguments().getString("accessToken");
            password = getArguments().getString("password");
            firstName = getArguments().getString("firstName");
            lastName = getArguments().getString("lastName");

            passwordEditText.setText(password);
            passwordEditText.setVisibility(View.INVISIBLE);

            confirmPasswordEditText.setText(password);
            confirmPasswordEditText.setVisibility(View.INVISIBLE);
        }

        if (email != null) {
            emailEditText.setText(email);
        }

        // Writes the same value into both password fields so they always match. An empty password
        // clears them both.
        if (password.equals("")) {
            passwordEditText.setText("");
            confirmPasswordEditText.setText("");
        } else {
            passwordEditText.setText(password);
            confirmPasswordEditText.setText(password);
        }
        // Set after the fields are filled: filling the password field clears the error banner.
        if (fbId != null) {
            errorView.setText("Your Facebook account doesn't have an email address connected to it. Please provide a valid email address.");
            errorView.setVisibility(View.VISIBLE);
        }
        // Pressing the keyboard's Done key on the confirm field acts like pressing Next. It
        // returns true only for that action, so other keyboard actions keep their usual handling.
        confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    next(nextButton);
                    handled = true;
                }
                return handled;
            }
        });

        // Logging out of fb session if not already logged out
        if (AccessToken.getCurrentAccessToken() != null) {
            hideLoadingIcon();
            LoginManager.getInstance().logOut();
        }
        return registerView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and removes their listeners. From this point the view
        // fields are null.
        unbinder.unbind();
    }

    @OnClick(R.id.button_next)
    void next(View view) {
        // Starts Saripaar validation. The result comes back through onValidationSucceeded or
        // onValidationFailed.
        validator.validate();
    }

    @OnClick(R.id.button_cancel)
    void cancel(View view) {
        // Cancel and back both post a LOGIN page request. AppBus subscribers then switch the page.
        AppBus.getInstance().post(new ChangePageRequest(Page.LOGIN));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppBus.getInstance().post(new ChangePageRequest(Page.LOGIN));
    }

    /**
     * Reads the fields again, trimming each one, and takes first and last name from the device
     * profile, which replaces any names from the arguments. verifyRegInfo runs only when both
     * passwords are at least six characters and equal. For example, "abc12" (5 characters) shows
     * the length banner. "abc123" against "abc124" puts a mismatch error on the confirm field.
     */
    @Override
    public void onValidationSucceeded() {
        DeviceProfileManager deviceProfile = DeviceProfileManager.getInstance();

        // A missing view gives an empty string, which then fails the length check.
        email = emailEditText != null ? emailEditText.getText().toString().trim() : "";
        password = passwordEditText != null ? passwordEditText.getText().toString().trim() : "";
        String confirmPassword = confirmPasswordEditText != null ? confirmPasswordEditText.getText().toString().trim() : "";

        firstName = deviceProfile.getOwnerFirstName();
        lastName = deviceProfile.getOwnerLastName();
        try {
            if (password.length() < 6) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText("Password must be at least 6 characters long");
            } else if (confirmPassword.length() < 6) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText("Password must be at least 6 characters long");
            } else {
                // The banner is hidden before the match check, so a mismatch shows only the inline
                // error on the confirm field.
                errorView.setVisibility(View.INVISIBLE);
                errorView.setText("");
                if (password.equals(confirmPasswordEditText.getText().toString().trim())) {
                    verifyRegInfo();
                } else {
                    confirmPasswordEditText.setError("Passwords don't match");
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Goes through every error. Each pass sets or clears the banner, so only the last error
        // decides its state. Each failing EditText gets its combined message as an inline error
        // and takes focus, so the last one in the list ends up focused. Views that are not
        // EditText fall back to showMessage.
        hideLoadingIcon();
        for (ValidationError error : errors) {
            View view = error.getView();

            if (view.getId() == R.id.edittext_password) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText("Password must be at least 6 characters long");
            } else {
                errorView.setVisibility(View.INVISIBLE);
                errorView.setText("");
            }

            String message = error.getCollatedErrorMessage(getContext());
            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
                view.requestFocus();
            } else {
                showMessage(message);
            }
        }
    }

    /**
     * Runs on every change to the password field, including setText calls made by the code, and
     * hides the error banner.
     */
    @OnTextChanged(R.id.edittext_password)
    void validatePassword(CharSequence password) {
        errorView.setText("");
        errorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Takes the email path when fbId or accessToken is missing or empty, and the Facebook path
     * otherwise. In the email path, a successful exists response means the email is taken. Any
     * unsuccessful response is treated as the email being free, and the entered values are passed
     * on to the profile page.
     */
    private void verifyRegInfo() {
        if (fbId == null || fbId.equals("") || accessToken == null || accessToken.equals("")) {
            // Returns without any message when the API manager or its service is missing. The
            // Facebook branch shows a server error instead.
            if (beltenorApiManager == null || beltenorApiManager.getService() == null) return;

            addCall(beltenorApiManager.getService().exists(email), new CommonDetacheableCallback<Void>() {
                @Override
                public void onResponse(Response<Void> response) {
                    super.onResponse(response);

                    // A successful exists call means this address is already registered.
                    if (response.isSuccessful()) {
                        showMessage(R.string.email_exists);
                        emailEditText.setError(getString(R.string.email_exists));
                        focusEditText(emailEditText);
                        hideLoadingIcon();
                    } else {
                        Bundle b = new Bundle();
                        // profileLaunchView names this fragment as the page that opened the
                        // profile page. The other keys carry the values entered here.
                        b.putString("profileLaunchView", RegisterFragment.class.getName());
                        b.putString("email", email);
                        b.putString("password", password);
                        b.putString("firstName", firstName);
                        b.putString("lastName", lastName);

                        AppBus.getInstance().post(new ChangePageRequest(Page.PROFILE, b));
                        hideLoadingIcon();
                    }

                }
            });
        } else {
            if (beltenorApiManager == null) {
                showMessage(R.string.server_error);
                return;
            }

            // The login request carries the Facebook id, the token, and the email typed into the
            // form.
            Auth auth = new Auth();
            auth.setFbId(fbId);
            auth.setAccessToken(accessToken);
            auth.setEmail(email);

            addCall(beltenorApiManager.getService().login(auth), new CommonDetacheableCallback<Session>() {
                @Override
                public void onResponse(Response<Session> sessionResponse) {
                    super.onResponse(sessionResponse);
                    hideLoadingIcon();
                    if (sessionResponse.isSuccessful()) {
                        // If a mobile number is stored, the account is complete: the session is
                        // saved, the socket is opened, and the last pending request is fetched
                        // again. Without a mobile number, the user's server-side details plus the
                        // Facebook id and token go to the profile page, with LoginFragment as the
                        // launch view.
                        if ((sessionResponse.body().getUserId().getMobileNum()) != null) {
                            beltenorApiManager.setSession(sessionResponse.body());

                            SocketAdapter.getInstance().connect();
                            beltenorEngine.retrieveLastPendingRequest();
                        } else {
                            User user = sessionResponse.body().getUserId();

                            Bundle b = new Bundle();
                            b.putString("profileLaunchView", LoginFragment.class.getName());
                            b.putString("email", user.getEmail());
                            b.putString("password", passwordEditText.getText().toString());
                            b.putString("firstName", user.getFirstName());
                            b.putString("lastName", user.getLastName());
                            b.putString("profilePicUrl", user.getProfilePicUrl());
                            b.putString("fbId", fbId);
                            b.putString("accessToken", accessToken);

                            AppBus.getInstance().post(new ChangePageRequest(Page.PROFILE, b));
                        }
                    } else {
                        // An unsuccessful login response is reported to the user as the email
                        // already existing.
                        showMessage(R.string.email_exists);
                        emailEditText.setError(getString(R.string.email_exists));
                        focusEditText(emailEditText);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    super.onFailure(t);
                }
            });
        }

    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Passes the new access token to SocialProfileManager.getFb, with this fragment as the
        // GraphJSONObjectCallback.
        SocialProfileManager.getFb(loginResult.getAccessToken(), this);
    }

    @Override
    public void onCancel() {
        loginFailed();
        showMessage(R.string.fb_login_cancelled);
        hideLoadingIcon();
    }

    @Override
    public void onError(FacebookException error) {
        Log.e(RegisterFragment.class.getName(), error.toString());
        hideLoadingIcon();
        loginFailed();
        showMessage(R.string.fb_login_error);
    }

    /**
     * Needs "email", "first_name" and "last_name" in the Graph object. A missing key makes
     * getString throw JSONException, which ends in loginFailed. The login call uses the user id
     * and token from the current access token, not a typed email. On success the session is stored
     * and the socket connected in both cases. An empty mobile number then leads to the profile
     * page, and a present one leads to the main activity.
     */
    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {

        if (object != null) {
            try {
                final String email = object.getString("email");
                final String firstName = object.getString("first_name");
                final String lastName = object.getString("last_name");
                Log.d(RegisterFragment.class.getName(), object.getString("id"));
                Log.d(RegisterFragment.class.getName(), firstName);
                Log.d(RegisterFragment.class.getName(), lastName);
                Log.d(RegisterFragment.class.getName(), email);

                Auth auth = new Auth();
                auth.setFbId(AccessToken.getCurrentAccessToken().getUserId());
                auth.setAccessToken(AccessToken.getCurrentAccessToken().getToken());

                if (beltenorApiManager != null) {
                    addCall(beltenorApiManager.getService().login(auth), new CommonDetacheableCallback<Session>() {
                        @Override
                        public void onResponse(Response<Session> sessionResponse) {
                            super.onResponse(sessionResponse);

                            if (sessionResponse.isSuccessful()) {
                                Session session = sessionResponse.body();
                                beltenorApiManager.setSession(session);
                                SocketAdapter.getInstance().connect();

                                User user = session.getUserId();
                                if (TextUtils.isEmpty(user.getMobileNum())) {
                                    // Reuses the fragment's own argument Bundle when there is one,
                                    // so its existing keys travel with the new ones. New keys with
                                    // the same name replace the old values.
                                    Bundle b = (getArguments() == null)
                                            ? new Bundle()
                                            : getArguments();
                                    b.putString("profileLaunchView", RegisterFragment.class.getName());
                                    b.putString("email", email);
                                    // The password is a new random UUID string each time this
                                    // runs.
                                    b.putString("password", UUID.randomUUID().toString());
                                    b.putString("firstName", firstName);
                                    b.putString("lastName", lastName);
                                    b.putString("profilePicUrl", user.getProfilePicUrl());

                                    AppBus.getInstance().post(new ChangePageRequest(Page.PROFILE, b));
                                    hideLoadingIcon();
                                } else {
                                    AppBus.getInstance().post(new ChangePageRequest(Page.MAIN_ACTIVITY));
                                }

                            } else {
                                // After a failed login the Facebook session is logged out, so the
                                // next attempt starts a new Facebook login.
                                LoginManager.getInstance().logOut();
                                loginFailed();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            super.onFailure(t);
                            LoginManager.getInstance().logOut();
                            loginFailed();
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
                loginFailed();
            }
        } else {
            LoginManager.getInstance().logOut();
            loginFailed();
        }

    }

    /**
     * Turns off Next and Cancel. loginFailed turns them back on.
     */
    private void loginInProgress() {
        hideLoadingIcon();
        nextButton.setClickable(false);
        cancelButton.setClickable(false);
    }

    /**
     * Turns Next and Cancel back on and shows a short toast about the failed Facebook login.
     */
    private void loginFailed() {
        hideLoadingIcon();
        nextButton.setClickable(true);
        cancelButton.setClickable(true);

        Toast t = Toast.makeText(getActivity(), "Login with Facebook failed. Please try again.",
                Toast.LENGTH_SHORT);
        t.show();
    }

    /**
     * Hides the inherited callback type, so the anonymous callbacks above use this class. An
     * unsuccessful response hides the loading icon and logs the message. A network failure hides
     * it and shows a server error. Each override above calls super first, so these defaults run
     * before the screen-specific handling.
     */
    private class CommonDetacheableCallback<T> extends BaseFragment.CommonDetacheableCallback<T> {
        @Override
        public void onResponse(Response<T> response) {
            if (!response.isSuccessful()) {
                hideLoadingIcon();
                Log.e(RegisterFragment.class.getName(), response.message());
            }
        }

        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();
            hideLoadingIcon();
            showMessage(R.string.server_error);
        }
    }
}
