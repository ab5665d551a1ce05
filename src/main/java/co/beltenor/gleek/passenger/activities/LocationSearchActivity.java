/*
 * Two fields hold the pickup and the drop-off, and editingPickup says which point search results,
 * the pin screen and bookmarks fill; giving a field focus switches it. Each keystroke resets a
 * delayed search, and each search cancels the request before it. setTripPoint stores a point from
 * any source: it writes the name without starting a search and clears the results. It then either
 * returns both points or focuses the field still missing.
 */
package co.beltenor.gleek.passenger.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.beltenor.core.engine.models.Places;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.ui.components.ClearableInput;
import co.beltenor.gleek.passenger.MapKey;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.adapters.PlacesAdapter;
import co.beltenor.gleek.passenger.di.component.ActivityComponent;
import co.beltenor.gleek.passenger.listeners.PlacesEventListener;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks the pickup and the drop-off of a trip. Typing in either field searches places on the
 * server; a point can also come from the map pin screen or from the bookmarks. Once both points
 * are set, the screen closes with RESULT_OK and "locs" = {pickup, dropoff}.
 * <p>
 * In: "FROM" ("PICKUPSEARCHVIEW" or "DROPOFFSEARCHVIEW") picks the field to edit first; "locs"
 * (both points), "tripPoints" (the pickup), "loc" (the current position) and "locBounds" (the
 * visible map region) are optional.
 */
public class LocationSearchActivity extends BasePassengerActivity {

    /**
     * Tag for log lines, the full class name.
     */
    public static final String TAG = LocationSearchActivity.class.getName();

    private static final String FROM = "FROM";
    private static final String FROM_PICKUP_SEARCH = "PICKUPSEARCHVIEW";

    /**
     * The request codes keep the two sources apart, yet onActivityResult handles both the same
     * way.
     */
    private static final int REQUEST_PIN_LOCATION = 1;
    private static final int REQUEST_BOOKMARK = 2;

    /**
     * Wait after the last keystroke before searching, so fast typing triggers a single search.
     */
    private static final int SEARCH_DELAY = 1000;

    @BindView(R.id.pickupView)
    protected ClearableInput pickupView;

    @BindView(R.id.dropoffView)
    protected ClearableInput dropOffView;

    @BindView(R.id.pin_button)
    protected CardView pinButtonView;

    @BindView(R.id.pin_button_label)
    protected TextView pinButtonLabelView;

    @BindView(R.id.pin_button_icon)
    protected ImageView pinButtonIcon;

    @BindView(R.id.swipe_refresh)
    protected SwipeRefreshLayout swipeRefreshView;

    @BindView(R.id.recycler)
    protected RecyclerView recyclerView;

    @BindView(R.id.empty_bookmarks_notice)
    protected View noBookmarks;

    @BindView(R.id.bookmarkField)
    protected CardView bookmarkField;

    private TripPoint pickup;
    private TripPoint dropoff;

    /**
     * Which point the search results, the pin and the bookmarks fill.
     */
    private boolean editingPickup = true;

    /**
     * Set while a field's text is written from a chosen point, so that text does not start a
     * search.
     */
    private boolean settingText = false;

    private LatLng currentLocation;
    private LatLngBounds locationBounds;

    private List<Places> places = new ArrayList<>();
    private PlacesAdapter placesAdapter;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so delayed searches run where views may be touched.
     */
    private final Handler searchHandler = new Handler();
    /**
     * The last posted search. removeCallbacks on it is harmless while it is still null.
     */
    private Runnable searchRunnable;
    /**
     * The latest place request, kept so a newer search or clearResults can cancel it.
     */
    private Call<List<Places>> searchRequest;

    @Override
    protected void injectDependencies(ActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // The light-status-bar flag, which gives dark icons on the white bar, needs API 23. The
        // white colour is set only together with it, so the icons stay visible.
        if (Build.VERSION.SDK_INT >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Only the custom view is shown, replacing the title and home areas.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.component_dialog_toolbar_new);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            // Elevation 0 removes the action bar's shadow over the white screen.
            actionBar.setElevation(0);
        }

        // setContentView must come before ButterKnife.bind, which looks up the @BindView fields in
        // this layout.
        setContentView(R.layout.activity_location_search);

        ButterKnife.bind(this);

        // The toolbar views exist only when the action bar took the custom view above.
        TextView dialogTitle = findViewById(R.id.dialog_title);
        if (dialogTitle != null) {
            dialogTitle.setVisibility(View.GONE);
        }

        ImageButton backButton = findViewById(R.id.button_dialog_left);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // Must come before the INPUTS step because it sets pickup, dropoff and editingPickup.
        readExtras(getIntent());

