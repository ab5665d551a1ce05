/*
 * Binds a ChatFragment's fields and click handlers to views in a layout, and later releases them.
 * The constructor looks up nine required views by id and stores them, cast, in the fragment's
 * fields. It then attaches click listeners to the text and call buttons that forward to textDriver
 * and callDriver. unbind reverses this by nulling the fields and detaching the listeners, and only
 * the first unbind per binding succeeds.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;

public class ChatFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a repeated unbind is detected.
   */
  private ChatFragment target;

  /**
   * Kept only so unbind can take the listener off the text button again.
   */
  private View textButtonView;

  private View callButtonView;

  @UiThread
  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description when the id is absent or has
    // another type, so a layout mismatch shows up at bind time.
    target.driverNameView = Utils.findRequiredViewAsType(source, R.id.text_driver_name, "field 'driverNameView'", TextView.class);
    target.driverAvatarView = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'driverAvatarView'", ImageView.class);
    target.unitPlateView = Utils.findRequiredViewAsType(source, R.id.text_unit_plate, "field 'unitPlateView'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", RatingBar.class);
    target.messagesList = Utils.findRequiredViewAsType(source, R.id.messagesList, "field 'messagesList'", MessagesList.class);
    target.chatInput = Utils.findRequiredViewAsType(source, R.id.input, "field 'chatInput'", MessageInput.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backButton'", ImageView.class);
    target.carModel = Utils.findRequiredViewAsType(source, R.id.textview_car_model, "field 'carModel'", TextView.class);
    target.plateNumber = Utils.findRequiredViewAsType(source, R.id.textview_plate_number, "field 'plateNumber'", TextView.class);
    view = Utils.findRequiredView(source, R.id.textButton, "method 'textDriver'");
    textButtonView = view;
    // The debouncing listener filters rapid repeat clicks, so a quick double tap reaches
    // textDriver once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.textDriver();
      }
    });
    view = Utils.findRequiredView(source, R.id.callButton, "method 'callDriver'");
    callButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callDriver();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatFragment target = this.target;
    // Clearing twice is rejected rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.driverNameView = null;
    target.driverAvatarView = null;
    target.unitPlateView = null;
    target.ratingBar = null;
    target.messagesList = null;
    target.chatInput = null;
    target.backButton = null;
    target.carModel = null;
    target.plateNumber = null;

    // The anonymous listeners capture target, so they are removed to keep the views from holding
    // the fragment after unbinding.
    textButtonView.setOnClickListener(null);
    textButtonView = null;
    callButtonView.setOnClickListener(null);
    callButtonView = null;
  }
}
