/*
 * Holds the views of one trip-history row in a RecyclerView so an adapter can fill them without
 * repeated lookups. The constructor hands the row to ButterKnife, which assigns every @BindView
 * field from the row's layout ids. The getters then give the adapter each bound view: the trip's
 * places, date, fare and discounted fare, rating, status, driver name, promo and tip indicators,
 * and the rebook and rating prompts.
 */
package co.beltenor.gleek.passenger.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.beltenor.core.ui.components.StatusView;
import co.beltenor.gleek.passenger.R;

public class TripHistoryViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.rebookButton)
    protected TextView rebookButton;

    @BindView(R.id.textview_rate_avail)
    protected TextView rateAvail;

    @BindView(R.id.text_destination)
    protected TextView destinationText;

    @BindView(R.id.text_pickup)
    protected TextView pickupText;

    @BindView(R.id.text_trip_date)
    protected TextView tripDate;

    @BindView(R.id.textview_actual_fare)
    protected TextView actualFare;

    @BindView(R.id.textview_actual_fare_discounted)
    protected TextView actualFareDiscounted;

    @BindView(R.id.rating_bar)
    protected RatingBar ratingBar;

    @BindView(R.id.trip_status)
    protected StatusView statusView;

    @BindView(R.id.text_driver_name)
    protected TextView driverNameView;

    /**
     * These four fields are package-private rather than protected, so outside this package they
     * are reachable only through the getters below.
     */
    @BindView(R.id.indicator_promo)
    ImageView promoIndicator;

    @BindView(R.id.indicator_tip)
    ImageView tipIndicator;

    @BindView(R.id.promoText)
    TextView promoText;

    @BindView(R.id.promoIcon)
    StatusView promoIcon;

    public TripHistoryViewHolder(View itemView) {
        super(itemView);
        // Binding runs after super(itemView) has stored the row. Each @BindView id must exist in
        // the row layout with a matching view type, or binding throws here and the holder is never
        // built.
        ButterKnife.bind(this, itemView);
    }

    public TextView getDestinationText() {
        return destinationText;
    }

    public TextView getPickupText() {
        return pickupText;
    }

    public TextView getTripDate() {
        return tripDate;
    }

    public TextView getActualFare() {
        return actualFare;
    }

    public TextView getActualFareDiscounted() {
        return actualFareDiscounted;
    }

    public RatingBar getRatingBar() {
        return ratingBar;
    }

    public StatusView getStatusView() {
        return statusView;
    }

    public TextView getDriverNameView() {
        return driverNameView;
    }

    public ImageView getPromoIndicator() {
        return promoIndicator;
    }

    public TextView getPromoText() {
        return promoText;
    }

    public StatusView getPromoIcon() {
        return promoIcon;
    }

    public TextView getRebookButton() {
        return rebookButton;
    }

    public ImageView getTipIndicator() {
        return tipIndicator;
    }

    public TextView getRateAvail() {
        return rateAvail;
    }
}
