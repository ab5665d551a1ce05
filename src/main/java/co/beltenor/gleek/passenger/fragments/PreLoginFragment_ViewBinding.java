/*
 * Wires the login and register buttons of a PreLoginFragment layout to the fragment's login and
 * register methods and detaches them on unbind. No fragment fields are set; only the two buttons
 * are kept, in view2131296502 and view2131296504, so unbind can reach them later.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class PreLoginFragment_ViewBinding implements Unbinder {
  private PreLoginFragment target;

  private View view2131296502;

  private View view2131296504;

  @UiThread
  public PreLoginFragment_ViewBinding(final PreLoginFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_login, "method 'login'");
    view2131296502 = view;
    // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession, so a fast
    // double tap calls login once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_register, "method 'register'");
    view2131296504 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.register(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind throw; removing both listeners then stops the
    // buttons from calling into the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296502.setOnClickListener(null);
    view2131296502 = null;
    view2131296504.setOnClickListener(null);
    view2131296504 = null;
  }
}
