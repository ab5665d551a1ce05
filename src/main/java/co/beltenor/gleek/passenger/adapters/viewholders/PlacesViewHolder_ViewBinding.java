/*
 * Fills a PlacesViewHolder's four view fields from the row layout and releases them on unbind. The
 * constructor runs one class-checked lookup per id, and the first failure throws and leaves the
 * remaining fields unset. unbind can run only once, because it clears target before touching the
 * fields and throws when target is already null.
 */
package co.beltenor.gleek.passenger.adapters.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class PlacesViewHolder_ViewBinding implements Unbinder {
    private PlacesViewHolder target;

    @UiThread
    public PlacesViewHolder_ViewBinding(PlacesViewHolder target, View source) {
        this.target = target;

        target.textViewMainAddress = Utils.findRequiredViewAsType(source, R.id.textViewMainAddress, "field 'textViewMainAddress'", TextView.class);
        target.textViewSubAddress = Utils.findRequiredViewAsType(source, R.id.textViewSubAddress, "field 'textViewSubAddress'", TextView.class);
        target.placesLayout = Utils.findRequiredViewAsType(source, R.id.placesLayout, "field 'placesLayout'", LinearLayout.class);
        // The nested list is a view inside this row, so unbind only drops the holder's reference
        // to it and leaves the inner list's adapter and items untouched.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.childPlacesRecycler, "field 'recyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PlacesViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textViewMainAddress = null;
        target.textViewSubAddress = null;
        target.placesLayout = null;
        target.recyclerView = null;
    }
}
