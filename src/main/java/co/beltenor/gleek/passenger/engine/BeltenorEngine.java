/*
 * Runs the passenger side of ride booking as a three-state machine (IDLE, REQUEST_RIDE and
 * ON_TRIP) that decides how each incoming driver message is handled. triggerRequestRide saves a
 * request on the server and queries nearby drivers. After that, two timers run side by side: one
 * broadcasts the request to drivers in a growing radius, and the other sends a selection message
 * to drivers who have declared themselves available. A driver confirmation is checked against the
 * server record before the engine moves to ON_TRIP. Trip start, end and cancel messages are
 * relayed as app-bus events, with notifications while the app is in the background. The engine
 * also cancels requests, sends feedback, lists past requests and computes fare ranges from a
 * route's distance and duration.
 */
package co.beltenor.gleek.passenger.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import co.beltenor.core.di.scope.ApplicationScope;
import co.beltenor.core.engine.BookingEventType;
import co.beltenor.core.engine.Keyword;
import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.BeltenorService;
import co.beltenor.core.engine.messaging.Message;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.engine.messaging.MessagingEvent;
import co.beltenor.core.engine.models.Coordinates;
import co.beltenor.core.engine.models.DeviceSession;
import co.beltenor.core.engine.models.DeviceSessionSearchResult;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.Unit;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.DeviceProfileManager;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.utils.AppVisibility;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.core.utils.DateUtil;
import co.beltenor.core.utils.IntervalTimer;
import co.beltenor.core.utils.JSONSerializer;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.core.utils.SimpleCallback;
import co.beltenor.core.utils.SuperMath;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.activities.MainActivity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.directions.route.Route;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

@ApplicationScope
public class BeltenorEngine extends co.beltenor.core.engine.BeltenorEngine {

    public static final String TAG = BeltenorEngine.class.getName();

    /**
     * Search radius, shared by every instance through this static field. Zero means the
     * max_search_distance resource is used instead, both when querying drivers and when bounding
     * the broadcast timer.
     */
    private static float radius = 0;

    /**
     * Current phase of the booking. handleMessage routes every message by it, and it is changed
     * only through requestChangeState, so each change runs its timer start and stop steps.
     */
    private BeltenorEngineState state;

    /**
     * Broadcasts PASSENGER_REQUEST_RIDE to nearby drivers in widening rings. It is null when not
     * running.
     */
    private IntervalTimer requestRideTimer;
    /**
     * Periodically sends PASSENGER_SELECT_DRIVER to the drivers collected in availableDrivers. It
     * is null when not running.
     */
    private IntervalTimer selectDriverTimer;
    /**
     * Drivers who declared themselves available for the current request since the last select
     * tick, kept nearest first and capped at 100. The select timer empties it after each send.
     */
    private ArrayList<DeviceSession> availableDrivers = new ArrayList<DeviceSession>();
    /**
     * False while processDeclareAvailableMsg is changing availableDrivers, so a select tick in
     * that window skips its work instead of reading a half-updated list.
     */
    private boolean processAvailableDrivers;
    /**
     * Extra ticks of grace before the broadcast timer starts using up its lifetime counter. Each
     * available driver adds 10, and each tick spends one.
     */
    private int waitTime;

    private long[] fareEstimate;
    /**
     * Count of SIMPLE chat messages received, incremented in handleMessage and overwritten through
     * setUnreadMessageCount.
     */
    private int unreadMessageCount = 0;


    @Inject
    public BeltenorEngine(Context context, BeltenorApiManager beltenorApiManager, MessagingEngine messagingEngine, GoogleApiClientManager googleApiClientManager, PrefStore prefStore) {
        super(context, beltenorApiManager, messagingEngine, googleApiClientManager, prefStore);
        this.beltenorApiManager = beltenorApiManager;
        AppBus.getInstance().register(this);

        requestChangeState(BeltenorEngineState.IDLE);
    }

    @Subscribe
    @Override
    public void onMessagingEvent(MessagingEvent event) {
        super.onMessagingEvent(event);
    }

