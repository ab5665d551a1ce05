/*
 * Holds one location prediction row: an icon, a name, an address, a SwipeRevealLayout container
 * and a delete layout. ButterKnife binds all five fields in the constructor. The getters expose
 * the icon, name, address and swipe layout to the adapter, which fills them for each position.
 */
package co.beltenor.gleek.passenger.adapters.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.beltenor.gleek.passenger.R;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

public class PredictionItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.location_icon)
    protected ImageView iconView;
    @BindView(R.id.location_name)
    protected TextView nameView;
    @BindView(R.id.location_address)
    protected TextView addressView;
    /**
     * Bound as the library's SwipeRevealLayout class, so the row layout must use that class under
     * swipeRevealLayout.
     */
    @BindView(R.id.swipeRevealLayout)
    protected SwipeRevealLayout swipeRevealLayout;
    @BindView(R.id.delete_layout)
    protected FrameLayout deleteLayout;

    public PredictionItemViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    public void bind(String string) {

    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getAddressView() {
        return addressView;
    }

    public SwipeRevealLayout getSwipeRevealLayout() {
        return swipeRevealLayout;
    }
}
