/*
 * Binds a login layout's views onto a LoginFragment's fields and routes five clickable views to
 * its handler methods. The constructor finds each view by id under the given root, fills the typed
 * fields and keeps its own references to the clickable views. unbind runs once per binding: it
 * clears the fragment fields, removes each listener it set and drops those references.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

import com.facebook.login.widget.LoginButton;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can clear the fragment fields; set to null by unbind, which marks the
   * binding as used up.
   */
  private LoginFragment target;

  /**
   * Kept apart from the fragment field so the listener can still be removed after
   * target.loginButton is cleared.
   */
  private View loginButtonView;

  private View registerButtonView;

  private View termsView;

  private View forgotButtonView;

  private View facebookButtonView;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing or the view has another
    // type, so a layout change fails at bind time rather than as a later null.
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.edittext_email, "field 'emailEditText'", EditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.edittext_password, "field 'passwordEditText'", EditText.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.textview_error, "field 'errorTextView'", TextView.class);
    target.fbLoginButton = Utils.findRequiredViewAsType(source, R.id.button_fb, "field 'fbLoginButton'", LoginButton.class);
    View view;
    // The description names a field and a method because this one view fills a field and also gets
    // a click listener.
    view = Utils.findRequiredView(source, R.id.button_login, "field 'loginButton' and method 'login'");
    target.loginButton = view;
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_register, "field 'registerButton' and method 'register'");
    target.registerButton = view;
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register(p0);
      }
    });
    // The terms, forgot and Facebook views are only wired to handlers; the fragment has no field
    // for them, so only this binding holds them.
    view = Utils.findRequiredView(source, R.id.terms_and_conditions, "method 'terms'");
    termsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.terms();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_forgot, "method 'forgot'");
    forgotButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgot(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_facebook, "method 'loginFb'");
    facebookButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginFb(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind fails here instead of calling setOnClickListener on references that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEditText = null;
    target.passwordEditText = null;
    target.errorTextView = null;
    target.fbLoginButton = null;
    target.loginButton = null;
    target.registerButton = null;

    // Listeners are detached before the references are dropped, so the views no longer hold
    // closures that reach the fragment.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    termsView.setOnClickListener(null);
    termsView = null;
    forgotButtonView.setOnClickListener(null);
    forgotButtonView = null;
    facebookButtonView.setOnClickListener(null);
    facebookButtonView = null;
  }
}
