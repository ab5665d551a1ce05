/*
 * Assigns a PredictionItemViewHolder's five view fields, including the swipe container and delete
 * layout, from the row layout, and clears them on unbind. Each lookup checks that the id exists
 * under source and has the expected class, and the first failure throws IllegalStateException.
 * unbind clears target before the fields, so it works once and a repeat call throws.
 */
package co.beltenor.gleek.passenger.adapters.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

public class PredictionItemViewHolder_ViewBinding implements Unbinder {
    private PredictionItemViewHolder target;

    @UiThread
    public PredictionItemViewHolder_ViewBinding(PredictionItemViewHolder target, View source) {
        this.target = target;

        target.iconView = Utils.findRequiredViewAsType(source, R.id.location_icon, "field 'iconView'", ImageView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.location_name, "field 'nameView'", TextView.class);
        target.addressView = Utils.findRequiredViewAsType(source, R.id.location_address, "field 'addressView'", TextView.class);
        // The library's SwipeRevealLayout class is required at this id, so a plain layout under
        // swipeRevealLayout fails the class check.
        target.swipeRevealLayout = Utils.findRequiredViewAsType(source, R.id.swipeRevealLayout, "field 'swipeRevealLayout'", SwipeRevealLayout.class);
        target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.delete_layout, "field 'deleteLayout'", FrameLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PredictionItemViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Setting target to null first is what makes a second unbind hit the check above.
        this.target = null;

        target.iconView = null;
        target.nameView = null;
        target.addressView = null;
        target.swipeRevealLayout = null;
        target.deleteLayout = null;
    }
}
