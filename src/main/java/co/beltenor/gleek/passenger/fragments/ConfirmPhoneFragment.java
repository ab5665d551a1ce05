/*
 * Runs the phone-confirmation step of registration. The user enters a four-digit code, and a match
 * against the expected code marks the device verified on the server and saves the mobile number on
 * the user. The expected code starts as a fragment argument and is replaced by a resend response,
 * or by the device fetched while received SMS are polled. setDeviceAsVerified chains the server
 * calls: it updates the device, then updates the user directly or logs in first, then posts the
 * registration-success page request. A 30-second countdown gates resends and is cancelled on back
 * or on success.
 */
package co.beltenor.gleek.passenger.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import co.beltenor.core.engine.models.Device;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.IncomingSmsReceiver;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.utils.IntervalTimer;
import co.beltenor.core.utils.JSONSerializer;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.AccessToken;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Date;

import net.cachapa.expandablelayout.ExpandableLayout;

import retrofit2.Call;
import retrofit2.Response;

public class ConfirmPhoneFragment extends BasePassengerFragment {

    @BindView(R.id.mobile_number)
    protected TextView mobile_number;

    /**
     * Single-field entry: its text changes go to checkConfirmationCode, and the SMS poller writes
     * a matching received code into it.
     */
    @BindView(R.id.edit_confirmation_code)
    protected EditText verificationCodeEditText;

    @BindView(R.id.button_resend)
    protected LinearLayout button_resend;

    @BindView(R.id.countDownView)
    protected TextView countDownView;

    /**
     * First of four one-character boxes that focus moves across as they fill or empty; filling the
     * fourth calls confirm.
     */
    @BindView(R.id.edittext_digit_1)
    protected EditText edittext_digit_1;

    @BindView(R.id.edittext_digit_2)
    protected EditText edittext_digit_2;

    @BindView(R.id.edittext_digit_3)
    protected EditText edittext_digit_3;

    @BindView(R.id.edittext_digit_4)
    protected EditText edittext_digit_4;

    @BindView(R.id.help_expand)
    protected ExpandableLayout expandableLayout;

    /**
     * Produced by the bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    private String mobileNum;
    private String deviceNum;
    /**
     * Id of the device record that is fetched during SMS polling and updated once the code
     * matches.
     */
    private String deviceId;
    /**
     * Expected code that confirm and checkConfirmationCode compare against; overwritten by resend
     * responses and by the polled device.
     */
    private String verificationCode;
    private String profilePicUri;

    /**
     * Kept so the running countdown can be cancelled on back and after a successful user update.
     */
    private CountDownTimer countDownTimer;
    /**
     * True while the resend countdown is running; resend refuses to send another code while it is
     * set.
     */
    private boolean resendVerificationCode = false;

    private Bundle picArgs = null;

    public static ConfirmPhoneFragment newInstance() {
        return new ConfirmPhoneFragment();
    }

