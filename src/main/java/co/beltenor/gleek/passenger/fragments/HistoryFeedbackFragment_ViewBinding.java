/*
 * Binds the feedback text field and the submit button of a HistoryFeedbackFragment to its inflated
 * layout, and undoes this in unbind. The button has no field of its own. Only the button view is
 * kept, so unbind can remove its debounced listener, which calls submitFeedBack.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class HistoryFeedbackFragment_ViewBinding implements Unbinder {
  private HistoryFeedbackFragment target;

  private View view2131362001;

  @UiThread
  public HistoryFeedbackFragment_ViewBinding(final HistoryFeedbackFragment target, View source) {
    this.target = target;

    View view;
    target.editFeedbackText = Utils.findRequiredViewAsType(source, R.id.edit_feedback, "field 'editFeedbackText'", EditText.class);
    // Only the click handler needs this view, so it is found untyped. A missing id fails here.
    view = Utils.findRequiredView(source, R.id.button_need_help, "method 'submitFeedBack'");
    view2131362001 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitFeedBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryFeedbackFragment target = this.target;
    // Each binding can be unbound only once, and any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editFeedbackText = null;

    view2131362001.setOnClickListener(null);
    view2131362001 = null;
  }
}
