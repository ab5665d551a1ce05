/*
 * Shows the user's bookmarked places and lets them pick one or remove it. On each resume a delayed
 * task fetches favorites from the API, keeps only the bookmarked ones in a list the adapter
 * displays, and switches between the list and an empty layout. Tapping an item opens a dialog:
 * "go" returns the place as a TripPoint result and closes the screen, while "remove" unbookmarks
 * it on the server and reloads. onPause cancels the pending reload and any request in flight. The
 * bookmark button opens AddBookmarksActivity for a result.
 */
package co.beltenor.gleek.passenger.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.beltenor.core.engine.models.Favorite;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.managers.LocationSettingsManager;
import co.beltenor.core.ui.components.DialogType;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.adapters.BookmarksAdapter;
import co.beltenor.gleek.passenger.adapters.PredictionsAdapter;
import co.beltenor.gleek.passenger.di.component.ActivityComponent;
import co.beltenor.gleek.passenger.listeners.BookmarksEventListener;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings("ALL")
public class BookmarksActivity extends BasePassengerActivity {

    public static final String TAG = BookmarksActivity.class.getName();
    /**
     * Request code passed to startActivityForResult when AddBookmarksActivity is opened.
     */
    public static final int ADD_BOOKMARKS = 201;
    /**
     * Handed to the adapter at construction and only ever cleared and refilled in place, never
     * reassigned, so the adapter always holds this same list.
     */
    List<Favorite> myFavorites = new ArrayList<>();
    @BindView(R.id.recycler) protected RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh) protected SwipeRefreshLayout swipeRefreshView;
    @BindView(R.id.empty_bookmarks_notice) protected View noBookmarks;
    @BindView(R.id.noActivitiesLayout) protected LinearLayout noActivitiesLayout;
    /**
     * The latest favorites call, kept so loadFavorites and onPause can cancel it.
     */
    private Call<List<Favorite>> favoritesRequest;
    /**
     * Full body of the last non-empty successful response, including entries not bookmarked;
     * checkIfBookmark searches it.
     */
    private List<Favorite> favorites;
    private PredictionsAdapter predictionsAdapter;
    private BookmarksAdapter bookmarksAdapter;
    /**
     * Holds the delayed reload posted in onResume so onPause can remove it.
     */
    private final Handler reloadHandler = new Handler();

    /**
     * Set only by the dialog's go button; tryToDismiss returns a result only when this is
     * non-null.
     */
    TripPoint myLocation;

    @Override
    protected void injectDependencies(ActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Dependencies are injected here, so dialogBox and beltenorApiManager are usable from this
        // point.
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind so the @BindView fields can be
        // found.
        setContentView(R.layout.activity_bookmarks);
        ButterKnife.bind(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Window w = getWindow();
        // The light status bar flag needs API 23; it gives dark status icons on the white bar set
        // below.
        if (android.os.Build.VERSION.SDK_INT >= 23){
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }
        // Replaces the action bar content with a custom toolbar layout; the title and buttons
        // looked up below come from that layout.
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null) {
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setCustomView(R.layout.component_dialog_toolbar_new);
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFFFFF"));
            actionbar.setBackgroundDrawable(colorDrawable);
            actionbar.setElevation(0);
        }

        TextView title = findViewById(R.id.dialog_title);
        ImageButton leftBtn = findViewById(R.id.button_dialog_left);
        ImageButton rightBtn = findViewById(R.id.image_button_dialog_right);
        rightBtn.setVisibility(View.GONE);
        title.setText(getResources().getString(R.string.label_bookmarks));
        // The toolbar's left button acts like the system back button.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rightBtn.setVisibility(View.VISIBLE);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        bookmarksAdapter = new BookmarksAdapter(myFavorites);
        bookmarksAdapter.setEventListener(new BookmarksEventListener() {
            @Override
            public void onBookmarkItemClicked(final Favorite fav) {
                Log.e(TAG, "onBookmarkItemClicked: " + fav.getLocation().getLat());
                // Main address is the part before the first ", ", or the whole address if there is none
                final int separatorIndex = fav.getAddress().indexOf(", ");
                // For example, "Pier 7, Harbor Rd" gives "Pier 7", and "Home" gives "Home".
                final String mainAddress = separatorIndex >= 0 ? fav.getAddress().substring(0, separatorIndex) : fav.getAddress();
                final LatLng latLng = new LatLng(fav.getLocation().getLat(), fav.getLocation().getLng());
                // The callback receives the inflated dialog view and the dialog; making it
                // cancelable lets back or an outside tap close it.
                dialogBox.showCustomDialog(R.layout.v3_dialog_bookmark, ((view, dialog) -> {
                    dialog.setCancelable(true);
                    TextView textViewMainAddress = (TextView) view.findViewById(R.id.textViewMainAddress);
                    TextView textViewSubAddress = (TextView) view.findViewById(R.id.textViewSubAddress);
                    Button removeButton = (Button) view.findViewById(R.id.bookmarkRemoveButton);
                    Button goButton = (Button) view.findViewById(R.id.bookmarkConfirmButton);

                    textViewMainAddress.setText(mainAddress);
                    textViewSubAddress.setText(fav.getAddress());
                    goButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The TripPoint uses the short address as its name and the full
                            // address for its other text fields. The dialog is dismissed before
                            // tryToDismiss posts the result.
                            myLocation = new TripPoint(mainAddress, fav.getAddress(), latLng, fav.getAddress());
                            Log.e(TAG, "onClick: " + myLocation);
                            dialog.dismiss();
                            tryToDismiss();
                        }
                    });
                    removeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends isBookmarked "false" for this favorite's id through
                            // addFavorite. On success the list is reloaded and the dialog closed.
                            // An unsuccessful response does nothing, and a network failure only
                            // shows a toast, so in both cases the dialog stays open.
                            if(beltenorApiManager != null) {
                                HashMap<String, String> data = new HashMap<>();
                                data.put("isBookmarked", String.valueOf(false));
                                beltenorApiManager.getService().addFavorite(fav.getId(), data).enqueue(new Callback<Favorite>() {
                                    @Override
                                    public void onResponse(Call<Favorite> call, Response<Favorite> response) {
                                        if (response.isSuccessful()) {
                                            Toast.makeText(BookmarksActivity.this, "Bookmark removed.", Toast.LENGTH_SHORT).show();
                                            myFavorites.clear();
                                            loadFavorites();
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Favorite> call, Throwable t) {
                                        Toast.makeText(BookmarksActivity.this, "Failed to remove bookmark. Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }));
            }
        });
        recyclerView.setLayoutManager(lm);
        // The recycler's own size does not depend on its contents. Pull-to-refresh is turned off,
        // so swipeRefreshView serves only as the loading spinner and as the container that
        // loadFavorites shows or hides.
        recyclerView.setHasFixedSize(true);
        swipeRefreshView.setEnabled(false);
        recyclerView.setAdapter(bookmarksAdapter);
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<TripPoint> stops = intent.getParcelableArrayListExtra("locs");
            if (stops != null) {
                stops.isEmpty();
            }
        }

        // Runs after super.onCreate has injected dialogBox; it gives dialogBox the layout and view
        // ids for its standard dialogs.
        dialogBox.initialize(R.layout.dialog_custom, R.id.dialog_title, R.id.dialog_message, R.id.btn_positive, R.id.btn_negative);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped so Calligraphy fonts apply to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shows emptyView and hides the list when the recycler's adapter has no items, and the reverse
     * otherwise, re-checking after each insert, remove or full change.
     */
    public class RVEmptyObserver extends RecyclerView.AdapterDataObserver {

        private View emptyView;
        private RecyclerView recyclerView;

        public RVEmptyObserver(RecyclerView rv, View ev) {
            this.recyclerView = rv;
            this.emptyView = ev;
            // Checks at once so the visibility is correct before the first change event arrives.
            checkIfEmpty();
        }

        private void checkIfEmpty() {
            // Does nothing until both an empty view and an attached adapter exist.
            if (emptyView != null && recyclerView.getAdapter() != null) {
                final boolean emptyViewVisible = recyclerView.getAdapter().getItemCount() == 0;
                emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Takes the favorite at positionStart in myFavorites and sends it to the server as
            // unbookmarked. Success shows a toast; failure is silent.
            final Favorite fav = myFavorites.get(positionStart);
            if(fav != null && beltenorApiManager != null) {
                HashMap<String, String> data = new HashMap<>();
                data.put("isBookmarked", String.valueOf(false));
                beltenorApiManager.getService().addFavorite(fav.getId(), data).enqueue(new Callback<Favorite>() {
                    @Override
                    public void onResponse(Call<Favorite> call, Response<Favorite> response) {
                        if(response.isSuccessful()) {
                            Toast.makeText(BookmarksActivity.this, "Bookmark removed.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Favorite> call, Throwable t) {

                    }
                });
            }
            checkIfEmpty();
        }

    }

    @Override protected void onResume() {
        super.onResume();
        // With location services off, the error dialog's OK button leaves the screen.
        if (!LocationSettingsManager.isLocationEnabled(BookmarksActivity.this)) {
            dialogBox.showDialog(DialogType.OK, R.string.error, R.string.location_off, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onBackPressed();
                }
            });
        }
        // Every resume reloads after 500 ms; onPause removes this task if it has not run yet.
        reloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                myFavorites.size();
                loadFavorites();
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending post from this handler, including the delayed reload.
        reloadHandler.removeCallbacksAndMessages(null);
        if (favoritesRequest != null) {
            // A cancelled call reaches onFailure, which returns early and leaves the views alone.
            favoritesRequest.cancel();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The home item acts as back, but the event still goes to super, whose return value is
        // used.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels any earlier request and empties the list at once, then shows the spinner and
     * requests favorites with {"isBookmarked": true}. For example, 3 entries of which 2 are
     * bookmarked show 2 rows; entries with none bookmarked, an empty or null body, or an
     * unsuccessful response show the empty layout. Without an API manager only the spinner is
     * stopped.
     */
    final void loadFavorites() {
        if (favoritesRequest != null) {
            favoritesRequest.cancel();
        }
        myFavorites.clear();
        bookmarksAdapter.notifyDataSetChanged();
        if (beltenorApiManager != null) {
            swipeRefreshView.setRefreshing(true);
            JSONObject data = new JSONObject();
            // put declares JSONException; the catch only prints it, and the request is still sent.
            try { data.put("isBookmarked", true); } catch (JSONException ex) { ex.printStackTrace(); }
            favoritesRequest = beltenorApiManager.getService().getFavorites(data);
            favoritesRequest.enqueue(new Callback<List<Favorite>>() {
                @Override public void onResponse(Call<List<Favorite>> call, Response<List<Favorite>> response) {
                    swipeRefreshView.setRefreshing(false);
                    if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                        favorites = response.body();
                        for (Favorite fav: favorites){
                            if(fav.isBookmarked()){
                                myFavorites.add(fav);
                           }
                        }
                        bookmarksAdapter.notifyDataSetChanged();
                        // The empty layout is hidden first and shown again only if filtering kept
                        // nothing.
                        noActivitiesLayout.setVisibility(View.GONE);
                        if(myFavorites.size() == 0){
                            swipeRefreshView.setVisibility(View.GONE);
                            noActivitiesLayout.setVisibility(View.VISIBLE);
                            bookmarksAdapter.notifyDataSetChanged();
                        }else{
                            swipeRefreshView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        swipeRefreshView.setVisibility(View.GONE);
                        noActivitiesLayout.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onFailure(Call<List<Favorite>> call, Throwable t) {
                    // Calls cancelled by loadFavorites or onPause return before touching the
                    // spinner or showing a toast.
                    if (call.isCanceled()) return;
                    swipeRefreshView.setRefreshing(false);
                    Toast.makeText(BookmarksActivity.this, "Failed to load bookmarked places. Please try again.", Toast.LENGTH_SHORT).show();
                    // On failure the empty layout is shown, but swipeRefreshView keeps its current
                    // visibility.
                    noActivitiesLayout.setVisibility(View.VISIBLE);
                }
            });
        } else swipeRefreshView.setRefreshing(false);
    }

    /**
     * Returns true when the given address matches, ignoring case, a bookmarked entry of the last
     * full response; returns false before any successful load.
     */
    private boolean checkIfBookmark(String address){
        if(favorites != null){
            for(Favorite fav : favorites){
                String favAddress = fav.getAddress();
                if(favAddress.toLowerCase(Locale.getDefault()).equalsIgnoreCase(address) && fav.isBookmarked()){
                    return true;
                }
            }
        }
        return false;
    }
    private long mLastClickTime = 0;
    /**
     * Clicks within 1000 ms of the last launch are ignored, and the time is recorded only when a
     * launch happens. For example, after a launch at 5000 ms a click at 5600 is dropped and one at
     * 6100 launches.
     */
    @OnClick(R.id.ibBookmark) void addBookmarks(){
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        Intent intent = new Intent(BookmarksActivity.this, AddBookmarksActivity.class);
        startActivityForResult(intent, ADD_BOOKMARKS);
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Does nothing until a place was chosen. Otherwise it sets RESULT_OK with the TripPoint under
     * "loc" and then calls onBackPressed, so the result is set before the activity closes.
     */
    final void tryToDismiss() {
        if (myLocation != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    data.putExtra("loc", myLocation);
                    setResult(RESULT_OK, data);
                    onBackPressed();
                }
            });
        }
    }

}
