/*
 * Connects a BookingNotesFragment's fields to views in its layout and routes clicks on the expand
 * button to togglePaymentFields, then undoes both in unbind. The constructor looks up each view by
 * id inside the given source view and assigns it to the matching field on the target. The expand
 * button is the only view kept in this class, so that unbind can remove its listener later. unbind
 * clears the stored target first, which makes a second call fail instead of silently running
 * again.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

import net.cachapa.expandablelayout.ExpandableLayout;

public class BookingNotesFragment_ViewBinding implements Unbinder {
  private BookingNotesFragment target;

  /**
   * The expand button, kept only so unbind can detach its click listener.
   */
  private View view7f0a0164;

  @UiThread
  public BookingNotesFragment_ViewBinding(final BookingNotesFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field if the id is missing under source
    // or the view has a different type, so a layout change breaks here rather than later.
    target.locationText = Utils.findRequiredViewAsType(source, R.id.text_location, "field 'locationText'", TextView.class);
    target.destinationText = Utils.findRequiredViewAsType(source, R.id.text_destination, "field 'destinationText'", TextView.class);
    target.bookingNotesEditText = Utils.findRequiredViewAsType(source, R.id.edit_booking_notes, "field 'bookingNotesEditText'", EditText.class);
    target.promoCodeEditText = Utils.findRequiredViewAsType(source, R.id.edit_promo_code, "field 'promoCodeEditText'", EditText.class);
    target.fareEstimateView = Utils.findRequiredViewAsType(source, R.id.edittext_fare_estimate, "field 'fareEstimateView'", TextView.class);
    target.expandableLayout = Utils.findRequiredViewAsType(source, R.id.expandable_layout, "field 'expandableLayout'", ExpandableLayout.class);
    target.tipEditText = Utils.findRequiredViewAsType(source, R.id.edittext_tip, "field 'tipEditText'", EditText.class);
    target.paymentOptions = Utils.findRequiredViewAsType(source, R.id.rg_payment_option, "field 'paymentOptions'", RadioGroup.class);
    target.fareNoteView = Utils.findRequiredViewAsType(source, R.id.fare_note, "field 'fareNoteView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.expand_button, "method 'togglePaymentFields'");
    view7f0a0164 = view;
    // The debouncing listener ignores rapid repeated taps, so togglePaymentFields runs once per
    // deliberate click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.togglePaymentFields();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookingNotesFragment target = this.target;
    // A second unbind call lands here because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationText = null;
    target.destinationText = null;
    target.bookingNotesEditText = null;
    target.promoCodeEditText = null;
    target.fareEstimateView = null;
    target.expandableLayout = null;
    target.tipEditText = null;
    target.paymentOptions = null;
    target.fareNoteView = null;

    // Removing the listener drops the anonymous class that captures target, so the view no longer
    // keeps the fragment reachable.
    view7f0a0164.setOnClickListener(null);
    view7f0a0164 = null;
  }
}
