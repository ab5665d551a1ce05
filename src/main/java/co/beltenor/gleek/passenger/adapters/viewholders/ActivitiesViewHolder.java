/*
 * Holds the views of one trip row in a list so a RecyclerView adapter can fill them without
 * repeated lookups. The constructor hands the row view to ButterKnife, which assigns every
 * @BindView field from the row layout by id. The getters then give those views to the adapter,
 * which sets the places, date, fares, rating, status, driver and promo or tip indicators for each
 * position. Rows are recycled, so anything the adapter sets for one item stays visible on the next
 * item unless it is set again.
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

public class ActivitiesViewHolder extends RecyclerView.ViewHolder {
    /**
     * The fields are protected or package-private, never private, because
     * ActivitiesViewHolder_ViewBinding in this package writes them directly.
     */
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
    @BindView(R.id.profile_pic)
    protected ImageView driverAvatarView;
    @BindView(R.id.text_driver_name)
    protected TextView driverNameView;
    @BindView(R.id.indicator_promo)
    ImageView promoIndicator;
    @BindView(R.id.indicator_tip)
    ImageView tipIndicator;
    @BindView(R.id.promoText)
    TextView promoText;
    @BindView(R.id.promoIcon)
    StatusView promoIcon;

    /**
     * Binding has to happen here, before the adapter calls any getter, because every field is null
     * until then.
     */
    public ActivitiesViewHolder(View itemView) {
        super(itemView);
        // If the layout lacks any of the fourteen ids, or holds a different view class under one
        // of them, this call throws instead of a getter failing later.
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

    public ImageView getDriverAvatarView() {
        return driverAvatarView;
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

    /**
     * Each getter returns the bound view itself, so changes made through it show on screen.
     */
    public ImageView getTipIndicator() {
        return tipIndicator;
    }

    public TextView getRateAvail() {
        return rateAvail;
    }
}
