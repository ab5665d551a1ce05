/*
 * Connects ForgotPasswordFragment's fields and click handlers to views in its inflated layout, and
 * undoes this on unbind. The constructor looks up each required view by id, and casts it where the
 * field needs a specific type. It wires the send and cancel buttons to target.send and
 * target.cancel through debouncing listeners. unbind then nulls the fields, listeners and view
 * references.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class ForgotPasswordFragment_ViewBinding implements Unbinder {
  private ForgotPasswordFragment target;

  private View buttonSendView;

  private View buttonCancelView;

  @UiThread
  public ForgotPasswordFragment_ViewBinding(final ForgotPasswordFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing from the layout, and the quoted text names the
    // field or method in that error, so the layout must hold all four ids.
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'emailEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_send, "field 'button_send' and method 'send'");
    target.button_send = Utils.castView(view, R.id.button_send, "field 'button_send'", Button.class);
    buttonSendView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a double tap does
    // not start two validations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send(p0);
      }
    });
    target.forgotNotice = Utils.findRequiredViewAsType(source, R.id.text_forgot_notice, "field 'forgotNotice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'cancel'");
    buttonCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotPasswordFragment target = this.target;
    // A second unbind throws and does not silently do nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEditText = null;
    target.button_send = null;
    target.forgotNotice = null;

    // The listeners are removed before the view references are dropped, so the buttons no longer
    // call back into the fragment.
    buttonSendView.setOnClickListener(null);
    buttonSendView = null;
    buttonCancelView.setOnClickListener(null);
    buttonCancelView = null;
  }
}
