/*
 * Shows the passenger's menu screen, with the user's name, a version label and a profile picture,
 * plus buttons that open web pages, the dialer, an email chooser, the rating dialog, the profile
 * page and logout. Navigation never uses fragment transactions here; each move is a
 * ChangePageRequest posted on the AppBus singleton for another subscriber to act on. The fragment
 * also receives AsyncEvent trip events through an Otto @Subscribe method and handles each one on
 * the UI thread. For these it updates the engine's current request, raises alerts or
 * notifications, switches pages and starts an asynchronous Retrofit stats refresh that writes back
 * into the stored session. Views are bound by ButterKnife in onCreateView and unbound in
 * onDestroy.
 */
package co.beltenor.gleek.passenger.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.beltenor.core.engine.messaging.Message;
import co.beltenor.core.engine.messaging.SocketAdapter;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.SocialProfileManager;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.ui.components.DialogType;
import co.beltenor.core.utils.AppVisibility;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.core.utils.OneShotTimer;
import co.beltenor.gleek.passenger.BuildConfig;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.activities.PreloaderActivity;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import com.kobakei.ratethisapp.RateThisApp;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The API manager, engine, dialog box and location manager used below are base-class fields,
 * filled through injectDependencies by the members injector.
 */
public class AboutFragment extends BasePassengerFragment {

    public static final String TAG = "co.beltenor.gleek.passenger.fragments.AboutFragment";

    /**
     * Filled by ButterKnife.bind in onCreateView; null before that call.
     */
    @BindView(R.id.userName) TextView userName;
    @BindView(R.id.app_version) TextView app_version;
    @BindView(R.id.profile_pic) ImageView profilePic;
    @BindView(R.id.cebuPhoneNumber) TextView cebuPhoneNumber;
    @BindView(R.id.manilaPhoneNumber) TextView manilaPhoneNumber;



    /**
     * Overwritten by each call handler just before it builds its dial intent, so it holds the
     * number last dialled.
     */
    private String phoneNumber;
    /**
     * Kept so that onDestroy can release the bindings; it stays null if onCreateView never ran,
     * which onDestroy checks.
     */
    Unbinder unbinder;

    @Override
    protected void injectDependencies(FragmentComponent fragmentComponent) {
        // Hands this fragment to the Dagger component, which fills the base-class fields listed in
        // AboutFragment_MembersInjector.
        fragmentComponent.inject(this);
    }

