/*
 * Converts objects through a single lazily created Gson instance that uses JsonDateSerializer for
 * Date fields. Output can be a JSON string, an org.json object optionally cut down to chosen keys,
 * or a nested HashMap built from that object; input can be a JSON string or a LinkedTreeMap, which
 * is re-serialized and then parsed into the target type.
 */
package co.beltenor.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONSerializer {
    private static JSONSerializer jsonSerializer;
    private Gson gson;

    public static JSONSerializer getInstance() {
        if (jsonSerializer == null) {
            jsonSerializer = new JSONSerializer();
        }

        return jsonSerializer;
    }

    private JSONSerializer() {
        gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateSerializer()).create();
    }

    public String to(Object object, Type type) {
        return gson.toJson(object, type);
    }

    public JSONObject toJSONObject(Object object, Type type) {
        return toJSONObject(object, type, null);
    }

    public JSONObject toJSONObject(Object object, Type type, String[] keys) {
        try {
            JSONObject full = new JSONObject(gson.toJson(object, type));

            // A null or empty key list returns every field Gson wrote.
            if (keys == null || keys.length == 0) {
                return full;
            }

            JSONObject reduced = new JSONObject();
            for (String key : keys) {
                // A key absent from the Gson output makes get throw, so the catch below returns an
                // empty object rather than a partial one; Gson leaves out null fields, so a
                // null-valued key counts as absent.
                reduced.put(key, full.get(key));
            }
            return reduced;
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public HashMap<String, Object> toMap(Object object, Type type) {
        return toMap(object, type, null);
    }

    public HashMap<String, Object> toMap(Object object, Type type, String[] keys) {
        return extractObject(toJSONObject(object, type, keys));
    }

    private HashMap<String, Object> extractObject(JSONObject jsonObject) {
        HashMap<String, Object> hashMap = new HashMap<>();

        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    // Nested objects become nested maps; any other value makes getJSONObject throw
                    // and is stored as is, so {"a":{"b":1},"c":[1]} yields a map for a and a
                    // JSONArray for c.
                    hashMap.put(key, extractObject(jsonObject.getJSONObject(key)));
                } catch (JSONException e) {
                    hashMap.put(key, jsonObject.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hashMap;
    }

    public <T> T from(String object, Type type) {
        return gson.fromJson(object, type);
    }

    public <T> T from(LinkedTreeMap linkedTreeMap, Type type) {
        // Round-trips through a JSON string so a generic map from an earlier Gson parse becomes
        // the typed object.
        return gson.fromJson(gson.toJson(linkedTreeMap), type);
    }

    public static JSONObject mapToJSON(LinkedTreeMap<String, Object> map) {
        JSONObject json = new JSONObject();
        Object[] o = map.entrySet().toArray();

        for (int i = 0; i < o.length; i++) {

            Map.Entry entry = (Map.Entry) o[i];
            try {
                // Nested LinkedTreeMaps are converted recursively; an entry that put rejects is
                // logged and skipped while the rest are kept.
                if (entry.getValue() instanceof LinkedTreeMap) {
                    json.put(entry.getKey().toString(), mapToJSON((LinkedTreeMap) entry.getValue()));
                } else {
                    json.put(entry.getKey().toString(), entry.getValue() );
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }


}
