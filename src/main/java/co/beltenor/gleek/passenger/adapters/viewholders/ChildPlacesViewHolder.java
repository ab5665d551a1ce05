/*
 * Holds the main and secondary address text views of one nested place row. ButterKnife binds them
 * once in the constructor, and the getters hand them to the adapter. Unlike PlacesViewHolder it
 * has no placesLayout and no inner list, so its layout needs only the two address ids.
 */
package co.beltenor.gleek.passenger.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.beltenor.gleek.passenger.R;

public class ChildPlacesViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.textViewMainAddress)
    TextView textViewMainAddress;
    @BindView(R.id.textViewSubAddress)
    TextView textViewSubAddress;

    public ChildPlacesViewHolder(@NonNull View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    public TextView getTextViewMainAddress() {
        return textViewMainAddress;
    }

    public TextView getTextViewSubAddress() {
        return textViewSubAddress;
    }
}
