/*
 * Looks up five views by id, either in the activity's window or in a given root view, and stores
 * them in fields of a PinLocationActivity. unbind clears those fields again. Build it only after
 * the activity's layout is set, because each lookup is required and throws when an id is absent or
 * the view has another type.
 */
package co.beltenor.gleek.passenger.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class PinLocationActivity_ViewBinding implements Unbinder {
  private PinLocationActivity target;

  @UiThread
  public PinLocationActivity_ViewBinding(PinLocationActivity target) {
    // The window's decor view is used as the search root, so views anywhere in the activity's
    // content are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PinLocationActivity_ViewBinding(PinLocationActivity target, View source) {
    this.target = target;

    target.pinCursorView = Utils.findRequiredViewAsType(source, R.id.pin_cursor, "field 'pinCursorView'", ImageView.class);
    target.pinAddress = Utils.findRequiredViewAsType(source, R.id.pin_address, "field 'pinAddress'", ImageView.class);
    target.pinButtonView = Utils.findRequiredViewAsType(source, R.id.pin_button, "field 'pinButtonView'", Button.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backButton'", ImageView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.addressTextView, "field 'addressTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PinLocationActivity target = this.target;
    // A second call throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinCursorView = null;
    target.pinAddress = null;
    target.pinButtonView = null;
    target.backButton = null;
    target.addressTextView = null;
  }
}
