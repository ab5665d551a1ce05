/*
 * Assigns a BookmarksViewHolder's three view fields from its row layout and clears them again on
 * unbind. The constructor looks up each id in source with a class check. unbind can run only once,
 * because it nulls target first and throws if target is already null.
 */
package co.beltenor.gleek.passenger.adapters.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class BookmarksViewHolder_ViewBinding implements Unbinder {
    private BookmarksViewHolder target;

    @UiThread
    public BookmarksViewHolder_ViewBinding(BookmarksViewHolder target, View source) {
        this.target = target;

        // A missing id or a wrong view class throws IllegalStateException and stops the remaining
        // lookups.
        target.textViewMainAddress = Utils.findRequiredViewAsType(source, R.id.textViewMainAddress, "field 'textViewMainAddress'", TextView.class);
        target.textViewSubAddress = Utils.findRequiredViewAsType(source, R.id.textViewSubAddress, "field 'textViewSubAddress'", TextView.class);
        target.placesLayout = Utils.findRequiredViewAsType(source, R.id.placesLayout, "field 'placesLayout'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BookmarksViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textViewMainAddress = null;
        target.textViewSubAddress = null;
        target.placesLayout = null;
    }
}