    /**
     * Runs the base handling first, then counts chat messages, and only then hands the message to
     * the handler for the current state. While the app is in the background, a chat message is
     * also appended to the stored message list and shown as a notification.
     */
    @Override
    protected void handleMessage(Keyword type, String from, String source, HashMap<String, Object> body, Message message) {


        super.handleMessage(type, from, source, body, message);

        if (type == Keyword.SIMPLE) {
            unreadMessageCount++;
            if (!AppVisibility.isApplicationVisible()) {
                ArrayList<Message> messages = beltenorApiManager.getMessages();
                messages.add(message);
                beltenorApiManager.setMesssages(messages);
                notifier.createNotification("beltenor", message.getFrom().getFullname() + " sent you a message.", R.drawable.beltenor_logo_taxi_only_white, 0);
            }
        }


        // A message whose type the current state's handler does not list passes through it with no
        // effect.
        switch (state) {
            case IDLE:
                handleIdle(type, from, source, body, message);
                break;
            case REQUEST_RIDE:
                handleRequestRide(type, from, source, body, message);
                break;
            case ON_TRIP:
                handleOnTrip(type, from, source, body, message);
                break;
        }

    }


    /**
     * Runs the clean-up for the target state before storing it. IDLE clears the request and stops
     * both timers, and stops the nearby-driver check before starting it again so only one runs.
     * REQUEST_RIDE stops that check while the engine searches on its own, and ON_TRIP stops the
     * search timers. Asking for the state already held runs the same steps again.
     */
    public void requestChangeState(BeltenorEngineState requestedState) {
        switch (requestedState) {
            case IDLE:
                clearCurrentRequest();
                stopRequestRideTimer();
                stopSelectDriverTimer();
                stopCheckNearbyDrivers();
                startCheckNearbyDrivers();
                break;
            case REQUEST_RIDE:
                stopCheckNearbyDrivers();
                break;
            case ON_TRIP:
                stopRequestRideTimer();
                stopSelectDriverTimer();
                break;
        }
        state = requestedState;
    }

    /*
     *
     * HANDLE MESSAGES
     *
     */
    private void handleIdle(Keyword type, String from, String source, HashMap<String, Object> body, Message message) {

        // While idle, a driver confirmation can arrive for a request this client no longer holds,
        // so the last pending request is fetched from the server to resume it.
        switch (type) {
            case DRIVER_CONFIRM_REQUEST:
                retrieveLastPendingRequest();
                break;
        }

    }

    /**
     * Handles driver replies during the search. A message is dropped when it has no requestId,
     * when there is no current request, or when the current id is set and differs, e.g. current
     * "r1" against a body holding "r2".
     */
    private void handleRequestRide(Keyword type, String from, String source, HashMap<String, Object> body, Message message) {

        switch (type) {
            case DRIVER_RECEIVE_LOCATION:
            case DRIVER_CONFIRM_REQUEST:
            case DRIVER_DECLARE_AVAILABLE:
            case DRIVER_DECLARE_UNAVAILABLE:


                // Return if messages are not for this request
                if (body != null && (!body.containsKey("requestId") || !requestIsPresent() || (getCurrentRequest().getId() != null && !getCurrentRequest().getId().equals(body.get("requestId")))))
                    return;

                // A current request whose id is still null, because createRequest has not answered
                // yet, passes the filter above, so such messages are still processed.
                Request request = getCurrentRequest();


                switch (type) {
                    case DRIVER_DECLARE_AVAILABLE:

                        // Driver coordinates are read from the body through toString and parsed as
                        // doubles. The message is marked delivered only after the driver has been
                        // recorded.
                        processDeclareAvailableMsg(from, source, request.getId(),
                                new Coordinates(Double.parseDouble(body.get("driverLatitude").toString()),
                                        Double.parseDouble(body.get("driverLongitude").toString())));
                        messagingEngine.markDelivered(from, message.getSource(), message.getId());
                        break;
                    case DRIVER_CONFIRM_REQUEST:
                        // The confirmation is checked against the server record before any state
                        // change, rather than trusting the driver's message alone.
                        processConfirmRequest(from, source, request.getId(),
                                new Coordinates(Double.parseDouble(body.get("driverLatitude").toString()),
                                        Double.parseDouble(body.get("driverLongitude").toString())));
                        break;
                    case DRIVER_RECEIVE_LOCATION:
                        // The sender id is added to the body so listeners of
                        // DRIVER_RECEIVE_LOCATION can tell which driver moved.
                        body.put("driverId",from);
                        AppBus.getInstance().post(new AsyncEvent(BookingEventType.DRIVER_RECEIVE_LOCATION, body));
                        break;
                }
                break;
        }

    }




