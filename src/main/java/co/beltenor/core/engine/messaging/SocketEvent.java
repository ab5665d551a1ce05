/*
 * Bus event that SocketAdapter posts for socket lifecycle changes; the shown code posts only
 * CONNECTED, DISCONNECTED and CONNECTION_ERROR, each with null args. Its verb map and convertTo
 * match MessagingEvent's: empty or null input gives NULL, and an unknown verb gives Java null.
 * Unlike MessagingEvent, its Event enum has no ROOM constant.
 */
package co.beltenor.core.engine.messaging;

import android.text.TextUtils;

import java.util.HashMap;

public class SocketEvent
{
    private Event event;
    private SocketMessage<Message> args;

    private static final HashMap<String, Event> map = initMap();

    private static HashMap<String, Event> initMap()
    {
        final HashMap<String, Event> map = new HashMap<>();

        map.put("created", Event.CREATED);
        map.put("updated", Event.UPDATED);
        map.put("destroyed", Event.DESTROYED);
        map.put("messaged", Event.MESSAGED);

        map.put("created-room", Event.CREATED_ROOM);
        map.put("addedTo-room", Event.ADDEDTO_ROOM);
        map.put("removedFrom-room", Event.REMOVEDFROM_ROOM);
        map.put("destroyed-room", Event.DESTROYED_ROOM);
        map.put("messaged-room", Event.MESSAGED_ROOM);

        return map;
    }

    public enum Event
    {
        CONNECTED, DISCONNECTED, CONNECTION_ERROR, CREATED, UPDATED, DESTROYED, MESSAGED,
        CREATED_ROOM, ADDEDTO_ROOM, REMOVEDFROM_ROOM, DESTROYED_ROOM, MESSAGED_ROOM, NULL
    }

    public static Event convertTo(String command)
    {
        if(TextUtils.isEmpty(command))
            return Event.NULL;
        else
            return map.get(command);
    }

    public SocketEvent(Event event)
    {
        this(event, null);
    }

    public SocketEvent(Event event, SocketMessage<Message> args)
    {
        this.event = event;
        this.args = args;
    }

    public SocketMessage<Message> getArgs() {
        return args;
    }

    public void setArgs(SocketMessage<Message> args) {
        this.args = args;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

}
