/*
 * Shows a password-reset form that takes an email address, checks it, and asks the server to send
 * a change-password email. The Validator built in onCreate checks the @NotEmpty and @Email rules
 * on emailEditText when the send button is clicked or the keyboard's done action fires. It reports
 * back through onValidationSucceeded or onValidationFailed. On success, a Retrofit call from
 * beltenorApiManager is queued through addCall with a callback whose response decides the message,
 * dialog and page change posted on AppBus. Both the cancel button and the back press post a change
 * to the login page.
 */
package co.beltenor.gleek.passenger.fragments;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.beltenor.core.engine.BeltenorService;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.ui.components.DialogType;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPasswordFragment extends BasePassengerFragment implements Validator.ValidationListener {

    /**
     * Argument key under which a caller passes an email to prefill; onCreateView reads it with an
     * empty-string default.
     */
    public static final String EMAIL_KEY = "email";

    /* Butter Knife annotations */
    @BindView(R.id.text_forgot_notice) TextView forgotNotice;
    @BindView(R.id.button_send) Button button_send;
    /**
     * The validator reads these annotations off the field, so the field must stay bound to the
     * email EditText for the rules to see its text.
     */
    @NotEmpty
    @Email
    @BindView(R.id.edit_email) EditText emailEditText;
    /**
     * Holds the binding made in onCreateView; onDestroyView releases it so the fragment stops
     * referring to views of a destroyed layout.
     */
    Unbinder unbinder;

    /**
     * Created once in onCreate, before any view exists, and reused by every send click.
     */
    private Validator validator;

    public ForgotPasswordFragment() {}

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Validator(this) looks for annotated fields on this fragment, and registering this
        // fragment as the listener routes the results to onValidationSucceeded or
        // onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    protected void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Hide ActionBar */
        showActionBarMenu(false);

        View v = inflater.inflate(R.layout.v3_fragment_forgot_password, container, false);
        // Binding has to happen before emailEditText and button_send are used further down in this
        // method.
        unbinder = ButterKnife.bind(this, v);

        Window window = getActivity().getWindow();
        // The light status bar flag needs API 23 (M), so on older devices the window keeps its
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for dark status bar icons to go with the white bar set next; LAYOUT_STABLE
            // keeps the content insets steady when system UI visibility changes.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        Bundle fragmentArgs = getArguments();
        // getArguments() must be non-null here, so the fragment has to be given an arguments
        // bundle even when there is no email to prefill.
        emailEditText.setText(fragmentArgs.getString(EMAIL_KEY, ""));

        /* Set soft keyboard's done button to send the form */
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
                // The second parameter carries the editor action id, not a key code. A done action
                // is routed through the send button, so it takes the same validation path as a
                // tap.
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    button_send.performClick();
                    // Returning true consumes the action, so the keyboard does not also apply its
                    // own handling; any other action falls through with false.
                    return true;
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
        // labelRes is 0 when the manifest label is a literal string and not a resource; in that
        // case nonLocalizedLabel holds the text.
        int productNameResId = applicationInfo.labelRes;

        String productName = productNameResId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getActivity().getString(productNameResId);
        // The resolved app name fills the %s slot; the sentence around it is fixed English and not
        // a string resource.
        String resetPasswordText = String.format("Enter the email address you used when you registered for %s", productName);
        forgotNotice.setText(resetPasswordText);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields and click listeners; as the binding's unbind shows, a second
        // unbind on the same binding throws.
        unbinder.unbind();
    }

    @OnClick(R.id.button_send)
    void send(View view) {
        // Gives no return value; the result arrives through onValidationSucceeded or
        // onValidationFailed.
        validator.validate();
    }

    @OnClick(R.id.button_cancel)
    void cancel(View view) {
        /* Move to LoginFragment */
        AppBus.getInstance().post(new ChangePageRequest(Page.LOGIN));
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first, then the login page is requested; the cancel button posts
        // the same request without the base call.
        super.onBackPressed();

        /* Transition to LoginFragment */
        AppBus.getInstance().post(new ChangePageRequest(Page.LOGIN));
    }

    /**
     * Reached only when the annotated rules on the email field pass, so at this point its text is
     * non-empty and shaped like an email.
     */
    @Override
    public void onValidationSucceeded() {

        /* Hide keyboard */
        hideKeyboard();

        /* Dim the screen */
        showLoadingIcon();

        /* Send password reset email to registered email if beltenorApiManager is instantiated */
        if (beltenorApiManager == null) {
            // Without an API manager no request can be built, so a generic message is shown and
            // nothing is sent.
            showMessage(R.string.something_went_wrong);
            return;
        }

        /* Get BeltenorService instance from BeltenorApiManager */
        Call<Void> call = beltenorApiManager.getService().requestChangePassword(emailEditText.getText().toString());

        /* Asynchronously send the change password request */
        addCall(call, new CommonDetacheableCallback<Void>() {
            @Override
            public void onResponse(Response<Void> response) {
                // The inner callback's onResponse only logs failed responses, so this override
                // hides the loader and picks the message itself.
                super.onResponse(response);

                /* Remove screen dimming */
                hideLoadingIcon();

                if (!response.isSuccessful()) {
                    // A 404 is taken to mean the email is not registered. Any other unsuccessful
                    // status, such as 500, gets the generic message.
                    if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                        showMessage("Unregistered email address.");
                    } else {
                        showMessage(R.string.something_went_wrong);
                    }
                    // Returning here skips the success dialog and the login transition, which
                    // leaves the user on the form to correct the address.
                    return;
                }

                /* Show message to inform user of success */
                showMessage("Change password request sent to email.");

                /* Create change password notice dialog */
                dialogBox.showDialog(DialogType.OK, R.string.change_pass, R.string.change_pass_message, new DialogInterface.OnClickListener() {
                    // The OK button only hides the keyboard; the login page change below is posted
                    // straight away and does not wait for this click.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /* Hide keyboard */
                        hideKeyboard();
                    }
                });

                /* Transition back to LoginFragment */
                AppBus.getInstance().post(new ChangePageRequest(Page.LOGIN));
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing view gets its own error, and when several EditTexts fail, focus ends on the
        // last one handled.
        for (ValidationError error : errors) {
            View view = error.getView();
            // Joins every failed rule message for this view into a single string.
            String message = error.getCollatedErrorMessage(getContext());

            /* Display error messages */
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
                view.requestFocus();
            } else {
                // Errors on views that are not EditTexts fall back to a general on-screen message.
                showMessage(message);
            }
        }
    }

    /**
     * Inner class that defines how to handle unsuccessful {@link retrofit2.Response}
     * and {@link Throwable}.
     *
     * @param <T> the type of object to expect in the {@link retrofit2.Response} body.
    */
    private class CommonDetacheableCallback<T> extends BaseFragment.CommonDetacheableCallback<T> {

        /**
         * Logs unsuccessful responses only, and leaves hiding the loader and any user message to
         * overrides such as the one in onValidationSucceeded.
         */
        @Override
        public void onResponse(Response<T> response) {
            /* Handle errors */
            if (!response.isSuccessful()) {
                Log.e(CreateProfileFragment.class.getName(), response.message());
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // Reached on network or conversion failure, where no onResponse runs, so the loader is
            // hidden and a server-error message is shown here.
            t.printStackTrace();
            hideLoadingIcon();
            showMessage(R.string.server_error);
        }
    }

}
