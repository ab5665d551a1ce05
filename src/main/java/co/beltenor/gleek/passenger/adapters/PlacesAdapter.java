/*
 * Lists places, each row showing a name, an address and a nested RecyclerView of child places.
 * Taps on a row or on one of its children become TripPoint objects, which are passed to the single
 * PlacesEventListener if one is set. onCreateViewHolder stores the inflated view's context because
 * onBindViewHolder needs it for the nested layout manager. The place list is the one handed to the
 * constructor, so addAll appends to the caller's own list.
 */
package co.beltenor.gleek.passenger.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.beltenor.core.engine.models.Places;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.adapters.viewholders.PlacesViewHolder;
import co.beltenor.gleek.passenger.listeners.ChildPlaceEventListener;
import co.beltenor.gleek.passenger.listeners.PlacesEventListener;

import java.util.ArrayList;
import java.util.List;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesViewHolder> {

    private PlacesEventListener eventListener;

    private Context context;

    private List<Places> places;

    /**
     * One list is shared by every row. Each bind clears it and refills it with the current place's
     * children before handing it to a new ChildPlacesAdapter.
     */
    private List<Places.Children> childrenList = new ArrayList<>();

    public PlacesAdapter(List<Places> places) {
        this.places = places;
    }

    @NonNull
    @Override
    public PlacesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_component_places,
                parent, false);
        context = v.getContext();
        return new PlacesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PlacesViewHolder holder, int position) {

        childrenList.clear();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        final ChildPlacesAdapter childPlacesAdapter = new ChildPlacesAdapter(childrenList);

        final Places place = places.get(position);

        if (place.getName() != null){
            holder.getTextViewMainAddress().setText(place.getName());
        }
        if (place.getAddress() != null){
            holder.getTextViewSubAddress().setText(place.getAddress());
        }

        // Each child is copied into a new Places.Children with the same name, description and
        // coordinates. A place without children hides its nested list instead.
        if (places.get(position).getChildren() != null){
            for (Places.Children children : places.get(position).getChildren()){
                childrenList.add(new Places.Children(children.getName(), children.getDescription(), children.getCoordinates()));
                Log.e("TAG", "onBindViewHolder: " +children.getCoordinates() );
            }
        } else {
            holder.getRecyclerView().setVisibility(View.GONE);
        }

        // Marking the holder as not recyclable keeps it out of the reuse pool, so its nested list
        // and visibility stay with this row.
        holder.setIsRecyclable(false);
        holder.getRecyclerView().setLayoutManager(linearLayoutManager);
        holder.getRecyclerView().setHasFixedSize(true);
        holder.getRecyclerView().setAdapter(childPlacesAdapter);
        childPlacesAdapter.notifyDataSetChanged();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For a top-level row, the place's address fills both the address argument and the
                // last argument of the TripPoint.
                TripPoint tripPoint = new TripPoint(place.getName(), place.getAddress(), place.getCoordinates(), place.getAddress());

                if(eventListener != null) {
                    eventListener.onPredictionItemClicked(tripPoint);

                }
            }
        });


        childPlacesAdapter.setEventListener(new ChildPlaceEventListener() {
            @Override
            public void onPredictionItemClicked(TripPoint childPlace) {
                // A child tap arrives as a TripPoint. It is rebuilt with the child's subadminarea
                // as the last argument and forwarded to the same listener that handles row taps.
                TripPoint tripPoint = new TripPoint(childPlace.getName(), childPlace.getAddress(), childPlace.getCoordinates(), childPlace.getSubadminarea());
                if (eventListener != null)
                    eventListener.onPredictionItemClicked(tripPoint);
            }
        });
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public void addAll(List<Places> places) {
        this.places.addAll(places);
        notifyDataSetChanged();
    }

    public void setEventListener(PlacesEventListener eventListener) {
        this.eventListener = eventListener;
    }
}
