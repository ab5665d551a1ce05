/*
 * Hosts the passenger's main screen: one activity that swaps page fragments in a single content
 * container and keeps a page stack in step with them through onChangePageRequest. Page requests
 * come from the drawer and bottom bar, from launch and new intents, and from anything that posts a
 * ChangePageRequest on the shared bus, which this activity receives only between onResume and
 * onPause. onCreate wires up the injected services, toolbar, drawer, push registration and startup
 * fetches, then picks a first page from the intent extras, saved preferences and the engine's
 * current request. A repeating timer calls handleConnectingMessage to show connection status,
 * recover an interrupted booking and, after a reconnect, call retrieveLastRequest once. The static
 * isVisible flag tracks foreground state, and EngineService is stopped while the activity is
 * resumed and started again when it pauses.
 */
package co.beltenor.gleek.passenger.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;

import co.beltenor.core.di.module.ActivityModule;
import co.beltenor.core.engine.BookingEventType;
import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.engine.messaging.SocketAdapter;
import co.beltenor.core.engine.models.Comment;
import co.beltenor.core.engine.models.Notification;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.managers.SocialProfileManager;
import co.beltenor.core.ui.BaseActivity;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.DialogType;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.core.ui.components.Notifier;
import co.beltenor.core.ui.components.OnBackPressedListener;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.core.utils.IntervalTimer;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.Application;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.di.component.DaggerActivityComponent;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;
import co.beltenor.gleek.passenger.fragments.AboutFragment;
import co.beltenor.gleek.passenger.fragments.BookingNotesFragment;
import co.beltenor.gleek.passenger.fragments.ChatFragment;
import co.beltenor.gleek.passenger.fragments.ConfirmPhoneFragment;
import co.beltenor.gleek.passenger.fragments.DevTeamFragment;
import co.beltenor.gleek.passenger.fragments.HistoryDetailsFragment;
import co.beltenor.gleek.passenger.fragments.HistoryFeedbackFragment;
import co.beltenor.gleek.passenger.fragments.HistoryFragment;
import co.beltenor.gleek.passenger.fragments.HomeFragment;
import co.beltenor.gleek.passenger.fragments.LocationFragment;
import co.beltenor.gleek.passenger.fragments.NotificationDetailsFragment;
import co.beltenor.gleek.passenger.fragments.NotificationsFragment;
import co.beltenor.gleek.passenger.fragments.ProfileFragment;
import co.beltenor.gleek.passenger.fragments.RideSummaryFragment;
import co.beltenor.gleek.passenger.fragments.SearchRideFragment;
import co.beltenor.gleek.passenger.fragments.TripFragment;
import co.beltenor.gleek.passenger.notifications.MyHandler;
import co.beltenor.gleek.passenger.notifications.NotificationSettings;
import co.beltenor.gleek.passenger.notifications.RegistrationIntentService;
import co.beltenor.gleek.passenger.service.EngineService;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.mukesh.MarkdownView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * One onNavigationItemSelected serves both the drawer and the bottom bar, because the two listener
 * interfaces share that signature; the drawer callbacks are used to refresh header stats when the
 * drawer opens.
 */
public class MainActivity extends BaseActivity<Page> implements NavigationView.OnNavigationItemSelectedListener, OnBackPressedListener, DrawerLayout.DrawerListener, BottomNavigationView.OnNavigationItemSelectedListener {
    @Inject
    GoogleApiClientManager googleApiClientManager;
    @Inject
    MessagingEngine messagingEngine;
    @Inject
    DialogBox dialogBox;
    @Inject
    Notif notif;
    @Inject
    Notifier notifier;
    @Inject
    BeltenorEngine beltenorEngine;
    @Inject
    BeltenorApiManager beltenorApiManager;
    @Inject
    PrefStore prefStore;

    private static final String TAG = "MainActivity";

    private TripPoint from;
    private TripPoint to;
    /**
     * Static and public, so every instance shares it and other classes can read it; it is set true
     * in onStart and onResume and false in onStop, onPause and onDetachedFromWindow, and the timer
     * built in onResume reads it to skip status messages while hidden.
     */
    public static Boolean isVisible = false;

    protected int pageLimit = 20;
    private Boolean connection = true;
    /**
     * Set when handleConnectingMessage starts a reconnect; the next tick that finds a usable
     * network clears it and calls retrieveLastRequest once.
     */
    private Boolean checkInternet = false;
    /**
     * Kept as a field so showActionBarMenu can later turn the drawer indicator on and off.
     */
    private ActionBarDrawerToggle actionBarDrawer;
    /**
     * Repeating timer that drives handleConnectingMessage; onResume cancels it and stores a new
     * one, so the field always holds the latest timer.
     */
    private IntervalTimer checkConnection;

    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Holds the startup popup so its dismiss buttons, which are created before the dialog is
     * shown, can close it when clicked.
     */
    private AlertDialog dialog;
    private int notificationCount;

    /**
     * Third item view of the bottom bar, used by badge() as the anchor for the unread count.
     */
    private View v;
    private NavigationView navigationView;
    private BottomNavigationView bottomNavigationView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crashlytics is set up first, before any later step in onCreate runs.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        loadView(R.id.activity_main, R.layout.component_main_body);

        ButterKnife.bind(this);

        // Fills the @Inject fields. Every line below that touches beltenorEngine, beltenorApiManager,
        // prefStore or dialogBox depends on this having run.
        DaggerActivityComponent.builder()
                .activityModule(new ActivityModule(this))
                .applicationComponent(Application.getInstance(this).getApplicationComponent())
                .build()
                .inject(this);

