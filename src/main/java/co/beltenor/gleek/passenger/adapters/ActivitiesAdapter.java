/*
 * Shows past trip requests as rows. Each row has the driver's name and photo, shortened pickup and
 * drop-off, creation date and time, the fare with an optional discounted fare, a completed or
 * cancelled status with rating, and promo and tip markers. Requests sit in an internal list that
 * only addAll and clear change, and each change is followed by a full refresh. Tapping a row
 * passes its request to the listener from setEventListener.
 */
package co.beltenor.gleek.passenger.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.beltenor.core.engine.models.Promo;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.SocialProfileManager;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.adapters.viewholders.ActivitiesViewHolder;
import co.beltenor.gleek.passenger.listeners.TripItemEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivitiesAdapter extends RecyclerView.Adapter<ActivitiesViewHolder> {
    /**
     * Used to resolve the fare colour resource.
     */
    private Context context;
    /**
     * Starts empty and belongs to the adapter. addAll copies elements in, so callers' lists are
     * not held.
     */
    private ArrayList<Request> requests;
    private TripItemEventListener eventListener;

    public ActivitiesAdapter(Context context) {
        this.context = context;
        this.requests = new ArrayList<>();
    }

    @NonNull
    @Override
    public ActivitiesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.v3_component_activities_row, viewGroup, false);
        return new ActivitiesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ActivitiesViewHolder holder, int i) {
        // The position is read from the holder rather than from the i argument.
        final int index = holder.getAdapterPosition();
        final Request request = requests.get(index);

        // Driver views are filled only when a driver is attached; otherwise they are not touched
        // here.
        if (request.getDriverId() != null) {
            // Set driver infos
            User driver = request.getDriverId();
            holder.getDriverNameView().setText(driver.getFirstName());
            // The photo is loaded only when a URL exists.
            if (driver.getProfilePicUrl() != null) {
                SocialProfileManager.LoadImageURL(Uri.parse(driver.getProfilePicUrl()),
                        holder.itemView.getContext(), holder.getDriverAvatarView());
            }
        }

        String pickup = request.getPickupAddress(),
                dropoff = request.getDropoffAddress();

        // Keep only the part before the first comma, or the whole address if there is none
        int pickupComma = pickup.indexOf(","),
                dropoffComma = dropoff.indexOf(",");
        // Example: "12 Main St, Town" becomes "12 Main St". With no comma, indexOf returns -1 and
        // the address is kept whole.
        if (pickupComma >= 0) pickup = pickup.substring(0, pickupComma);
        if (dropoffComma >= 0) dropoff = dropoff.substring(0, dropoffComma);

        holder.getDestinationText().setText(dropoff);
        holder.getPickupText().setText(pickup);

        // Format Date

        long date = request.getCreatedAt().getTime();
        // The pattern gives the full month name, a two-digit day and a four-digit year. The time
        // pattern gives 12-hour time with AM/PM, such as "09:30PM". Both formatters are created on
        // each bind and use the device's default time zone.
        SimpleDateFormat month_date = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        SimpleDateFormat hm = new SimpleDateFormat("hh:mma", Locale.ENGLISH);
        String _date = month_date.format(date);
        String _time = hm.format(date);

        // The two parts are joined with a middle dot, for example "<date> · 09:30PM".
        holder.getTripDate().setText(String.format(Locale.ENGLISH,
                "%s · %s", _date, _time));

        // Set fare
        if (request.getActualFare() > 0) {
            // The discount is shown only when the metadata holds a promo with a non-empty code.
            // getMetadata() is dereferenced without a null check, so it must be non-null for any
            // request with a positive fare.
            if (request.getMetadata().getPromoId() != null &&
                    !request.getMetadata().getPromoId().getCode().equals("")) {

                // set discounted prize if available

                Promo promo = request.getMetadata().getPromoId();

                if (request.getActualFare() > 0) {
                    // The original fare is printed without decimals and struck through, so the
                    // discounted figure beside it reads as the price paid.
                    holder.getActualFare().setText(String.format(Locale.getDefault(), "₱%.0f",
                            request.getActualFare()));   // normal set
                    holder.getActualFare().setPaintFlags(holder.getActualFare().getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG); // strike through

                    holder.getActualFareDiscounted().setTextColor(ContextCompat.getColor(context,
                            R.color.brand_fare));
                    holder.getActualFareDiscounted().setVisibility(View.VISIBLE);
                    // The promo value is truncated to a whole number first. Example: fare 150.0
                    // and promo value 50.7 give 150 - 50 = "₱100". A promo larger than the fare
                    // gives "₱0".
                    holder.getActualFareDiscounted().setText(String.format("₱%.0f",
                            getDiscountedFareEstimate(request.getActualFare(), (long) promo.getValue())));

                } else {
                    holder.getActualFare().setTextColor(ContextCompat.getColor(context,
                            R.color.brand_fare));
                    holder.getActualFare().setText(String.format(Locale.ENGLISH,
                            "₱%.2f", request.getActualFare()));
                }

            } else {
                // normal fare
                holder.getActualFare().setText(String.format(Locale.getDefault(), "₱%.0f",
                        request.getActualFare()));
                // The strike-through flag is cleared because this row view may be reused from a
                // discounted trip.
                holder.getActualFare().setPaintFlags(holder.getActualFare().getPaintFlags()
                        & ~Paint.STRIKE_THRU_TEXT_FLAG);
                // GONE makes the discounted view take no space in the row.
                holder.getActualFareDiscounted().setVisibility(View.GONE);
            }

        } else {
            // A fare of zero or less shows the not-available label instead of a price, with no
            // strike-through.
            holder.getActualFare().setText(R.string.label_not_available);
            holder.getActualFare().setPaintFlags(holder.getActualFare().getPaintFlags()
                    & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.getActualFareDiscounted().setVisibility(View.GONE);
        }

        // Populate trip status and rating
        if (request.getUnloadedAt() != null) {
            // A trip with an unloaded time counts as completed, even if it is also cancelled

            holder.getStatusView().asCompleted();
            // The rating is converted to float for the bar, so 4.5 becomes 4.5f.
            holder.getRatingBar()
                    .setRating(Double.valueOf(request.getRating()).floatValue());  // set rating in the rating bar
            holder.getRatingBar().setVisibility(View.VISIBLE);
            holder.getRateAvail().setVisibility(View.INVISIBLE);

        } else {
            if (request.getCancelledAt() != null &&
                    request.getActualFare() <= 0) {  // cancelled and actual fare is zero, so trip is cancelled

                // INVISIBLE keeps the rating bar's space in the layout, so the label shows in its
                // place without shifting the row.
                holder.getRatingBar().setVisibility(View.INVISIBLE);
                holder.getRateAvail().setVisibility(View.VISIBLE);
                holder.getRateAvail().setText(R.string.label_not_available); // not available
                holder.getStatusView().asCancelled();

            } else {  // others
                holder.getStatusView().asCancelled();  // all other statuses are shown as cancelled

                holder.getRatingBar().setVisibility(View.INVISIBLE);
                holder.getRateAvail().setVisibility(View.VISIBLE);
                holder.getRateAvail().setText(R.string.label_not_available);
            }
        }

        // populate other flags, promo and tip flags
        if (request.getPromoCode() != null &&
                !request.getPromoCode().equals("")) {

            // These markers follow the request's own promo code, not the metadata promo used for
            // the fare.
            holder.getPromoIndicator().setVisibility(View.VISIBLE);
            holder.getPromoIcon().setVisibility(View.VISIBLE);
        } else {
            // make it gone
            holder.getPromoIndicator().setVisibility(View.GONE);
            holder.getPromoIcon().setVisibility(View.GONE);
        }

        // A positive booking tip shows the tip marker; zero or less hides it.
        if (request.getBookingTip() > 0) {
            holder.getTipIndicator().setVisibility(View.VISIBLE);
        } else {
            holder.getTipIndicator().setVisibility(View.GONE);
        }

        // The listener is read at click time, so one set after binding still gets clicks. With
        // none set, a tap does nothing.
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

    /**
     * Appends rather than replaces, so call clear first to reload.
     */
    public void addAll(List<Request> rqs) {
        requests.addAll(rqs);
        notifyDataSetChanged();
    }

    public void clear() {
        requests.clear();
        notifyDataSetChanged();
    }

    /**
     * Subtracts the discount from both ends of a fare range and floors each end at 0. For example,
     * {120, 180} with discount 50 gives {70, 130}, and with discount 150 gives {0, 30}. The array
     * must have at least two elements.
     */
    private long[] getDiscountedFareEstimate(long fares[], long discount) {
        long min = (fares[0] - discount);
        long max = (fares[1] - discount);

        return new long[]{min < 0 ? 0 : min, max >= 0 ? max : 0};
    }

    /**
     * Subtracts the discount and clamps the result at 0, so 80.0 with discount 100 gives 0.0.
     */
    private float getDiscountedFareEstimate(float fares, long discount) {
        float es = fares - discount;

        es = es < 0 ? 0 : es;

        return es >= 0 ? es : 0;

    }

    public void setEventListener(TripItemEventListener eventListener) {
        this.eventListener = eventListener;
    }
}
