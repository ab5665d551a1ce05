// Stand-in for the app's own server (not available here): the REST routes the app calls
// (also reached by socket.io virtual requests), answered from the in-memory Store.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Api
{
    /** Access tokens live this long (seconds, system property standin.tokenTtl), then the client must refresh. */
    static final long TOKEN_TTL_MS = Long.getLong("standin.tokenTtl", 3600) * 1000;

    /** Collections served with plain find/findOne/create/update/destroy. */
    private static final Set<String> BLUEPRINTS = Set.of("requests", "requestaddresses", "messages", "presets",
            "promos", "drivers", "units", "employees", "feedbacks", "areas", "organizations", "users", "devices",
            "notifications", "locationLogs", "rooms");

    /** An answer: status, JSON body (or raw bytes), headers. */
    public static class Reply
    {
        public final int status;
        public final JsonElement body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] bytes;
        public String contentType = "application/json; charset=utf-8";

        Reply(int status, JsonElement body)
        {
            this.status = status;
            this.body = body;
        }

        public byte[] content()
        {
            if (bytes != null)
                return bytes;
            return (body == null ? "" : body.toString()).getBytes(StandardCharsets.UTF_8);
        }
    }

    /** An incoming call, from HTTP or from a socket.io virtual request. */
    public static class Call
    {
        public String method;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public JsonObject body = new JsonObject();
        public String authorization;
        public byte[] upload;
        public String uploadName;
        public String baseUrl;
    }

    private final Store store;
    private final DriverStandIn driver;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    public Api(Store store, DriverStandIn driver)
    {
        this.store = store;
        this.driver = driver;
    }

    static Reply json(int status, JsonElement body)
    {
        return new Reply(status, body);
    }

    static Reply error(int status, String message)
    {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("error", message);
        return new Reply(status, body);
    }

    public Reply handle(Call call)
    {
        try
        {
            return route(call);
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            return error(500, String.valueOf(e));
        }
    }

    private Reply route(Call call)
    {
        String[] p = call.path.replaceAll("^/+|/+$", "").split("/");
        String m = call.method.toUpperCase();
        String head = p[0];

        // Open paths: login and registration, uploads, the stand-in's own controls.
        if (head.equals("sessions") && m.equals("POST"))
            return login(call.body);
        if (head.equals("users") && p.length == 2 && p[1].equals("exists"))
            return store.find("users", eq("username", call.query.get("username")), null, null, null).isEmpty()
                    ? error(404, "not found") : json(200, new JsonObject());
        if (head.equals("users") && p.length == 3 && p[1].equals("request-change-password"))
            return requestChangePassword(p[2]);
        if (head.equals("users") && p.length == 1 && m.equals("POST"))
            return register(call.body);
        if (head.equals("uploads") && p.length == 2 && m.equals("GET"))
            return serveUpload(p[1]);
        if (head.equals("standin") && p.length == 3 && p[1].equals("sessions") && p[2].equals("expire"))
            return expireSession(Store.str(call.body, "accessToken"));
        if (head.equals("standin"))
            return driver.control(call, p);

        JsonObject me = authenticate(call.authorization);
        if (me == null)
            return call.authorization == null || call.authorization.trim().isEmpty()
                    ? error(403, "not logged in") : error(401, "invalid or expired token");
        String meId = Store.str(me, "id");

        switch (head)
        {
            case "upload":
                return upload(call);
            case "passengerstats":
                return passengerStats(p.length > 1 ? p[1] : meId);
            case "devices":
                if (m.equals("POST") && p.length == 1)
                    return createDevice(call.body);
                break;
            case "requests":
                if (m.equals("POST") && p.length == 1)
                    return createRequest(call.body, meId);
                if (m.equals("PUT") && p.length == 2)
                    return updateRequest(p[1], call.body);
                break;
            case "deviceSessions":
                if (p.length == 2 && p[1].equals("search"))
                    return searchDeviceSessions(call);
                break;
            case "fares":
                if (p.length == 2 && p[1].equals("compute"))
                    return computeFare(call.query);
                break;
            case "places":
                if (p.length == 2 && p[1].equals("findPlaces"))
                    return findPlaces(call.query, call.query.get("keyword") != null && !call.query.get("keyword").isEmpty());
                if (p.length == 2 && p[1].equals("search"))
                    return findPlaces(call.query, false);
                break;
            case "spots":
                if (p.length == 2 && p[1].equals("search"))
                    return searchSpots(call.query);
                break;
            case "requestaddresses":
                return requestAddresses(call, p, meId);
            case "notifications":
                if (m.equals("POST") && p.length == 3 && p[1].equals("markasread"))
                    return markAsRead(p[2], meId);
                if (m.equals("GET") && p.length == 1)
                    return notifications(call.query, meId);
                break;
            case "messages":
                if (m.equals("GET") && p.length == 1)
                    return messages(call.query, meId);
                break;
            case "promos":
                if (p.length == 2 && p[1].equals("checkpromo"))
                    return checkPromo(call.query);
                break;
            case "feedbacks":
                if (m.equals("POST"))
                {
                    if (!Store.isSet(call.body, "userId"))
                        call.body.addProperty("userId", meId);
                }
                break;
            case "organizations":
                if (p.length == 3 && p[1].equals("getOrganizationName"))
                {
                    JsonObject org = store.get("organizations", p[2]);
                    if (org == null)
                        return error(404, "not found");
                    JsonObject body = new JsonObject();
                    body.addProperty("id", Store.str(org, "id"));
                    body.addProperty("name", Store.str(org, "name"));
                    return json(200, body);
                }
                break;
            case "users":
                if (m.equals("PUT") && p.length == 2 && !p[1].equals(meId))
                    return error(403, "not your account");
                break;
        }
        if (BLUEPRINTS.contains(head))
            return blueprint(m, head, p, call);
        return error(404, "no route " + m + " /" + call.path);
    }

    // ------------------------------------------------------------------ generic blueprints

    private Reply blueprint(String m, String collection, String[] p, Call call)
    {
        if (p.length > 2)
            return error(404, "no route");
        String id = p.length == 2 ? p[1] : null;
        switch (m)
        {
            case "GET":
                if (id != null)
                {
                    JsonObject record = store.get(collection, id);
                    return record == null ? error(404, "not found") : json(200, store.populate(collection, record));
                }
                return json(200, store.populateAll(collection, findAll(collection, call.query)));
            case "POST":
                if (id != null)
                    return error(404, "no route");
                return json(201, store.populate(collection, store.insert(collection, store.normalize(collection, call.body))));
            case "PUT":
            case "PATCH":
            {
                JsonObject record = store.get(collection, id);
                if (record == null)
                    return error(404, "not found");
                return json(200, store.populate(collection, store.update(collection, record, call.body)));
            }
            case "DELETE":
            {
                JsonObject record = store.get(collection, id);
                if (record == null)
                    return error(404, "not found");
                store.remove(collection, id);
                return json(200, store.populate(collection, record));
            }
        }
        return error(405, "method not allowed");
    }

    private List<JsonObject> findAll(String collection, Map<String, String> query)
    {
        JsonElement where = Store.parseLenient(query.get("where"));
        if (where == null)
        {
            // Sails also takes plain attributes from the query string as equality criteria.
            JsonObject criteria = new JsonObject();
            for (Map.Entry<String, String> q : query.entrySet())
                if (!Set.of("where", "sort", "skip", "limit", "populate", "native", "currentLocation").contains(q.getKey()))
                    criteria.addProperty(q.getKey(), q.getValue());
            where = criteria;
        }
        return store.find(collection, where, query.get("sort"), Store.parseInt(query.get("skip")), Store.parseInt(query.get("limit")));
    }

    private static JsonObject eq(String key, String value)
    {
        JsonObject where = new JsonObject();
        where.add(key, Store.nullable(value));
        return where;
    }

    // ------------------------------------------------------------------ sessions and users

    /** The user owning a valid, unexpired access token ("Bearer <token>"), or null. */
    public JsonObject authenticate(String authorization)
    {
        if (authorization == null)
            return null;
        String token = authorization.replaceFirst("(?i)^bearer\\s+", "").trim();
        if (token.isEmpty())
            return null;
        List<JsonObject> sessions = store.find("sessions", eq("accessToken", token), null, null, null);
        if (sessions.isEmpty())
            return null;
        JsonObject session = sessions.get(0);
        if (Store.num(session, "expiresAtMs", 0) < System.currentTimeMillis())
            return null;
        return store.get("users", Store.str(session, "userId"));
    }

    private Reply login(JsonObject auth)
    {
        String username = Store.str(auth, "username"), password = Store.str(auth, "password");
        String fbId = Store.str(auth, "fbId");
        String accessToken = Store.str(auth, "accessToken"), refreshToken = Store.str(auth, "refreshToken");
        JsonObject user;
        if (refreshToken != null)
        {
            // Refresh: both tokens must belong to one session; the old pair is retired.
            JsonObject where = eq("refreshToken", refreshToken);
            where.add("accessToken", Store.nullable(accessToken));
            List<JsonObject> found = store.find("sessions", where, null, null, null);
            if (found.isEmpty())
                return error(403, "invalid refresh token");
            store.remove("sessions", Store.str(found.get(0), "id"));
            user = store.get("users", Store.str(found.get(0), "userId"));
        }
        else if (fbId != null)
        {
            List<JsonObject> found = store.find("users", eq("fbId", fbId), null, null, null);
            String email = Store.str(auth, "email");
            if (found.isEmpty() && email != null && !email.isEmpty())
                found = store.find("users", eq("username", email), null, null, null);
            if (!found.isEmpty())
                user = found.get(0);
            else if (email == null || email.isEmpty())
                return error(400, "email required for a new account");
            else
            {
                user = new JsonObject();
                user.addProperty("username", email);
                user.addProperty("email", email);
                user = store.insert("users", user);
            }
            if (!Store.isSet(user, "fbId"))
                store.update("users", user, obj("fbId", fbId));
        }
        else
        {
            List<JsonObject> found = store.find("users", eq("username", username), null, null, null);
            if (username == null || password == null || found.isEmpty() || !password.equals(Store.str(found.get(0), "password")))
                return error(400, "invalid username or password");
            user = found.get(0);
        }
        if (user == null)
            return error(403, "unknown user");
        return json(200, newSession(user));
    }

    /** POST /standin/sessions/expire {accessToken}: the token now gets 401, its refresh token still works. */
    private Reply expireSession(String accessToken)
    {
        List<JsonObject> found = store.find("sessions", eq("accessToken", accessToken), null, null, null);
        if (found.isEmpty())
            return error(404, "no such session");
        store.update("sessions", found.get(0), obj("expiresAtMs", 0));
        return json(200, new JsonObject());
    }

    private JsonObject newSession(JsonObject user)
    {
        JsonObject session = new JsonObject();
        session.addProperty("accessToken", Store.newToken());
        session.addProperty("refreshToken", Store.newToken());
        session.addProperty("expiresAtMs", System.currentTimeMillis() + TOKEN_TTL_MS);
        session.addProperty("userId", Store.str(user, "id"));
        // Every user has an employee record (a passenger's has no organization): the app keeps the
        // signed-in user only when the session carries both.
        List<JsonObject> employees = store.find("employees", eq("userId", Store.str(user, "id")), null, null, null);
        JsonObject employee = employees.isEmpty() ? newEmployee(Store.str(user, "id")) : employees.get(0);
        session.addProperty("employeeId", Store.str(employee, "id"));
        store.insert("sessions", session);
        JsonObject out = store.populate("sessions", session);
        out.remove("expiresAtMs");
        return out;
    }

    private JsonObject newEmployee(String userId)
    {
        JsonObject employee = obj("userId", userId);
        employee.addProperty("role", "passenger");
        return store.insert("employees", employee);
    }

    private Reply register(JsonObject body)
    {
        String username = Store.str(body, "username");
        if (username == null && Store.str(body, "email") != null)
            body.addProperty("username", username = Store.str(body, "email"));
        if (username == null || username.isEmpty())
            return error(400, "username required");
        if (!store.find("users", eq("username", username), null, null, null).isEmpty())
        {
            JsonObject err = new JsonObject();
            err.addProperty("error", "E_VALIDATION");
            JsonObject invalid = new JsonObject();
            invalid.add("username", new JsonArray());
            invalid.add("email", new JsonArray());
            err.add("invalidAttributes", invalid);
            return json(400, err);
        }
        if (!Store.isSet(body, "email"))
            body.addProperty("email", username);
        body.remove("id");
        return json(201, store.populate("users", store.insert("users", body)));
    }

    private Reply requestChangePassword(String username)
    {
        List<JsonObject> found = store.find("users", eq("username", username), null, null, null);
        if (found.isEmpty())
            return error(404, "unregistered");
        JsonObject user = found.get(0);
        store.update("users", user, obj("passwordResetToken", Store.newToken()));
        System.out.println("[standin] password reset mail to " + username);
        return json(200, obj("sent", true));
    }

    private Reply passengerStats(String userId)
    {
        int trips = 0, requests = 0, cancelled = 0;
        for (JsonObject request : store.find("requests", eq("passengerId", userId), null, null, null))
        {
            requests++;
            if (Store.isSet(request, "cancelledAt"))
                cancelled++;
            else if (Store.isSet(request, "unloadedAt"))
                trips++;
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("userId", userId);
        stats.addProperty("tripCount", trips);
        stats.addProperty("requestCount", requests);
        stats.addProperty("cancelledCount", cancelled);
        return json(200, stats);
    }

    // ------------------------------------------------------------------ devices

    private Reply createDevice(JsonObject body)
    {
        String deviceNum = Store.str(body, "deviceNum"), mobileNum = Store.str(body, "mobileNum");
        if (deviceNum == null || mobileNum == null)
            return error(400, "deviceNum and mobileNum required");
        String code = String.format("%04d", new java.util.Random().nextInt(10000));
        List<JsonObject> found = store.find("devices", eq("deviceNum", deviceNum), null, null, null);
        JsonObject device;
        if (found.isEmpty())
        {
            device = store.insert("devices", obj("deviceNum", deviceNum));
            device.addProperty("mobileNum", mobileNum);
            device.add("verifiedAt", JsonNull.INSTANCE);
        }
        else
        {
            device = found.get(0);
            // A new number has to be verified again.
            if (!mobileNum.equals(Store.str(device, "mobileNum")))
                device.add("verifiedAt", JsonNull.INSTANCE);
            device.addProperty("mobileNum", mobileNum);
        }
        store.update("devices", device, obj("verificationCode", code));
        System.out.println("[standin] SMS to " + mobileNum + ": " + code);
        return json(201, store.populate("devices", device));
    }

    // ------------------------------------------------------------------ requests

    private Reply createRequest(JsonObject body, String meId)
    {
        body.remove("id");
        store.normalize("requests", body);
        if (!Store.isSet(body, "passengerId"))
            body.addProperty("passengerId", meId);
        for (String relation : new String[]{"driverId", "unitId", "acceptedAt", "loadedAt", "unloadedAt", "cancelledAt"})
            if (!body.has(relation))
                body.add(relation, JsonNull.INSTANCE);
        String promoCode = Store.str(body, "promoCode");
        body.addProperty("promoCode", promoCode == null ? "" : promoCode.toUpperCase());
        if (promoCode != null && !promoCode.isEmpty())
        {
            JsonObject promo = validPromo(promoCode);
            if (promo == null)
                return error(400, "invalid promo code");
            promo.addProperty("quantity", Store.num(promo, "quantity", 1) - 1);
            body.addProperty("promoId", Store.str(promo, "id"));
            body.addProperty("promo", Store.str(promo, "id"));
        }
        body.addProperty("shareToken", Store.newToken().substring(0, 12));
        body.addProperty("shareCount", 0);
        JsonObject request = store.insert("requests", body);
        // The passenger's addresses are remembered, so they can be bookmarked later.
        rememberAddress(meId, Store.str(request, "pickupAddress"), request.get("pickupLocation"));
        rememberAddress(meId, Store.str(request, "dropoffAddress"), request.get("dropoffLocation"));
        return json(201, store.populate("requests", request));
    }

    private void rememberAddress(String userId, String address, JsonElement location)
    {
        if (address == null || address.isEmpty())
            return;
        JsonObject where = eq("userId", userId);
        where.addProperty("address", address);
        List<JsonObject> found = store.find("requestaddresses", where, null, null, null);
        if (!found.isEmpty())
        {
            store.update("requestaddresses", found.get(0), new JsonObject());
            return;
        }
        JsonObject entry = where.deepCopy();
        entry.add("location", location == null ? JsonNull.INSTANCE : location);
        entry.addProperty("isBookmarked", false);
        store.insert("requestaddresses", entry);
    }

    private Reply updateRequest(String id, JsonObject values)
    {
        JsonObject request = store.get("requests", id);
        if (request == null)
            return error(404, "not found");
        store.update("requests", request, values);
        if (Store.isSet(values, "cancelledAt"))
            driver.requestCancelledByPassenger(id);
        return json(200, store.populate("requests", request));
    }

    // ------------------------------------------------------------------ geo

    private Reply searchDeviceSessions(Call call)
    {
        double lat = Double.parseDouble(call.query.get("lat")), lng = Double.parseDouble(call.query.get("lng"));
        String max = call.query.get("maxDistance");
        double maxKm = max == null || max.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(max);
        JsonElement where = Store.parseLenient(call.query.get("where"));
        List<JsonObject> results = new ArrayList<>();
        for (JsonObject session : store.find("deviceSessions", where, null, null, null))
        {
            double[] at = Store.latLng(session.get("coordinates"));
            if (at == null)
                continue;
            double dis = Store.distanceKm(lat, lng, at[0], at[1]);
            if (dis > maxKm)
                continue;
            JsonObject result = new JsonObject();
            result.addProperty("dis", dis);
            result.add("obj", store.populate("deviceSessions", session));
            results.add(result);
        }
        results.sort((a, b) -> Double.compare(a.get("dis").getAsDouble(), b.get("dis").getAsDouble()));
        return json(200, toArray(Store.page(results, Store.parseInt(call.query.get("skip")), Store.parseInt(call.query.get("limit")))));
    }

    private Reply searchSpots(Map<String, String> query)
    {
        double lat = Double.parseDouble(query.get("lat")), lng = Double.parseDouble(query.get("lng"));
        String max = query.get("maxDistance");
        double maxKm = max == null || max.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(max);
        List<JsonObject> results = new ArrayList<>();
        for (JsonObject spot : store.all("spots"))
        {
            if (Store.isSet(spot, "hiddenAt"))
                continue;
            double[] at = Store.latLng(spot.get("location"));
            double dis = at == null ? Double.MAX_VALUE : Store.distanceKm(lat, lng, at[0], at[1]);
            if (dis > maxKm)
                continue;
            JsonObject obj = spot.deepCopy();
            obj.addProperty("_id", Store.str(spot, "id"));
            JsonObject result = new JsonObject();
            result.addProperty("dis", dis);
            result.add("obj", obj);
            results.add(result);
        }
        results.sort((a, b) -> Double.compare(a.get("dis").getAsDouble(), b.get("dis").getAsDouble()));
        return json(200, toArray(Store.page(results, Store.parseInt(query.get("skip")), Store.parseInt(query.get("limit")))));
    }

    /**
     * The engine's own fare rule: 40 + 2 per whole minute + 13.5 per km past the first half, rounded up;
     * ±25% (±15% for an organization's fixed fares), never below 20. Unknown area → 404.
     */
    private Reply computeFare(Map<String, String> query)
    {
        Integer distance = Store.parseInt(query.get("distance")), duration = Store.parseInt(query.get("duration"));
        if (distance == null || duration == null)
            return error(400, "distance and duration required");
        JsonObject area = store.get("areas", query.get("area"));
        if (area == null)
            return error(404, "unknown area");
        String organization = query.get("organization");
        if (organization != null && !organization.isEmpty() && store.get("organizations", organization) == null)
            return error(404, "unknown organization");
        double km = distance / 1000.0, minutes = Math.floor(duration / 60.0);
        double fare = 40 + minutes * 2;
        fare = Math.ceil(km > 0.5 ? fare + 13.5 * (Math.floor(km) - 0.5) : fare);
        double band = organization != null && !organization.isEmpty() ? .15 : .25;
        double low = Math.max(20, fare - fare * band), high = fare + fare * band;
        JsonArray result = new JsonArray();
        result.add(Math.round(low));
        result.add(Math.round(high));
        return json(200, result);
    }

    /** Places near currentLocation; with a keyword, matching places in the Places shape (with children). */
    private Reply findPlaces(Map<String, String> query, boolean placesShape)
    {
        double[] here = Store.latLng(Store.parseLenient(query.get("currentLocation")));
        String keyword = query.get("keyword");
        String needle = keyword == null ? "" : keyword.trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : store.all("places"))
        {
            boolean match = needle.isEmpty() || text(place).contains(needle);
            if (!match && place.has("children"))
                for (JsonElement child : place.getAsJsonArray("children"))
                    match |= text(child.getAsJsonObject()).contains(needle);
            if (match)
                found.add(place);
        }
        if (here != null)
            found.sort((a, b) -> Double.compare(distance(here, a), distance(here, b)));
        JsonArray out = new JsonArray();
        for (JsonObject place : Store.page(found, 0, 20))
        {
            JsonObject item = new JsonObject();
            item.addProperty("name", Store.str(place, "name"));
            item.addProperty("address", Store.str(place, "address"));
            item.add("coordinates", latLngObject(place));
            if (placesShape)
            {
                JsonArray children = new JsonArray();
                if (place.has("children"))
                    for (JsonElement c : place.getAsJsonArray("children"))
                    {
                        JsonObject child = new JsonObject();
                        child.addProperty("name", Store.str(c.getAsJsonObject(), "name"));
                        child.addProperty("description", Store.str(c.getAsJsonObject(), "description"));
                        child.add("coordinates", latLngObject(c.getAsJsonObject()));
                        children.add(child);
                    }
                item.add("children", children);
            }
            else
            {
                item.addProperty("subadminarea", Store.str(place, "subadminarea"));
                item.addProperty("countryCode", Store.str(place, "countryCode"));
            }
            out.add(item);
        }
        return json(200, out);
    }

    private static String text(JsonObject place)
    {
        return (Store.str(place, "name") + " " + Store.str(place, "address") + " " + Store.str(place, "description")).toLowerCase();
    }

    private static double distance(double[] here, JsonObject place)
    {
        return Store.distanceKm(here[0], here[1], Store.num(place, "lat", 0), Store.num(place, "lng", 0));
    }

    /** Both the LatLng field names and the Coordinates ones, so either model reads it. */
    private static JsonObject latLngObject(JsonObject place)
    {
        double lat = Store.num(place, "lat", 0), lng = Store.num(place, "lng", 0);
        JsonObject point = Store.point(lat, lng);
        point.addProperty("latitude", lat);
        point.addProperty("longitude", lng);
        return point;
    }

    // ------------------------------------------------------------------ bookmarks, notifications, messages, promos

    private Reply requestAddresses(Call call, String[] p, String meId)
    {
        String m = call.method.toUpperCase();
        if (m.equals("GET") && p.length == 1)
        {
            JsonObject where = new JsonObject();
            JsonArray and = new JsonArray();
            and.add(eq("userId", meId));
            JsonElement given = Store.parseLenient(call.query.get("where"));
            if (given != null)
                and.add(given);
            where.add("$and", and);
            return json(200, store.populateAll("requestaddresses", store.find("requestaddresses", where,
                    call.query.get("sort"), Store.parseInt(call.query.get("skip")), Store.parseInt(call.query.get("limit")))));
        }
        if (p.length == 2 && store.get("requestaddresses", p[1]) != null
                && !meId.equals(Store.str(store.get("requestaddresses", p[1]), "userId")))
            return error(403, "not yours");
        if (m.equals("POST"))
            call.body.addProperty("userId", meId);
        // isBookmarked arrives as "true"/"false" text from the PUT; it is a boolean attribute.
        String bookmarked = Store.str(call.body, "isBookmarked");
        if (bookmarked != null)
            call.body.addProperty("isBookmarked", Boolean.parseBoolean(bookmarked));
        return blueprint(m, "requestaddresses", p, call);
    }

    private Reply notifications(Map<String, String> query, String meId)
    {
        List<JsonObject> all = store.find("notifications", null, query.get("sort") == null ? "createdAt DESC" : query.get("sort"), null, null);
        int unread = 0;
        List<JsonObject> visible = new ArrayList<>();
        for (JsonObject n : all)
        {
            JsonObject copy = n.deepCopy();
            JsonObject readBy = n.has("readBy") ? n.getAsJsonObject("readBy") : new JsonObject();
            copy.remove("readBy");
            copy.add("readAt", readBy.has(meId) ? readBy.get(meId) : JsonNull.INSTANCE);
            if (!readBy.has(meId))
                unread++;
            visible.add(copy);
        }
        Reply reply = json(200, toArray(Store.page(visible, Store.parseInt(query.get("skip")), Store.parseInt(query.get("limit")))));
        reply.headers.put("X-Notif-Unread-Count", String.valueOf(unread));
        return reply;
    }

    private Reply markAsRead(String id, String meId)
    {
        JsonObject n = store.get("notifications", id);
        if (n == null)
            return error(404, "not found");
        synchronized (store)
        {
            if (!n.has("readBy"))
                n.add("readBy", new JsonObject());
            if (!n.getAsJsonObject("readBy").has(meId))
                n.getAsJsonObject("readBy").addProperty(meId, Store.now());
        }
        JsonObject copy = n.deepCopy();
        copy.add("readAt", n.getAsJsonObject("readBy").get(meId));
        copy.remove("readBy");
        return json(200, copy);
    }

    /** Only messages to or from the caller. */
    private Reply messages(Map<String, String> query, String meId)
    {
        JsonObject where = new JsonObject();
        JsonArray and = new JsonArray();
        JsonObject mine = new JsonObject();
        JsonArray or = new JsonArray();
        or.add(eq("to", meId));
        or.add(eq("from", meId));
        mine.add("$or", or);
        and.add(mine);
        JsonElement given = Store.parseLenient(query.get("where"));
        if (given != null)
            and.add(given);
        where.add("$and", and);
        return json(200, store.populateAll("messages", store.find("messages", where, query.get("sort"),
                Store.parseInt(query.get("skip")), Store.parseInt(query.get("limit")))));
    }

    private JsonObject validPromo(String code)
    {
        String now = Store.now();
        for (JsonObject promo : store.all("promos"))
        {
            if (!code.equalsIgnoreCase(Store.str(promo, "code")))
                continue;
            boolean started = !Store.isSet(promo, "effectiveAt") || Store.compare(promo.get("effectiveAt"), new JsonPrimitive(now)) <= 0;
            boolean notExpired = !Store.isSet(promo, "expiresAt") || Store.compare(promo.get("expiresAt"), new JsonPrimitive(now)) > 0;
            if (started && notExpired && Store.num(promo, "quantity", 1) > 0)
                return promo;
        }
        return null;
    }

    private Reply checkPromo(Map<String, String> query)
    {
        String code = query.get("code");
        if (code == null || code.isEmpty())
            return error(400, "code required");
        JsonObject promo = validPromo(code);
        if (promo == null)
            return error(404, "invalid or expired promo code");
        // With both trip ends given, the pickup must lie in a service area (within its radius).
        double[] pickup = Store.latLng(Store.parseLenient(query.get("pickupLocation")));
        if (pickup != null && !store.all("areas").isEmpty())
        {
            boolean inArea = false;
            for (JsonObject area : store.all("areas"))
            {
                double[] at = Store.latLng(area.get("location"));
                inArea |= at != null && Store.distanceKm(pickup[0], pickup[1], at[0], at[1]) <= Store.num(area, "radiusKm", 30);
            }
            if (!inArea)
                return error(404, "promo not valid here");
        }
        return json(200, store.populate("promos", promo));
    }

    // ------------------------------------------------------------------ uploads

    private Reply upload(Call call)
    {
        if (call.upload == null)
            return error(400, "multipart field \"file\" required");
        String ext = "";
        if (call.uploadName != null && call.uploadName.lastIndexOf('.') > 0)
            ext = call.uploadName.substring(call.uploadName.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "");
        String name = store.newId() + ext;
        uploads.put(name, call.upload);
        return json(201, obj("url", call.baseUrl + "uploads/" + name));
    }

    private Reply serveUpload(String name)
    {
        byte[] bytes = uploads.get(name);
        if (bytes == null)
            return error(404, "not found");
        Reply reply = json(200, null);
        reply.bytes = bytes;
        String lower = name.toLowerCase();
        reply.contentType = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? "image/jpeg" : "application/octet-stream";
        return reply;
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject obj(String key, Object value)
    {
        JsonObject o = new JsonObject();
        if (value instanceof Boolean)
            o.addProperty(key, (Boolean) value);
        else if (value instanceof Number)
            o.addProperty(key, (Number) value);
        else
            o.add(key, Store.nullable(value == null ? null : value.toString()));
        return o;
    }

    private static JsonArray toArray(List<JsonObject> list)
    {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    static String base64(String text)
    {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
