/*
 * Gson adapter for Date. On write, a null Date becomes JSON null and any other Date becomes a UTC
 * ISO-8601 string with milliseconds. On read, JSON null and empty strings give null, and numbers
 * are taken as epoch milliseconds. Every other string must parse through DateUtil, or the read
 * fails.
 */
package co.beltenor.core.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson adapter for Date: writes and reads the server's ISO-8601 strings through DateUtil. A
 * number is read as epoch milliseconds.
 */
public class JsonDateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null)
            return JsonNull.INSTANCE;
        return new JsonPrimitive(DateUtil.toIsoDate(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull())
            return null;
        // Objects and arrays are rejected rather than read as null.
        if (!json.isJsonPrimitive())
            throw new JsonParseException("Not a date: " + json);

        JsonPrimitive primitive = json.getAsJsonPrimitive();
        // Numbers are checked before strings because getAsString would also turn a number into
        // text. For example, 0 reads as the epoch instant, not as a parse error.
        if (primitive.isNumber())
            return new Date(primitive.getAsLong());

        String text = primitive.getAsString();
        if (text.isEmpty())
            return null;
        Date date = DateUtil.fromIsoDate(text);
        // fromIsoDate returns null instead of throwing. This turns that null into a
        // JsonParseException, so bad input fails the read instead of leaving the field null.
        if (date == null)
            throw new JsonParseException("Not an ISO-8601 date: " + text);
        return date;
    }
}
