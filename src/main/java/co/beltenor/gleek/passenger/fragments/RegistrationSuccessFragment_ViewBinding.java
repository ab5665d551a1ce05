/*
 * Binds RegistrationSuccessFragment's views. The constructor looks up profile_pic as an ImageView
 * and attaches a debounced click listener on button_continue that calls continueToMain. It keeps
 * that button in view2131361989 so unbind can detach the listener, and unbind may run only once.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class RegistrationSuccessFragment_ViewBinding implements Unbinder {
  private RegistrationSuccessFragment target;

  private View view2131361989;

  @UiThread
  public RegistrationSuccessFragment_ViewBinding(final RegistrationSuccessFragment target,
      View source) {
    this.target = target;

    View view;
    // Fails if profile_pic is absent or is not an ImageView. The quoted string names the field in
    // that error.
    target.profilePic = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'profilePic'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.button_continue, "method 'continueToMain'");
    view2131361989 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.continueToMain(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegistrationSuccessFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any later unbind throw the IllegalStateException
    // above.
    this.target = null;

    target.profilePic = null;

    view2131361989.setOnClickListener(null);
    view2131361989 = null;
  }
}
