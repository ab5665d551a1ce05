package co.beltenor.gleek.passenger.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.beltenor.core.engine.messaging.Message;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.utils.AppVisibility;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.core.utils.OneShotTimer;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import com.kobakei.ratethisapp.RateThisApp;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

/**
 * Team page that shows the app version. While it is on screen it also handles trip events from the
 * bus and posts page changes.
 */
public class DevTeamFragment extends BasePassengerFragment {

    Unbinder unbinder;

    @BindView(R.id.app_version) TextView app_version;

    public DevTeamFragment() { }

    public static DevTeamFragment newInstance() {
        return new DevTeamFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstances) {
        // Registers a start with RateThisApp, which it uses to decide when to ask for a rating.
        super.onCreate(savedInstances);

        /* Initialize RateThisApp */
        RateThisApp.onStart(getActivity());
    }

    @Override
    protected void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Puts the title-only toolbar into the activity. The title set below is looked up on the
        // activity, not in this fragment's view.
        loadView(R.id.toolbar_contents, R.layout.component_dialog_toolbar_title_only);
        showActionBarMenu(true);

        /* Inflate current view */
        View v = inflater.inflate(R.layout.fragment_dev_team, container, false);
        // app_version is bound here, so it is null until this line runs.
        unbinder = ButterKnife.bind(this, v);

        /* Set fragment title */
        ((TextView) getActivity().findViewById(R.id.dialog_title)).setText(R.string.the_development_team);

