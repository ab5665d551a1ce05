/*
 * Holds the two address text views and the enclosing row layout of one bookmark item. The
 * constructor binds the fields through ButterKnife, and the getters hand the same view objects to
 * the adapter, which fills them for each position.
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

public class BookmarksViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.textViewMainAddress)
    TextView textViewMainAddress;
    @BindView(R.id.textViewSubAddress)
    TextView textViewSubAddress;
    @BindView(R.id.placesLayout)
    LinearLayout placesLayout;

    public BookmarksViewHolder(@NonNull View itemView) {
        super(itemView);

        // This throws if the row layout lacks any of the three ids.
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
}