    /**
     * Ignores messages when there is no current request or when the body's requestId differs from
     * the current id, then relays trip progress to the bus. The branches taken only in the
     * background also write timestamps onto the stored request and show notifications.
     */
    private void handleOnTrip(Keyword type, String from, String source, HashMap<String, Object> body, Message message) {

        if (getCurrentRequest()==null) {
            return;
        }
        String requestId = getCurrentRequest().getId();

        if (body.get("requestId") != null && body.get("requestId").toString().equals(requestId)) {

            switch (type) {
                case DRIVER_LOAD_PASSENGER:
                    AppBus.getInstance().post(new AsyncEvent(BookingEventType.START_TRIP));
                    if (!AppVisibility.isApplicationVisible()) {
                        Request requestOnLoad = getCurrentRequest();
                        // loadedAt is written here only when the app is not visible.
                        requestOnLoad.setLoadedAt(new Date());
                        setCurrentRequest(requestOnLoad);
                        notifier.createNotification("beltenor", "Your trip is starting.", R.drawable.beltenor_logo_taxi_only_white, 0);
                    }
                    break;
                case DRIVER_UNLOAD_PASSENGER:
                    // END_TRIP is posted before actualFare is stored below, and a missing
                    // actualFare is stored as 0.
                    AppBus.getInstance().post(new AsyncEvent(BookingEventType.END_TRIP, getCurrentRequest()));
                    // Store the actual fare on the current request
                    Request request = getCurrentRequest();
                    request.setActualFare(Float.parseFloat(body.get("actualFare") != null ? body.get("actualFare").toString() : "0"));
                    setCurrentRequest(request);
                    if (!AppVisibility.isApplicationVisible()) {
                        Request requestOnUnload = getCurrentRequest();
                        requestOnUnload.setUnloadedAt(new Date());
                        requestOnUnload.setActualFare(Float.parseFloat(body.get("actualFare") != null ? body.get("actualFare").toString() : "0"));
                        setCurrentRequest(requestOnUnload);
                        notifier.createNotification("beltenor", getContext().getString(R.string.trip_ended), R.drawable.beltenor_logo_taxi_only_white, 0);
                        // MainActivity is opened with FROM set to DRIVER_UNLOAD_PASSENGER.
                        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
                        // activity, and CLEAR_TOP with SINGLE_TOP reuse an existing instance on
                        // top.
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("FROM", "DRIVER_UNLOAD_PASSENGER");
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getContext().startActivity(intent);

                    }
                    break;
                case DRIVER_CANCEL_REQUEST:
                    // Going IDLE first clears the request and stops the timers before listeners
                    // receive the cancel event.
                    requestChangeState(BeltenorEngineState.IDLE);
                    AppBus.getInstance().post(new AsyncEvent(BookingEventType.DRIVER_CANCEL_REQUEST));
                    if (!AppVisibility.isApplicationVisible()) {
                        notifier.createNotification("beltenor", "Driver has cancelled your trip.", R.drawable.beltenor_logo_taxi_only_white, 0);
                    }
                    break;
            }

        }
    }


    /*
     *
     * COMMANDS
     *
     */
    public void processDeclareAvailableMsg(String from, String source, String requestId, Coordinates driverLocation) {
        // The select timer is held off through this flag for the whole update. The finally block
        // restores the flag even when the driver is rejected for distance.
        processAvailableDrivers = false;
        try {

            // Drivers outside allowedDriverDistance are dropped without being recorded or counted.
            if (!allowedDriverDistance(driverLocation)) {
                return;
            }

            // A minimal DeviceSession is built from the message, using the sender id as user, the
            // source as device number, and the reported position.
            User driver = new User();
            driver.setId(from);
            Unit unit = new Unit();
            unit.setDeviceNum(source);
            DeviceSession deviceSession = new DeviceSession();
            deviceSession.setUserId(driver);
            deviceSession.setUnitId(unit);
            deviceSession.setDeviceNum(source);
            deviceSession.setCoordinates(driverLocation);
            availableDrivers.add(deviceSession);

            final LatLng currentLocation = googleApiClientManager.getLastLocation();
            // Sorts nearest first by distance from the last known location. The difference is
            // scaled by 1000 before the int cast, so distances 0.4 and 0.7 compare as -300 and
            // keep that order.
            Collections.sort(availableDrivers, new Comparator<DeviceSession>() {
                @Override
                public int compare(DeviceSession dr1, DeviceSession dr2) {
                    return (int) ((SuperMath.getDistance(currentLocation, dr1.getCoordinates().toLatLng()) - SuperMath.getDistance(currentLocation, dr2.getCoordinates().toLatLng())) * 1000.0);
                }
            });
            // Only the 100 nearest are kept. The subList view is copied into a new list so the
            // trimmed list stands on its own.
            int driverLimit = 100;
            if (availableDrivers.size() > driverLimit) {
                availableDrivers = new ArrayList<>(availableDrivers.subList(0, driverLimit));
            }
            AppBus.getInstance().post(new AsyncEvent(BookingEventType.ACCEPTED_DRIVER_COUNT_CHANGED, availableDrivers.size()));
            // Each accepted driver grants 10 more ticks before the broadcast timer's helper
            // counter starts dropping again.
            waitTime += 10;
        } finally {
            processAvailableDrivers = true;
        }
    }