        // RESULTS
        placesAdapter = new PlacesAdapter(places);
        // A tapped result fills whichever point is being edited at that moment.
        placesAdapter.setEventListener(new PlacesEventListener() {
            @Override
            public void onPredictionItemClicked(TripPoint tripPoint) {
                setTripPoint(editingPickup, tripPoint);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(placesAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state, including the start of a drag, hides the keyboard.
                hideSoftKeyboard();
            }
        });

        // Pull-to-refresh is off. The layout serves only as the loading spinner of the search.
        swipeRefreshView.setEnabled(false);
        // The empty-bookmarks notice doubles as the "no places found" notice and starts hidden.
        noBookmarks.setVisibility(View.GONE);

        // INPUTS
        settingText = true;
        // The settingText flag set just above keeps this prefilled text from clearing points or
        // searching.
        if (pickup != null) {
            pickupView.setText(pickup.getName());
        }
        if (dropoff != null) {
            dropOffView.setText(dropoff.getName());
        }
        settingText = false;

        // Listeners go on after the prefilled text is written.
        pickupView.setEventsListener(createInputEvents(true));
        dropOffView.setEventsListener(createInputEvents(false));

        // PIN AND BOOKMARKS
        pinButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinLocation();
            }
        });

        bookmarkField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBookmarks();
            }
        });

        // Applies the pin label and icon for the field readExtras chose. The field starts as
        // pickup when there is no intent.
        setEditingPickup(editingPickup);
        (editingPickup ? pickupView : dropOffView).requestFocus();
    }

    private void readExtras(Intent intent) {
        if (intent == null) {
            return;
        }

        // Anything other than "PICKUPSEARCHVIEW" means drop-off. A missing extra or
        // "DROPOFFSEARCHVIEW" gives false.
        editingPickup = FROM_PICKUP_SEARCH.equals(intent.getStringExtra(FROM));
        currentLocation = intent.getParcelableExtra(MapKey.LOCATION);
        locationBounds = intent.getParcelableExtra(MapKey.LOCATION_BOUNDS);

        // Both points are sent as a list once both are set; otherwise only the pickup may be.
        ArrayList<TripPoint> points = intent.getParcelableArrayListExtra(MapKey.LOCATIONS);
        if (points != null) {
            // A one-element list sets the pickup and leaves the drop-off null. An empty list
            // clears both.
            pickup = points.size() > 0 ? points.get(0) : null;
            dropoff = points.size() > 1 ? points.get(1) : null;
        }

        TripPoint tripPoint = intent.getParcelableExtra(MapKey.TRIP_POINTS);
        // A "tripPoints" extra overrides any pickup taken from "locs".
        if (tripPoint != null) {
            pickup = tripPoint;
        }
    }

    /**
     * The same events object shape for both fields; pickupField tells which point it edits.
     */
    private ClearableInput.ClearableInputEvents createInputEvents(final boolean pickupField) {
        return new ClearableInput.ClearableInputEvents() {
            @Override
            public void onFocusChanged(int viewId, boolean value) {
                // Only gaining focus switches the edited point; losing it changes nothing.
                if (value) {
                    setEditingPickup(pickupField);
                }
            }

            @Override
            public void afterTextChanged(final String value) {
                if (settingText) {
                    return;
                }

                // Typing replaces the chosen point, so it has to be chosen again.
                if (pickupField) {
                    pickup = null;
                } else {
                    dropoff = null;
                }

                // Removing the pending search makes this a debounce. Typing "ai", "air", "airp"
                // within a second leads to one search for "airp", one second after the last key.
                searchHandler.removeCallbacks(searchRunnable);
                // Under two non-blank characters nothing is searched, and the list keeps what it
                // shows.
                if (value.trim().length() >= 2) {
                    searchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // value is captured as typed and trimmed when the search runs.
                            searchPlaces(value.trim());
                        }
                    };
                    searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);
                }
            }

            @Override
            public void onClear(int viewId) {
                if (pickupField) {
                    pickup = null;
                } else {
                    dropoff = null;
                }
                // Clearing a field also cancels any running search and empties the results.
                clearResults();
            }
        };
    }

    private void setEditingPickup(boolean pickupField) {
        editingPickup = pickupField;

        // Label and icon show which point the pin screen will fill.
        pinButtonLabelView.setText(pickupField ? "Pin pickup location" : "Pin drop-off location");
        pinButtonIcon.setImageResource(pickupField ? R.drawable.v3_icon_pickup_pin : R.drawable.v3_icon_dropoff_pin);
    }

    /**
     * Stores a chosen point and writes its name into its field. With both points set the screen
     * closes with the result; otherwise the other field gets the focus.
     */
    private void setTripPoint(boolean pickupField, TripPoint tripPoint) {
        if (tripPoint == null) {
            return;
        }

        // Removes a pending search that would otherwise refill the list after the choice.
        searchHandler.removeCallbacks(searchRunnable);

        // The flag keeps afterTextChanged from nulling the point just stored and from starting a
        // search.
        settingText = true;
        if (pickupField) {
            pickup = tripPoint;
            pickupView.setText(tripPoint.getName());
        } else {
            dropoff = tripPoint;
            dropOffView.setText(tripPoint.getName());
        }
        settingText = false;

        clearResults();

        // With a pickup from "locs", choosing a drop-off finishes the screen. Choosing a pickup
        // while the drop-off is still empty moves focus to the drop-off field.
        if (pickup != null && dropoff != null) {
            finishWithResult();
        } else if (pickup == null) {
            pickupView.requestFocus();
            setEditingPickup(true);
        } else {
            dropOffView.requestFocus();
            setEditingPickup(false);
        }
    }

    private void finishWithResult() {
        hideSoftKeyboard();

        Intent data = new Intent();
        // Both points are sent as a TripPoint array of two, pickup first.
        data.putExtra(MapKey.LOCATIONS, new TripPoint[]{pickup, dropoff});
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void pinLocation() {
        Intent intent = new Intent(this, PinLocationActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, editingPickup ? "Pickup" : "Dropoff");
        // Tells the pin screen which point it is placing.
        intent.putExtra(MapKey.FROM_PICKUP, editingPickup);
        startActivityForResult(intent, REQUEST_PIN_LOCATION);
    }

    private void openBookmarks() {
        // Only points already set are sent, so the list holds zero to two entries.
        ArrayList<TripPoint> stops = new ArrayList<>();
        if (pickup != null) {
            stops.add(pickup);
        }
        if (dropoff != null) {
            stops.add(dropoff);
        }

        Intent intent = new Intent(this, BookmarksActivity.class);
        intent.putParcelableArrayListExtra(MapKey.LOCATIONS, stops);
        startActivityForResult(intent, REQUEST_BOOKMARK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled screen or a result without data leaves both points unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PIN_LOCATION:
            case REQUEST_BOOKMARK:
                // Both screens return the point under MapKey.LOCATION. Anything that is not a
                // TripPoint is ignored. The point fills whichever field editingPickup names when
                // the result arrives.
                Parcelable point = data.getParcelableExtra(MapKey.LOCATION);
                if (point instanceof TripPoint) {
                    setTripPoint(editingPickup, (TripPoint) point);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The place the search is centred on: the position given by the caller, else the engine's,
     * else the middle of the visible map region. Null when none is known.
     */
    private JSONObject getSearchLocation() throws JSONException {
        // Priority order: the caller's "loc", then the engine's current location, then the centre
        // of "locBounds".
        LatLng latLng = currentLocation;

        if (latLng == null && beltenorEngine != null && beltenorEngine.getCurrentLocation() != null) {
            latLng = new LatLng(beltenorEngine.getCurrentLocation().getLat(),
                    beltenorEngine.getCurrentLocation().getLng());
        }

        if (latLng == null && locationBounds != null) {
            latLng = locationBounds.getCenter();
        }

        if (latLng == null) {
            return null;
        }

        JSONObject location = new JSONObject();
        location.put("lat", latLng.latitude);
        location.put("lng", latLng.longitude);
        return location;
    }

    /**
     * Replaces the results with the places matching keyword. A search still running is cancelled
     * first, so only the latest input fills the list.
     */
    private void searchPlaces(final String keyword) {
        // Without views or an API service there is nothing to search with, so the search returns
        // early.
        if (swipeRefreshView == null || beltenorApiManager == null || beltenorApiManager.getService() == null) {
            return;
        }

        JSONObject location;
        try {
            location = getSearchLocation();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // With no location, no request is sent and the spinner never starts.
        if (location == null) {
            Log.e(TAG, "searchPlaces: no location to search around");
            return;
        }

        if (searchRequest != null) {
            // Cancelling the previous request keeps a slow older search from overwriting newer
            // results.
            searchRequest.cancel();
        }

        swipeRefreshView.setRefreshing(true);

        searchRequest = beltenorApiManager.getService().searchLocations(location, keyword);
        searchRequest.enqueue(new Callback<List<Places>>() {
            @Override
            public void onResponse(Call<List<Places>> call, Response<List<Places>> response) {
                // A request replaced by a newer search or cleared may still report back; checking
                // isCanceled drops it so it does not stop the current spinner or fill the list.
                if (swipeRefreshView == null || call.isCanceled()) {
                    return;
                }

                swipeRefreshView.setRefreshing(false);

                // A failed response stops the spinner but keeps the previous list.
                if (response.isSuccessful()) {
                    places.clear();
                    if (response.body() != null) {
                        places.addAll(response.body());
                    }
                    placesAdapter.notifyDataSetChanged();
                    // An empty body, or a null one, shows the empty notice.
                    noBookmarks.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    Log.e(TAG, "onResponse: Response Failed");
                }
            }

            @Override
            public void onFailure(Call<List<Places>> call, Throwable t) {
                if (swipeRefreshView == null || call.isCanceled()) {
                    return;
                }
                Log.e(TAG, "onFailure: " + t.getMessage());
                swipeRefreshView.setRefreshing(false);
            }
        });
    }

    /**
     * Called when a point is chosen or a field is cleared. It also forgets the request so the next
     * search has nothing stale to cancel.
     */
    private void clearResults() {
        if (searchRequest != null) {
            searchRequest.cancel();
            searchRequest = null;
        }
        swipeRefreshView.setRefreshing(false);
        places.clear();
        placesAdapter.notifyDataSetChanged();
        noBookmarks.setVisibility(View.GONE);
    }

    private void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending search and the running request so neither touches this screen after it
        // is destroyed.
        searchHandler.removeCallbacks(searchRunnable);
        if (searchRequest != null) {
            searchRequest.cancel();
        }
        super.onDestroy();
    }
}
