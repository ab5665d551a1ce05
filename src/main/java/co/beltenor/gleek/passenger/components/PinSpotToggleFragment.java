/*
 * Popup fragment that shows one spot's name and picture, with two buttons reporting whether the
 * spot is chosen as start or destination. The spot must be set before the view is built, because
 * onCreateView reads it directly. The listener may be set at any time; clicks while it is null are
 * ignored. Views are bound with ButterKnife in onCreateView and unbound in onDestroyView.
 */
package co.beltenor.gleek.passenger.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.beltenor.core.engine.models.Spot;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;
import co.beltenor.gleek.passenger.listeners.SpotToggleEventListener;

import com.squareup.picasso.Picasso;

public class PinSpotToggleFragment extends BasePassengerFragment {

    public static final String TAG = "co.beltenor.gleek.passenger.components.PinSpotToggleFragment";

    private Unbinder unbinder;

    @BindView(R.id.image_spot_pic)
    ImageView spotImage;

    @BindView(R.id.text_spot_name)
    TextView spotTextView;

    private String spotName;

    private SpotToggleEventListener eventListener;

    private Spot.SpotBody spot;

    @Override
    protected void injectDependencies(FragmentComponent component) {
        // BasePassengerFragment.onCreate calls this. Injecting this type fills the base class's
        // fields before the notifier and dialog are set up.
        component.inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.component_spot_popup, container, false);
        unbinder = ButterKnife.bind(this, view);

        spotTextView.setText(spotName);
        // With no location image, Picasso is not called and the ImageView keeps what the layout
        // gives it. With one, fit() scales it to the view and the placeholder shows until loading
        // finishes.
        if (spot.getLocationImage() != null){
            Picasso.with(getContext())
                    .load(spot.getLocationImage().getSecure_url())
                    .fit()
                    .placeholder(R.drawable.placeholder_no_image_spot)
                    .into(spotImage);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is assigned only in onCreateView, so this assumes the view was created.
        unbinder.unbind();
    }

    @OnClick({R.id.pin_start_button, R.id.pin_dest_button})
    public void onPin(View v) {
        if (eventListener != null) {
            // The listener gets true for the destination button and false for the start button.
            eventListener.onSpotToggle(v.getId() == R.id.pin_dest_button);
        }
    }

    public void setEventListener(SpotToggleEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public SpotToggleEventListener getEventListener() {
        return eventListener;
    }

    public String getSpotName() {
        return spotName;
    }

    public void setSpotName(String spotName) {
        this.spotName = spotName;
    }

    public Spot.SpotBody getSpot() {
        return spot;
    }

    public void setSpot(Spot.SpotBody spot) {
        this.spot = spot;
    }
}