    /**
     * Drops the confirmation unless it is for the current request and the driver is within range,
     * then reads the request back from the server. A record with no driver, or one marked
     * cancelled, returns the engine to IDLE; otherwise ON_TRIP begins and stops both search
     * timers. An unsuccessful or failed call is retried at once with the same arguments for as
     * long as a current request exists.
     */
    private void processConfirmRequest(final String from, final String source, final String requestId, final Coordinates driverLocation) {
        if (!requestIsPresent() || !getCurrentRequest().getId().equals(requestId) || !allowedDriverDistance(driverLocation))
            return;


        BeltenorService beltenorService = beltenorApiManager.getService();
        beltenorService.getRequest(requestId).enqueue(new CommonSimpleCallback<Request>() {
            @Override
            public void onResponse(Response<Request> response) {
                super.onResponse(response);
                if (response.isSuccessful()) {

                    Request request = response.body();
                    // The server copy becomes the current request. In the cancelled branch,
                    // entering IDLE then clears it again.
                    setCurrentRequest(request);
                    if (request.getDriverId() == null || request.isCancelled()) {
                        requestChangeState(BeltenorEngineState.IDLE);
                        AppBus.getInstance().post(new AsyncEvent(BookingEventType.REQUEST_CANCELLED));
                        if (!AppVisibility.isApplicationVisible()) {
                            notifier.createNotification("beltenor", "You have cancelled your request.", R.drawable.beltenor_logo_taxi_only_white, 0);
                        }
                    } else {
                        requestChangeState(BeltenorEngineState.ON_TRIP);
                        AppBus.getInstance().post(new AsyncEvent(BookingEventType.REQUEST_SUCCESS));

                        // Crashlytics
                        Answers.getInstance().logCustom(new CustomEvent("Request Success")
                                .putCustomAttribute("requestId", requestId)
                                .putCustomAttribute("userId", beltenorApiManager.getSession().getUserId().getId()));

                        if (!AppVisibility.isApplicationVisible()) {
                            notifier.createNotification("beltenor", "A driver has accepted your request.", R.drawable.beltenor_logo_taxi_only_white, 0);
                        }
                    }

                } else {
                    if (!requestIsPresent()) return;
                    processConfirmRequest(from, source, requestId, driverLocation);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                if (!requestIsPresent()) return;
                processConfirmRequest(from, source, requestId, driverLocation);
            }
        });

    }


    /**
     * Starts a booking in three asynchronous steps. The request is filled with passenger, device
     * and phone details and stored locally, saved with createRequest, and then nearby drivers
     * within the search distance are queried. The broadcast and select timers start only when both
     * calls succeed; any failure at either step goes through declareFailedRequest. isTest is
     * passed through to queryNearbyDrivers unchanged.
     */
    public void triggerRequestRide(final Request request, final boolean isTest) {

        // Enter the REQUESTING state. At this stage, a request was not yet saved to the server
        requestChangeState(BeltenorEngineState.REQUEST_RIDE);
        final User passenger = beltenorApiManager.getSession().getUserId();
        request.setPassengerId(passenger.getId());
        request.setDeviceNum(DeviceProfileManager.getInstance().getIMEI());
        request.setMobileNum(passenger.getMobileNum());
        setCurrentRequest(request);

        final BeltenorService beltenorService = beltenorApiManager.getService();
        beltenorService.createRequest(request).enqueue(new CommonSimpleCallback<Request>() {
            @Override
            public void onResponse(Response<Request> response) {
                super.onResponse(response);

                if (response.isSuccessful()) {

                    // Crashlytics
                    Answers.getInstance().logCustom(new CustomEvent("Book Ride")
                            .putCustomAttribute("requestId", response.body().getId())
                            .putCustomAttribute("userId", passenger.getId()));

                    // The server record replaces the local one, but the locally held metadata is
                    // copied onto it first so it survives the swap.
                    Request serverRequestRecord = response.body();
                    if (getCurrentRequest() != null)
                        serverRequestRecord.setMetadata(getCurrentRequest().getMetadata());
                    setCurrentRequest(serverRequestRecord);

                    // Default search distance
                    float universalDistance = getContext().getResources().getInteger(R.integer.max_search_distance);

                    // Driver filter
                    float distance =  (BeltenorEngine.getRadius() > 0 ? BeltenorEngine.getRadius() : universalDistance);

                    // The query takes the radius value as stored, while the broadcast timer
                    // divides it by 1000. With radius 0, the max_search_distance resource is used
                    // in both.
                    queryNearbyDrivers(getCurrentRequest().getPickupLocation(), distance, new CommonSimpleCallback<List<DeviceSessionSearchResult>>() {
                        @Override
                        public void onResponse(Response<List<DeviceSessionSearchResult>> response) {
                            super.onResponse(response);
                            if (response.isSuccessful()) {
                                // startRequestRideTimer reads getNearbyDriversList once when it
                                // starts, so it is started only after this query has returned.
                                startRequestRideTimer();
                                startSelectDriverTimer();

                            } else {
                                declareFailedRequest();
                            }
                        }
                        @Override
                        public void onFailure(Throwable t) {
                            super.onFailure(t);
                            declareFailedRequest();
                        }

                    }, isTest);
                } else {
                    declareFailedRequest();
                }
            }
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                declareFailedRequest();
            }
        });

    }

