package co.beltenor.gleek.passenger.listeners;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import co.beltenor.core.engine.models.TripPoint;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

public class AddressQueryReceiver extends ResultReceiver {

    public static final String TAG = AddressQueryReceiver.class.getName();
    private AddressReceiverCallback addressReceiverCallback;
    /**
     * Create a new ResultReceiver to receive results. Its
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     *
     * @param handler
     */
    public AddressQueryReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Turns a geocoded address into a trip point and hands it to the callback.
     *
     * @param resultCode 0 on success, 1 on failure
     * @param resultData holds the geocoded address
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        switch (resultCode) {
            case 0: // success
                // A missing address ends handling here, so neither callback method is called.
                Address address = resultData.getParcelable("com.sample.foo.simplelocationapp.RESULT_ADDRESS");

                if(address==null)
                    break;
                String thoroughfare = address.getThoroughfare();
                String subLocality = address.getSubLocality();
                // The region falls back to the locality when there is no sub-admin area. For
                // example, locality "Makati" with no sub-admin area gives the region "Makati".
                String region = address.getSubAdminArea() != null ? address.getSubAdminArea() : address.getLocality();
                String subArea = address.getLocality();
                // A missing part is left out, and a region equal to the locality is not repeated.
                // With the example above this gives "Makati".
                String locality = subArea == null ? (region == null ? "" : region)
                        : (region == null || region.equals(subArea) ? subArea : subArea + ", " + region);

                Log.d(TAG, String.format(Locale.getDefault(), "Address: %s", address));
                ArrayList<String> addressList = new ArrayList<>();
                addressList.add(thoroughfare);
                addressList.add(subLocality);

                // Removes both null entries and the literal text "null". Stepping i back after a
                // removal keeps the next entry from being skipped.
                for (int i = 0; i < addressList.size(); i++) {
                    if (addressList.get(i) == null || addressList.get(i).equals("null")) {
                        addressList.remove(i);
                        i--;
                    }
                }

                String addressString = TextUtils.join(", ", addressList.toArray(new String[addressList.size()]));

                // Without a callback set, the parsed result is dropped.
                if (addressReceiverCallback != null) {
                    // The join is empty only when both thoroughfare and sub-locality were removed.
                    if(addressString == null || addressString.isEmpty())
                        addressReceiverCallback.onFilterFailure();
                    else {
                        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                        TripPoint point = new TripPoint(addressString, locality, latLng, region);
                        point.setCountryCode(address.getCountryCode());
                        addressReceiverCallback.onAddressFiltered(point);
                    }
                }

                break;
            // Failure is only logged and the callback is not told.
            case 1: // failure
                Log.d(TAG, "FAILURE_RESULT");
                break;
        }


    }

    public void setAddressReceiverCallback(AddressReceiverCallback addressReceiverCallback) {
        this.addressReceiverCallback = addressReceiverCallback;
    }

}
