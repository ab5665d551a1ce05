/*
 * Records feedback notes tied to a user and a request, plus an app name. userId and requestId may
 * each hold a nested JSON map, a typed model, or an id string. Their getters resolve that into a
 * User or Request and return null for anything else.
 */
package co.beltenor.core.engine.models;

import co.beltenor.core.utils.JSONSerializer;

import com.google.gson.internal.LinkedTreeMap;

public class Feedback {
    private String id;
    private Object userId;
    private Object requestId;
    private String notes;
    private String appname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A map is converted by JSONSerializer and an id string becomes a User carrying only that id.
     */
    public User getUserId() {
        if (userId instanceof LinkedTreeMap) {
            return (User) JSONSerializer.getInstance()
                    .from((LinkedTreeMap) userId, User.class);
        } else if (userId instanceof User) {
            return (User) userId;
        }else if (userId instanceof String) {
            User user = new User();
            user.setId(userId.toString());
            return user;
        }
        return null;
    }

    public void setUserId(Object userId) {
        this.userId = userId;
    }

    /**
     * A bare id string gives a Request with only its id set; a map is converted by JSONSerializer
     * into a Request.
     */
    public Request getRequestId() {
        if (requestId instanceof LinkedTreeMap) {
            return (Request) JSONSerializer.getInstance()
                    .from((LinkedTreeMap) requestId, Request.class);
        } else if (requestId instanceof Request) {
            return (Request) requestId;
        }else if (requestId instanceof String) {
            Request request = new Request();
            request.setId(requestId.toString());
            return request;
        }
        return null;
    }

    public void setRequestId(Object requestId) {
        this.requestId = requestId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }
}