    /**
     * Needs a request already saved on the server; without an id nothing is sent. Only cancelledAt
     * is sent in the update map. On success, every driver in the nearby list is told
     * PASSENGER_CANCEL_REQUEST, and the engine returns to IDLE only when loadedAt was null.
     */
    public void triggerCancelRequest() {
        if (!requestIsPresent()) return;

        final Request request = getCurrentRequest();
        if (request.getId() == null) return;

        request.setCancelledAt(DateUtil.utcNow());
        BeltenorService beltenorService = beltenorApiManager.getService();
        beltenorService.updateRequest(request.getId(), JSONSerializer.getInstance().toMap(request, Request.class, new String[]{"cancelledAt"}))
                .enqueue(new CommonSimpleCallback<Request>() {
                    @Override
                    public void onResponse(Response<Request> response) {
                        super.onResponse(response);
                        if (response.isSuccessful()) {
                            setCurrentRequest(response.body());
                            for (DeviceSessionSearchResult dr : getNearbyDriversList()) {
                                messagingEngine.send(dr.getObj().getUserId().getId(), dr.getObj().getDeviceNum(), "request", String.format("{message : '%s',requestId : '%s'}", Keyword.PASSENGER_CANCEL_REQUEST, getCurrentRequest().getId()));
                            }
                            // loadedAt is read from the request as it was before the call, not
                            // from the server's reply.
                            if (request.getLoadedAt() == null) {
                                AppBus.getInstance().post(new AsyncEvent(BookingEventType.REQUEST_CANCELLED, getCurrentRequest()));
                                requestChangeState(BeltenorEngineState.IDLE);
                            }

                            // Crashlytics
                            Answers.getInstance().logCustom(new CustomEvent("Cancel Ride")
                                    .putCustomAttribute("requestId", response.body().getId())
                                    .putCustomAttribute("userId", beltenorApiManager.getSession().getUserId().getId()));

                        } else {
                            // A rejected cancel leaves state and request unchanged and only
                            // reports REQUEST_CANCELLED_FAILED, with a notification in the
                            // background.
                            AppBus.getInstance().post(new AsyncEvent(BookingEventType.REQUEST_CANCELLED_FAILED));
                            if (!AppVisibility.isApplicationVisible()) {
                                notifier.createNotification("beltenor", getContext().getString(R.string.cancel_trip_failed), R.drawable.beltenor_logo_taxi_only_white, 0);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                        AppBus.getInstance().post(new AsyncEvent(BookingEventType.REQUEST_CANCELLED_FAILED));
                        if (!AppVisibility.isApplicationVisible()) {
                            notifier.createNotification("beltenor", getContext().getString(R.string.cancel_trip_failed), R.drawable.beltenor_logo_taxi_only_white, 0);
                        }
                    }
                });
    }

    /**
     * Sends app name, comments and rating as a partial update of the given request. The engine
     * goes IDLE right after enqueueing, without waiting for the reply. The reply only feeds the
     * analytics rating event, where the rating is truncated to an int, so 4.5 becomes 4.
     */
    public void triggerSendFeedback(final String requestId, final String comments, final double rating) {
        Request feedback = new Request();
        feedback.setFeedback(comments);
        feedback.setRating(rating);
        feedback.setAppName(getContext().getPackageName());
        HashMap<String, Object> req = new HashMap<>();
        req.put("appname",getContext().getPackageName());
        req.put("feedback",comments);
        req.put("rating", rating);
        BeltenorService beltenorService = beltenorApiManager.getService();

        beltenorService.updateRequest(requestId, req).enqueue(new CommonSimpleCallback<Request>() {
            @Override
            public void onResponse(Response<Request> response) {
                super.onResponse(response);
                Log.i("FEEDBACKRESPONSE", new Gson().toJson(response.body()));
                if (response.isSuccessful()) {
                    // Crashlytics
                    Answers.getInstance().logRating(new RatingEvent()
                            .putRating((int) rating)
                            .putContentName(comments)
                            .putCustomAttribute("requestId", requestId)
                            .putCustomAttribute("userId", beltenorApiManager.getSession().getUserId().getId()));
                }
            }
        });
        requestChangeState(BeltenorEngineState.IDLE);
    }

    /**
     * Uses the volatile mode for the ping and does nothing without a current request. The request
     * must already carry a driver.
     */
    public void pingDriver() {
        if (!requestIsPresent()) return;
        sendMsgToDriver("volatile", String.format("{message : '%s'}", Keyword.PING));
    }


    /**
     * Sends a chat message to the current request's driver and device, tagged with the request id.
     * The request must already have a driver.
     */
    public void sendMessage(String message) {
        if (getCurrentRequest() == null) {
            return;
        }
        super.sendMessage(getCurrentRequest().getDriverId().getId(), getCurrentRequest().getDriverDeviceNum(), message, getCurrentRequest().getId());
    }


    /**
     * Builds a call for this passenger's requests that have a driver, newest first by createdAt
     * and paged by skip and limit. The call is returned unexecuted. Null is returned if the filter
     * fails to parse as JSON, so callers must check for it.
     */
    public Call<List<Request>> getRequests(int skip, int limit) {


        // Retrieve only this passenger's requests that have a driver
        String filter = String.format("{passengerId : '%s', driverId : { '!' : null }}",
                beltenorApiManager.getSession().getUserId().getId(), Integer.toString(0));
        try {
            BeltenorService beltenorService = beltenorApiManager.getService();
            return beltenorService.getRequests(new JSONObject(filter), "createdAt DESC", skip, limit);

        } catch (JSONException ex) {
            Log.e(co.beltenor.core.engine.BeltenorEngine.class.getName(), ex.toString());
        }
        return null;
    }


    /**
     * Asks the base lookup for the latest pending request matched on passengerId. After a
     * successful reply, a current request being present resumes the trip in ON_TRIP and posts
     * REQUEST_AVAILABLE; otherwise REQUEST_UNAVAILABLE is posted. A failed call is only logged.
     */
    public void retrieveLastPendingRequest() {
        super.retrieveLastPendingRequest("passengerId",new CommonSimpleCallback<List<Request>>() {
            @Override
            public void onResponse(Response<List<Request>> response) {
                super.onResponse(response);

                if (!response.isSuccessful()) return;
                if (requestIsPresent()) {
                    requestChangeState(BeltenorEngineState.ON_TRIP);
                    AppBus.getInstance().post(new AsyncEvent(BookingEventType.REQUEST_AVAILABLE));
                } else {
                    AppBus.getInstance().post(new AsyncEvent(BookingEventType.REQUEST_UNAVAILABLE));
                }
            }
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
            }
        });
    }

    /**
     * Base for every callback in this engine: it logs the message of an unsuccessful response and
     * prints the stack trace of failures. Subclasses call super first so this logging still
     * happens before their own handling.
     */
    private class CommonSimpleCallback<T> extends SimpleCallback<T> {
        @Override
        public void onResponse(Response<T> response) {
            if (!response.isSuccessful()) {
                Log.e(BeltenorEngine.class.getSimpleName(), response.message());
            }
        }

        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();
        }
    }



