// Stand-in for the app's own server (not available here): the seeded driver, playing the driver
// app's side of a ride over the same messages, and the control paths (/standin/driver/...) that
// tell it to load, unload, cancel and chat.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DriverStandIn
{
    /** How the driver's messages reach the passenger (BackendServer delivers and stores them). */
    public interface Messenger
    {
        JsonObject send(String from, String source, String to, String destination, String type, JsonObject payload);
    }

    private final Store store;
    private Messenger messenger;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-driver");
        t.setDaemon(true);
        return t;
    });
    private String currentRequestId;
    private final List<String> chatsReceived = new ArrayList<>();

    public DriverStandIn(Store store)
    {
        this.store = store;
    }

    void start(Messenger messenger)
    {
        this.messenger = messenger;
        // The driver app's location heartbeat: keeps its device session fresh for the nearby search.
        scheduler.scheduleAtFixedRate(() -> {
            JsonObject session = deviceSession();
            if (session != null)
                store.update("deviceSessions", session, new JsonObject());
        }, 0, 15, TimeUnit.SECONDS);
    }

    void stop()
    {
        scheduler.shutdownNow();
    }

    JsonObject driver()
    {
        List<JsonObject> drivers = store.all("drivers");
        return drivers.isEmpty() ? null : drivers.get(0);
    }

    public String userId()
    {
        return Store.str(driver(), "userId");
    }

    JsonObject deviceSession()
    {
        JsonObject driver = driver();
        if (driver == null)
            return null;
        JsonObject where = new JsonObject();
        where.addProperty("driverId", Store.str(driver, "id"));
        List<JsonObject> found = store.find("deviceSessions", where, null, null, null);
        return found.isEmpty() ? null : found.get(0);
    }

    private String deviceNum()
    {
        return Store.str(deviceSession(), "deviceNum");
    }

    private double[] location()
    {
        return Store.latLng(deviceSession().get("coordinates"));
    }

    private JsonObject payload(String keyword, String requestId)
    {
        JsonObject payload = new JsonObject();
        payload.addProperty("message", keyword);
        if (requestId != null)
            payload.addProperty("requestId", requestId);
        return payload;
    }

    private JsonObject withDriverLocation(JsonObject payload)
    {
        double[] at = location();
        payload.addProperty("driverLatitude", at[0]);
        payload.addProperty("driverLongitude", at[1]);
        return payload;
    }

    private void reply(JsonObject to, String type, JsonObject payload)
    {
        scheduler.schedule(() -> messenger.send(userId(), deviceNum(), Store.str(to, "from"), Store.str(to, "source"), type, payload),
                200, TimeUnit.MILLISECONDS);
    }

    /** A message addressed to the driver's user. */
    public synchronized void receive(JsonObject message)
    {
        JsonElement p = message.get("payload");
        if (p == null || !p.isJsonObject())
            return;
        JsonObject payload = p.getAsJsonObject();
        String keyword = Store.str(payload, "message");
        String requestId = Store.str(payload, "requestId");
        if (keyword == null)
            return;
        switch (keyword)
        {
            case "PASSENGER_REQUEST_RIDE":
            {
                JsonObject request = store.get("requests", requestId);
                boolean busy = currentRequestId != null && !currentRequestId.equals(requestId);
                if (request == null || busy || Store.isSet(request, "cancelledAt") || Store.isSet(request, "driverId"))
                    reply(message, "request", payload("DRIVER_DECLARE_UNAVAILABLE", requestId));
                else
                    reply(message, "request", withDriverLocation(payload("DRIVER_DECLARE_AVAILABLE", requestId)));
                break;
            }
            case "PASSENGER_SELECT_DRIVER":
            {
                JsonObject request = store.get("requests", requestId);
                boolean busy = currentRequestId != null && !currentRequestId.equals(requestId);
                if (request == null || busy || Store.isSet(request, "cancelledAt")
                        || (Store.isSet(request, "driverId") && !userId().equals(Store.str(request, "driverId"))))
                {
                    reply(message, "request", payload("DRIVER_DECLARE_UNAVAILABLE", requestId));
                    break;
                }
                take(request);
                reply(message, "request", withDriverLocation(payload("DRIVER_CONFIRM_REQUEST", requestId)));
                break;
            }
            case "PASSENGER_CANCEL_REQUEST":
                requestCancelledByPassenger(requestId);
                break;
            case "PING":
            {
                double[] at = location();
                JsonObject pong = payload("PONG", null);
                pong.addProperty("latitude", at[0]);
                pong.addProperty("longitude", at[1]);
                pong.addProperty("speed", Store.num(deviceSession(), "speed", 0));
                pong.addProperty("bearing", Store.num(deviceSession(), "bearing", 0));
                reply(message, "volatile", pong);
                break;
            }
            case "PONG":
            case "MESSAGE_DELIVERED":
            case "MESSAGE_SEEN":
            case "MESSAGE_TYPING":
            case "MESSAGE_TYPING_STOPPED":
                break;
            default:
                // A chat line: base64 of UTF-8 text.
                String text;
                try
                {
                    text = new String(Base64.getDecoder().decode(keyword), StandardCharsets.UTF_8);
                }
                catch (IllegalArgumentException e)
                {
                    text = keyword;
                }
                chatsReceived.add(text);
                System.out.println("[standin] driver got chat: " + text);
        }
    }

    /** The driver accepts the request: driver, unit and acceptance are written on it. */
    private void take(JsonObject request)
    {
        JsonObject session = deviceSession();
        JsonObject unit = store.get("units", Store.str(session, "unitId"));
        double[] at = location();
        JsonObject values = new JsonObject();
        values.addProperty("driverId", userId());
        values.addProperty("unitId", Store.str(session, "unitId"));
        values.addProperty("driverDeviceNum", deviceNum());
        values.addProperty("driverMobileNum", unit != null && Store.isSet(unit, "mobileNum") ? Store.str(unit, "mobileNum")
                : Store.str(store.get("users", userId()), "mobileNum"));
        values.addProperty("acceptedAt", Store.now());
        values.add("driverLocation", Store.point(at[0], at[1]));
        values.add("metadata", withTripDistance(request));
        store.update("requests", request, values);
        currentRequestId = Store.str(request, "id");
        JsonObject hired = new JsonObject();
        hired.addProperty("hired", true);
        store.update("deviceSessions", session, hired);
    }

    private void release()
    {
        currentRequestId = null;
        JsonObject hired = new JsonObject();
        hired.addProperty("hired", false);
        store.update("deviceSessions", deviceSession(), hired);
    }

    public synchronized void requestCancelledByPassenger(String requestId)
    {
        if (requestId != null && requestId.equals(currentRequestId))
            release();
    }

    // ------------------------------------------------------------------ control paths

    /**
     * GET  /standin/driver            state of the driver (location, current request, chats received)
     * POST /standin/driver/load       loadedAt + DRIVER_LOAD_PASSENGER
     * POST /standin/driver/unload     {fare} unloadedAt, actualFare, metadata.tripDistance + DRIVER_UNLOAD_PASSENGER
     * POST /standin/driver/cancel     cancelledAt + DRIVER_CANCEL_REQUEST
     * POST /standin/driver/chat       {text} a chat line to the passenger
     * POST /standin/driver/move       {lat, lng} moves the driver
     * Parameters come as JSON body or query string; requestId defaults to the driver's current request.
     */
    public synchronized Api.Reply control(Api.Call call, String[] p)
    {
        if (p.length < 2 || !p[1].equals("driver"))
            return Api.error(404, "no such control");
        String action = p.length > 2 ? p[2] : "";
        JsonObject args = call.body.deepCopy();
        call.query.forEach((k, v) -> { if (!args.has(k)) args.addProperty(k, v); });

        if (action.isEmpty())
            return Api.json(200, state());
        if (action.equals("move"))
        {
            JsonObject values = new JsonObject();
            values.add("coordinates", Store.point(Store.num(args, "lat", 0), Store.num(args, "lng", 0)));
            store.update("deviceSessions", deviceSession(), values);
            return Api.json(200, state());
        }
        String requestId = Store.isSet(args, "requestId") ? Store.str(args, "requestId") : currentRequestId;
        JsonObject request = store.get("requests", requestId);
        if (request == null || !userId().equals(Store.str(request, "driverId")))
            return Api.error(409, "the driver has no such request");
        double[] at = location();
        JsonObject values = new JsonObject();
        JsonObject payload;
        switch (action)
        {
            case "load":
                values.addProperty("loadedAt", Store.now());
                values.add("loadLocation", Store.point(at[0], at[1]));
                payload = payload("DRIVER_LOAD_PASSENGER", requestId);
                break;
            case "unload":
            {
                if (!Store.isSet(args, "fare"))
                    return Api.error(400, "fare required");
                double fare = Store.num(args, "fare", 0);
                values.addProperty("unloadedAt", Store.now());
                values.add("unloadLocation", Store.point(at[0], at[1]));
                values.addProperty("actualFare", fare);
                values.add("metadata", withTripDistance(request));
                payload = payload("DRIVER_UNLOAD_PASSENGER", requestId);
                payload.addProperty("actualFare", fare);
                break;
            }
            case "cancel":
                values.addProperty("cancelledAt", Store.now());
                payload = payload("DRIVER_CANCEL_REQUEST", requestId);
                break;
            case "chat":
            {
                String text = Store.str(args, "text");
                if (text == null)
                    return Api.error(400, "text required");
                payload = payload(Api.base64(text), requestId);
                JsonObject sent = messenger.send(userId(), deviceNum(), Store.str(request, "passengerId"),
                        Store.str(request, "deviceNum"), "simple", payload);
                return Api.json(200, sent);
            }
            default:
                return Api.error(404, "no such control: " + action);
        }
        store.update("requests", request, values);
        if (action.equals("unload") || action.equals("cancel"))
            release();
        messenger.send(userId(), deviceNum(), Store.str(request, "passengerId"), Store.str(request, "deviceNum"), "request", payload);
        return Api.json(200, store.populate("requests", request));
    }

    /**
     * The request's metadata with the ride's distance, as the driver app records it when it takes the ride and
     * again when it ends it: from the pickup to the drop-off, in the Directions API's shape ({text, value} in
     * metres) that the app shows.
     */
    private static JsonObject withTripDistance(JsonObject request)
    {
        JsonElement m = request.get("metadata");
        JsonObject metadata = m != null && m.isJsonObject() ? m.getAsJsonObject().deepCopy() : new JsonObject();
        double[] from = Store.latLng(request.get("pickupLocation")), to = Store.latLng(request.get("dropoffLocation"));
        if (from == null || to == null)
            return metadata;
        long metres = Math.round(1000 * Store.distanceKm(from[0], from[1], to[0], to[1]));
        JsonObject distance = new JsonObject();
        distance.addProperty("text", metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0));
        distance.addProperty("value", metres);
        metadata.add("tripDistance", distance);
        return metadata;
    }

    private JsonObject state()
    {
        JsonObject state = new JsonObject();
        state.addProperty("userId", userId());
        state.addProperty("deviceNum", deviceNum());
        state.add("deviceSession", store.populate("deviceSessions", deviceSession()));
        state.add("currentRequestId", Store.nullable(currentRequestId));
        com.google.gson.JsonArray chats = new com.google.gson.JsonArray();
        chatsReceived.forEach(chats::add);
        state.add("chatsReceived", chats);
        return state;
    }
}
