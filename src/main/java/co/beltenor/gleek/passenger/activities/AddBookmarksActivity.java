/*
 * Lets the passenger search for places and bookmark one. Text typed into the search field is
 * debounced through searchHandler: after 1.5 s with at least two characters, searchPlaces sends
 * the device's current location and the text to the server, replaces the contents of
 * parentPlacesList, and refreshes the adapter that shares that list. Tapping a result opens a
 * confirm dialog whose confirm button calls addToBookmarks. That method looks up an existing
 * favorite by address, then either marks it bookmarked, reports it as already bookmarked, or
 * creates a new bookmark.
 */
package co.beltenor.gleek.passenger.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.beltenor.core.engine.models.Coordinates;
import co.beltenor.core.engine.models.Favorite;
import co.beltenor.core.engine.models.Places;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.ui.components.ClearableInput;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.adapters.PlacesAdapter;
import co.beltenor.gleek.passenger.di.component.ActivityComponent;
import co.beltenor.gleek.passenger.listeners.PlacesEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddBookmarksActivity extends BasePassengerActivity {

    public static final String TAG = AddBookmarksActivity.class.getName();
    /**
     * The same list instance is handed to PlacesAdapter in onCreate and is cleared and refilled in
     * place by searchPlaces. Assigning a new list here would leave the adapter showing stale data.
     */
    private List<Places> parentPlacesList = new ArrayList<>();
    private PlacesAdapter placesAdapter;

    /**
     * Holds the most recent favorite lookup started by addToBookmarks; each call overwrites it.
     */
    private Call<List<Favorite>> findFavoriteRequest;

    /**
     * One handler is shared by the search TextWatcher and onDestroy, so destroying the activity
     * can cancel a search that is still waiting.
     */
    private final Handler searchHandler = new Handler();

    @BindView(R.id.pickupView)
    protected ClearableInput pickupView;

    @BindView(R.id.recycler)
    protected RecyclerView recyclerView;

    @BindView(R.id.swipe_refresh)
    protected SwipeRefreshLayout swipeRefreshView;

    /**
     * Fills the injected fields this class reads, such as beltenorEngine, beltenorApiManager and
     * dialogBox, which must be set before onCreate uses them.
     */
    @Override
    protected void injectDependencies(ActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden here, and onResume later focuses the search field and toggles
        // the keyboard itself.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Window window = getWindow();

        // The light-status-bar flag and setStatusBarColor need API 23, which gives dark status
        // icons on a white bar; older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar returns null when the theme has no action bar, in which case the
        // custom toolbar is skipped.
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.component_dialog_toolbar_new);
            actionBar.setBackgroundDrawable( new ColorDrawable(Color.parseColor("#FFFFFF")));
            actionBar.setElevation(0);
        }

        // The layout must be set before ButterKnife.bind and the findViewById calls below, since
        // they look views up in the content; until then the @BindView fields are null.
        setContentView(R.layout.v3_fragment_addbookmark);

        ButterKnife.bind(this);
        

        // The custom toolbar's title view is hidden, leaving only its left button.
        TextView dialog_title = findViewById(R.id.dialog_title);
        dialog_title.setVisibility(View.GONE);

        ImageButton backButton = findViewById(R.id.button_dialog_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // The watcher keeps the last scheduled search in runnable so the next edit can cancel it
        // before anything new is posted.
        pickupView.addTextChangedListener(new TextWatcher() {
            final Handler handler = searchHandler;
            Runnable runnable;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Any queued search is dropped first. Below two characters nothing new is scheduled.
                handler.removeCallbacks(runnable);
                // For example, typing "ma" and then "mal" within 1.5 s: the "ma" search is
                // cancelled and only "mal" is searched, 1.5 s after the last keystroke. Deleting
                // back to "m" cancels the pending search and schedules none.
                if (editable.toString().length() >= 2) {
                    if (!editable.toString().equals("")) {
                        //Drop the pending search so only the latest input is searched
                        handler.removeCallbacks(runnable);

                        //Wait before searching so fast typing triggers a single search
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The Editable is read when the delay ends, so the search uses
                                    // the text as it stands at that moment.
                                    searchPlaces(editable.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        };
                        handler.postDelayed(runnable, 1500);
                    }
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // The adapter is given parentPlacesList itself, which is what lets searchPlaces update the
        // list and then call notifyDataSetChanged.
        placesAdapter = new PlacesAdapter(parentPlacesList);
        placesAdapter.setEventListener(new PlacesEventListener() {

            @Override
            public void onPredictionItemClicked(TripPoint place) {
                // The dialog is shown for each tapped prediction and can be cancelled. Confirm
                // bookmarks the place and then dismisses; the other button only dismisses, with no
                // request sent.
                dialogBox.showCustomDialog(R.layout.v3_dialog_add_bookmark, (dialogView, dialog) -> {
                        dialog.setCancelable(true);

                        TextView mainAdd = dialogView.findViewById(R.id.textViewMainAddress);
                        TextView subAdd = dialogView.findViewById(R.id.textViewSubAddress);
                        Button bookmarksRemove = dialogView.findViewById(R.id.bookmarkRemoveButton);
                        Button bookmarksConfirm = dialogView.findViewById(R.id.bookmarkConfirmButton);

                        mainAdd.setText(place.getName());
                        subAdd.setText(place.getAddress());

                        bookmarksConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addToBookmarks(place);
                                dialog.dismiss();
                            }
                        });

                        bookmarksRemove.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                });
            }
        });


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(placesAdapter);

        // Any change in scroll state hides the keyboard if a view has focus, which leaves more
        // room for the results list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                View focused = getCurrentFocus();
                if (focused != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
            }
        });
        // The user cannot pull to refresh; the view serves only as the loading spinner that
        // searchPlaces turns on and off.
        swipeRefreshView.setEnabled(false);
    }

    /**
     * Looks up favorites whose address matches "name, address" (for example "Cafe" and "Main St"
     * give "Cafe, Main St"). The first match is updated to bookmarked, or reported as already
     * bookmarked; an empty result creates a new bookmarked favorite. All three paths run
     * asynchronously in Retrofit callbacks.
     */
    final void addToBookmarks(TripPoint place) {

        try {
            JSONObject jsonObject = new JSONObject();
            // This address string is built the same way as the one stored for a new favorite
            // further down, so a later lookup of the same place can match it.
            jsonObject.put("address" , place.getName()+ ", "+ place.getAddress() );
            findFavoriteRequest = beltenorApiManager.getService().getFavorite(jsonObject);
            findFavoriteRequest.enqueue(new Callback<List<Favorite>>() {
                @Override
                public void onResponse(Call<List<Favorite>> call, final Response<List<Favorite>> response) {
                    // A response that is not successful, or a missing api manager, ends the flow
                    // with no message to the user.
                    if (response.isSuccessful() && beltenorApiManager != null) {

                        List<Favorite> list = response.body();

                        if (list.size() > 0) {
                            Log.e(TAG, "onResponse: " + String.valueOf(response.body()));

                            // Only the first returned favorite is examined, even when the lookup
                            // returns several.
                            if (!list.get(0).isBookmarked()) {

                                Favorite favorite = list.get(0);
                                HashMap<String,String> json = new HashMap<>();
                                // The flag is sent as the string "true" in a string map, not as a
                                // boolean.
                                json.put("isBookmarked", String.valueOf(true));


                                // The existing favorite is updated by its id, so no second record
                                // is created for this address.
                                Call<Favorite> favoriteRequest =
                                        beltenorApiManager.getService().addFavorite(favorite.getId(),json);
                                favoriteRequest.enqueue(new Callback<Favorite>() {
                                    @Override
                                    public void onResponse(Call<Favorite> call, Response<Favorite> response) {
                                        if (response.isSuccessful()) {
                                            Toast.makeText(AddBookmarksActivity.this, "Bookmark added.", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(AddBookmarksActivity.this, "Failed to add bookmark", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    @Override public void onFailure(Call<Favorite> call, Throwable t) {
                                        Toast.makeText(AddBookmarksActivity.this, "Failed to add bookmark", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                Toast.makeText(AddBookmarksActivity.this, "Already bookmarked this place", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // An empty result means no favorite exists for this address, so a new
                            // one is built from the tapped place.
                            Log.e(TAG, "onResponse: Not yet bookmarked");


                            {
                                Favorite favorite = new Favorite();
                                double lat = place.getCoordinates().latitude;
                                double lon = place.getCoordinates().longitude;

                                // The favorite is tied to the user id read from the current
                                // session.
                                favorite.setUserId(beltenorApiManager.getSession().getUserId().getId());
                                favorite.setAddress(place.getName()+ ", "+ place.getAddress());
                                favorite.setBookmarked(true);
                                // Coordinates are copied as two plain doubles from the place's
                                // latitude and longitude.
                                favorite.setLocation(new Coordinates(lat,lon));

                                Log.e(TAG, "onResponse: " + favorite);
                                Call<Favorite> FavoriteResponse =
                                        beltenorApiManager.getService().addBookmark( favorite);
                                FavoriteResponse.enqueue(new Callback<Favorite>() {
                                    @Override
                                    public void onResponse(Call<Favorite> call, Response<Favorite> response) {
                                        if (response.isSuccessful()) {
                                            Log.e(TAG, "onResponseSuccess: "+String.valueOf(response.body()));
                                            Toast.makeText(AddBookmarksActivity.this, "Bookmark Added", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Log.e(TAG, "onResponseFailed: "+String.valueOf(response.body()));
                                            Toast.makeText(AddBookmarksActivity.this, "Failed to add bookmark", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    // A failure to create the bookmark is only logged; unlike the
                                    // other paths, the user sees no message.
                                    @Override public void onFailure(Call<Favorite> call, Throwable t) {
                                        Log.e(TAG, "onFailure: Server Failed" );
                                    }
                                });
                            }
                        }

                    }
                }


                @Override
                public void onFailure(Call<List<Favorite>> call, Throwable t) {
                    // A failed network lookup shows a message and sends no further request.
                    Toast.makeText(AddBookmarksActivity.this, "Server Failed", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            // Only JSONObject.put can throw here, and the exception is only printed.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After 300 ms the search field takes focus and the keyboard is toggled, overriding the
        // hidden state set in onCreate. This uses a new Handler, not searchHandler.
        final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pickupView.requestFocus();
                imm.toggleSoftInput(0, 0);
            }
        }, 300);

    }

    @Override
    protected void onDestroy() {
        // Clears every pending search posted on searchHandler, so a delayed runnable cannot call
        // searchPlaces after the activity is destroyed.
        searchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /**
     * Searches places around the current location. Without a location no request is sent, the
     * spinner set here is turned off and a message is shown.
     */
    private void searchPlaces(final String address) throws JSONException {
        // The spinner turns on before the location check, and every branch below, including the
        // failure callback, turns it off again.
        swipeRefreshView.setRefreshing(true);


        try {
            if(beltenorEngine.getCurrentLocation() != null){

                double lat = beltenorEngine.getCurrentLocation().getLat();
                double lng = beltenorEngine.getCurrentLocation().getLng();

                // The request carries the current location as a JSON object with "lat" and "lng"
                // plus the typed text; the server uses the location to find places nearby.
                JSONObject location = new JSONObject();
                location.put("lat",lat);
                location.put("lng",lng);

                Call<List<Places>> searchLocationRequest = beltenorApiManager.getService().searchLocations(location, address);

                searchLocationRequest.enqueue(new Callback<List<Places>>() {
                    @Override
                    public void onResponse(Call<List<Places>> call, Response<List<Places>> response) {

                        List<Places> responseobject = response.body();


                        // New results replace the entries already in parentPlacesList.
                        if (response.isSuccessful()) {
                            parentPlacesList.clear();
                            int i = 0;

                            for (Places places: responseobject) {

                                // Results are kept only while i is at most 20, that is indices 0
                                // to 20, so 30 results from the server show as 21 rows.
                                if(i <= 20) {
                                    // Each result is copied into a new Places built from its own
                                    // fields, with getAddress() passed in two argument positions.
                                    parentPlacesList.add(new Places(places.getName(), places.getAddress(), places.getCoordinates(), places.getAddress(), places.getChildren()));
                                    if(responseobject.get(i).getChildren() != null){
                                        for(Places.Children children: response.body().get(i).getChildren()){ }
                                    }

                                }
                                i++;
                            }

                            swipeRefreshView.setRefreshing(false);
                            // The adapter is notified only after the whole list has been rebuilt.
                            placesAdapter.notifyDataSetChanged();
                        } else {
                            // On an unsuccessful response the spinner stops and the previous
                            // results stay on screen.
                            swipeRefreshView.setRefreshing(false);
                            Log.e(TAG, "onResponse: Response Failed" );
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Places>> call, Throwable t) {
                        Log.e(TAG,"onFailure: " + t.getMessage());
                        swipeRefreshView.setRefreshing(false);
                    }
                });
            } else {
                swipeRefreshView.setRefreshing(false);
                Toast.makeText(AddBookmarksActivity.this, "Current location not available", Toast.LENGTH_SHORT).show();
            }
        } catch (NullPointerException e ){
            e.printStackTrace();
        }
    }
}
