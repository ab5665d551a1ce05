/*
 * Lists child places by name and description and turns a tapped place into a TripPoint for the
 * listener. The caller's list is used directly, so addAll appends into it and then refreshes every
 * row.
 */
package co.beltenor.gleek.passenger.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.beltenor.core.engine.models.Places;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.adapters.viewholders.ChildPlacesViewHolder;
import co.beltenor.gleek.passenger.listeners.ChildPlaceEventListener;

import java.util.List;

public class ChildPlacesAdapter extends RecyclerView.Adapter<ChildPlacesViewHolder> {
    private List<Places.Children> childPlaces;
    private ChildPlaceEventListener eventListener;

    public ChildPlacesAdapter(List<Places.Children> childPlaces) {
        this.childPlaces = childPlaces;
    }

    @NonNull
    @Override
    public ChildPlacesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.v3_component_child_places, viewGroup, false);
        return new ChildPlacesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChildPlacesViewHolder holder, int i) {
        final Places.Children childPlace = childPlaces.get(i);

        // A null name or description leaves that text view unchanged.
        if (childPlace.getName() != null)
            holder.getTextViewMainAddress().setText(childPlace.getName());

        if (childPlace.getDescription() != null) {
            holder.getTextViewSubAddress().setText(childPlace.getDescription());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The TripPoint is built at click time from the place's current fields. The
                // description fills both the second and the fourth constructor arguments.
                TripPoint tripPoint = new TripPoint(childPlace.getName(),
                        childPlace.getDescription(), childPlace.getCoordinates(),
                        childPlace.getDescription());
                // With no listener set, the TripPoint is built but the tap goes nowhere.
                if (eventListener != null)
                    eventListener.onPredictionItemClicked(tripPoint);
            }
        });
    }

    @Override
    public int getItemCount() {
        return childPlaces.size();
    }

    public void addAll(List<Places.Children> places) {
        // The constructor's list receives the new places, so it must be modifiable.
        this.childPlaces.addAll(places);
        notifyDataSetChanged();
    }

    public void setEventListener(ChildPlaceEventListener eventListener) {
        this.eventListener = eventListener;
    }
}
