/*
 * Answers reverse-geocoding requests on an IntentService worker thread. Each intent carries
 * coordinates and a ResultReceiver. onHandleIntent asks the platform Geocoder for at most one
 * Address, and deliverResult wraps it in a Bundle and sends it with SUCCESS_RESULT or
 * FAILURE_RESULT. A null intent, or one without a receiver, gets no answer. Every other intent
 * gets exactly one send.
 */
package co.beltenor.gleek.passenger.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoder: turns the latitude and longitude in the intent into an Address and sends it
 * back through the ResultReceiver given in the intent (AddressQueryReceiver). Result code 0 carries
 * the Address under RESULT_ADDRESS; 1 means no address was found or the lookup failed.
 */
public class GeocodeAddressIntentService extends IntentService {

    /**
     * Also names the worker thread, through the super call in the constructor.
     */
    private static final String TAG = "GeocodeAddressService";

    private static final String PACKAGE_NAME = "com.sample.foo.simplelocationapp";

    /**
     * Callers and receivers must build and read extras with these same constants, which all share
     * the PACKAGE_NAME prefix.
     */
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_ADDRESS = PACKAGE_NAME + ".RESULT_ADDRESS";
    public static final String FETCH_TYPE_EXTRA = PACKAGE_NAME + ".FETCH_TYPE_EXTRA";
    public static final String LOCATION_LATITUDE_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_LATITUDE_DATA_EXTRA";
    public static final String LOCATION_LONGITUDE_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_LONGITUDE_DATA_EXTRA";

    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    /**
     * The only fetch type the callers send: look up by coordinates.
     */
    public static final int USE_ADDRESS_LOCATION = 2;

    public GeocodeAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand a null intent when the system restarts the service.
        if (intent == null) {
            return;
        }

        ResultReceiver resultReceiver = intent.getParcelableExtra(RECEIVER);
        // Without a receiver there is nobody to answer.
        if (resultReceiver == null) {
            Log.e(TAG, "No receiver, nothing to do");
            return;
        }

        // A missing fetch type defaults to USE_ADDRESS_LOCATION. Any other value, or a device with
        // no Geocoder backend, is answered with failure at once.
        int fetchType = intent.getIntExtra(FETCH_TYPE_EXTRA, USE_ADDRESS_LOCATION);
        if (fetchType != USE_ADDRESS_LOCATION || !Geocoder.isPresent()) {
            deliverResult(resultReceiver, FAILURE_RESULT, null);
            return;
        }

        // Missing coordinates fall back to 0, 0. The lookup still runs at that point instead of
        // failing.
        double latitude = intent.getDoubleExtra(LOCATION_LATITUDE_DATA_EXTRA, 0);
        double longitude = intent.getDoubleExtra(LOCATION_LONGITUDE_DATA_EXTRA, 0);

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;

        try {
            // A maxResults of 1 limits the list to one entry. The call blocks, which is fine on
            // the worker thread.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            // Both catches log and leave addresses null, so a network failure or out-of-range
            // coordinates both end in FAILURE_RESULT below.
            Log.e(TAG, "Geocoder unavailable", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, String.format(Locale.ENGLISH, "Invalid coordinates %f, %f", latitude, longitude), e);
        }

        // A null list covers the caught exceptions, and an empty list means no match was found.
        if (addresses == null || addresses.isEmpty()) {
            deliverResult(resultReceiver, FAILURE_RESULT, null);
        } else {
            deliverResult(resultReceiver, SUCCESS_RESULT, addresses.get(0));
        }
    }

    /**
     * On failure the Address is null, but the bundle still holds the RESULT_ADDRESS key. Receivers
     * must check resultCode before using the address.
     */
    private void deliverResult(ResultReceiver resultReceiver, int resultCode, Address address) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(RESULT_ADDRESS, address);
        resultReceiver.send(resultCode, bundle);
    }
}