        // Facebook SDK Initialization
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Copies every Facebook access-token change into AccessToken's current token; the tracker
        // exists only as a local, and startTracking below begins the callbacks.
        AccessTokenTracker tokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken) {
                Log.d(TAG, "onCurrentAccessTokenChanged: " + "Tokens changed");
                AccessToken.setCurrentAccessToken(currentToken);
            }
        };

        tokenTracker.startTracking();

        // Beltenor initializations
        beltenorEngine.setNotifier(notifier);
        // The socket layer needs the API server address from resources and the injected API
        // manager, so it can only be set up after injection.
        SocketAdapter.initialize(MainActivity.this, getResources().getString(R.string.api_server), beltenorApiManager);
        messagingEngine.initialize();
        // Dialog and status-message helpers get their layout ids here; onResume repeats both
        // calls, pointing notif at status_message instead of content_main.
        dialogBox.initialize(R.layout.dialog_custom, R.id.dialog_title, R.id.dialog_message, R.id.btn_positive, R.id.btn_negative);
        notif.initialize(MainActivity.this, R.id.content_main);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
        }

        final DrawerLayout drawer = findViewById(R.id.component_main_body);
        // Locked closed, so the drawer cannot be swiped open.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The toggle is registered as a drawer listener next to this activity, and syncState
        // matches the toolbar indicator to the drawer's current state.
        actionBarDrawer = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(actionBarDrawer);
        drawer.addDrawerListener(this);
        actionBarDrawer.syncState();

        navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }

        bottomNavigationView = findViewById(R.id.bottomNavigation);
        if (bottomNavigationView != null) {
            bottomNavigationView.setOnNavigationItemSelectedListener(this);
            // Marks the notifications tab as selected while the screen is built; any page request
            // this posts goes to the bus, which this activity joins only in onResume, so the first
            // page is chosen further down instead.
            bottomNavigationView.setSelectedItemId(R.id.menu_notifications);
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
            // The bar's first child is its menu view, holding one view per item; index 2 is the
            // third item, the same one the NOTIFICATIONS page checks with getItem(2).
            v = menuView.getChildAt(2);
            // Starts the unread-count fetch, which retries every second until the engine has a
            // location.
            getNumberOfNotifications();

        }

        // Fills the drawer header and starts the stats fetch; it returns early when there is no
        // valid user.
        setUpNavigationViewHeader();

        // Each tick reports no_connection through handleConnectingMessage; onResume replaces this
        // timer with one that also checks isVisible.
        checkConnection = new IntervalTimer(getResources().getInteger(R.integer.check_connecting_msg)) {
            @Override
            public boolean onTick() {
                handleConnectingMessage(R.string.no_connection);
                return true;
            }
        };

        // show the retrying connection message on start
        handleConnectingMessage(R.string.establish_connection);
        checkConnection.start();

        FirebaseApp.initializeApp(getApplicationContext());

        // MicroSoft Azure Registration holder
        NotificationsManager.handleNotifications(getApplicationContext(), NotificationSettings.SenderId, MyHandler.class);
        // Push registration starts only when Play Services is usable; otherwise checkPlayServices
        // shows a resolution dialog or finishes the activity.
        registerWithNotificationHubs();

        Intent intent = getIntent();
        // A request extra means the activity was opened for one specific booking.
        if (intent != null && intent.getParcelableExtra("request") != null) {

            final Request request = intent.getParcelableExtra("request");
            String passengerId = beltenorApiManager.getSession().getUserId().getId();
            boolean isCancelledOrUnloaded = (request.getCancelledAt() != null || request.getUnloadedAt() != null);

            // Ids are compared case-insensitively. A request owned by another passenger opens
            // HISTORY_DETAILS in tracking mode unless it is cancelled or unloaded, in which case
            // only an error dialog appears; the user's own request falls back to the normal start
            // page.
            if (!request.getPassengerId().getId().equalsIgnoreCase(passengerId)) {
                if (!isCancelledOrUnloaded) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("request", request);
                    bundle.putBoolean("tracking", true);
                    onChangePageRequest(new ChangePageRequest(Page.HISTORY_DETAILS, bundle));
                } else {
                    dialogBox.showDialog(DialogType.OK, R.string.error, R.string.label_trip_completed);
                }
            } else {
                // peekPage gives the page already on top of the stack, which is kept in preference
                // to the computed homepage.
                onChangePageRequest(new ChangePageRequest(peekPage() == null ? getHomepage() : peekPage()));
            }
        } else {
            // A non-empty requestId preference marks a finished trip still waiting for a rating,
            // so RATE_DRIVER opens with the engine's current request; a null prefStore or an empty
            // value leads to the usual start page.
            if (prefStore == null || prefStore.reader().getString("requestId", "").equals("")) {

                onChangePageRequest(new ChangePageRequest(peekPage() == null ? getHomepage() : peekPage()));
            } else {

                Bundle b = new Bundle();
                // The bundle carries the engine's current request, not one read from the
                // preference.
                b.putParcelable("request", beltenorEngine.getCurrentRequest());
                onChangePageRequest(new ChangePageRequest(Page.RATE_DRIVER, b));
            }
        }

        // predefined comment GET
        if (beltenorApiManager.getService() != null) {
            // Preset comments are stored only when the call succeeds with a non-empty list; an
            // empty, unsuccessful or failed response leaves whatever the manager already held.
            beltenorApiManager.getService().getPresetComments().enqueue(new Callback<List<Comment>>() {
                @Override
                public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {
                    if (!response.isSuccessful()|| response.body() == null || response.body().size() == 0) {
                    } else {
                        beltenorApiManager.setComments(response.body());
                    }

                }

                @Override
                public void onFailure(Call<List<Comment>> call, Throwable t) {

                }
            });

            // Fetches notifications once at startup; a popup appears only when the first
            // notification in the list is unread and of type popup.
            beltenorApiManager.getService().getNotifications().enqueue(new Callback<List<Notification>>() {
                @Override
                public void onResponse(Call<List<Notification>> call, Response<List<Notification>> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().size() > 0) {
                            Log.i("NOTIFS", "GET");

                            if (beltenorApiManager != null) {
                                beltenorApiManager.setNotifications(response.body());

                                // Only the first entry of the stored list is examined; the rest
                                // are kept but not shown here.
                                final Notification notification = beltenorApiManager.getNotifications().get(0);

                                if (notification.getReadAt() == null) {
                                    if (notification.getType().equals("popup")) {
                                        LayoutInflater inflater = getLayoutInflater();
                                        // Inflated without a parent because the AlertDialog takes
                                        // ownership of the view through setView.
                                        View dialogView = inflater.inflate(R.layout.dialog_notification, null);

                                        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                                        alert.setView(dialogView);
                                        // The dialog is created and stored before the buttons are
                                        // built, so their click handlers find it in the field.
                                        dialog = alert.create();

                                        ImageView bannerView = dialogView.findViewById(R.id.imageview_banner);
                                        // Picasso loads the banner asynchronously and shows the
                                        // profile drawable if loading fails.
                                        Picasso.with(MainActivity.this).load(notification.getBanner()).error(R.drawable.profile).into(bannerView);

                                        MarkdownView textView = dialogView.findViewById(R.id.markdown_view);
                                        textView.setMarkDownText(notification.getMarkdown());

                                        LinearLayout mainLayout = dialogView.findViewById(R.id.buttons_container);
                                        if (notification.getButtons() != null && notification.getButtons().size() > 0) {
                                            // Each button gets an equal share of the row: width 0
                                            // with weight 1/n, so three buttons get about 0.333
                                            // each and a third of the width apiece. The weight
                                            // counts every entry, including those whose link is
                                            // none.
                                            float layoutWeight = (float) 1 / (float) notification.getButtons().size();

                                            for (final Notification.NotificationButton nb : notification.getButtons()) {
                                                // A link of none gives a grey button that only
                                                // closes the dialog; any other link gives a
                                                // brand-coloured button.
                                                if (!nb.getLink().equals("none")) {
                                                    Button button = new Button(MainActivity.this);
                                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, layoutWeight);
                                                    button.setLayoutParams(layoutParams);
                                                    button.setText(nb.getText());
                                                    button.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.brand_primary));
                                                    button.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.white));

                                                    // redirect on click
                                                    boolean isUrl = URLUtil.isValidUrl(nb.getLink());
                                                    // The view intent is attached only when URLUtil
                                                    // accepts the link; otherwise the button has no
                                                    // click listener and does nothing when tapped.
                                                    if (isUrl) {
                                                        button.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nb.getLink()));
                                                                startActivity(intent);
                                                            }
                                                        });
                                                    }

                                                    // Buttons built in code get the font file applied
                                                    // directly here.
                                                    CalligraphyUtils.applyFontToTextView(MainActivity.this, button, "fonts/linotte_semi_bold.otf");
                                                    mainLayout.addView(button);
                                                } else {
                                                    Button button = new Button(MainActivity.this);
                                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, layoutWeight);
                                                    button.setLayoutParams(layoutParams);
                                                    button.setText(nb.getText());
                                                    button.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.brand_grey));
                                                    button.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.white));


                                                    // dismiss on click
                                                    button.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // Reads the dialog field at click time, when it
                                                            // already holds the dialog created above.
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    CalligraphyUtils.applyFontToTextView(MainActivity.this, button, "fonts/linotte_semi_bold.otf");
                                                    mainLayout.addView(button);
                                                }
                                            }
                                        } else {
                                            // With no buttons the whole button row is hidden.
                                            mainLayout.setVisibility(View.GONE);
                                        }

                                        // Sets the slide animation and a transparent window
                                        // background, so only the inflated layout is visible.
                                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUpDown;
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        // Back or a tap outside the dialog closes it.
                                        dialog.setCancelable(true);
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.show();

                                        // Marks the notification read on the server as soon as it
                                        // is shown; both callbacks are empty, so the result never
                                        // changes the screen.
                                        beltenorApiManager.getService().markNotificationAsRead(notification.getId()).enqueue(new Callback<Notification>() {
                                            @Override
                                            public void onResponse(Call<Notification> call, Response<Notification> response) {

                                            }

                                            @Override
                                            public void onFailure(Call<Notification> call, Throwable t) {

                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            // A successful response with a null or empty body is logged the same
                            // way as a failure.
                            Log.i("NOTIFS", "GET FAIL");
                        }
                    } else {
                        Log.i("NOTIFS", "GET FAIL");
                    }
                }

                @Override
                public void onFailure(Call<List<Notification>> call, Throwable t) {
                    Log.i("NOTIFS", "GET FAIL");
                }
            });
        }
    }

    /**
     * Handles intents delivered to the already running activity; the FROM extra names a driver
     * event, and the whole extras bundle becomes the page arguments.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // A missing FROM key yields NO VALUE, which matches no case, so nothing happens.
            switch (extras.getString("FROM", "NO VALUE")) {
                case "DRIVER_UNLOAD_PASSENGER":
                    onChangePageRequest(new ChangePageRequest(Page.TRIP, extras));
                    break;
                case "DRIVER_GO_TO_RATE":
                    onChangePageRequest(new ChangePageRequest(Page.RATE_DRIVER, extras));
                    break;
                case "DRIVER_GO_TO_CHAT":
                    onChangePageRequest(new ChangePageRequest(Page.CHAT, extras));
                    break;
                // A cancelled trip goes back to the location page and then shows an OK dialog on
                // top of it.
                case "DRIVER_CANCELLED_TRIP":
                    onChangePageRequest(new ChangePageRequest(Page.LOCATION, extras));

                    String title = "Trip Cancelled";
                    String body = "Your trip was cancelled by the driver";

                    dialogBox.showDialog(DialogType.OK, title, body, (dialog, id) -> {
                        dialog.dismiss();
                    });
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Calligraphy wraps the base context so views this activity inflates pick up the
        // configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Google API client stays connected only while the activity is started.
        googleApiClientManager.connect();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiClientManager.disconnect();
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both helpers are pointed at this activity again on every resume, with notif now
        // targeting status_message.
        dialogBox.initialize(R.layout.dialog_custom, R.id.dialog_title, R.id.dialog_message, R.id.btn_positive, R.id.btn_negative);
        setNotif(notif);
        notif.initialize(this, R.id.status_message);

        // Facebook log flag
        AppEventsLogger.activateApp(getApplication());

        // The bus subscription lasts from here until onPause, so page requests and other events
        // reach onChangePageRequest only while the activity is resumed.
        AppBus.getInstance().register(this);

        // An empty user id means no signed-in passenger, so the preloader is requested; this
        // activity receives it because it registered on the bus just above.
        if(beltenorApiManager.getSession().getUserId().getId().isEmpty()) { AppBus.getInstance().post(new ChangePageRequest(Page.PRELOADER_ACTIVITY));}

        // The timer from onCreate or the previous onResume is cancelled before its replacement is
        // stored.
        checkConnection.cancel();
        checkConnection = new IntervalTimer(getResources().getInteger(R.integer.check_connecting_msg)) {
            @Override
            public boolean onTick() {
                // No no_connection message is shown while the activity is not in the foreground.
                if (isVisible) {
                    handleConnectingMessage(R.string.no_connection);
                }
                return true;
            }
        };

        // show the retrying connection message on start
        handleConnectingMessage(R.string.establish_connection);
        checkConnection.start();

        // The background engine service is stopped while this activity is in front; onPause and
        // onDetachedFromWindow start it again.
        stopService(new Intent(Intent.ACTION_SYNC, null, this, EngineService.class));

        isVisible=true;

        // For a request that has a driver, isCompleted is called and its return value is dropped.
        if (beltenorEngine.getCurrentRequest() != null && beltenorEngine.getCurrentRequest().getDriverId() != null) {
            beltenorEngine.getCurrentRequest().isCompleted();
        }
    }

    /**
     * Builds the location JSON for displayCount. While the engine has no location it re-schedules
     * itself every 1000 ms on the calling thread's looper, with no limit, and each caller that
     * finds no location starts its own retry chain.
     */
    public void getNumberOfNotifications() {
        final Handler handler = new Handler();

        if (beltenorEngine.getCurrentLocation() != null) {
            // Stored in the currentLocation field; for example lat 14.5 and lng 121.25 become
            // {"lat":14.5,"lng":121.25}.
            currentLocation = new JSONObject();

            double currentLatitude = beltenorEngine.getCurrentLocation().getLat();
            double currentlongitude = beltenorEngine.getCurrentLocation().getLng();


            try {
                currentLocation.put("lat", currentLatitude);
                currentLocation.put("lng", currentlongitude);

                displayCount(currentLocation);
            } catch (JSONException e) {
                // JSONObject.put throws JSONException for a NaN or infinite coordinate; the trace
                // is printed and no count is fetched.
                e.printStackTrace();
            }

        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getNumberOfNotifications();
                }
            }, 1000);
        }
    }

    /**
     * Calls the notifications endpoint with two empty strings and the location, and uses only the
     * X-Notif-Unread-Count response header, not the body.
     */
    public void displayCount(JSONObject currentLocation) {
        if (beltenorApiManager != null) {
            try {
                beltenorApiManager.getService().getNotifications("", "", currentLocation).enqueue(new Callback<List<Notification>>() {
                    @Override
                    public void onResponse(Call<List<Notification>> call, Response<List<Notification>> response) {
                        // A missing header or an unsuccessful response leaves the badge as it was;
                        // a header of 5 sets the badge to 5, and 0 sets it to 0.
                        if (response.isSuccessful() && response.headers().get("X-Notif-Unread-Count") != null) {
                            int convert = Integer.parseInt(response.headers().get("X-Notif-Unread-Count"));

                            if (convert != 0) {
                                badge().setBadgeNumber(convert).setShowShadow(false).setGravityOffset(20, 2, true);
                            } else {
                                badge().setBadgeNumber(0).setShowShadow(false).setGravityOffset(20, 2, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Notification>> call, Throwable t) {
                    }
                });
            } catch (NullPointerException e) {
                // Catches a null pointer raised while the call is being set up, such as a null
                // service; the callback runs later, outside this block.
                e.printStackTrace();
            }


        }
    }

    private JSONObject currentLocation;

    private QBadgeView badgeView;

    /**
     * Creates the badge on first use and binds it to v, which onCreate assigns before the first
     * count request.
     */
    private QBadgeView badge() {
        if (badgeView == null) {
            badgeView = new QBadgeView(getApplicationContext());
            badgeView.bindTarget(v);
        }
        return badgeView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hands the connection timer its onFinish call as the activity leaves the foreground.
        checkConnection.onFinish();
        // Pairs with the register call in onResume.
        AppBus.getInstance().unregister(this);

        // Restarts the background engine service that onResume stopped.
        startService(new Intent(Intent.ACTION_SYNC, null, this, EngineService.class));

        isVisible=false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Repeats the pause-time cleanup when the window is detached: timer finish, service start
        // and the visibility flag.
        checkConnection.onFinish();

        startService(new Intent(Intent.ACTION_SYNC, null, this, EngineService.class));

        isVisible=false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 199 go to the live LocationFragment instance when one exists;
        // other codes, or 199 with no instance, take the normal activity path.
        if(requestCode == 199 && LocationFragment.getInstance() != null) {
            LocationFragment.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each item posts a page request on the bus instead of switching directly, so it takes effect
     * only while the activity is registered, between onResume and onPause.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_home:
                // Home opens the trip page instead while the current request has a driver.
                if (beltenorEngine.getCurrentRequest() != null && beltenorEngine.getCurrentRequest().getDriverId() != null) {
                    AppBus.getInstance().post(new ChangePageRequest(Page.TRIP));
                } else {
                    AppBus.getInstance().post(new ChangePageRequest(Page.HOME));
                }
                break;

            case R.id.nav_profile:
                // The profile page receives the signed-in user's fields as bundle strings.
                if (beltenorApiManager != null) {
                    User user = beltenorApiManager.getSession().getUserId();
                    Bundle bundle = new Bundle();
                    bundle.putString("email", user.getEmail());
                    bundle.putString("firstName", user.getFirstName());
                    bundle.putString("lastName", user.getLastName());
                    bundle.putString("mobileNum", user.getMobileNum());
                    bundle.putString("profilePicUrl", user.getProfilePicUrl());

                    AppBus.getInstance().post(new ChangePageRequest(Page.PROFILE, bundle));
                }
                break;

            case R.id.menu_about:
                AppBus.getInstance().post(new ChangePageRequest(Page.ABOUT));
                break;

            case R.id.menu_activities:
                AppBus.getInstance().post(new ChangePageRequest(Page.HISTORY));
                break;

            case R.id.menu_notifications:
                AppBus.getInstance().post(new ChangePageRequest(Page.NOTIFICATIONS));
                break;
        }

        // The drawer is closed after every item, and returning true shows the item as selected.
        DrawerLayout drawer = findViewById(R.id.component_main_body);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Refreshes the ride count and rating each time the drawer opens, from the stats
     * setUpNavigationViewHeader stored in the session; nothing changes when any link in that chain
     * is null.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        hideKeyboard();
        if (beltenorApiManager != null && beltenorApiManager.getSession() != null
                && beltenorApiManager.getSession().getUserId() != null
                && beltenorApiManager.getSession().getUserId().getPassengerStats() != null) {
            User.PassengerStats passengerStats = beltenorApiManager.getSession().getUserId().getPassengerStats();
            TextView tvTrips = findViewById(R.id.tvTrips);
            // Singular only for exactly one: 1 gives "1 Ride", while 0 or 4 give "0 Rides" or "4
            // Rides".
            if (passengerStats.getTripCount() == 1) {
                tvTrips.setText(String.format("%d Ride", passengerStats.getTripCount()));
            } else {
                tvTrips.setText(String.format("%d Rides", passengerStats.getTripCount()));
            }
            RatingBar ratingBar = findViewById(R.id.rating_bar);
            ratingBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.rating_yellow), PorterDuff.Mode.SRC_ATOP);
            // The bar is tinted and set to a fixed 5.0 rather than a value taken from the stats.
            ratingBar.setRating(5.0f);
        }
    }
    @Override
    public void onDrawerClosed(View drawerView) { }
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) { }
    @Override
    public void onDrawerStateChanged(int newState) { }
    /**
     * Fills the drawer header: name and photo from the session, then an asynchronous stats fetch
     * that updates the trips label and stores the stats back in the session. An unsuccessful or
     * failed fetch requests the preloader page.
     */
    public void setUpNavigationViewHeader() {
        try {
            if(beltenorApiManager == null || beltenorApiManager.getSession() == null || beltenorApiManager.getSession().getUserId() == null || !beltenorApiManager.hasValidUser()) return;

            View headerView = navigationView.getHeaderView(0);
            TextView tvName = headerView.findViewById(R.id.tvName);
            ImageView ivProfilePic = headerView.findViewById(R.id.ivProfilePic);
            TextView tvTrips = headerView.findViewById(R.id.tvTrips);
            RatingBar ratingBar = headerView.findViewById(R.id.rating_bar);

            final User user = beltenorApiManager.getSession().getUserId();
            String profilePicUrl = beltenorApiManager.getSession().getUserId().getProfilePicUrl();

            String fullname = user.getFullname();
            tvName.setText(fullname);
            SocialProfileManager.LoadImageURL(profilePicUrl, MainActivity.this, ivProfilePic);

            // tvTrips and ratingBar are effectively final locals, which is what lets the anonymous
            // callback use them.
            beltenorApiManager.getService().getPassengerStats(user.getId()).enqueue(new Callback<User.PassengerStats>() {
                @Override
                public void onResponse(Call<User.PassengerStats> call, Response<User.PassengerStats> response) {
                    if (response.isSuccessful()) {
                        // The stats are written into the user and the session is set again, so the
                        // manager holds the updated user that onDrawerOpened later reads.
                        user.setPassengerStats(response.body());
                        Session session = beltenorApiManager.getSession();
                        session.setUserId(user);
                        beltenorApiManager.setSession(session);

                        if (response.body().getTripCount() == 1) {
                            tvTrips.setText(String.format("%d Ride", response.body().getTripCount()));
                        } else {
                            tvTrips.setText(String.format("%d Rides", response.body().getTripCount()));
                        }
                        ratingBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.rating_yellow), PorterDuff.Mode.SRC_ATOP);
                        ratingBar.setRating(5.0f);
                    } else {
                        // Any unsuccessful response is handled like a network failure: the
                        // preloader request is posted, and onChangePageRequest, if registered,
                        // opens PreloaderActivity and finishes this one.
                        AppBus.getInstance().post(new ChangePageRequest(Page.PRELOADER_ACTIVITY));
                        if (!"production".contentEquals("production")) {
                            Log.e("", "onResponse: HELLO WORLD" );
                            Toast.makeText(MainActivity.this, "Server timeout", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<User.PassengerStats> call, Throwable t) {
                    AppBus.getInstance().post(new ChangePageRequest(Page.PRELOADER_ACTIVITY));
                    if (!"production".contentEquals("production")) {
                        Log.e("", "onResponse: HELLO WORLDS" );
                        Toast.makeText(MainActivity.this, "Server timeout", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            // Any exception while filling the header, such as a null header view, is printed and
            // onCreate carries on.
            e.printStackTrace();
        }

    }

    /**
     * Picks the start page and sets the bottom bar to match: TRIP with the bar hidden while the
     * current request has a driver, RATE_DRIVER when the requestId preference is non-empty, HOME
     * with the bar shown otherwise, and LOCATION with the bar hidden when there is no engine.
     */
    private Page getHomepage() {
        if(beltenorEngine != null) {
            Request currentRequest = beltenorEngine.getCurrentRequest();
            if(currentRequest != null && currentRequest.getDriverId() != null) {
                bottomNavigationView.setVisibility(View.GONE);
                return Page.TRIP;
            }
            // This branch leaves the bar unchanged; onChangePageRequest hides it when it builds
            // the RATE_DRIVER page.
            if(prefStore != null && !prefStore.reader().getString("requestId", "").equals("")) {
                return Page.RATE_DRIVER;
            }
            bottomNavigationView.setVisibility(View.VISIBLE);
            return Page.HOME;
        }
        bottomNavigationView.setVisibility(View.GONE);
        return Page.LOCATION;
    }
    public void hideBottomNavigation() {
        // Hides the bar 800 ms later on the calling thread's looper; LOCATION also hides it at
        // once, so the bar is hidden both now and after the delay.
        new Handler().postDelayed(() -> bottomNavigationView.setVisibility(View.GONE), 800);

    }

    /**
     * Works in three passes: normalise the request, build and place the fragment, then in finally
     * update the page stack for that page, even when the middle pass returns or throws. For
     * example, HOME over LOCATION pushes a HomeFragment and pushPage(HOME); TRIP over HOME loads a
     * TripFragment and swaps the top page entry with popPage then pushPage(TRIP).
     */
    @Subscribe
    public void onChangePageRequest(ChangePageRequest changePageRequest) {
        switch (changePageRequest.page) {
            case BACK_ACTION:
                // do nothing
                break;
            case MAIN_ACTIVITY:
                // MAIN_ACTIVITY becomes the computed homepage and, with no break, falls into the
                // PRELOADER_ACTIVITY case, so the stack is first cleared down to its base entry.
                changePageRequest.page = getHomepage();

            case PRELOADER_ACTIVITY:
                // pop all pages back to base
                while (countStackedPages() > 1) {
                    // Fragments and page entries are popped together so both stacks keep the same
                    // height; the loop stops at one page.
                    popFragment();
                    popPage();
                }
                break;

            default:
                // Nothing yet.
                break;
        }

        // abort when requested page is on top of the stack
        if (pageIsOnTop(changePageRequest.page)) {
            // This return comes before the try, so the finally block does not run and the page
            // stack is untouched.
            return;
        }

        // Stays null for pages the switch below does not list, and setArguments is then skipped.
        BaseFragment fragment = null;
        try {
            switch (changePageRequest.page) {
                case HOME:
                    fragment = HomeFragment.newInstance();
                    // Several pages refresh the unread badge as they open.
                    getNumberOfNotifications();
                    // Menu index 0 is checked for HOME, 1 for HISTORY and 2 for NOTIFICATIONS.
                    bottomNavigationView.getMenu().getItem(0).setChecked(true);
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    break;

                case BOOKING_NOTES:
                    fragment = BookingNotesFragment.newInstance();
                    break;
                case LOCATION:
                    // The bar is hidden at once below and again after the delay.
                    hideBottomNavigation();
                    fragment = LocationFragment.newInstance();
                    getNumberOfNotifications();
                    bottomNavigationView.setVisibility(View.GONE);
                    break;

                case SEARCH_RIDE:
                    fragment = SearchRideFragment.newInstance();
                    bottomNavigationView.setVisibility(View.GONE);
                    break;

                case TRIP:
                    fragment = TripFragment.newInstance();
                    getNumberOfNotifications();
                    bottomNavigationView.setVisibility(View.GONE);
                    break;

                case CHAT:
                    fragment = ChatFragment.newInstance();
                    bottomNavigationView.setVisibility(View.GONE);
                    break;
                case RATE_DRIVER:
                    fragment = RideSummaryFragment.newInstance();
                    bottomNavigationView.setVisibility(View.GONE);
                    break;

                case NOTIFICATIONS:
                    fragment = NotificationsFragment.newInstance();
                    bottomNavigationView.getMenu().getItem(2).setChecked(true);
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    break;

                case NOTIFICATION_DETAILS:
                    fragment = NotificationDetailsFragment.newInstance();
                    getNumberOfNotifications();
                    bottomNavigationView.setVisibility(View.GONE);
                    break;

                case HISTORY:
                    fragment = HistoryFragment.newInstance();
                    getNumberOfNotifications();
                    bottomNavigationView.getMenu().getItem(1).setChecked(true);
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    break;

                case HISTORY_DETAILS:
                    fragment = HistoryDetailsFragment.newInstance();
                    getNumberOfNotifications();
                    bottomNavigationView.setVisibility(View.GONE);
                    break;

                case HISTORY_FEEDBACK:
                    fragment = HistoryFeedbackFragment.newInstance();
                    break;

                case PROFILE:
                    fragment = ProfileFragment.newInstance();
                    getNumberOfNotifications();
                    bottomNavigationView.setVisibility(View.GONE);
                    break;

                case CONFIRM_PHONE:
                    fragment = ConfirmPhoneFragment.newInstance();
                    break;

                case ABOUT:
                    fragment = AboutFragment.newInstance();
                    getNumberOfNotifications();
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    break;

                case DEV_TEAM:
                    fragment = DevTeamFragment.newInstance();
                    break;

                case BACK_ACTION:
                    // Back pops only the fragment here; the return still runs the finally block,
                    // which pops the matching page entry.
                    popFragment();
                    return; // important, no more processing
                case PRELOADER_ACTIVITY:
                    // Opens the preloader with the request's arguments and finishes; finally then
                    // calls finish again for this page.
                    Intent intent = new Intent(getApplicationContext(), PreloaderActivity.class);
                    intent.putExtras(changePageRequest.args);
                    startActivity(intent);
                    finish();
                    return;
            }

            if (fragment != null) {
                // The request's bundle becomes the fragment's arguments, so the pages read the
                // values the senders put in it.
                fragment.setArguments(changePageRequest.args);
            }

            // Listed pages go through pushFragment; every other page, such as LOCATION or TRIP,
            // goes through loadFragment.
            switch (changePageRequest.page) {
                // pushable pages
                case HOME:
                case BOOKING_NOTES:
                case SEARCH_RIDE:
                case CHAT:
                case RATE_DRIVER:
                case NOTIFICATIONS:
                case NOTIFICATION_DETAILS:
                case HISTORY:
                case HISTORY_DETAILS:
                case HISTORY_FEEDBACK:
                case PROFILE:
                case CONFIRM_PHONE:
                case ABOUT:
                case DEV_TEAM:
                    pushFragment(R.id.content_main, fragment);
                    break;

                // non-pushable pages
                default:
                    loadFragment(R.id.content_main, fragment);
                    break;
            }
        } finally {
            // Must list the same pushable pages as the switch above: those get pushPage, while any
            // other page replaces the top entry with popPage followed by pushPage.
            switch (changePageRequest.page) {
                // pushable pages
                case HOME:
                case BOOKING_NOTES:
                case SEARCH_RIDE:
                case CHAT:
                case RATE_DRIVER:
                case NOTIFICATIONS:
                case NOTIFICATION_DETAILS:
                case HISTORY:
                case HISTORY_DETAILS:
                case HISTORY_FEEDBACK:
                case PROFILE:
                case CONFIRM_PHONE:
                case ABOUT:
                case DEV_TEAM:
                    pushPage(changePageRequest.page);
                    break;


                case BACK_ACTION:
                    popPage();
                    break;

                case PRELOADER_ACTIVITY:
                    finish();
                    break;

                // non-pushable pages replace the current page
                default:
                    // For example, a stack of HOME then LOCATION becomes HOME then TRIP when TRIP
                    // is requested.
                    popPage(); // pop the current page
                    pushPage(changePageRequest.page);
                    break;
            }
        }
    }


    @Override
    public void showActionBarMenu(boolean enabled) {
        // Shows or hides the drawer indicator in the toolbar.
        actionBarDrawer.setDrawerIndicatorEnabled(enabled);
    }

    /**
     * Runs once at start and on every timer tick, with the message to show when offline. It
     * returns at once without an API manager, session or token, checks the network only when the
     * token is empty or the engine is connected, and otherwise goes to the reconnect block at the
     * end.
     */
    private void handleConnectingMessage(int stringId) {
        // Editor and reader share the private LastRequest file, and clear removes every key in it,
        // not just LastRequestID.
        SharedPreferences.Editor editor = getSharedPreferences("LastRequest", MODE_PRIVATE).edit();
        SharedPreferences mSharedPreferences = getSharedPreferences("LastRequest", MODE_PRIVATE);

        if (beltenorApiManager == null || beltenorApiManager.getSession() == null || beltenorApiManager.getAccessToken() == null) {
            return;
        }

        if (beltenorApiManager.getAccessToken().isEmpty() || beltenorEngine.isConnected()) {
            ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            // With no active network it returns before the reconnect block, so no reconnect is
            // tried and no message is shown.
            if (activeNetwork == null) {
                return;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                hideMessage();

                try {
                    // Uses up the flag set by the reconnect block, so retrieveLastRequest runs
                    // once per reconnect.
                    if (checkInternet) {
                        checkInternet = false;

                        retrieveLastRequest();
                    }

                    // A request still without a driver has its id saved for later recovery; once a
                    // driver is assigned, the saved id is cleared.
                    if (beltenorEngine.getCurrentRequest() != null) {
                        if (beltenorEngine.getCurrentRequest().getDriverId() == null) {
                            editor.putString("LastRequestID", beltenorEngine.getCurrentRequest().getId());
                            editor.apply();
                        } else {
                            editor.clear();
                            editor.apply();
                            editor.commit();
                        }
                    }


                    // With a saved id and no current request, the request is fetched again: if it
                    // has a driver it becomes current and REQUEST_SUCCESS is posted, while no
                    // driver or a failed call clears the saved id.
                    if (mSharedPreferences.getString("LastRequestID", "") != ""
                            && (beltenorEngine.getCurrentRequest() == null)) {
                        beltenorApiManager.getService().getRequest(mSharedPreferences.getString("LastRequestID", "")).enqueue(new Callback<Request>() {
                            @Override
                            public void onResponse(Call<Request> call, Response<Request> response) {
                                try {
                                    if (response.isSuccessful()) {
                                        if (response.body().getDriverId() != null) {
                                            editor.clear();
                                            editor.apply();
                                            editor.commit();
                                            // The engine's request is set before REQUEST_SUCCESS
                                            // is posted, so subscribers see the recovered request.
                                            beltenorEngine.setCurrentRequest(response.body());
                                            beltenorEngine.retrieveLastPendingRequest();
                                            AppBus.getInstance().post(new AsyncEvent(BookingEventType.REQUEST_SUCCESS));
                                        } else {
                                            // Cleared only if no request became current while the
                                            // call was in flight.
                                            if (beltenorEngine.getCurrentRequest() == null) {
                                                editor.clear();
                                                editor.apply();
                                                editor.commit();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<Request> call, Throwable t) {
                                editor.clear();
                                editor.apply();
                                editor.commit();
                            }
                        });
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                int type = activeNetwork.getSubtype();

                switch (type) {
                    // EDGE and 1xRTT count as slow: a warning is shown and, after the switch, the
                    // reconnect block is still reached.
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT: {
                        showMessage("Your internet speed is slow. Your booking request might take a while.", true);
                        break;
                    }

                    default: {
                        // Faster mobile types repeat the Wi-Fi handling but break instead of
                        // returning, so the reconnect block still runs.
                        hideMessage();

                        try {
                            if (checkInternet) {
                                checkInternet = false;

                                retrieveLastRequest();
                            }

                            if (beltenorEngine.getCurrentRequest() != null) {
                                if (beltenorEngine.getCurrentRequest().getDriverId() == null) {
                                    editor.putString("LastRequestID", beltenorEngine.getCurrentRequest().getId());
                                    editor.apply();
                                } else {
                                    editor.clear();
                                    editor.apply();
                                    editor.commit();
                                }
                            }


                            if (mSharedPreferences.getString("LastRequestID", "") != ""
                                    && (beltenorEngine.getCurrentRequest() == null)) {
                                beltenorApiManager.getService().getRequest(mSharedPreferences.getString("LastRequestID", "")).enqueue(new Callback<Request>() {
                                    @Override
                                    public void onResponse(Call<Request> call, Response<Request> response) {
                                        try {
                                            if (response.isSuccessful()) {
                                                if (response.body().getDriverId() != null) {
                                                    editor.clear();
                                                    editor.apply();
                                                    editor.commit();
                                                    beltenorEngine.setCurrentRequest(response.body());
                                                    beltenorEngine.retrieveLastPendingRequest();
                                                    AppBus.getInstance().post(new AsyncEvent(BookingEventType.REQUEST_SUCCESS));
                                                } else {
                                                    if (beltenorEngine.getCurrentRequest() == null) {
                                                        editor.clear();
                                                        editor.apply();
                                                        editor.commit();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Request> call, Throwable t) {
                                        editor.clear();
                                        editor.apply();
                                        editor.commit();
                                    }
                                });
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                }
            }
        }



        // Reconnects only for a disconnected engine and a logged-in session: it sets
        // checkInternet, reconnects the Google client and the socket, and shows the given message,
        // establish_connection at start and no_connection on each tick.
        if (!beltenorEngine.isConnected() && beltenorApiManager != null && beltenorApiManager.getSession() != null && beltenorApiManager.getSession().isLoggedIn() && googleApiClientManager != null) {
            checkInternet = true;
            googleApiClientManager.connect();
            SocketAdapter.getInstance().connect();

            showMessage(stringId, true);
        }



    }

    /**
     * Returns true only for SUCCESS. A problem the user can resolve shows the Play Services error
     * dialog; any other problem shows a toast and finishes the activity; both return false.
     */
    @Override
    public boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported by Google Play Services.");
                ToastNotify("This device is not supported by Google Play Services.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Re-reads the current request after a reconnect and posts the event for its new state. Three
     * cases are tried in order: not yet accepted, loaded and unloaded, then accepted; with no
     * current request nothing is fetched.
     */
    public void retrieveLastRequest() {
        if ((beltenorEngine.getCurrentRequest() != null) && (beltenorEngine.getCurrentRequest().getAcceptedAt() == null)) {
            beltenorApiManager.getService().getRequest(beltenorEngine.getCurrentRequest().getId()).enqueue(new Callback<Request>() {
                @Override
                public void onResponse(Call<Request> call, Response<Request> response) {
                    if (response.isSuccessful()) {
                        try {
                            // The fetched request is adopted and REQUEST_SUCCESS posted when it
                            // has a driver id and no cancellation, or when it has no unload time.
                            // An exception inside, such as a null driver, ends the callback with
                            // no change.
                            if (((response.body().getDriverId().getId() != null) && (response.body().getCancelledAt() == null)) || (response.body().getUnloadedAt() == null)) {
                                Log.e(TAG, "onResponses: " + "TRIP SUCCESS1");

                                beltenorEngine.setCurrentRequest(response.body());
                                AppBus.getInstance().post(new AsyncEvent(BookingEventType.REQUEST_SUCCESS));
                                beltenorEngine.retrieveLastPendingRequest();
                            }
                        } catch (Exception e) {

                        }
                    }

                }

                @Override
                public void onFailure(Call<Request> call, Throwable t) {

                }
            });
        } else {
            if ((beltenorEngine != null) && (beltenorEngine.getCurrentRequest() != null) && (beltenorEngine.getCurrentRequest().getLoadedAt() != null) && (beltenorEngine.getCurrentRequest().getUnloadedAt() != null)) {
                beltenorApiManager.getService().getRequest(beltenorEngine.getCurrentRequest().getId()).enqueue(new Callback<Request>() {
                    @Override
                    public void onResponse(Call<Request> call, Response<Request> response) {
                        if (response.isSuccessful()) {
                            try {
                                // Only a request that is still both loaded and unloaded on the
                                // server is adopted, and END_TRIP carries it.
                                if ((response.body().getLoadedAt() != null) && (response.body().getUnloadedAt() != null)) {
                                    Log.e(TAG, "onResponses: " + "TRIP SUCCESS2");
                                    beltenorEngine.setCurrentRequest(response.body());
                                    AppBus.getInstance().post(new AsyncEvent(BookingEventType.END_TRIP, beltenorEngine.getCurrentRequest()));
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Request> call, Throwable t) {
                    }
                });
            } else {
                if ((beltenorEngine != null) && (beltenorEngine.getCurrentRequest() != null) && (beltenorEngine.getCurrentRequest().getAcceptedAt() != null)) {
                    beltenorApiManager.getService().getRequest(beltenorEngine.getCurrentRequest().getId()).enqueue(new Callback<Request>() {
                        @Override
                        public void onResponse(Call<Request> call, Response<Request> response) {
                            try {
                                // Checked in order: an accepted and unloaded request, or any
                                // cancelled one, ends the trip; otherwise an accepted and loaded
                                // request, or one with an unload time, starts it. For example,
                                // accepted, loaded, not unloaded and not cancelled gives
                                // START_TRIP.
                                if (((response.body().getAcceptedAt() != null) && (response.body().getUnloadedAt() != null)) || (response.body().getCancelledAt() != null)) {
                                    Log.e(TAG, "onResponses: " + "TRIP SUCCESS3");
                                    beltenorEngine.setCurrentRequest(response.body());
                                    AppBus.getInstance().post(new AsyncEvent(BookingEventType.END_TRIP, beltenorEngine.getCurrentRequest()));
                                } else if (((response.body().getAcceptedAt() != null) && (response.body().getLoadedAt() != null)) || (response.body().getUnloadedAt() != null)) {
                                    Log.e(TAG, "onResponses: " + "TRIP UPDATE");
                                    // Otto delivers a post at once on the posting thread, so the
                                    // current request is replaced before START_TRIP is posted.
                                    beltenorEngine.setCurrentRequest(response.body());
                                    AppBus.getInstance().post(new AsyncEvent(BookingEventType.START_TRIP));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<Request> call, Throwable t) {
                            Log.e(TAG, "onFailure: " + t.getMessage());
                        }
                    });
                }
            }
        }
    }

    public void registerWithNotificationHubs() {
        // Registration runs only when checkPlayServices returns true.
        if (checkPlayServices()) {
            // Start IntentService to register this application for notifications.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    public void ToastNotify(final String notificationMessage) {
        // Posts the toast to the UI thread, so callers on background threads can use it;
        // checkPlayServices calls it just before finish().
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, notificationMessage, Toast.LENGTH_LONG).show();
            }
        });
    }
}