    public static AboutFragment newInstance(){
        return new AboutFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Counts a launch in the RateThisApp library's stored counters on every creation of this
        // fragment; rateUs shows its dialog without consulting them.
        RateThisApp.onStart((Context) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        // Replaces the activity's toolbar contents with a title-only layout. It must run before
        // the dialog_title lookup below, which finds its view inside this layout.
        loadView(R.id.toolbar_contents, R.layout.component_dialog_toolbar_title_only);
        showActionBarMenu(false);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // parent itself.
        View view = inflater.inflate(R.layout.v3_fragment_about, parent, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

        Window window= getActivity().getWindow();
        // The light-status-bar flag exists only from API 23. Both calls sit behind the same check,
        // so the white bar is never set without dark icons.
        if (Build.VERSION.SDK_INT >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        // Must follow inflation and come before any use of userName, app_version or profilePic
        // below.
        unbinder = ButterKnife.bind(this, view);

        /**
         * Set the passenger name to the userName
         * textview.
         */
        if(beltenorApiManager != null){
            // A missing session or user throws NullPointerException here; it is caught and logged,
            // and the name keeps its layout text.
            try {
                User user = beltenorApiManager.getSession().getUserId();
                userName.setText(user.getFullname());
            } catch(NullPointerException e){
                e.printStackTrace();
            }
        }


        // Looked up on the activity rather than the inflated view, because it belongs to the
        // toolbar layout loaded above.
        final TextView tvTitle = getActivity().findViewById(R.id.dialog_title);
        tvTitle.setText(R.string.menu);

        // Set the app version
        String version = BuildConfig.VERSION_NAME;
        // The version name is cut at the first space, so a two-word name keeps only its first word
        // and a name with no space passes through unchanged. Only the production flavor shows the
        // shortened form; other flavors show the full name.
        String versions[] = version.split(" ");
        version = versions[0];

        if (BuildConfig.FLAVOR.contentEquals("production")) {
            app_version.setText("version " + version);
        } else {
            app_version.setText("version " + BuildConfig.VERSION_NAME);
        }

        final String profilePicURL = beltenorApiManager.getSession().getUserId().getProfilePicUrl();
        // A null URL leaves the layout's image. A URL equal to the fixed address below shows the
        // bundled default drawable instead of being fetched. Any other URL is loaded into
        // profilePic by SocialProfileManager.
        if (profilePicURL != null){
            if ((profilePicURL.equals("https://res.cloudinary.com/micabv1/image/upload/v1520559497/cxkm1n6sxw4tq4sng1lx.png"))){

                Resources res = getResources();
                Drawable defaultProfileImage = res.getDrawable(R.drawable.v3_default_profile);
                profilePic.setImageDrawable(defaultProfileImage);

            } else {

                SocialProfileManager.LoadImageURL(profilePicURL, getActivity(), profilePic);
            }
        }


        return view;
    }


    @Override
    public void onDestroy(){
        // Releases the ButterKnife bindings so the view fields stop pointing into the destroyed
        // view.
        super.onDestroy();
        try {
            if(unbinder != null){
                unbinder.unbind();
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed(){
        // After the base handling, posts a request for the home page; the switch itself is done by
        // whichever subscriber handles ChangePageRequest.
        super.onBackPressed();
        final AppBus bus = AppBus.getInstance();
        bus.post(new ChangePageRequest(Page.HOME));
    }

    @OnClick(R.id.dev_team)
    void devTeam(){
        final AppBus bus = AppBus.getInstance();
        bus.post(new ChangePageRequest(Page.DEV_TEAM));
    }

    @OnClick(R.id.rate_us)
    void rateUs(){
        // Shows the rating dialog at once with the given theme, without the launch and day
        // conditions that RateThisApp applies in showRateDialogIfNeeded.
        RateThisApp.showRateDialog(getActivity(), R.style.AppTheme_Dialog);
    }

    @OnClick(R.id.fb_page)
    void fbPage(){
        openInBrowser(R.string.fb_page_url);
    }

    @OnClick(R.id.privacy)
    void privacy(){
        openInBrowser(R.string.privacy_url);
    }

    @OnClick(R.id.terms)
    void terms(){
        openInBrowser(R.string.terms_url);
    }

    @OnClick(R.id.website)
    void website(){
        openInBrowser(R.string.website_url);
    }

    @OnClick(R.id.profileButton)
    void goToProfile(){
        final AppBus bus = AppBus.getInstance();
        // Copies the session user's email, names, mobile number and picture URL into a Bundle
        // under fixed keys, which the profile page must read under the same names. Nothing is
        // posted when the API manager is absent.
        if(beltenorApiManager != null) {
            final User user = beltenorApiManager.getSession().getUserId();
            final Bundle bundle = new Bundle();
            bundle.putString("email", user.getEmail());
            bundle.putString("firstName", user.getFirstName());
            bundle.putString("lastName", user.getLastName());
            bundle.putString("mobileNum", user.getMobileNum());
            bundle.putString("profilePicUrl", user.getProfilePicUrl());
            bus.post(new ChangePageRequest(Page.PROFILE, bundle));
        }
    }

    @OnClick(R.id.logout)
    void signOutUser(){
        // Asks for a yes/no confirmation first; the negative button returns without changing
        // anything.
        dialogBox.showDialog(DialogType.YES_OR_NO, R.string.logout, R.string.are_your_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_NEGATIVE) return;

                // The socket is disconnected, the session purged and the current request cleared
                // before the new activity starts. NEW_TASK together with CLEAR_TASK removes every
                // activity of the old task, and finish() closes this host activity as well.
                try {
                    if (SocketAdapter.getInstance() != null) {
                        SocketAdapter.getInstance().disconnect();
                    }

                    if (beltenorApiManager != null) {
                        beltenorApiManager.purgeSession();
                    }

                    if (beltenorEngine != null) {
                        beltenorEngine.clearCurrentRequest();
                    }

                    final Intent startNewActivityOpen = new Intent(getContext(), PreloaderActivity.class);
                    startNewActivityOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(startNewActivityOpen);
                    dialog.dismiss();

                    getActivity().finish();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Opens a URL stored as a string resource in whatever app handles ACTION_VIEW. It returns
     * early when detached, because getString and startActivity need an attached activity.
     * ActivityNotFoundException is swallowed, so a device with no browser simply does nothing.
     */
    private void openInBrowser(final int resId){
        if(getActivity() == null) return;

        try {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(resId)));
            getActivity().startActivity(browserIntent);
        } catch (ActivityNotFoundException e){

        }
    }


    @Subscribe
    public void onAsyncEvent(final AsyncEvent asyncEvent){
        // Every case runs on the UI thread. The null-activity check inside covers a fragment that
        // is detached between posting and running, and a null event type ends handling.
        getActivity().runOnUiThread(new BaseFragment.CommonRunnable() {
            @Override
            public void runThis() {
                if(getActivity() == null) return;

                final AsyncEventType eventType = asyncEvent.getEventId(AsyncEventType.class);
                if(eventType == null) return;
                switch (eventType){
                    // Marks the current request as loaded. Load time and location are set only
                    // when they are not already present, so a repeated START_TRIP keeps the first
                    // values. The unload time is cleared before the request is written back and
                    // the trip page is shown.
                    case START_TRIP:
                        final Request request = beltenorEngine.getCurrentRequest();

                        startAlert("ride");
                        if(!AppVisibility.isApplicationVisible()) {
                            createNotification("Beltenor",
                                    getString(R.string.trip_started),
                                    R.drawable.beltenor_logo_taxi_only_white,
                                    eventType.ordinal());
                        }

                        if(request.getLoadedAt() == null) request.setLoadedAt(new Date());
                        if(googleApiClientManager.getLastLocation() != null && request.getLoadLocation() == null){
                            request.setLoadLocation(googleApiClientManager.getLastLocation());
                        }

                        request.setUnloadedAt(null);
                        beltenorEngine.setCurrentRequest(request);

                        AppBus.getInstance().post(new ChangePageRequest(Page.TRIP));
                        break;
                    case END_TRIP:
                        // The ended request arrives as the event argument. It is stamped with the
                        // unload time and, when the engine knows one, the current location, then
                        // becomes the engine's current request.
                        final Request req = (Request) asyncEvent.getArg();

                        if(!AppVisibility.isApplicationVisible()) {
                            createNotification("Beltenor",
                                    getString(R.string.trip_ended),
                                    R.drawable.beltenor_logo_taxi_only_white,
                                    eventType.ordinal());
                        }

                        startAlert("ride");
                        req.setUnloadedAt(new Date());

                        if(beltenorEngine.getCurrentLocation() != null) {
                            req.setUnloadLocation(beltenorEngine.getCurrentLocation());
                        }

                        beltenorEngine.setCurrentRequest(req);

                        // After the end_trip_transition delay read from resources, opens the
                        // rating page with the request and the engine's from and to locations. The
                        // message list is emptied both right away and when the timer fires, and
                        // the stats refresh below starts without waiting for the timer.
                        new OneShotTimer(getResources().getInteger(R.integer.end_trip_transition)) {
                            @Override
                            public void onDone() {
                                Bundle args = new Bundle();
                                args.putParcelable("request", req);

                                args.putParcelable("loc", beltenorEngine.getFrom());
                                args.putParcelable("locTo", beltenorEngine.getTo());
                                AppBus.getInstance().post(new ChangePageRequest(Page.RATE_DRIVER, args));

                                beltenorApiManager.setMesssages(new ArrayList<Message>());
                            }
                        }.start();


                        beltenorApiManager.setMesssages(new ArrayList<Message>());
                        updateTripCount();
                        break;
                    case REQUEST_CANCELLED:
                        final Request cancelledRequest = (Request) asyncEvent.getArg();

                        // A cancelled request that has no unload time, meaning it never passed
                        // END_TRIP, goes to the rating page. Trip stats are refreshed in either
                        // case.
                        if(cancelledRequest.getUnloadedAt() == null) {
                            final Bundle bundle = new Bundle();
                            bundle.putParcelable("request", cancelledRequest);
                            AppBus.getInstance().post(new ChangePageRequest(Page.RATE_DRIVER, bundle));
                        }

                        // only notify if app is not visible
                        if (!AppVisibility.isApplicationVisible()) {
                            createNotification("Beltenor",
                                    "You have cancelled your request.",
                                    R.drawable.beltenor_logo_taxi_only_white,
                                    eventType.ordinal());
                        }


                        updateTripCount();
                        break;

                    case REQUEST_CANCELLED_FAILED:
                        startAlert("ride");
                        if (!AppVisibility.isApplicationVisible()) {
                            createNotification("Beltenor",
                                    getString(R.string.cancel_trip_failed),
                                    R.drawable.beltenor_logo_taxi_only_white, eventType.ordinal());
                        }
                        break;
                    case DRIVER_CANCEL_REQUEST:
                        // The stats refresh starts immediately. The move to the location page and
                        // the clearing of messages and the current request wait until the user
                        // taps OK.
                        updateTripCount();
                        dialogBox.showDialog(DialogType.OK, "Trip Cancelled",
                                "Your trip was cancelled by the driver because you were " +
                                        "not at your designated pickup point.", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppBus.getInstance().post(new ChangePageRequest(Page.LOCATION));
                                        beltenorApiManager.setMesssages(new ArrayList<Message>());
                                        beltenorEngine.clearCurrentRequest();
                                    }
                                });
                        break;
                    // PONG falls through to MESSAGED, so both forward the event argument as a
                    // driver message. This happens only while a trip is in progress, meaning a
                    // current request exists with no unload time. A non-Message argument throws
                    // ClassCastException, which is caught and logged.
                    case PONG:
                    case MESSAGED:
                        try {
                            final Request currentRequest = beltenorEngine.getCurrentRequest();
                            if (currentRequest != null && currentRequest.getUnloadedAt() == null) {
                                final Message message = (Message) asyncEvent.getArg();

                                messageDriver(message);
                            }
                        } catch(ClassCastException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        });
    }

    @OnClick(R.id.cebuCallButton)
    void callCebuSupport(){
        phoneNumber = "+63 900 0000001";
        if(getActivity() == null) return;


        try {
            // ACTION_DIAL only opens the dialer with the number filled in and never places the
            // call itself.
            final Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse(String.format("tel:%s", phoneNumber)));
            startActivity(callIntent);
        } catch(NullPointerException e){
            Log.e(TripFragment.class.getName(), e.toString());
        }
    }


    @OnClick(R.id.manilaCallButton)
    void callManilaSupport(){
        phoneNumber = "+63 900 0000002";
        if(getActivity() == null) return;


        try {
            final Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse(String.format("tel:%s", phoneNumber)));
            startActivity(callIntent);
        } catch(NullPointerException e){
            Log.e(TripFragment.class.getName(), e.toString());
        }
    }


    @OnClick(R.id.sendEmail)
    void emailUs(){
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            // EXTRA_EMAIL must be a String array; together with text/plain and the chooser, any
            // app that accepts shared text can be picked with recipient, subject and body filled
            // in.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@support.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Beltenor Systems Corp."); //subject
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Tell us your concerns: ");

            startActivity(Intent.createChooser(emailIntent, ""));

        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }




    /**
     * Event ids that onAsyncEvent switches on. ordinal() is passed to createNotification, so
     * reordering these constants changes the value each event passes.
     */
    enum AsyncEventType {
        START_TRIP, END_TRIP, MESSAGED, REQUEST_CANCELLED, REQUEST_CANCELLED_FAILED, DRIVER_CANCEL_REQUEST, PONG
    }


    private void messageDriver(final Message message){
        // Appends the message only when the manager's list exists and already holds at least one
        // entry; with a null or empty list the message is dropped.
        if(beltenorApiManager == null) return;

        final List<Message> messages = beltenorApiManager.getMessages();
        if(messages == null) return;
        if(messages.size() <= 0) return;

        beltenorApiManager.addMessage(message);
    }


    /**
     * Update trip info
     */
    private void updateTripCount(){
        // Fetches the passenger's stats asynchronously by user id. On success the stats are stored
        // on the user object taken here from the session, and that user is put into a freshly read
        // session that is saved with setSession. A failed response or call shows a toast only
        // outside the production flavor.
        final User passenger = beltenorApiManager.getSession().getUserId();
        if(beltenorApiManager == null || beltenorApiManager.getService() == null){return;}
        beltenorApiManager.getService()
                .getPassengerStats(passenger.getId())
                .enqueue(new Callback<User.PassengerStats>() {
                    @Override
                    public void onResponse(Call<User.PassengerStats> call, Response<User.PassengerStats> response) {

                        if(response.isSuccessful()){

                            // update the passenger stats
                            passenger.setPassengerStats(response.body());

                            // update session
                            Session session = beltenorApiManager.getSession();
                            session.setUserId(passenger);
                            beltenorApiManager.setSession(session);
                        } else {
                            if (!BuildConfig.FLAVOR.contentEquals("production"))
                                Toast.makeText(getActivity(), "Error getting passenger stats", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<User.PassengerStats> call, Throwable throwable) {
                        if (!BuildConfig.FLAVOR.contentEquals("production"))
                           Toast.makeText(getActivity(), "Error getting passenger stats", Toast.LENGTH_SHORT).show();
                    }
                });
    }


}
