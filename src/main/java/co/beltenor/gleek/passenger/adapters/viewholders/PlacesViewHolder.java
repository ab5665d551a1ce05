/*
 * Holds one place row: two address text views, the enclosing layout and a RecyclerView for nested
 * child places. ButterKnife binds the four fields in the constructor. The getters give the adapter
 * the same objects, so it can set the text, handle the layout and set up the inner list.
 */
package co.beltenor.gleek.passenger.adapters.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.beltenor.gleek.passenger.R;

public class PlacesViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.textViewMainAddress)
    TextView textViewMainAddress;
    @BindView(R.id.textViewSubAddress)
    TextView textViewSubAddress;
    @BindView(R.id.placesLayout)
    LinearLayout placesLayout;
    /**
     * childPlacesRecycler must be a RecyclerView in the row layout, or the binding throws.
     */
    @BindView(R.id.childPlacesRecycler)
    protected RecyclerView recyclerView;

    public PlacesViewHolder(@NonNull View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    public TextView getTextViewMainAddress() {
        return textViewMainAddress;
    }

    public TextView getTextViewSubAddress() {
        return textViewSubAddress;
    }

    public LinearLayout getPlacesLayout() {
        return placesLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
