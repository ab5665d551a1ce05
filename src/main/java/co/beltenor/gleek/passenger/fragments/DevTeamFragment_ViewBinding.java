package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

/**
 * Binds the single version label of a DevTeamFragment. No listeners are attached, so unbind only
 * clears the field.
 */
public class DevTeamFragment_ViewBinding implements Unbinder {
  private DevTeamFragment target;

  @UiThread
  public DevTeamFragment_ViewBinding(DevTeamFragment target, View source) {
    this.target = target;

    target.app_version = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'app_version'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DevTeamFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.app_version = null;
  }
}
