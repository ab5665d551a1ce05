/*
 * Client-side engine for a ride-booking app: it tracks the device's location, reports it to the
 * server, finds nearby devices and exchanges chat and ping messages. Socket events arrive through
 * onMessagingEvent, are decoded into a Keyword and filtered by destination, and then handled by
 * handleMessage. Subclasses can override handleMessage to add more keywords. Location fixes enter
 * through handleLocationUpdates, which updates currentLocation, speed and bearing. Two interval
 * timers then reuse that state, one sending location logs and one repeating the nearby-device
 * query. Server results are published as AsyncEvent posts on the AppBus singleton, and
 * currentRequest holds the booking the other parts work from.
 */
package co.beltenor.core.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import co.beltenor.core.engine.messaging.Message;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.engine.messaging.MessagingEvent;
import co.beltenor.core.engine.messaging.SocketAdapter;
import co.beltenor.core.engine.models.Coordinates;
import co.beltenor.core.engine.models.DeviceSession;
import co.beltenor.core.engine.models.DeviceSessionSearchResult;
import co.beltenor.core.engine.models.Driver;
import co.beltenor.core.engine.models.Employee;
import co.beltenor.core.engine.models.LocationLog;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.engine.models.Unit;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.DeviceProfileManager;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.Notifier;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.core.utils.DateUtil;
import co.beltenor.core.utils.IntervalTimer;
import co.beltenor.core.utils.JSONSerializer;
import co.beltenor.core.utils.OneShotTimer;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.core.utils.SimpleCallback;
import co.beltenor.core.utils.SuperMath;
import co.beltenor.gleek.core.R;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BeltenorEngine {
    public static final String TAG = BeltenorEngine.class.getName();

    /**
     * Time of the last accepted fix; calculateMetrics divides distance by the time since this to
     * get speed.
     */
    private Date lastReading;
    private Coordinates currentLocation;
    /**
     * The last reference point and radius passed to queryNearbyDrivers; the periodic nearby-driver
     * timer reuses them on every tick.
     */
    private Coordinates referenceLocation;
    private Context context;
    private IntervalTimer checkNearbyDriversTimer;
    private IntervalTimer locationUpdateTimer;
    private double maxSearchDistance;
    private ArrayList<DeviceSessionSearchResult> nearbyDriversList;
    private OneShotTimer retrieveUnreadMsgsTimer;
    private Request currentRequest;
    private double distance;
    private double speed;
    private double bearing;
    protected Notifier notifier;
    protected BeltenorApiManager beltenorApiManager;
    protected MessagingEngine messagingEngine;
    protected GoogleApiClientManager googleApiClientManager;
    protected PrefStore prefStore;
    private TripPoint from;
    private TripPoint to;
    /**
     * Starts as true in the constructor and is sent to the server as the driver status in each
     * location log.
     */
    private boolean available;

    protected BeltenorEngine(Context context,
                          BeltenorApiManager beltenorApiManager,
                          MessagingEngine messagingEngine,
                          GoogleApiClientManager googleApiClientManager,
                          PrefStore prefStore) {
        this.available = true;
        this.context = context;
        this.beltenorApiManager = beltenorApiManager;
        this.messagingEngine = messagingEngine;
        this.googleApiClientManager = googleApiClientManager;
        this.prefStore = prefStore;
    }

    /**
     * Otto bus subscriber for socket state changes and incoming messages. Any exception is caught
     * and printed, so a malformed message cannot propagate out of the bus dispatch. A CONNECTED
     * event fetches messages that arrived while the socket was down.
     */
    @Subscribe public void onMessagingEvent(MessagingEvent event) {
        try {
            switch (event.getEvent()) {
                case CONNECTED:
                    Log.i("STATUS", "CONNECTED");
                    attemptToRetrieveUnreadMsgs();
                    break;
                case MESSAGED:
                case MESSAGED_ROOM:
                case ROOM:
                    Log.i("STATUS", "MESSAGED");
                    processMessage(event.getArgs().getData());
                    break;
                case DISCONNECTED:
                case CONNECTION_ERROR:
                    Log.i("STATUS", "DISCONNECTED");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNotifier(Notifier notifier) {
        this.notifier = notifier;
    }

    @SuppressWarnings("all")
    private void processMessage(Message message) {
        // Keyword selection: type "wallet" always maps to WALLET. Otherwise the payload's
        // "message" value must match an enum name, and an unknown name leaves the SIMPLE default.
        // A type of "error" then overrides the result with ERROR.
        HashMap payload = message.getPayload();
        Keyword keyword = Keyword.SIMPLE;
        try {
            keyword = "wallet".equalsIgnoreCase(message.getType())
                    ? Keyword.WALLET
                    : Keyword.valueOf(payload.get("message").toString());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        verifyMessageIntendedRecipient(message,
                message.getType().equals("error") ? Keyword.ERROR : keyword,
                payload);
    }

    /**
     * Wallet messages skip the destination check and are never marked delivered. Other messages
     * are handled only if their destination is empty or equals this device's Android ID or IMEI;
     * messages for any other device are dropped silently.
     */
    private void verifyMessageIntendedRecipient(Message message, Keyword keyword,
                                                HashMap<String, Object> payload) {
        String userDestination = message.getDestination();
        if (keyword == Keyword.WALLET) {
            handleMessage(keyword, message.getFrom().getId(), message.getSource(), payload, message);
        } else {
            if (TextUtils.isEmpty(userDestination) ||
                    userDestination.equals(DeviceProfileManager.getInstance().getAndroidID()) ||
                    userDestination.equals(DeviceProfileManager.getInstance().getIMEI())) {
                // A message with no sender is labelled "Ad engine". That label is also what keeps
                // it out of the markDelivered call below.
                String from = message.getFrom() == null ? "Ad engine" : message.getFrom().getId();
                handleMessage(keyword, from, message.getSource(), payload, message);
                if (!from.equals("Ad engine")) {
                    messagingEngine.markDelivered(from, message.getSource(), message.getId());
                }
            }
        }
    }

    /**
     * Base dispatch covers SIMPLE, PING and PONG only. Any other keyword, including WALLET and
     * ERROR, does nothing here unless a subclass overrides this method.
     */
    protected void handleMessage(Keyword keyword,
                                 String from,
                                 String deviceNum,
                                 HashMap<String, Object> payload,
                                 Message message) {
        switch (keyword) {
            case SIMPLE:
                AppBus.getInstance().post(new AsyncEvent(BookingEventType.MESSAGED, message));
                break;
            case PING:
                processPingMsg(from, deviceNum);
                break;
            case PONG:
                processPongMsg(from, deviceNum, message);
                break;
        }
    }

    /**
     * Answers a ping by sending this device's position, speed and bearing back to the sender as a
     * "volatile" message. Nothing is sent before the first fix. Locale.US keeps the decimal
     * separator a dot, so a latitude of 4.5 is written as 4.500000 in the JSON-like text.
     */
    private void processPingMsg(String userId, String deviceNum) {
        if (getCurrentLocation() == null) return;
        messagingEngine.send(userId, deviceNum, "volatile",
                String.format(Locale.US,
                        "{message : '%s', latitude : %f, longitude : %f, speed : %f, bearing : %f }",
                        Keyword.PONG, getCurrentLocation().getLat(),
                        getCurrentLocation().getLng(), speed, bearing));
    }


    /**
     * Turns a pong payload into a DeviceSession and posts it as a PONG event. If a field is
     * missing or cannot be parsed, the exception is printed and the session is still posted with
     * only the fields set before the failure.
     */
    private void processPongMsg(String userId, String deviceNum, Message message) {
        DeviceSession deviceSession = new DeviceSession();
        deviceSession.setUserId(userId);
        deviceSession.setDeviceNum(deviceNum);
        try {
            deviceSession.setCoordinates(
                    new Coordinates(
                            Double.parseDouble(message.getPayload().get("latitude").toString()),
                            Double.parseDouble(message.getPayload().get("longitude").toString())));
            deviceSession.setSpeed(Double.parseDouble(message.getPayload().get("speed").toString()));
            deviceSession.setBearing(Double.parseDouble(message.getPayload().get("bearing").toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppBus.getInstance().post(new AsyncEvent(BookingEventType.PONG, deviceSession));
    }

    public Coordinates getCurrentLocation() {
        return currentLocation;
    }

    public Request getCurrentRequest() {
        return currentRequest;
    }

    public void setCurrentRequest(Request currentRequest) {
        this.currentRequest = currentRequest;
    }

    public boolean requestIsPresent() {
        return currentRequest != null;
    }

    public void clearCurrentRequest() {
        currentRequest = null;
    }

    /**
     * Re-fetches the current request by id. On success it replaces the local copy and announces it
     * with REQUEST_AVAILABLE; failures are only logged by CommonSimpleCallback.
     */
    public void refreshCurrentRequest() {
        if (currentRequest == null) return;
        BeltenorService service = beltenorApiManager.getService();
        service.getRequest(currentRequest.getId()).enqueue(
                new CommonSimpleCallback<Request>() {
                    @Override public void onResponse(Response<Request> response) {
                        super.onResponse(response);
                        if (!response.isSuccessful()) return;
                        setCurrentRequest(response.body());
                        AppBus.getInstance().post(
                                new AsyncEvent(BookingEventType.REQUEST_AVAILABLE, getCurrentRequest()));
                    }
                });
    }

    public Context getContext() {
        return context;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    /**
     * Runs at most once: while a location timer exists, later calls return immediately. No timer
     * is created when active is false, so a later call with true can still start one.
     */
    public void startLocationUpdates(boolean active, final String appVersion) {
        if (locationUpdateTimer != null) return;
        if (active) {
            locationUpdateTimer = new IntervalTimer(context.getResources().
                    getInteger(R.integer.location_update_interval)) {
                Coordinates currentCoordinates = null;
                int cycles;
                {
                    cycles = 0;
                }
                @Override
                public boolean onTick() {
                    if (currentLocation == null) return true;
                    if (currentCoordinates == null) {
                        currentCoordinates = currentLocation;
                    }
                    sendLocation(currentLocation, appVersion);
                    cycles++;
                    if (cycles > 6) {
                        cycles = 0;
                    }
                    return true;
                }
            };
            locationUpdateTimer.start();
        }
    }

    /**
     * Sends a location log only when the logged user is a driver, a location is given, a unit is
     * assigned and the employee has an organization. Otherwise the call does nothing and returns
     * without reporting anything.
     */
    public void sendLocation(Coordinates coordinates, String appVersion) {
        boolean validData = beltenorApiManager.loggedUserIsADriver() &&
                coordinates != null &&
                beltenorApiManager.getUnit() != null &&
                beltenorApiManager.getEmployee().getOrganizationId() != null;
        if (validData) {
            Employee employee = beltenorApiManager.getEmployee();
            Unit unit = beltenorApiManager.getUnit();
            Driver driver = beltenorApiManager.getDriver();
            BeltenorService service = beltenorApiManager.getService();
            LocationLog logMessage = new LocationLog();
            logMessage.setOrganizationId(employee.getOrganizationId().getId());
            logMessage.setUnitId(unit.getId());
            logMessage.setDriverId(driver.getId());
            logMessage.setUserId(employee.getUserId().getId());
            logMessage.setDeviceNum(unit.getDeviceNum());
            logMessage.setCoordinates(coordinates);
            // The log is marked hired only when there is a current request and a driver has been
            // assigned to it.
            logMessage.setHired(currentRequest != null && currentRequest.getDriverId() != null);
            logMessage.setSpeed(speed);
            logMessage.setBearing(bearing);
            logMessage.setAppVersion(appVersion);
            logMessage.setDriverStatus(available ? "available" : "unavailable");
            // The upload is asynchronous; success and failure are only written to the debug log,
            // and a failed log is not retried.
            Call<Void> call = service.createLocationLog(logMessage);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    if (response.body() != null) {
                        JSONSerializer serializer = JSONSerializer.getInstance();
                        JSONObject jo = serializer.toJSONObject(response.body(), LocationLog.class);
                        Log.d(BeltenorEngine.class.getName(), jo.toString());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.d(BeltenorEngine.class.getName(), "ERROR");
                }
            });
        }
    }

    /**
     * Creates the list that query results are copied into, then repeats the nearby-device query at
     * a resource-defined interval. Ticks are skipped until a query has stored a reference point
     * and a non-zero radius, and while no user is logged in.
     */
    protected void startCheckNearbyDrivers() {
        nearbyDriversList = new ArrayList<>();
        checkNearbyDriversTimer = new IntervalTimer(context.getResources().
                getInteger(R.integer.nearyby_driver_query_interval)) {
            @Override
            public boolean onTick() {
                if (referenceLocation == null || maxSearchDistance == 0) return true;
                if (beltenorApiManager.getSession().isLoggedIn()) {
                    queryNearbyDrivers(referenceLocation);
                }
                return true;
            }
        };
        checkNearbyDriversTimer.start();
    }


    /**
     * Cancels the timer but keeps the reference, so a later startCheckNearbyDrivers replaces it
     * with a new timer.
     */
    protected void stopCheckNearbyDrivers() {
        if (checkNearbyDriversTimer != null) {
            checkNearbyDriversTimer.cancel();
        }
    }

    /**
     * Reuses the radius from the previous query; before any query has set one the radius is 0.
     */
    public void queryNearbyDrivers(Coordinates reference) {
        queryNearbyDrivers(reference, maxSearchDistance);
    }

    public void queryNearbyDrivers(Coordinates reference, double radiusInMetters) {
        queryNearbyDrivers(reference, radiusInMetters, null, false);
    }

    public void queryNearbyDrivers(Coordinates reference, double radiusInMetters, boolean driver) {
        queryNearbyDrivers(reference, radiusInMetters, null, false);
    }


    /**
     * Base callback for service calls: non-successful responses are logged with their message and
     * failures are printed. Anonymous subclasses call super first and then do their own handling.
     */
    private class CommonSimpleCallback<T> extends SimpleCallback<T> {
        @Override public void onResponse(Response<T> response) {
            if (!response.isSuccessful()) {
                Log.e(BeltenorEngine.class.getName(), response.message());
            }
        }

        @Override public void onFailure(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Records the reference and radius for the periodic timer before sending the request, so these
     * are saved even if building the filter fails.
     */
    protected void queryNearbyDrivers(final Coordinates reference, final double radiusInMeters,
                                      final SimpleCallback<List<DeviceSessionSearchResult>> callback, boolean driver) {
        Log.d(TAG, "queryNearbyDrivers: " + "Latlng: " + reference.toLatLng());
        referenceLocation = reference;
        maxSearchDistance = radiusInMeters;
        JSONObject conditions = null;

        try {
            int delta = context.getResources().getInteger(R.integer.driver_alive_age);
            // Only devices updated within driver_alive_age are matched, and this device's own unit
            // is excluded when one is assigned. Only JSONException is caught here.
            Unit unit = beltenorApiManager.getUnit();
            // With a unit of id "u7", the text becomes {updatedAt : { $gte : '<iso date>'}, unitId
            // : { $ne : 'u7'}}; with no unit the closing brace ends it after the date and the null
            // argument is ignored.
            String predicate = String.format("{updatedAt : { $gte : '%s'}" +
                    (unit == null ? "}" : ", unitId : { $ne : '%s'}}"),
                    DateUtil.toIsoDate(DateUtil.addDate(new Date(), -delta)), unit == null ? null : unit.getId());
            conditions = new JSONObject(predicate);
            final BeltenorService service = beltenorApiManager.getService();
            // The service takes longitude before latitude, and the radius is divided by 1000, so
            // 1500 becomes 1.5.
            service.findNearDevices(reference.getLng(), reference.getLat(),
                    radiusInMeters / 1000, conditions)
                    .enqueue(new CommonSimpleCallback<List<DeviceSessionSearchResult>>() {
                        @Override
                        public void onResponse(Response<List<DeviceSessionSearchResult>> response) {
                            super.onResponse(response);
                            if (!response.isSuccessful()) return;
                            // The shared list is emptied and refilled in place, so callers holding
                            // it from getNearbyDriversList see the new results; subscribers get
                            // the same results through NEARBY_DRIVERS_UPDATE.
                            nearbyDriversList.clear();
                            nearbyDriversList.addAll(response.body());
                            if (AppBus.getInstance() != null) {
                                AppBus.getInstance().post(
                                        new AsyncEvent(Keyword.NEARBY_DRIVERS_UPDATE, response.body()));
                            }
                            if (callback != null) {
                                callback.onResponse(response);
                            }
                        }


                        @Override public void onFailure(Throwable t) {
                            super.onFailure(t);
                            if (callback != null) {
                                callback.onFailure(t);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared list itself, which every successful query overwrites; it stays null until
     * startCheckNearbyDrivers has run.
     */
    public ArrayList<DeviceSessionSearchResult> getNearbyDriversList() {
        return nearbyDriversList;
    }

    /**
     * The text is Base64 encoded from UTF-8 without line breaks, so quotes or newlines in it
     * cannot break the single-quoted payload; "hi" is sent as aGk=. The requestId is inserted
     * without quotes.
     */
    protected void sendMessage(String userId, String deviceNum, String message, String requestId) {
        try {
            String encodedMessage = Base64.encodeToString(message.getBytes("UTF-8"), Base64.NO_WRAP);
            messagingEngine.send(userId, deviceNum, "simple", String.format("{message : '%s', requestId : %s}",
                    encodedMessage, requestId));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only builds the call; the caller must enqueue or execute it. The result is capped at the
     * max_last_messages resource, and null is returned if the filter text is not valid JSON.
     */
    public Call<List<Message>> getUnreadMessages() {
        BeltenorService service = beltenorApiManager.getService();
        String destinations = "[\"" + DeviceProfileManager.getInstance().getIMEI() + "\",\"" +
                DeviceProfileManager.getInstance().getAndroidID() + "\"]";
        String filter = String.format("{to : '%s', destination : %s, deliveredAt : null}",
                beltenorApiManager.getSession().getUserId().getId(), destinations);
        // The filter that is sent matches messages addressed to this user and this device's IMEI
        // that have no deliveredAt yet.
        filter = String.format("{to : '%s', destination : '%s', deliveredAt : null}",
                beltenorApiManager.getSession().getUserId().getId(),
                DeviceProfileManager.getInstance().getIMEI());
        try {
            JSONObject conditions = new JSONObject(filter);
            return service.getMessages(conditions,
                    0, context.getResources().getInteger(R.integer.max_last_messages));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same query shape as getUnreadMessages, but it selects messages that have not been seen
     * instead of those not yet delivered.
     */
    public Call<List<Message>> getUnseenMessages() {
        BeltenorService service = beltenorApiManager.getService();
        String filter = String.format("{to : '%s', destination : '%s', seenAt : null}",
                beltenorApiManager.getSession().getUserId().getId(),
                DeviceProfileManager.getInstance().getIMEI());
        try {
            JSONObject conditions = new JSONObject(filter);
            return service.getMessages(conditions,
                    0, context.getResources().getInteger(R.integer.max_last_messages));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Call<List<Message>> getMessages(String requestId) {
        return getMessages(requestId, "{ \"createdAt\" : 1}", null, null);
    }

    public Call<List<Message>> getMessages(Date date, String interlocutor) {
        return getMessages(date, interlocutor, "createdAt DESC", null, null, false);
    }

    public Call<List<Message>> getMessages(Date date, String other, String sort,
                                           boolean unreadOnly) {
        return getMessages(date, other, sort, null, null, unreadOnly);
    }

    public Call<List<Message>> getMessages(Date date, String interlocutor, Integer skip,
                                           Integer limit) {
        return getMessages(date, interlocutor, "createdAt DESC", skip, limit, false);
    }

    public Call<List<Message>> getMessages(Date date, String interlocutor, @Nullable Integer skip,
                                           @Nullable Integer limit,
                                           boolean unreadOnly) {
        return getMessages(date, interlocutor, "createdAt DESC", skip, limit, unreadOnly);
    }

    /**
     * Matches "simple" chat messages whose payload carries this requestId and has no payload type.
     * The requestId is concatenated into the JSON text unescaped, so it must not contain quotes.
     */
    public Call<List<Message>> getMessages(String requestId, @Nullable String sort,
                                           @Nullable Integer skip, @Nullable Integer limit) {
        BeltenorService service = beltenorApiManager.getService();
        String predicate = String.format("{ \"payload.requestId\" : \""
                + requestId + "\",\"type\" : \"simple\", " +
                "\"payload.type\" : null}");
        JSONObject conditions =
                null;
        try {
            conditions = new JSONObject(predicate);
            return service.getMessages(conditions,
                    sort, skip, limit, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a filter for chat in both directions between the logged user and the interlocutor,
     * created at or after the date. With me "u1" and interlocutor "u2" it matches from u2 to u1 or
     * from u1 to u2. An empty interlocutor keeps only the user side, which matches any message to
     * or from the user.
     */
    public Call<List<Message>> getMessages(Date date, @Nullable String interlocutor,
                                           @Nullable String sort, @Nullable Integer skip,
                                           @Nullable Integer limit,
                                           boolean unreadOnly) {
        // When unreadOnly is set, an extra clause requiring deliveredAt to be null is added as a
        // further element of the top-level $and.
        String unreadOnlyPredicate = "";
        if (unreadOnly) {
            unreadOnlyPredicate = ",{deliveredAt : null}";
        }
        final String me = beltenorApiManager.getSession().getUserId().getId();
        String predicate = String.format("{ $and : [ { $or : [ { $and : [" +
                        (TextUtils.isEmpty(interlocutor) ? "" : String.format("{from : '%s'},", interlocutor)) +
                        "{to : '%s'}]}, { $and : [{from : '%s'}" +
                        (TextUtils.isEmpty(interlocutor) ? "" : String.format(",{to : '%s'}", interlocutor)) +
                        "]}]}, {createdAt : { '>=' : '%s'}}, {type : '%s'} " +
                        unreadOnlyPredicate +
                        "]}", me, me,
                DateUtil.toIsoDate(date), "simple");
        JSONObject conditions = null;

        try {
            conditions = new JSONObject(predicate);
            BeltenorService service = beltenorApiManager.getService();
            return service.getMessages(conditions, sort, skip, limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * The filter argument is the field name compared with the logged user's id. A request matches
     * only if a unit is assigned, it is not cancelled or unloaded, and it was created within the
     * last 21600000 ms, which is six hours. The newest match comes first.
     */
    protected void retrieveLastPendingRequest(String filter,
                                              final SimpleCallback<List<Request>> callback) {
        JSONObject conditions;
        try {
            String predicate = String.format("{%s : '%s', unitId : {'!' : null}, cancelledAt : " +
                            "null, unloadedAt : null, createdAt : { '>' : '%s' } }",
                    filter, beltenorApiManager.getSession().getUserId().getId(),
                    DateUtil.toIsoDate(new Date(new Date().getTime() - 21600000)));

            conditions = new JSONObject(predicate);
            BeltenorService service = beltenorApiManager.getService();
            Call<List<Request>> call = service.getRequests(conditions, "createdAt DESC");
            call.enqueue(
                    new CommonSimpleCallback<List<Request>>() {
                        @Override
                        public void onResponse(Response<List<Request>> response) {
                            super.onResponse(response);
                            List<Request> requests = response.body();
                            // The newest match becomes the current request. An unsuccessful or
                            // empty response posts REQUEST_UNAVAILABLE and leaves any existing
                            // current request in place. A network failure posts REQUEST_ERROR
                            // instead.
                            if (response.isSuccessful() && requests != null && requests.size() > 0) {
                                setCurrentRequest(requests.get(0));
                                AppBus.getInstance().post(
                                        new AsyncEvent(BookingEventType.REQUEST_AVAILABLE));
                            } else {
                                AppBus.getInstance().post(
                                        new AsyncEvent(BookingEventType.REQUEST_UNAVAILABLE));
                            }
                            if (callback != null) {
                                callback.onResponse(response);
                            }
                        }

                        @Override public void onFailure(Throwable t) {
                            super.onFailure(t);
                            AppBus.getInstance().post(
                                    new AsyncEvent(BookingEventType.REQUEST_ERROR));
                            if (callback != null) {
                                callback.onFailure(t);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches undelivered messages and feeds each through the normal message path from the last
     * index to the first. Success cancels any pending retry; failure schedules one through the
     * one-shot timer, which calls this method again.
     */
    public void attemptToRetrieveUnreadMsgs() {
        Call<List<Message>> call = getUnreadMessages();
        call.enqueue(new CommonSimpleCallback<List<Message>>() {
            @Override
            public void onResponse(Response<List<Message>> response) {
                super.onResponse(response);
                if (!response.isSuccessful()) return;
                List<Message> messages = response.body();
                for (int i = messages.size() - 1; i >= 0 ; i--) {
                    processMessage(messages.get(i));
                }
                stopRetrieveUnreadMsgsTimer();
            }


            @Override public void onFailure(Throwable t) {
                super.onFailure(t);
                stopRetrieveUnreadMsgsTimer();
                // Stop must come first: start returns early while a timer reference exists, so
                // without clearing it no new retry would be scheduled.
                startRetrieveUnreadMsgsTimer();
            }
        });
    }

    /**
     * Keeps at most one retry pending at a time; the delay comes from the read_attempt_unread
     * resource.
     */
    private void startRetrieveUnreadMsgsTimer() {
        if (retrieveUnreadMsgsTimer != null) return;
        retrieveUnreadMsgsTimer = new OneShotTimer(context.getResources().getInteger(
                R.integer.read_attempt_unread)) {
            @Override public void onDone() {
                attemptToRetrieveUnreadMsgs();
            }
        };
        retrieveUnreadMsgsTimer.start();
    }

    /**
     * Nulling the reference is what lets startRetrieveUnreadMsgsTimer create a new timer later.
     */
    private void stopRetrieveUnreadMsgsTimer() {
        if (retrieveUnreadMsgsTimer != null) {
            retrieveUnreadMsgsTimer.cancel();
            retrieveUnreadMsgsTimer = null;
        }
    }

    /**
     * The first fix becomes the baseline. Later fixes are accepted only once the distance from the
     * baseline reaches minimum_distance_travelled divided by 1000; a resource value of 20 gives a
     * threshold of 0.02. Smaller moves leave location and timestamp unchanged, so slow motion
     * builds up until the threshold is crossed.
     */
    private void calculateMetrics(Coordinates current) {
        Date now = new Date();

        if (currentLocation == null) {
            currentLocation = current;
            lastReading = now;
        } else {
            distance = SuperMath.getDistance(currentLocation.toLatLng(), current.toLatLng());
            if (distance >= context.getResources().getInteger(R.integer.minimum_distance_travelled) * 1.0f / 1000) {

                double newBearing = SuperMath.getBearing(currentLocation.toLatLng(), current.toLatLng());
                // A computed bearing of exactly 0 keeps the previous bearing instead of
                // overwriting it.
                if (newBearing != 0) {
                    bearing = newBearing;
                }
                // Speed comes from the accepted distance and the time since the previous accepted
                // reading.
                speed = SuperMath.getSpeed(distance, lastReading, now);
                currentLocation = current;
                lastReading = now;
            }
        }
    }

    public interface SnappedPointsCb {
        void onDone(Coordinates[] coordinates);
    }

    @SuppressWarnings("all")
    public void snapPoint(Coordinates coordinates, SnappedPointsCb cb) {
        snapPoints(new Coordinates[]{coordinates}, cb);
    }

    /**
     * The callback is called exactly once on every path. When snapping is disabled it gets the
     * first point twice; on a failed or non-successful call it gets whatever was parsed, often an
     * empty array.
     */
    @SuppressWarnings("all")
    public void snapPoints(Coordinates[] coordinates, SnappedPointsCb cb) {
        boolean snapEnabled = context.getResources().getBoolean(R.bool.google_snap_to_roads_enable);
        if (snapEnabled) {
            String points = "";
            // Points are joined as lat,lng pairs separated by pipes. Locale.US keeps dots as
            // decimal separators. Two points give "1.000000,2.000000|3.000000,4.000000" once the
            // leading pipe is removed.
            for (Coordinates coords : coordinates) {
                points += String.format(Locale.US, "|%f,%f", coords.getLat(), coords.getLng());
            }
            points = points.substring(1);
            final ArrayList<Coordinates> results = new ArrayList<>();
            BeltenorService beltenorService = beltenorApiManager.getService();
            Call<HashMap<String, Object>> call =
                    beltenorService.getSnappedPoints(String.format("%s?path=%s&key=%s",
                            context.getResources().getString(R.string.google_snap_to_roads_url),
                            points,
                            context.getResources().getString(R.string.google_snap_to_roads)));
            call.enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call,
                                       Response<HashMap<String, Object>> response) {
                    try {
                        if (!response.isSuccessful()) return;
                        // The parsed body is Gson's generic map form, so each snapped point is a
                        // LinkedTreeMap whose "location" entry holds "latitude" and "longitude".
                        final ArrayList result = (ArrayList) response.body().get("snappedPoints");
                        if (!result.isEmpty()) {
                            for (int i = 0; i < result.size(); i++) {
                                LinkedTreeMap data = (LinkedTreeMap) ((LinkedTreeMap) result.get(i)).get("location");
                                double lat = Double.parseDouble(data.get("latitude").toString());
                                double lng = Double.parseDouble(data.get("longitude").toString());
                                results.add(new Coordinates(lat, lng));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Running in finally means the callback fires even after the early return
                        // for a non-successful response or a parse exception, so callers are never
                        // left waiting.
                        cb.onDone(results.toArray(new Coordinates[]{}));
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    t.printStackTrace();
                    cb.onDone(results.toArray(new Coordinates[]{}));
                }
            });
        } else {
            cb.onDone(new Coordinates[]{coordinates[0], coordinates[0]});
        }
    }

    /**
     * The overloads without a pickup location read it from currentRequest, so a current request
     * must be set first.
     */
    public boolean allowedDriverDistance(Coordinates driverCoordinates) {
        return allowedDriverDistance(currentRequest.getPickupLocation(), driverCoordinates);
    }

    public boolean allowedDriverDistance(Coordinates driverCoordinates, double allowedDistance) {
        return allowedDriverDistance(currentRequest.getPickupLocation(), driverCoordinates, allowedDistance);
    }

    /**
     * Uses the allowed_distance resource as the limit; the check is inclusive, so a distance equal
     * to the limit is allowed.
     */
    public boolean allowedDriverDistance(Coordinates pickupLocation, Coordinates driverCoordinates) {
        final double allowedDistance = context.getResources().getInteger(R.integer.allowed_distance);

        return allowedDriverDistance(pickupLocation, driverCoordinates, allowedDistance);
    }

    public boolean allowedDriverDistance(Coordinates pickupLocation, Coordinates driverCoordinates,
                                         double allowedDistance) {
        final double driverDistance =
                SuperMath.getDistance(pickupLocation.toLatLng(), driverCoordinates.toLatLng());
        return driverDistance <= allowedDistance;
    }

    /**
     * True only when the socket adapter exists, the messaging engine is connected and the Google
     * API client is present and connected.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isConnected() {
        return SocketAdapter.getInstance() != null &&
                messagingEngine.isConnected() &&
                googleApiClientManager != null && googleApiClientManager.isConnected();
    }

    /**
     * Three lines: the configured API server, then socket and Google API state, each shown as
     * "connected" or "---".
     */
    public String getDebugInfo() {
        return String.format("server: %s\nsocket: %s\ngoogle api: %s",
                context.getResources().getString(R.string.api_server),
                SocketAdapter.getInstance() != null &&
                        SocketAdapter.getInstance().isConnected() ? "connected" : "---",
                googleApiClientManager != null && googleApiClientManager.isConnected() ?
                        "connected" : "---");
    }

    /**
     * On the first fix the nearby query runs before calculateMetrics, because calculateMetrics
     * sets currentLocation and the null check would then never pass. That first query also stores
     * the reference and radius the periodic timer depends on. The radius is read from the stored
     * preference, falling back to the max_search_distance resource.
     */
    protected void handleLocationUpdates(GoogleApiClientManager.LocationUpdate locationUpdate) {
        Coordinates current = new Coordinates(locationUpdate.getLocation());
        if (this.currentLocation == null && prefStore != null) {
            int defaultSearchDistance = context.getResources().getInteger(R.integer.max_search_distance);
            int distance = prefStore.reader().getInt("request_age", defaultSearchDistance);
            queryNearbyDrivers(current, distance);
        }
        calculateMetrics(current);
    }

    public boolean isAvailable() {
        return available;
    }

    @SuppressWarnings("all")
    public void setAvailable(boolean available) {
        this.available = available;
    }

    public double getBearing() {
        return bearing;
    }

    public TripPoint getTo() {
        return to;
    }

    public void setTo(TripPoint to) {
        this.to = to;
    }

    public TripPoint getFrom() {
        return from;
    }

    public void setFrom(TripPoint from) {
        this.from = from;
    }
}
