/*
 * Connects a PinSpotToggleFragment to its layout. The constructor looks up a text view, an image
 * view and two buttons under the given root, stores the two views in the fragment's fields and
 * routes both buttons' clicks to the fragment. unbind undoes all of this. The binding keeps the
 * fragment and both buttons so unbind can clear them, and unbind may run only once.
 */
package co.beltenor.gleek.passenger.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class PinSpotToggleFragment_ViewBinding implements Unbinder {
  private PinSpotToggleFragment target;

  private View pinStartButton;

  private View pinDestButton;

  @UiThread
  public PinSpotToggleFragment_ViewBinding(final PinSpotToggleFragment target, View source) {
    this.target = target;

    // A required lookup throws if the id is missing or the view has the wrong type, and the quoted
    // text names the field in the error message.
    target.spotTextView = Utils.findRequiredViewAsType(source, R.id.text_spot_name, "field 'spotTextView'", TextView.class);
    target.spotImage = Utils.findRequiredViewAsType(source, R.id.image_spot_pic, "field 'spotImage'", ImageView.class);
    View view;
    // Both buttons call the same onPin. The clicked view is passed in, and that is the only way
    // onPin can tell start from destination. The debouncing listener drops rapid repeat clicks.
    view = Utils.findRequiredView(source, R.id.pin_start_button, "method 'onPin'");
    pinStartButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPin(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pin_dest_button, "method 'onPin'");
    pinDestButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPin(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PinSpotToggleFragment target = this.target;
    // A second unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spotTextView = null;
    target.spotImage = null;

    // Detaching the listeners drops the buttons' references to the fragment, which the anonymous
    // listeners held.
    pinStartButton.setOnClickListener(null);
    pinStartButton = null;
    pinDestButton.setOnClickListener(null);
    pinDestButton = null;
  }
}
