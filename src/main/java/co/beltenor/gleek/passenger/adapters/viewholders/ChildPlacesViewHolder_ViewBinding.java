/*
 * Wires a ChildPlacesViewHolder's two address fields to the views in its row layout and releases
 * them on unbind. Each lookup checks both that the id is present under source and that the view
 * has the expected class. unbind clears target before the fields, so a second call throws
 * IllegalStateException instead of repeating.
 */
package co.beltenor.gleek.passenger.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class ChildPlacesViewHolder_ViewBinding implements Unbinder {
    private ChildPlacesViewHolder target;

    @UiThread
    public ChildPlacesViewHolder_ViewBinding(ChildPlacesViewHolder target, View source) {
        this.target = target;

        target.textViewMainAddress = Utils.findRequiredViewAsType(source, R.id.textViewMainAddress, "field 'textViewMainAddress'", TextView.class);
        target.textViewSubAddress = Utils.findRequiredViewAsType(source, R.id.textViewSubAddress, "field 'textViewSubAddress'", TextView.class);
    }

    /**
     * A subclass that overrides this must call it, or the fields stay bound.
     */
    @CallSuper
    @Override
    public void unbind() {
        ChildPlacesViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textViewMainAddress = null;
        target.textViewSubAddress = null;
    }
}