        /* Set app version */
        String [] appVersion = "3.1.9".split(" ");
        // Splitting on a space keeps only the first word. "3.1.9" has no space, so appVersion[0]
        // is "3.1.9" and both branches show the same text.
        if ("production".contentEquals("production")) {
            app_version.setText(appVersion[0]);
        } else {
            app_version.setText("3.1.9");
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the views bound in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onBackPressed() {
        /* Request page transition */
        AppBus.getInstance().post(new ChangePageRequest(Page.ABOUT));
    }

    /**
     * Defines events which will use the {@link AsyncEvent}
     * which contains a {@link AsyncEventType} to identify
     * themselves.
     */
    private enum AsyncEventType {
        /**
         * Each constant's ordinal is also passed as the notification id (START_TRIP 0, END_TRIP 1,
         * REQUEST_CANCELLED 3, REQUEST_CANCELLED_FAILED 4). Reordering them changes those ids.
         */
        START_TRIP,
        END_TRIP,
        MESSAGED,
        REQUEST_CANCELLED,
        REQUEST_CANCELLED_FAILED,
        PONG
    }

    /**
     * Listens to {@link AsyncEvent} posted on the event bus.
     *
     * @param incomingAsyncEvent {@link AsyncEvent} received from event bus.
     */
    @Subscribe
    public void onAsyncEvent(AsyncEvent incomingAsyncEvent) {
        /* Run on main UI thread */
        getActivity().runOnUiThread(new BaseFragment.CommonRunnable() {
            @Override
            public void runThis() {

                // Kept as a final local so the delayed END_TRIP timer can read the event's
                // argument.
                final AsyncEvent asyncEvent = incomingAsyncEvent;

                /* Avoid executing code if DevTeamFragment is not attached */
                if (getActivity() == null) {
                    return;
                }

                /* Retrieve the event type */
                AsyncEventType eventType = asyncEvent.getEventId(AsyncEventType.class);

                // A null type means the event is not one of this enum's, so it is ignored.
                if (eventType == null) {
                    return;
                }

                /* Handle async event types defined in this Fragment */
                switch (eventType) {

                    // Starts the trip. An existing loadedAt is kept, so a repeated START_TRIP does
                    // not move it. Clearing unloadedAt marks the request active again, which lets
                    // MESSAGED events through.
                    case START_TRIP: {
                        /* Inform user of trip start */
                        startAlert("ride");
                        /* If app is running in the background, show notification */
                        if (!AppVisibility.isApplicationVisible()) {
                            createNotification("Beltenor", getString(R.string.trip_started), R.drawable.beltenor_logo_taxi_only_white, eventType.ordinal());
                        }

                        /* Update request and store it */
                        Request request = beltenorEngine.getCurrentRequest();
                        if (request.getLoadedAt() == null) {
                            request.setLoadedAt(new Date());
                        }
                        request.setUnloadedAt(null);
                        beltenorEngine.setCurrentRequest(request);

                        /* Transition to trip page */
                        AppBus.getInstance().post(new ChangePageRequest(Page.TRIP));
                        break;
                    }

                    // Setting unloadedAt ends the request. From here on, MESSAGED and PONG events
                    // are discarded.
                    case END_TRIP: {
                        /* If app is running in the background, show notification */
                        if (!AppVisibility.isApplicationVisible()) {
                            createNotification("Beltenor", getString(R.string.trip_ended), R.drawable.beltenor_logo_taxi_only_white, eventType.ordinal());
                        }

                        /* Alert the user */
                        startAlert("ride");

                        /* Update and store the request. */
                        Request currentRequest = beltenorEngine.getCurrentRequest();
                        currentRequest.setUnloadedAt(new Date());
                        beltenorEngine.setCurrentRequest(currentRequest);

                        /* Delay the transition to the rate driver page */
                        new OneShotTimer(getResources().getInteger(R.integer.end_trip_transition)) {
                            // Runs after the end_trip_transition delay. The request sent to the
                            // rating page comes from the event argument, not the engine. Messages
                            // are cleared again here as well as right away.
                            @Override
                            public void onDone() {
                                /* Transition to rate driver page */
                                Request request = (Request) asyncEvent.getArg();
                                Bundle fragmentArgs = new Bundle();
                                fragmentArgs.putParcelable("request", request);
                                AppBus.getInstance().post(new ChangePageRequest(Page.RATE_DRIVER, fragmentArgs));

                                /* Clear stored messages */
                                beltenorApiManager.setMesssages(new ArrayList<Message>());
                            }
                        }.start();

                        /* Clear stored messages */
                        beltenorApiManager.setMesssages(new ArrayList<Message>());
                        break;
                    }

                    // The cancelled request goes straight to the rating page with no delay. It
                    // comes from the engine, not the event argument.
                    case REQUEST_CANCELLED: {

                        /* Retrieve the current request. */
                        Request cancelledRequest = beltenorEngine.getCurrentRequest();

                        /* Transition to rate driver page */
                        Bundle fragmentArgs = new Bundle();
                        fragmentArgs.putParcelable("request", cancelledRequest);
                        AppBus.getInstance().post(new ChangePageRequest(Page.RATE_DRIVER, fragmentArgs));

                        /* If app is running in the background, show notification */
                        if (!AppVisibility.isApplicationVisible()) {
                            createNotification("Beltenor", "You have cancelled your request.", R.drawable.beltenor_logo_taxi_only_white, eventType.ordinal());
                        }

                        break;
                    }

                    // Only the user is alerted; the page does not change.
                    case REQUEST_CANCELLED_FAILED:
                        /* Alert the user and notify */
                        startAlert("ride");
                        if (!AppVisibility.isApplicationVisible()) {
                            createNotification("Beltenor", getString(R.string.cancel_trip_failed), R.drawable.beltenor_logo_taxi_only_white, eventType.ordinal());
                        }
                        break;

                    // PONG is handled like MESSAGED. An argument that is not a Message throws
                    // ClassCastException, which is logged, and the event is dropped.
                    case PONG:
                    case MESSAGED:
                        try {
                            /* Only display message if a request is active, otherwise discard it */
                            Request request = beltenorEngine.getCurrentRequest();
                            // A request counts as active while it exists and has no unloadedAt.
                            if (request != null && request.getUnloadedAt() == null) {
                                messageDriver((Message) asyncEvent.getArg());
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Appends only to a non-empty stored list. With a null or empty list nothing is added, so this
     * method never adds the first message.
     */
    public void messageDriver(Message message) {
        /* Add the message only if messages are already stored */
        if (beltenorApiManager == null || beltenorApiManager.getMessages() == null || beltenorApiManager.getMessages().size() <= 0) {
            return;
        }

        beltenorApiManager.addMessage(message);
    }

}
