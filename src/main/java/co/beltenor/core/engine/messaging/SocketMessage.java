package co.beltenor.core.engine.messaging;

import co.beltenor.core.utils.JSONSerializer;

import org.json.JSONObject;

/**
 * A socket event envelope as the server publishes it: {verb, id, data}. verb is the event name
 * ("created", "messaged", "addedTo", ...), id the record it concerns, and data the record, parsed
 * into dataClass. Envelopes without data (such as addedTo) give null data.
 */
public class SocketMessage<T> {

    private String verb;
    private String id;
    private T data;

    /**
     * A missing verb or id gives null. A data value that is not an object or does not parse gives
     * null data.
     */
    public SocketMessage(JSONObject json, Class<T> dataClass) {
        if (json == null)
            return;

        verb = json.isNull("verb") ? null : json.optString("verb", null);
        id = json.isNull("id") ? null : json.optString("id", null);

        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson != null) {
            try {
                data = JSONSerializer.getInstance().from(dataJson.toString(), dataClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getVerb() {
        return verb;
    }

    public String getId() {
        return id;
    }

    public T getData() {
        return data;
    }
}