    @Override
    protected void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public boolean showDrawerMenu() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate, since they are read without a null check; missing
        // keys become empty strings.
        Bundle args = this.getArguments();
        deviceId = args.getString("deviceId", "");
        deviceNum = args.getString("deviceNum", "");
        mobileNum = args.getString("mobileNum", "");
        verificationCode = args.getString("verificationCode","");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_fragment_register_step3, container, false);

        unbinder = ButterKnife.bind(this, view);
        Bundle args = this.getArguments();
        // All the digit-box listeners depend on arguments being present; without them the boxes
        // get no focus handling and never submit.
        if (args != null){

            hideLoadingIcon();

            picArgs = new Bundle();
            picArgs.putParcelable("profilePicUri", args.getParcelable("profilePicUri"));

            String profileLaunchView = args.getString("profileLaunchView");
            // Entry starts in the first box.
            edittext_digit_1.requestFocus();
            // Pressing delete in an already empty box moves focus back one box, so repeated
            // backspaces walk left across the boxes; returning false lets the key still be
            // processed normally.
            edittext_digit_2.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_DEL && edittext_digit_2.getText().length() == 0)
                        edittext_digit_1.requestFocus();
                    return false;
                }
            });
            edittext_digit_3.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_DEL && edittext_digit_3.getText().length() == 0)
                        edittext_digit_2.requestFocus();
                    return false;
                }
            });
            edittext_digit_4.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_DEL && edittext_digit_4.getText().length() == 0)
                        edittext_digit_3.requestFocus();
                    return false;
                }
            });

            // Each watcher moves focus forward once its box has a character and back once it is
            // emptied; for example, typing 4, 8 and 2 moves focus from box 1 through box 2 and box
            // 3 to box 4. An emptied first box keeps the focus.
            edittext_digit_1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString().equals("")) {
                        edittext_digit_1.requestFocus();
                    } else{
                        edittext_digit_2.requestFocus();
                    }
                }
            });
            edittext_digit_2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString().equals("")) {
                        edittext_digit_1.requestFocus();
                    } else{
                        edittext_digit_3.requestFocus();
                    }
                }
            });
            edittext_digit_3.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString().equals("")) {
                        edittext_digit_2.requestFocus();
                    } else{
                        edittext_digit_4.requestFocus();
                    }
                }
            });

            edittext_digit_4.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Filling the last box submits the four boxes; clearing it returns focus to
                    // box 3.
                    if(s.toString().equals("")) {
                        edittext_digit_3.requestFocus();
                    } else{
                        confirm(edittext_digit_4);
                    }
                }
            });

            // Confirm on the keyboard's "done" action only when no launch view was given
            if (TextUtils.isEmpty(profileLaunchView)) {

                verificationCodeEditText
                        .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == 6) {
                                    confirm(v);
                                    // Returning true marks the editor action as handled.
                                    return true;
                                }
                                return false;
                            }
                        });
            }
        }
        showActionBarMenu(false);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The number comes from the arguments read in onCreate.
        mobile_number.setText(mobileNum);

        // Check for incoming messages
        addTimer(new IntervalTimer(getResources().getInteger(R.integer.check_sms_interval)) {
            @Override
            public boolean onTick() {
                try {
                    // Only verify if API manager is available and
                    // we have received at least 1 incoming text
                    Bundle[] bundles = IncomingSmsReceiver.readLatestMessages();
                    if (bundles.length > 0 && beltenorApiManager != null) {
                        // A blocking call that reads the device record to learn its current
                        // verification code.
                        Response<Device> response = beltenorApiManager.getService().getDevice(deviceId).execute();

                        if (response.isSuccessful()) {
                            Device device = response.body();
                            if (bundles.length > 0) {
                                // Only the first bundle returned is compared.
                                String messageText = bundles[0].getString("message");
                                // The field is refreshed before the comparison, so later manual
                                // entry is checked against the server's current code even if this
                                // message does not match.
                                verificationCode = device.getVerificationCode();
                                if (device.getVerificationCode().equals(messageText)) {
                                    verificationCodeEditText.setText(messageText);
                                    // A 4-character code is verified by checkConfirmationCode on text change
                                    if (messageText.length() != 4) {
                                        setDeviceAsVerified(device);
                                    }
                                    // Returns false after a matching message; every other path
                                    // returns true, including a failed request or an I/O error.
                                    return false;
                                }
                            }
                        }

                    }
                } catch (IOException e) {
                    Log.e(ConfirmPhoneFragment.class.getName(), e.toString());
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /*
   * Back Button Press Event
   * */
    @Override
    public void onBackPressed() {
        // Stopped first so no further ticks try to restyle the resend button after leaving.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        back(null);
    }

    /*
    * Back Button Click Event
    * */
    @OnClick(R.id.btnBack)
    public void back(View v) {
        // Navigation is requested through the app bus rather than by this fragment itself.
        AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
    }

    /*
   * Confirm Verification Code
   * */
    public void confirm(View v) {

        // A local variable that shadows the field, hence the explicit this.verificationCode below;
        // boxes "4", "8", "2", "1" give "4821". An empty box yields a shorter string, which cannot
        // equal a four-character code.
        String verificationCode = "";
        verificationCode += edittext_digit_1.getText().toString();
        verificationCode += edittext_digit_2.getText().toString();
        verificationCode += edittext_digit_3.getText().toString();
        verificationCode += edittext_digit_4.getText().toString();

        if (verificationCode.equals(this.verificationCode)) {
            // The device is built from the arguments; only id, deviceNum and mobileNum are set
            // before verifiedAt is added.
            Device device = new Device();
            device.setId(deviceId);
            device.setDeviceNum(deviceNum);
            device.setMobileNum(mobileNum);
            setDeviceAsVerified(device);

        } else {
            // A mismatch shows both a toast and the fragment's own message.
            Toast.makeText(getContext(), "YOUR CODE IS INVALID", Toast.LENGTH_SHORT).show();
            showMessage(R.string.invalid_code);
        }


    }

    @OnClick(R.id.button_resend)
    void resend(View v) {
        // Blocked while a countdown runs, so at most one resend is possible every 30 seconds.
        if(!resendVerificationCode) {
            // The countdown starts before the request, so a failed resend still blocks the button
            // until it ends.
            countdownResendCode();
            Device device = new Device();
            device.setDeviceNum(deviceNum);
            device.setMobileNum(mobileNum);
            if (beltenorApiManager == null || beltenorApiManager.getService() == null) {
                showMessage("Resending failed. Please try again.");
            } else {
                // createDevice is sent with only deviceNum and mobileNum, and its response carries
                // the new code.
                addCall(beltenorApiManager.getService().createDevice(device),
                        new CommonDetacheableCallback<Device>() {
                            @Override
                            public void onResponse(Response<Device> response) {
                                super.onResponse(response);

                                if (response.isSuccessful()) {
                                    Device device = response.body();
                                    // The new code replaces the expected one, so an older code no
                                    // longer matches.
                                    verificationCode = device.getVerificationCode();
                                    showMessage(R.string.code_resent);

                                } else {
                                    showMessage("Resending failed. Please try again.");
                                }
                            }
                        }
                );
            }
        }else {
            Toast.makeText(getContext(),"Resending code please wait...",Toast.LENGTH_SHORT).show();
        }
    }

    private void countdownResendCode(){

        // Runs 30000 ms in 1000 ms steps; the label shows whole seconds left by integer division,
        // so 29500 ms remaining displays 29.
        countDownTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                // The views are checked because ticks can arrive after the fragment's views have
                // been released.
                if (button_resend != null && countDownView != null) {
                    button_resend.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.v3_button_cancel));
                    countDownView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));
                    countDownView.setText("RESEND CODE AFTER " + (millisUntilFinished / 1000));
                }
                // Set on each tick, so the flag is true for the whole run.
                resendVerificationCode = true;

            }

            public void onFinish() {
                if (button_resend != null && countDownView != null) {
                    button_resend.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.v3_loginbutton));
                    countDownView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    countDownView.setText("RESEND CODE");
                }
                // Clearing the flag re-enables resend.
                resendVerificationCode = false;
            }
        }.start();

    }

    @OnClick(R.id.button_contact_us)
    void contact(View v) {
        // Opens a chooser for a plain-text send intent addressed to the support inbox, with the
        // app name in the subject.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        final String subject = getContext().getResources().getString(R.string.app_name);

        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{  "info@support.example" });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Account Confirmation (" + subject + " for Android)");

        // The body with name, email and mobile number is added only when a session exists;
        // otherwise the message is left empty.
        if (beltenorApiManager != null && beltenorApiManager.getSession() != null) {
            User user = beltenorApiManager.getSession().getUserId();
            String message = "Good day! I registered for " + subject + " but I haven't " +
                    "received my confirmation code yet. Could you take a look at this? " +
                    "Here are my details:\n\n" +
                    "Name: " + user.getFullname() + "\n" +
                    "Email used: " + user.getEmail() + "\n" +
                    "Mobile number used: " + mobileNum + "\n\n\n" +
                    "Thanks in advance for the help!";

            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        }

        getContext().startActivity(Intent.createChooser(emailIntent, "Send " + subject + " mail:"));
    }

    @OnTextChanged(R.id.edit_confirmation_code)
    void checkConfirmationCode(CharSequence s) {
        String input = s.toString();

        // Runs on every text change but acts only at exactly four characters; "482" does nothing
        // and "4821" is compared.
        if (input.length() == 4) {
            if (input.equals(verificationCode)) {
                Device device = new Device();
                device.setId(deviceId);
                device.setDeviceNum(deviceNum);
                device.setMobileNum(mobileNum);
                setDeviceAsVerified(device);

            } else {
                showMessage(R.string.invalid_code);
            }
        }
    }

    @OnClick(R.id.help_button)
    void clickNeedHelp(View view) {
        expandableLayout.toggle(true);
    }

    private void setDeviceAsVerified(final Device device) {
        // The loading icon is hidden by CommonDetacheableCallback when a response or failure
        // arrives.
        showLoadingIcon();
        // Stamped with the current time; only the verifiedAt field is sent in the update map.
        device.setVerifiedAt(new Date());

        if (beltenorApiManager != null && beltenorApiManager.getService() != null) {
            // The update targets the fragment's deviceId, whatever id the passed device carries.
            Call<Device> call = beltenorApiManager.getService().updateDevice(
                    deviceId, JSONSerializer.getInstance().toMap(device, Device.class, new String[]{"verifiedAt"})
            );
            addCall(call, new CommonDetacheableCallback<Device>() {
                @Override
                public void onResponse(Response<Device> response) {
                    super.onResponse(response);

                    if (response.isSuccessful()) {
                        final Device device = response.body();
                        final User user = beltenorApiManager.getSession().getUserId();
                        // The mobile number comes from the server's device, not from the
                        // arguments.
                        user.setMobileNum(device.getMobileNum());

                        Log.e("TAG", "onResponse: "+new Gson().toJson(user));

                        if (!user.getId().equals("")) {
                            // User record already exists; just update it
                            Call<User> userCall = beltenorApiManager.getService().updateUser(
                                    user.getId(), JSONSerializer.getInstance().toMap(user, User.class, new String[]{"mobileNum"})
                            );
                            addCall(userCall, new CommonDetacheableCallback<User>() {
                                @Override
                                public void onResponse(Response<User> response) {
                                    super.onResponse(response);

                                    if (response.isSuccessful()) {
                                        showMessage("Success!");
                                        Bundle registrationBundle = getArguments();
                                        AppBus.getInstance().post(new ChangePageRequest(Page.REGISTRATION_SUCCESS, registrationBundle));

                                        if(countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }

                                        // Sign-up is logged as Facebook when a current Facebook
                                        // access token exists, otherwise as Manual, tagged with
                                        // the updated user's id.
                                        Answers.getInstance().logSignUp(new SignUpEvent()
                                                .putMethod(AccessToken.getCurrentAccessToken() != null ? "Facebook" : "Manual")
                                                .putSuccess(true)
                                                .putCustomAttribute("userId", response.body().getId()));

                                    }
                                }
                            });
                        } else {
                            // No user id yet; log in first, then update the user
                            Auth authInfo = new Auth();
                            Bundle args = getArguments();
                            // Facebook credentials are used only when both fbId and accessToken
                            // are present and non-empty; otherwise the email and password
                            // arguments are used.
                            if (args.get("fbId") != null && !args.get("fbId").equals("") &&
                                    args.get("accessToken") != null && !args.get("accessToken").equals("")) {
                                authInfo.setFbId(args.getString("fbId"));
                                authInfo.setAccessToken(args.getString("accessToken"));
                            } else {
                                authInfo.setUsername(args.getString("email"));
                                authInfo.setPassword(args.getString("password"));
                            }
                            addCall(beltenorApiManager.getService().login(authInfo),
                                    new CommonDetacheableCallback<Session>() {
                                        @Override
                                        public void onResponse(Response<Session> response) {
                                            super.onResponse(response);

                                            if (response.isSuccessful()) {
                                                // The session is stored before connecting the socket
                                                // and before the user update, so both see the fresh
                                                // session.
                                                beltenorApiManager.setSession(response.body());
                                                SocketAdapter.getInstance().connect();

                                                // The mobile number is copied onto the user from the
                                                // login session and sent as the only updated field.
                                                final User userProfile = response.body().getUserId();
                                                userProfile.setMobileNum(device.getMobileNum());
                                                Call<User> userCall = beltenorApiManager.getService().updateUser(
                                                        response.body().getUserId().getId(),
                                                        JSONSerializer.getInstance().toMap(userProfile, User.class, new String[]{"mobileNum"})
                                                );
                                                addCall(userCall, new CommonDetacheableCallback<User>() {
                                                    @Override
                                                    public void onResponse(Response<User> response) {
                                                        super.onResponse(response);

                                                        if (response.isSuccessful()) {
                                                            showMessage("Success!");
                                                            Bundle registrationBundle = getArguments();
                                                            AppBus.getInstance().post(new ChangePageRequest(Page.REGISTRATION_SUCCESS, registrationBundle));

                                                            if(countDownTimer != null) {
                                                                countDownTimer.cancel();
                                                            }

                                                            Answers.getInstance().logSignUp(new SignUpEvent()
                                                                    .putMethod(AccessToken.getCurrentAccessToken() != null ? "Facebook" : "Manual")
                                                                    .putSuccess(true)
                                                                    .putCustomAttribute("userId", response.body().getId()));
                                                        }
                                                    }
                                                });

                                            }
                                        }
                                    }
                            );
                        }
                    }
                }
            });
        }
    }

    /**
     * Shared callback for every call this fragment makes. Subclasses call super first and then
     * handle only successful responses, so each failure shows the generic message once.
     */
    private class CommonDetacheableCallback<T> extends BaseFragment.CommonDetacheableCallback<T> {

        @Override
        public void onResponse(Response<T> response) {
            // Runs for every response, successful or not, so each call ends the loading state.
            hideLoadingIcon();

            if (!response.isSuccessful()) {
                try {
                    // The error body is read so the server's reason is logged; a read failure is
                    // only printed.
                    Log.e("LOG", "Retrofit Response: " + response.errorBody().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.e(ConfirmPhoneFragment.class.getName(), response.message());
                showMessage(R.string.something_went_wrong);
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