    /**
     * Radius growth per broadcast tick: the request_age preference (defaulting to
     * max_search_distance) divided by the request_lifetime preference (defaulting to its
     * resource). For example, 5000 over 60000 gives a step of about 0.083.
     */
    private double getSearchStep() {
        double searchIncrement = 0;
        SharedPreferences prefs = prefStore.reader();

        int time = (prefs.getInt("request_lifetime", getContext().getResources().getInteger(R.integer.request_lifetime)));
        searchIncrement = prefs.getInt("request_age", getContext().getResources().getInteger(R.integer.max_search_distance));
        searchIncrement = 1.0 * searchIncrement / (double) time;

        return searchIncrement;
    }


    /**
     * Restarts the search broadcast: any running timer is cancelled, then a new one ticks every
     * search_interval. The nearby driver list and the search step are taken once at start, so
     * later changes to either are not seen by this run.
     */
    private void startRequestRideTimer() {

        if (requestRideTimer != null) {
            requestRideTimer.cancel();
        }

        final List<DeviceSessionSearchResult> nearbyDrivers = getNearbyDriversList();

        final double searchStep = getSearchStep();
        // The integer division by 1000 happens before the conversion to float, so 5500 becomes 5.
        final float universalDistance = (getContext().getResources().getInteger(R.integer.max_search_distance))/1000;

        // Driver Filter
        final float finalMaxSearchDistanceDrivers =   (getRadius() > 0 ? getRadius()/1000 : universalDistance);



        requestRideTimer = new IntervalTimer(getContext().getResources().getInteger(R.integer.search_interval)) {

            // searchRadius grows by searchStep, and i marks the next driver to message, so each
            // driver is messaged at most once per run. helper is the number of ticks left,
            // request_lifetime/1000, so 60000 gives 60.
            private double searchRadius = 0;
            private int i = 0;
            private int helper = getContext().getResources().getInteger(R.integer.request_lifetime) / 1000;

            @Override
            public boolean onTick() {

                // Stop searching as soon as the request is canceled.
                if (!requestIsPresent()) return false;

                boolean broadcasted = false;
                // Each tick widens the radius until at least one new driver falls inside it or the
                // maximum is reached, scanning in list order and stopping at the first driver
                // beyond the radius. With step 1, maximum 5 and drivers at 0.5 and 3, the first
                // tick messages the first driver, the second tick messages the other, and later
                // ticks only clamp the radius to 5.
                while (!broadcasted) {

                    while (i < nearbyDrivers.size() && nearbyDrivers.get(i).getDis() <= searchRadius) {

                        DeviceSessionSearchResult dr = nearbyDrivers.get(i);
                        broadcasted = true;
                        i++;

                        String msg = String.format("{message : '%s',requestId : '%s',latitude : %s,longitude : %s}", Keyword.PASSENGER_REQUEST_RIDE, getCurrentRequest().getId(), getCurrentRequest().getPickupLocation().getLat(), getCurrentRequest().getPickupLocation().getLng());
                        messagingEngine.send(dr.getObj().getUserId().getId(), dr.getObj().getDeviceNum(), "request", msg);
                    }

                    searchRadius += searchStep;
                    if (searchRadius > finalMaxSearchDistanceDrivers) {
                        searchRadius = finalMaxSearchDistanceDrivers;
                        // Once the radius is at the maximum with no new driver in range, the
                        // request fails only after helper has run out; until then the tick just
                        // ends.
                        if (helper <= 0) {
                            Log.d("OnFailureMess", "onFailure: Line 716");
                            declareFailedRequest();
                            return false;
                        } else {
                            break;
                        }
                    }
                }

                // The waitTime grace is spent before helper, so drivers who declared themselves
                // available lengthen the search.
                if (waitTime > 0) {
                    waitTime--;
                } else {
                    helper--;
                }

                return true;
            }
        };

        requestRideTimer.start();
    }


