// Stand-in for the app's own server (not available here): the in-memory data store, with
// Sails/Waterline-style queries (where, sort, skip, limit) and populated relations.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class Store
{
    /** Relation fields of each collection: field name → collection it points into. */
    private static final Map<String, Map<String, String>> RELATIONS = new HashMap<>();

    static
    {
        relation("requests", "passengerId", "users");
        relation("requests", "driverId", "users");
        relation("requests", "unitId", "units");
        relation("requests", "promo", "promos");
        relation("units", "organizationId", "organizations");
        relation("drivers", "userId", "users");
        relation("drivers", "organizationId", "organizations");
        relation("drivers", "employeeId", "employees");
        relation("employees", "userId", "users");
        relation("employees", "organizationId", "organizations");
        relation("deviceSessions", "userId", "users");
        relation("deviceSessions", "unitId", "units");
        relation("deviceSessions", "driverId", "drivers");
        relation("deviceSessions", "organizationId", "organizations");
        relation("messages", "from", "users");
        relation("messages", "to", "users");
        relation("feedbacks", "userId", "users");
        relation("feedbacks", "requestId", "requests");
        relation("sessions", "userId", "users");
        relation("sessions", "employeeId", "employees");
    }

    private static void relation(String collection, String field, String target)
    {
        RELATIONS.computeIfAbsent(collection, k -> new HashMap<>()).put(field, target);
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();
    private final AtomicLong counter = new AtomicLong(RANDOM.nextInt(0xffff));
    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();

    /** Loads the seed file (a JSON object of collection name → array of records). */
    public synchronized void loadSeed(String resource)
    {
        InputStream in = Store.class.getResourceAsStream(resource);
        if (in == null)
            throw new IllegalStateException("seed not found: " + resource);
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        String now = now();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet())
        {
            if (entry.getKey().startsWith("_"))
                continue;
            for (JsonElement element : entry.getValue().getAsJsonArray())
            {
                JsonObject record = element.getAsJsonObject();
                if (!record.has("createdAt"))
                    record.addProperty("createdAt", now);
                if (!record.has("updatedAt"))
                    record.addProperty("updatedAt", now);
                insert(entry.getKey(), record);
            }
        }
    }

    public synchronized List<JsonObject> all(String collection)
    {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    public synchronized JsonObject get(String collection, String id)
    {
        if (id == null)
            return null;
        for (JsonObject record : all(collection))
            if (id.equals(str(record, "id")))
                return record;
        return null;
    }

    /** Adds id (when absent), createdAt and updatedAt, then stores the record. */
    public synchronized JsonObject insert(String collection, JsonObject record)
    {
        if (!record.has("id") || record.get("id").isJsonNull())
            record.addProperty("id", newId());
        String now = now();
        if (!record.has("createdAt") || record.get("createdAt").isJsonNull())
            record.addProperty("createdAt", now);
        record.addProperty("updatedAt", now);
        all(collection).add(record);
        return record;
    }

    /** Copies the given fields onto the record (relations given as objects are stored as their id). */
    public synchronized JsonObject update(String collection, JsonObject record, JsonObject values)
    {
        Map<String, String> relations = RELATIONS.getOrDefault(collection, Collections.emptyMap());
        for (Map.Entry<String, JsonElement> entry : values.entrySet())
        {
            if (entry.getKey().equals("id") || entry.getKey().equals("createdAt"))
                continue;
            JsonElement value = entry.getValue();
            if (relations.containsKey(entry.getKey()) && value.isJsonObject() && value.getAsJsonObject().has("id"))
                value = value.getAsJsonObject().get("id");
            record.add(entry.getKey(), value);
        }
        record.addProperty("updatedAt", now());
        return record;
    }

    public synchronized boolean remove(String collection, String id)
    {
        return all(collection).removeIf(r -> id.equals(str(r, "id")));
    }

    /** Stores relations as ids, so filters compare ids whatever shape the client sent. */
    public JsonObject normalize(String collection, JsonObject record)
    {
        for (String field : RELATIONS.getOrDefault(collection, Collections.emptyMap()).keySet())
        {
            JsonElement value = record.get(field);
            if (value != null && value.isJsonObject() && value.getAsJsonObject().has("id"))
                record.add(field, value.getAsJsonObject().get("id"));
        }
        return record;
    }

    // ------------------------------------------------------------------ queries

    public synchronized List<JsonObject> find(String collection, JsonElement where, String sort, Integer skip, Integer limit)
    {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : all(collection))
            if (matches(record, where))
                result.add(record);
        sort(result, sort);
        return page(result, skip, limit);
    }

    public static <T> List<T> page(List<T> list, Integer skip, Integer limit)
    {
        int from = skip == null ? 0 : Math.max(0, Math.min(skip, list.size()));
        int to = limit == null || limit < 0 ? list.size() : Math.min(list.size(), from + limit);
        return new ArrayList<>(list.subList(from, to));
    }

    /** Parses lenient JSON text: single quotes and unquoted keys are accepted. */
    public static JsonElement parseLenient(String text)
    {
        if (text == null || text.trim().isEmpty())
            return null;
        JsonReader reader = new JsonReader(new StringReader(text));
        reader.setLenient(true);
        return JsonParser.parseReader(reader);
    }

    /** Parses an int given as a number or a string; "" and null give null. */
    public static Integer parseInt(String value)
    {
        if (value == null || value.trim().isEmpty())
            return null;
        try
        {
            return (int) Double.parseDouble(value.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    public static boolean matches(JsonObject record, JsonElement where)
    {
        if (where == null || where.isJsonNull())
            return true;
        if (!where.isJsonObject())
            return false;
        for (Map.Entry<String, JsonElement> clause : where.getAsJsonObject().entrySet())
        {
            String key = clause.getKey();
            JsonElement condition = clause.getValue();
            if (key.equals("$and") || key.equals("and"))
            {
                for (JsonElement sub : condition.getAsJsonArray())
                    if (!matches(record, sub))
                        return false;
            }
            else if (key.equals("$or") || key.equals("or"))
            {
                boolean any = false;
                for (JsonElement sub : condition.getAsJsonArray())
                    any |= matches(record, sub);
                if (!any)
                    return false;
            }
            else if (!matchesField(resolve(record, key), condition))
                return false;
        }
        return true;
    }

    /** Reads a field, following dotted keys into nested objects ("payload.requestId"). */
    public static JsonElement resolve(JsonObject record, String key)
    {
        JsonElement current = record;
        for (String part : key.split("\\."))
        {
            if (current == null || !current.isJsonObject())
                return null;
            current = current.getAsJsonObject().get(part);
        }
        if (current != null && current.isJsonObject() && current.getAsJsonObject().has("id"))
            current = current.getAsJsonObject().get("id");
        return current;
    }

    private static boolean isOperatorObject(JsonElement condition)
    {
        if (!condition.isJsonObject() || condition.getAsJsonObject().size() == 0)
            return false;
        for (String key : condition.getAsJsonObject().keySet())
            if (!OPERATORS.contains(key))
                return false;
        return true;
    }

    private static final Set<String> OPERATORS = Set.of("!", "not", "$ne", "!=", ">", "$gt", "greaterThan",
            ">=", "$gte", "greaterThanOrEqual", "<", "$lt", "lessThan", "<=", "$lte", "lessThanOrEqual",
            "in", "$in", "nin", "$nin", "contains", "startsWith", "endsWith", "like");

    private static boolean matchesField(JsonElement value, JsonElement condition)
    {
        if (condition == null || condition.isJsonNull())
            return isNull(value);
        if (condition.isJsonArray())
            return in(value, condition.getAsJsonArray());
        if (!isOperatorObject(condition))
            return equal(value, condition);
        for (Map.Entry<String, JsonElement> op : condition.getAsJsonObject().entrySet())
        {
            JsonElement operand = op.getValue();
            boolean ok;
            switch (op.getKey())
            {
                case "!": case "not": case "$ne": case "!=":
                    ok = operand.isJsonArray() ? !in(value, operand.getAsJsonArray())
                            : operand.isJsonNull() ? !isNull(value) : !equal(value, operand);
                    break;
                case ">": case "$gt": case "greaterThan":
                    ok = !isNull(value) && compare(value, operand) > 0;
                    break;
                case ">=": case "$gte": case "greaterThanOrEqual":
                    ok = !isNull(value) && compare(value, operand) >= 0;
                    break;
                case "<": case "$lt": case "lessThan":
                    ok = !isNull(value) && compare(value, operand) < 0;
                    break;
                case "<=": case "$lte": case "lessThanOrEqual":
                    ok = !isNull(value) && compare(value, operand) <= 0;
                    break;
                case "in": case "$in":
                    ok = in(value, operand.getAsJsonArray());
                    break;
                case "nin": case "$nin":
                    ok = !in(value, operand.getAsJsonArray());
                    break;
                case "contains": case "like":
                    ok = !isNull(value) && text(value).toLowerCase().contains(text(operand).replace("%", "").toLowerCase());
                    break;
                case "startsWith":
                    ok = !isNull(value) && text(value).toLowerCase().startsWith(text(operand).toLowerCase());
                    break;
                case "endsWith":
                    ok = !isNull(value) && text(value).toLowerCase().endsWith(text(operand).toLowerCase());
                    break;
                default:
                    ok = false;
            }
            if (!ok)
                return false;
        }
        return true;
    }

    private static boolean in(JsonElement value, JsonArray options)
    {
        for (JsonElement option : options)
            if (option.isJsonNull() ? isNull(value) : equal(value, option))
                return true;
        return false;
    }

    private static boolean isNull(JsonElement value)
    {
        return value == null || value.isJsonNull();
    }

    private static String text(JsonElement value)
    {
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static boolean equal(JsonElement value, JsonElement expected)
    {
        if (isNull(value))
            return expected.isJsonNull();
        if (value.isJsonPrimitive() && expected.isJsonPrimitive())
        {
            JsonPrimitive a = value.getAsJsonPrimitive(), b = expected.getAsJsonPrimitive();
            if (a.isNumber() || b.isNumber())
            {
                try
                {
                    return Double.parseDouble(a.getAsString()) == Double.parseDouble(b.getAsString());
                }
                catch (NumberFormatException e)
                {
                    return false;
                }
            }
            return a.getAsString().equals(b.getAsString());
        }
        return value.equals(expected);
    }

    /** Numbers compare as numbers, dates as instants, anything else as text. */
    static int compare(JsonElement a, JsonElement b)
    {
        if (isNull(a) || isNull(b))
            return isNull(a) ? (isNull(b) ? 0 : -1) : 1;
        if (a.isJsonPrimitive() && b.isJsonPrimitive())
        {
            JsonPrimitive pa = a.getAsJsonPrimitive(), pb = b.getAsJsonPrimitive();
            if (pa.isNumber() && pb.isNumber())
                return Double.compare(pa.getAsDouble(), pb.getAsDouble());
            Long ta = parseDate(pa.getAsString()), tb = parseDate(pb.getAsString());
            if (ta != null && tb != null)
                return Long.compare(ta, tb);
            if (pa.isNumber() || pb.isNumber())
            {
                try
                {
                    return Double.compare(Double.parseDouble(pa.getAsString()), Double.parseDouble(pb.getAsString()));
                }
                catch (NumberFormatException ignored) { }
            }
            return pa.getAsString().compareTo(pb.getAsString());
        }
        return a.toString().compareTo(b.toString());
    }

    /** "createdAt DESC", "updatedAt desc", "a ASC, b DESC", or JSON {createdAt: 1} / {createdAt: 'desc'}. */
    public static void sort(List<JsonObject> list, String sort)
    {
        if (sort == null || sort.trim().isEmpty())
            return;
        List<String> fields = new ArrayList<>();
        List<Integer> directions = new ArrayList<>();
        String trimmed = sort.trim();
        if (trimmed.startsWith("{"))
        {
            for (Map.Entry<String, JsonElement> entry : parseLenient(trimmed).getAsJsonObject().entrySet())
            {
                String dir = entry.getValue().getAsString();
                fields.add(entry.getKey());
                directions.add(dir.equalsIgnoreCase("desc") || dir.equals("-1") || dir.equals("0") ? -1 : 1);
            }
        }
        else
        {
            for (String part : trimmed.split(","))
            {
                String[] words = part.trim().split("\\s+");
                fields.add(words[0]);
                directions.add(words.length > 1 && words[1].equalsIgnoreCase("desc") ? -1 : 1);
            }
        }
        Comparator<JsonObject> comparator = (x, y) -> {
            for (int i = 0; i < fields.size(); i++)
            {
                int c = compare(resolve(x, fields.get(i)), resolve(y, fields.get(i)));
                if (c != 0)
                    return c * directions.get(i);
            }
            return 0;
        };
        list.sort(comparator);
    }

    // ------------------------------------------------------------------ output

    /** A copy with relations populated (one level, two for units/employees inside), passwords removed. */
    public synchronized JsonObject populate(String collection, JsonObject record)
    {
        return populate(collection, record, 2);
    }

    private JsonObject populate(String collection, JsonObject record, int depth)
    {
        JsonObject copy = record.deepCopy();
        if (collection.equals("users"))
            return publicUser(copy);
        if (depth <= 0)
            return copy;
        for (Map.Entry<String, String> relation : RELATIONS.getOrDefault(collection, Collections.emptyMap()).entrySet())
        {
            JsonElement value = copy.get(relation.getKey());
            if (value == null || !value.isJsonPrimitive())
                continue;
            JsonObject target = get(relation.getValue(), value.getAsString());
            if (target != null)
                copy.add(relation.getKey(), populate(relation.getValue(), target, depth - 1));
        }
        return copy;
    }

    public synchronized JsonArray populateAll(String collection, List<JsonObject> records)
    {
        JsonArray array = new JsonArray();
        for (JsonObject record : records)
            array.add(populate(collection, record));
        return array;
    }

    private static JsonObject publicUser(JsonObject user)
    {
        user.remove("password");
        String first = str(user, "firstName"), last = str(user, "lastName");
        user.addProperty("fullname", ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
        return user;
    }

    // ------------------------------------------------------------------ helpers

    public String newId()
    {
        // 24 hex digits, like the ids of the real server's database.
        return String.format("%08x%08x%08x", Instant.now().getEpochSecond(), RANDOM.nextInt(), counter.incrementAndGet());
    }

    public static String newToken()
    {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public static String now()
    {
        return ISO.format(Instant.now());
    }

    public static String iso(long millis)
    {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    /** Epoch millis of an ISO-8601 date text (with or without offset), or null when it is not one. */
    public static Long parseDate(String text)
    {
        if (text == null || text.length() < 10 || !Character.isDigit(text.charAt(0)) || text.charAt(4) != '-')
            return null;
        try
        {
            return Instant.parse(text).toEpochMilli();
        }
        catch (Exception ignored) { }
        try
        {
            return OffsetDateTime.parse(text).toInstant().toEpochMilli();
        }
        catch (Exception ignored) { }
        try
        {
            return OffsetDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]Z")).toInstant().toEpochMilli();
        }
        catch (Exception ignored) { }
        try
        {
            return java.time.LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli();
        }
        catch (Exception ignored) { }
        return null;
    }

    public static String str(JsonObject object, String key)
    {
        JsonElement value = object == null ? null : object.get(key);
        if (value == null || value.isJsonNull())
            return null;
        if (value.isJsonObject() && value.getAsJsonObject().has("id"))
            return str(value.getAsJsonObject(), "id");
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public static double num(JsonObject object, String key, double fallback)
    {
        String text = str(object, key);
        if (text == null)
            return fallback;
        try
        {
            return Double.parseDouble(text);
        }
        catch (NumberFormatException e)
        {
            return fallback;
        }
    }

    public static boolean isSet(JsonObject object, String key)
    {
        JsonElement value = object.get(key);
        return value != null && !value.isJsonNull();
    }

    /** {type:"Point", lat, lng, coordinates:[lng, lat]}, the Coordinates shape the client reads. */
    public static JsonObject point(double lat, double lng)
    {
        JsonObject point = new JsonObject();
        point.addProperty("type", "Point");
        point.addProperty("lat", lat);
        point.addProperty("lng", lng);
        JsonArray coordinates = new JsonArray();
        coordinates.add(lng);
        coordinates.add(lat);
        point.add("coordinates", coordinates);
        return point;
    }

    /** Reads {lat, lng} / {latitude, longitude} / {coordinates:[lng, lat]} (coordinates win); null if none. */
    public static double[] latLng(JsonElement element)
    {
        if (element == null || !element.isJsonObject())
            return null;
        JsonObject o = element.getAsJsonObject();
        JsonElement c = o.get("coordinates");
        if (c != null && c.isJsonArray() && c.getAsJsonArray().size() >= 2)
            return new double[]{c.getAsJsonArray().get(1).getAsDouble(), c.getAsJsonArray().get(0).getAsDouble()};
        if (isSet(o, "lat") && isSet(o, "lng"))
            return new double[]{num(o, "lat", 0), num(o, "lng", 0)};
        if (isSet(o, "latitude") && isSet(o, "longitude"))
            return new double[]{num(o, "latitude", 0), num(o, "longitude", 0)};
        return null;
    }

    /** Great-circle distance in kilometres. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2)
    {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static JsonElement nullable(String value)
    {
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
    }
}
