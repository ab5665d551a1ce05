/*
 * Lists past trip requests. Each row shows shortened pickup and drop-off names, the creation date,
 * a completed or cancelled status and a promo marker. The rebook button turns the request's two
 * addresses and locations into TripPoint objects. It then posts a request on the AppBus to open
 * the location page with those points as arguments. Tapping the rest of the row reports the
 * request to the TripItemEventListener, and rows come from addAll, which appends, and clear.
 */
package co.beltenor.gleek.passenger.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.managers.AppBus;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.adapters.viewholders.TripHistoryViewHolder;
import co.beltenor.gleek.passenger.listeners.TripItemEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TripHistoryAdapter extends RecyclerView.Adapter<TripHistoryViewHolder> {

    public static final String TAG = TripHistoryAdapter.class.getCanonicalName();

    private ArrayList<Request> requests;
    private TripItemEventListener eventListener;
    private Context context;
    /**
     * Both fields are overwritten by each rebook tap and sent as that tap's page arguments.
     */
    private TripPoint from, to;

    public TripHistoryAdapter(Context context) {
        this.context = context;
        requests = new ArrayList<>();
    }

    @Override
    public TripHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_component_history_row_new, parent, false);
        return new TripHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TripHistoryViewHolder holder, int position) {
        final int index = holder.getAdapterPosition();
        final Request request = requests.get(index);

        // Only the text before the first comma is shown, so "Mall, Street 5, City" displays as
        // "Mall". An address with no comma is shown whole.
        String[] pickup_addres = request.getPickupAddress().split(",");
        String[] dropoff_addres = request.getDropoffAddress().split(",");

        holder.getPickupText().setText(pickup_addres[0]);
        holder.getDestinationText().setText(dropoff_addres[0]);


        long milliSeconds = request.getCreatedAt().getTime();
        // Formats the date as a month abbreviation, a two-digit day and the year, in English
        // whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);

        String tripDate = format.format(milliSeconds);
        holder.getTripDate().setText(String.format(Locale.ENGLISH, "%s", tripDate));

        // Visibility is reset first because holders are reused. Only completed trips then hide the
        // rating control.
        holder.getRateAvail().setVisibility(View.VISIBLE);
        // A set unloaded time means the trip is completed. Every other request, with or without a
        // cancel time, is shown as cancelled.
        if (request.getUnloadedAt() != null) {
            holder.getStatusView().asCompleted();
            holder.getRateAvail().setVisibility(View.INVISIBLE);
        } else if (request.getCancelledAt() != null && request.getActualFare() <= 0) {
            holder.getStatusView().asCancelled();
        } else {
            holder.getStatusView().asCancelled();
        }


        // The promo icon shows only for a non-empty promo code, so both null and "" hide it.
        if (request.getPromoCode() != null) {
            if (request.getPromoCode().equals("")) {
                holder.getPromoIcon().setVisibility(View.GONE);
            } else {
                holder.getPromoIcon().setVisibility(View.VISIBLE);
            }
        } else {
            holder.getPromoIcon().setVisibility(View.GONE);
        }


        holder.getRebookButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                String pickupAddr = request.getPickupAddress();
                String[] pickupAddSub = pickupAddr.split(",");
                String destAddr = request.getDropoffAddress();
                String[] destaddSub = destAddr.split(",");

                String[] pickUp = pickupAddr.split(", ", 2);
                String[] dest = destAddr.split(", ", 2);

                String pickupName;
                String pickupADDR;
                String destName;
                String destADDR;

                // The name is the text before the first comma, and the address is the text after
                // the first ", ". "Mall, Street 5, City" gives name "Mall" and address "Street 5,
                // City". "Mall,Street" has a comma but no ", ", so it gives name "Mall" and the
                // whole string as address. With no comma at all, both are the whole string.
                pickupName = pickupAddSub.length < 2 ? pickupAddr : pickupAddSub[0];
                pickupADDR = pickUp.length < 2 ? pickupAddr : pickUp[1];

                destName = destaddSub.length < 2 ? destAddr : destaddSub[0];
                destADDR = dest.length < 2 ? destAddr : dest[1];

                // The full original address is passed as the last argument of each TripPoint.
                from = new TripPoint(pickupName, pickupADDR, request.getPickupLocation().toLatLng(), request.getPickupAddress());
                to = new TripPoint(destName, destADDR, request.getDropoffLocation().toLatLng(), request.getDropoffAddress());

                args.putParcelable("loc", from);
                args.putParcelable("locTo", to);

                // The points travel in the bundle under the keys "loc" and "locTo".
                AppBus.getInstance().post(new ChangePageRequest(Page.LOCATION, args));
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onTripClicked(request);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    public void setEventListener(TripItemEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void addAll(List<Request> requests) {
        this.requests.addAll(requests);
        notifyDataSetChanged();
    }

    public void clear() {
        this.requests.clear();
        notifyDataSetChanged();
    }

    /**
     * Subtracts the discount from both ends of a fare range and clamps each end at zero, so [500,
     * 800] with a discount of 600 gives [0, 200].
     */
    private long[] getDiscountedFareEstimate(long[] fareEst, long discount) {
        // apply the discount
        long t1 = fareEst[0] - discount;
        long t2 = fareEst[1] - discount;

        // ensure that the difference won't be in the negative
        t1 = t1 < 0 ? 0 : t1;
        t2 = t2 >= 0 ? t2 : 0;

        return new long[]{t1, t2};
    }

    /**
     * Single-fare version of the same rule: 12.5 with a discount of 20 gives 0, and 30.5 gives
     * 10.5.
     */
    private float getDiscountedFareEstimate(float fareEst, long discount) {
        // apply the discount
        fareEst -= discount;

        // ensure that the difference won't be in the negative
        fareEst = fareEst < 0 ? 0 : fareEst;
        return fareEst < 0 ? 0 : fareEst;
    }


}