    /**
     * Nulls the field after cancelling so a later start finds no old timer. Does nothing when no
     * timer is running.
     */
    private void stopRequestRideTimer() {
        if (requestRideTimer != null) {
            requestRideTimer.cancel();
            requestRideTimer = null;
        }
    }



    /**
     * Every search_interval, sends PASSENGER_SELECT_DRIVER to each driver gathered in
     * availableDrivers since the previous tick, posts NEGOTIATING_REQUEST once per driver, then
     * empties the list. A tick while processAvailableDrivers is false skips the batch but keeps
     * the timer running. No current request returns false and ends it.
     */
    private void startSelectDriverTimer() {

        if (selectDriverTimer != null) {
            selectDriverTimer.cancel();
        }

        selectDriverTimer = new IntervalTimer(getContext().getResources().getInteger(R.integer.search_interval)) {

            @Override
            public boolean onTick() {

                if (!requestIsPresent()) return false;
                if (!processAvailableDrivers) return true;


                for (DeviceSession dr : availableDrivers) {
                    messagingEngine.send(dr.getUserId().getId(), dr.getDeviceNum(), "request", String.format("{message : '%s', requestId : '%s'}", Keyword.PASSENGER_SELECT_DRIVER, getCurrentRequest().getId()));
                    AppBus.getInstance().post(new AsyncEvent(BookingEventType.NEGOTIATING_REQUEST));
                }
                availableDrivers.clear();
                return true;
            }

        };

        selectDriverTimer.start();
    }

