/*
 * Turns app-level messaging calls into socket requests, and socket traffic into bus events.
 * Outgoing calls build a JSON body and hand it to the SocketAdapter singleton, which must already
 * be initialized. These calls cover room create, join and leave, private send, room broadcast, and
 * delivered, seen and typing receipts. Incoming traffic flows the other way: SocketAdapter posts
 * SocketEvents on AppBus, and handleSocketEvent reacts to them. On each connect it announces the
 * user, re-registers the room, ad and user listeners, and those listeners later post
 * MessagingEvents for subscribers. initialize must be called so that handleSocketEvent receives
 * socket events at all.
 */
package co.beltenor.core.engine.messaging;

import android.text.TextUtils;
import android.util.Log;

import co.beltenor.core.di.scope.ApplicationScope;
import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.DeviceProfileManager;

import com.squareup.otto.Subscribe;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@ApplicationScope
public class MessagingEngine
{
    private static final String ROOMS_URL = "/rooms";
    /**
     * Shared by joinRoom (POST) and leaveRoom (DELETE); the {$roomId} token is replaced literally,
     * e.g. room "r1" gives /rooms/join/r1.
     */
    private static final String JOIN_URL = "/rooms/join/{$roomId}";
    private static final String PRIVATEMESSAGE_URL = "/messages/private";
    private static final String PUBLICMESSAGE_URL = "/messages/public";
    /**
     * The {$userId} token is replaced with the session user id in announceUser.
     */
    private static final String ANNOUNCE_URL = "/users/announce/{$userId}";
    private static final String USERS_URL = "/users";
    /**
     * Socket event name for the ad listener set up in handleSocketEvent.
     */
    private static final String AD = "ad";

    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String ID = "id";
    private static final String ROOM = "room";
    private static final String USER = "user";

    private BeltenorApiManager mBeltenorApiManager;
    /**
     * Becomes true only after the announce and user-list requests both succeed following a
     * connect, and false on disconnect or connection error; isConnected combines it with the live
     * socket state.
     */
    private boolean connected = false;

    @Inject
    public MessagingEngine(BeltenorApiManager beltenorApiManager) {
        mBeltenorApiManager = beltenorApiManager;
    }

    /**
     * Must be called before connecting so that handleSocketEvent is subscribed on AppBus; without
     * it this engine posts no MessagingEvents.
     */
    public void initialize()
    {
        busRegistration();
    }

    private void busRegistration()
    {
        try
        {
            // A registration failure is only logged, so initialize does not throw from here.
            AppBus.getInstance().register(this);
        }
        catch (IllegalArgumentException e)
        {
            Log.d("BusRegistrationError", e.getMessage());
        }
    }

    /**
     * Creates a room
     */
    public void createRoom(String name, Ack ack)
    {
        // The name is escaped with JSONObject.quote so quotes inside it cannot break the body;
        // SocketAdapter parses this string into a JSONObject before emitting and drops the request
        // if parsing fails.
        SocketAdapter.getInstance().post(ROOMS_URL, "{'name' : " + JSONObject.quote(name) + "}", ack);
    }

    public void joinRoom(final String roomId, final Ack ack)
    {
        // The current session's user id is sent as the joining member.
        String id = mBeltenorApiManager.getSession().getUserId().getId();

        SocketAdapter.getInstance().post(JOIN_URL.replace("{$roomId}", roomId), "{'id' : " + JSONObject.quote(id) + "}", new Ack()
        {
            @Override
            public void call(Object... args)
            {
                // The caller's ack receives two arguments: the server's reply array as one
                // element, then the room id, so one handler can tell which room the reply is for.
                ack.call(args, roomId);
            }
        });
    }

    public void leaveRoom(String roomId, Ack ack)
    {
        String id = mBeltenorApiManager.getSession().getUserId().getId();

        // Same path as joinRoom but sent as a DELETE; the caller's ack gets the server reply
        // unchanged.
        SocketAdapter.getInstance().delete(JOIN_URL.replace("{$roomId}", roomId), "{'id' : " + JSONObject.quote(id) + "}", ack);
    }

    public boolean send(String to, String payload)
    {
        // Fire-and-forget form: no destination, type "simple", and a callback that ignores the
        // result.
        return send(to, "", "simple", payload,new Callback()
        {
            @Override
            public void onSuccess(){ }

            @Override
            public void onFailed(){}
        });
    }

    public boolean send(String to, String target,String payload, Callback callback)
    {
        return send(to, target, "simple", payload, callback);
    }

    public boolean send(String to, String target, String type, String payload)
    {
        return send(to, target, type, payload, new Callback()
        {
            @Override
            public void onSuccess(){ }

            @Override
            public void onFailed(){}
        });
    }

