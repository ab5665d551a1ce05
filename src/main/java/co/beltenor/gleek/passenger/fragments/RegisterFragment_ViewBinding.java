/*
 * Binds RegisterFragment's views and listeners. The constructor finds each required view by id and
 * stores it in the fragment's field. It adds a TextWatcher to the password field that calls
 * validatePassword on every text change. It also adds debounced click listeners to Next and
 * Cancel. unbind undoes all of this once, nulling the fragment's fields and removing each
 * listener, and a second call throws IllegalStateException.
 */
package co.beltenor.gleek.passenger.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  /**
   * These views are kept here as well, so unbind can still remove their listeners after the
   * fragment's fields are set to null.
   */
  private View passwordView;
  private TextWatcher passwordTextWatcher;
  private View nextButtonView;
  private View cancelButtonView;

  @UiThread
  public RegisterFragment_ViewBinding(RegisterFragment target, View source) {
    this.target = target;

    View view;
    // Fails with the given description if the layout has no view with this id or the view is the
    // wrong type.
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.edittext_email, "field 'emailEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.edittext_password, "field 'passwordEditText' and method 'validatePassword'");
    target.passwordEditText = Utils.castView(view, R.id.edittext_password, "field 'passwordEditText'", EditText.class);
    passwordView = view;
    // Only onTextChanged passes the change on. The other two TextWatcher methods do nothing.
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.validatePassword(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    target.confirmPasswordEditText = Utils.findRequiredViewAsType(source, R.id.edittext_confirm_password, "field 'confirmPasswordEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_next, "field 'nextButton' and method 'next'");
    target.nextButton = view;
    nextButtonView = view;
    // DebouncingOnClickListener lets a quick burst of taps reach next only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "field 'cancelButton' and method 'cancel'");
    target.cancelButton = view;
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel(v);
      }
    });
    target.errorView = Utils.findRequiredViewAsType(source, R.id.textview_error, "field 'errorView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFragment target = this.target;
    // target is set to null below, so this check makes a repeated unbind fail right away instead
    // of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEditText = null;
    target.passwordEditText = null;
    target.confirmPasswordEditText = null;
    target.nextButton = null;
    target.cancelButton = null;
    target.errorView = null;

    ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