    private void stopSelectDriverTimer() {
        if (selectDriverTimer != null) {
            selectDriverTimer.cancel();
            selectDriverTimer = null;
        }
    }

    /**
     * IDLE comes first, so the request is cleared and the timers are stopped before REQUEST_FAILED
     * is posted.
     */
    public void declareFailedRequest() {
        requestChangeState(BeltenorEngineState.IDLE);
        AppBus.getInstance().post(new AsyncEvent(BookingEventType.REQUEST_FAILED));
    }


    /**
     * Both overloads need a request whose driver is already set.
     */
    private void sendMsgToDriver(String mode, String message) {
        sendMsgToDriver(getCurrentRequest(), mode, message);
    }




    private void sendMsgToDriver(Request request, String mode, String message) {
        messagingEngine.send(request.getDriverId().getId(), request.getDriverDeviceNum(), mode, message);
    }

    /**
     * Converts route metres to kilometres and seconds to whole minutes. It prices 40 plus 2 per
     * minute plus 13.5 per whole kilometre less half, rounds up, and returns a range of plus or
     * minus 25% with the low end raised to 20. For example, 5300 m and 754 s give 5.3 km and 12
     * minutes, a fare of ceil(64 + 13.5 × 4.5) = 125, and a range of [94, 156].
     */
    public long[] computeFareEstimate(Route route) {
        double fare = 0;
        double estimatedDistance = route.getDistanceValue() / 1000.0f;
        double estimatedDuration = Math.floor((route.getDurationValue() / 60.0f));
        if (!"beltenor".equals("sakay")) {
            fare = 40 + (estimatedDuration * 2);
            if (estimatedDistance > 0.5) {
                fare = Math.ceil(fare + (13.5 * (Math.floor(estimatedDistance) - 0.5)));
            } else {
                fare = Math.ceil(fare);
            }
        } else {
            fare = 1 * estimatedDuration;
            if (estimatedDistance > 0.5) {
                fare = Math.ceil(fare + (20 * (Math.floor(estimatedDistance) - 0.5)));
            } else {
                fare = Math.ceil(fare);
            }
        }

        double minEst = fare - (fare * .25);
        double maxEst = fare + (fare * .25);

        // Lower bound never goes below 20
        if (!(minEst > 20)) {
            minEst = 20;
        }

        // Math.round sends halves upward, so a bound of 34.5 becomes 35.
        return new long[]{Math.round(minEst), Math.round(maxEst)};
    }

    /**
     * Uses the same fare formula as computeFareEstimate but a range of plus or minus 15%, so the
     * 125 example gives [106, 144].
     */
    public long[] computeFixedFare(Route route) {
        double fare = 0;
        double estimatedDistance = route.getDistanceValue() / 1000.0f;
        double estimatedDuration = Math.floor((route.getDurationValue() / 60.0f));
        if (!"beltenor".equals("sakay")) {
            fare = 40 + (estimatedDuration * 2);
            if (estimatedDistance > 0.5) {
                fare = Math.ceil(fare + (13.5 * (Math.floor(estimatedDistance) - 0.5)));
            } else {
                fare = Math.ceil(fare);
            }
        } else {
            fare = 1 * estimatedDuration;
            if (estimatedDistance > 0.5) {
                fare = Math.ceil(fare + (20 * (Math.floor(estimatedDistance) - 0.5)));
            } else {
                fare = Math.ceil(fare);
            }
        }

        double minEst = fare - (fare * .15);
        double maxEst = fare + (fare * .15);

        // Lower bound never goes below 20
        if (!(minEst > 20)) {
            minEst = 20;
        }

        return new long[]{Math.round(minEst), Math.round(maxEst)};
    }


    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /**
     * Overwrites the count kept by handleMessage, which keeps incrementing from the value set
     * here.
     */
    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public static float getRadius() {
        return radius;
    }

    /**
     * An instance method that writes the static field, so the value is shared by all instances.
     * Setting 0 brings back the default search distance.
     */
    public void setRadius(float radius) {
        BeltenorEngine.radius = radius;
    }
    @Subscribe
    @Override
    public void handleLocationUpdates(GoogleApiClientManager.LocationUpdate event) {
        super.handleLocationUpdates(event);
    }
}