    /**
     * Builds the private message body {to, from, source, [destination], type, payload} and posts
     * it. It returns true once the request is handed to the socket, not when it is delivered. An
     * invalid payload string is rethrown as a RuntimeException.
     */
    public boolean send(String to, String target, String type, String payload, Callback callback)
    {
        try
        {
            JSONObject _message = new JSONObject();
            _message.put("to", to);
            _message.put("from", mBeltenorApiManager.getSession().getUserId().getId());
            _message.put("source", DeviceProfileManager.getInstance().getIMEI());
            // destination is left out entirely when target is null or empty, so the server sees no
            // key rather than an empty string.
            if (!TextUtils.isEmpty(target))
                _message.put("destination", target);
            _message.put("type", type);
            // The payload travels as parsed JSON, not as a string; e.g. payload "{\"a\":1}" is
            // sent as the object {"a":1}.
            _message.put("payload", parsePayload(payload));

            SocketAdapter.getInstance().post(PRIVATEMESSAGE_URL, _message, new Ack()
            {
                @Override
                public void call(Object... args)
                {
                    // onSuccess runs on the socket's ack whatever the server replied.
                    callback.onSuccess();
                }
            });
            return true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public boolean broadcast(String room, String payload)
    {
        return broadcast(room, "simple", payload, new Callback()
        {
            @Override
            public void onSuccess(){ }

            @Override
            public void onFailed(){}
        });
    }

    public boolean broadcast(String room, String payload, Callback callback)
    {
        return broadcast(room,  "simple", payload, callback);
    }

    public boolean broadcast(String room, String type, String payload)
    {
        return broadcast(room, type, payload, new Callback() {
            @Override
            public void onSuccess(){ }

            @Override
            public void onFailed(){}
        });
    }

    /**
     * Posts {room, from, source, type, payload} to the public message path. An empty or null room
     * returns false before anything is built; otherwise it returns true once the request is
     * queued. JSON errors are logged and rethrown as RuntimeException.
     */
    public boolean broadcast(String room, String type, String payload, Callback callback)
    {
        if(TextUtils.isEmpty(room))
            return false;
        try
        {
            JSONObject _message = new JSONObject();
            _message.put("room", room);
            _message.put("from", mBeltenorApiManager.getSession().getUserId().getId());
            _message.put("source", DeviceProfileManager.getInstance().getIMEI());
            _message.put("type", type);
            _message.put("payload", parsePayload(payload));

            SocketAdapter.getInstance().post(PUBLICMESSAGE_URL, _message, new Ack()
            {
                @Override
                public void call(Object... args)
                {
                    callback.onSuccess();
                }
            });

            return true;
        }
        catch (JSONException e)
        {
            Log.e(MessagingEngine.class.getName(), e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses payload as exactly one JSON value and rejects trailing text. A null payload becomes
     * the text "null" and so JSON null. "{\"a\":1} x" throws, because nextClean finds 'x' instead
     * of the end marker 0.
     */
    private static Object parsePayload(String payload) throws JSONException
    {
        JSONTokener tokener = new JSONTokener(String.valueOf(payload));
        Object value = tokener.nextValue();
        if (tokener.nextClean() != 0)
            throw new JSONException("Unexpected content after payload");
        return value;
    }

    /**
     * Sends a "volatile" receipt; an empty msgId sends nothing. For msgId "m7" the payload text is
     * {message : "MESSAGE_DELIVERED", msgId : "m7"}, which parsePayload parses into the payload.
     */
    public void markDelivered(String to, String target, String msgId)
    {
        if(TextUtils.isEmpty(msgId))
            return;
        send(to, target, "volatile", String.format("{message : %s, msgId : %s}", JSONObject.quote(Keyword.MESSAGE_DELIVERED.toString()), JSONObject.quote(msgId)));
    }

    /**
     * Same as markDelivered but with MESSAGE_SEEN; an empty msgId sends nothing.
     */
    public void markSeen(String to, String target, String msgId)
    {
        if(TextUtils.isEmpty(msgId))
            return;
        send(to, target, "volatile", String.format("{message : %s, msgId : %s}", JSONObject.quote(Keyword.MESSAGE_SEEN.toString()), JSONObject.quote(msgId)));
    }

    /**
     * There is no msgId check here: a null msgId is sent as the string "null". enabled=true sends
     * MESSAGE_TYPING, false sends MESSAGE_TYPING_STOPPED.
     */
    public void enableTypingStatus(String to, String target, String msgId, boolean enabled)
    {
        send(to, target, "volatile", String.format("{message : %s, msgId : %s}", JSONObject.quote((enabled ? Keyword.MESSAGE_TYPING : Keyword.MESSAGE_TYPING_STOPPED).toString()), JSONObject.quote(String.valueOf(msgId))));
    }

    @Subscribe
    public void handleSocketEvent(SocketEvent event)
    {
        SocketAdapter _sAdapter = SocketAdapter.getInstance();
        switch (event.getEvent())
        {
            case CONNECTED:
                Log.d(MessagingEngine.class.getName(), "CONNECTED");
                // Starts the announce chain; MessagingEvent CONNECTED is posted only when that
                // chain completes, not here.
                announceUser();

                // Old room, ad and user listeners are removed first so each reconnect does not add a
                // second copy that would post every event twice.
                _sAdapter.off("room");
                _sAdapter.off(AD);
                _sAdapter.off("user");

                // Setup Room listener
                _sAdapter.on("room", new Emitter.Listener()
                {
                    @Override
                    public void call(Object... args)
                    {
                        Log.d(MessagingEngine.class.getName(), "ROOM");
                        Log.d(MessagingEngine.class.getName(), args.toString());
                        // args[0] must be a JSONObject; it is wrapped as a SocketMessage of
                        // Message.
                        SocketMessage<Message> message = new SocketMessage<Message>((JSONObject) args[0], Message.class);
                        // Room events are keyed by verb plus "-room", e.g. verb "messaged" becomes
                        // "messaged-room" and so MESSAGED_ROOM; an unknown verb yields a null
                        // event.
                        MessagingEvent.Event mEvent = MessagingEvent.convertTo(message.getVerb() + "-" + ROOM);

                        AppBus.getInstance().post(new MessagingEvent(mEvent, message));
                    }
                });

                // Setup ad listener
                _sAdapter.on(AD, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            JSONObject event = (JSONObject) args[0];
                            // Ads are not wrapped: the raw payload object is posted on the bus,
                            // and a message without a payload is logged and dropped.
                            AppBus.getInstance().post( (JSONObject) (event).get("payload") );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Setup User listener
                _sAdapter.on(USER, new Emitter.Listener()
                {
                    @Override
                    public void call(Object... args)
                    {
                        SocketMessage<Message> message = new SocketMessage<Message>((JSONObject) args[0], Message.class);
                        // User events use the bare verb, e.g. "created" becomes CREATED.
                        MessagingEvent.Event event = MessagingEvent.convertTo(message.getVerb());

                        AppBus.getInstance().post(new MessagingEvent(event, message));
                    }
                });
                break;
            case DISCONNECTED:
                Log.d(MessagingEngine.class.getName(), "DISCONNECTED");
                // Clears the flag so isConnected reports false until the next announce chain
                // completes.
                connected = false;
                AppBus.getInstance().post(new MessagingEvent(MessagingEvent.Event.DISCONNECTED));
                break;
            case CONNECTION_ERROR:
                Log.d(MessagingEngine.class.getName(), "CONNECTION_ERROR");
                connected = false;
                AppBus.getInstance().post(new MessagingEvent(MessagingEvent.Event.CONNECTION_ERROR));
                break;
        }
    }

    /**
     * Only for events that carry a SocketMessage, such as those built by the room and user
     * listeners; events made with the one-argument constructor have null args and fail here.
     */
    public static String getMessageId(MessagingEvent event)
    {
        return event.getArgs().getData().getId().toString();
    }

    public static String getFromId(MessagingEvent event)
    {
        return event.getArgs().getData().getFrom().getId();
    }

    /**
     * Announces the current user, then fetches the user list; only after both does it set
     * connected and post MessagingEvent CONNECTED. A reply other than statusCode 200, or any
     * exception while reading it, makes it call itself again from inside the ack.
     */
    private void announceUser()
    {
        final SocketAdapter _sAdapter = SocketAdapter.getInstance();
        // The user id comes from the socket adapter's auth session, not from mBeltenorApiManager.
        _sAdapter.get(ANNOUNCE_URL.replace("{$userId}",_sAdapter.getAuthAdapter().getSession().getUserId().getId() )
                , new Ack()
                {
                    @Override
                    public void call(Object... args)
                    {
                        Log.d(MessagingEngine.class.getName(), "ANNOUNCE_URL");
                        try{
                            JSONObject response = (JSONObject) args[0];
                            Log.d(MessagingEngine.class.getName(), response.toString());

                            if(response.getInt("statusCode") == 200)
                                _sAdapter.get(USERS_URL, new Ack()
                                {
                                    @Override
                                    public void call(Object... args)
                                    {
                                        Log.d(MessagingEngine.class.getName(), "USERS_URL");
                                        Log.d(MessagingEngine.class.getName(), args.toString());
                                        // The user-list reply is only logged; its content does not
                                        // affect the outcome.
                                        connected = true;
                                        AppBus.getInstance().post(new MessagingEvent(MessagingEvent.Event.CONNECTED));
                                    }
                                });
                            else
                                announceUser();
                        }
                        catch (Exception e){
                            announceUser();
                        }
                    }
                });
    }

    public enum Keyword
    {
        MESSAGE_DELIVERED, MESSAGE_SEEN, MESSAGE_TYPING, MESSAGE_TYPING_STOPPED
    }

    /**
     * onSuccess is called from the server ack of send and broadcast.
     */
    public interface Callback
    {
        void onSuccess();
        void onFailed();
    }

    public boolean isConnected() {
        // True only when the socket is live and the announce chain has finished since the last
        // connect.
        return SocketAdapter.getInstance().isConnected()&& connected;
    }
}
