/*
 * Wraps one process-wide socket.io client and turns REST-like calls into socket emits. initialize
 * builds the socket once and opens it right away; getInstance returns null until then. Every
 * transport the client creates gets listeners that add app, key, auth, device and cookie headers
 * to outgoing requests and store cookies from responses in the shared cookies map. Connect,
 * disconnect and connect-error are reposted as SocketEvents on AppBus. get, post and delete wrap
 * the path and data as {url, params}, add credentials to params, and emit them under the method
 * name, with the server reply going to the given Ack.
 */
package co.beltenor.core.engine.messaging;

import android.content.Context;
import android.util.Log;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.AuthApiManager;
import co.beltenor.core.managers.DeviceProfileManager;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketAdapter
{
    public static final String URL = "url";
    public static final String PARAMS = "params";
    public static final String GET = "get";
    public static final String POST = "post";
    public static final String DELETE = "delete";
    public static final String PUT = "put";

    /**
     * Singleton set by the first initialize call; later calls leave it unchanged.
     */
    private static SocketAdapter socketAdapter;
    private Socket socket;
    private AuthApiManager adapter;
    private BeltenorApiManager beltenorApiManager;
    private Context mContext;
    /**
     * Holds the raw first Set-Cookie value of the last response that had one; the parsed pairs
     * live in cookies.
     */
    private String cookie = "";
    /**
     * Maps cookie name to value, filled from response headers and replayed on every request; a
     * later cookie with the same name overwrites the earlier one.
     */
    private Map<String, String> cookies = new HashMap<>();


    private SocketAdapter(Context context, String url, AuthApiManager apiManager)
    {
        setupSockets(url);
        mContext = context;
        adapter = apiManager;
        // apiManager must also be a BeltenorApiManager, or construction throws ClassCastException.
        beltenorApiManager = (BeltenorApiManager) adapter;

    }

    /**
     * Only the first call builds the adapter and registers it on AppBus; later calls with another
     * url or manager change nothing.
     */
    public static void initialize(Context context, String url, AuthApiManager apiManager)
    {
        if(socketAdapter == null)
        {
            socketAdapter = new SocketAdapter(context, url, apiManager);
            AppBus.getInstance().register(socketAdapter);
        }
    }

    public static SocketAdapter getInstance() {
        return socketAdapter;
    }

    /**
     * Setup SocketIO
     */
    private void setupSockets(String url)
    {
        // The query string is sent with the handshake, and the 15000 ms timeout bounds connecting.
        // Reconnection is automatic, and only the websocket transport is listed, so there is no
        // polling fallback.
        IO.Options options = new IO.Options();
        options.query = "__sails_io_sdk_version=0.11.0";
        options.timeout = 15000;
        options.reconnection = true;
        options.transports = new String[]{"websocket"};

        try
        {
            socket = IO.socket(url, options);
        }
        catch (URISyntaxException e)
        {
            // A malformed url surfaces as a RuntimeException from initialize.
            throw new RuntimeException(e);
        }

        // Fires for each new transport, including after reconnects, so every transport gets its
        // own header listeners.
        socket.io().on(Manager.EVENT_TRANSPORT, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                Log.d(SocketAdapter.class.getName(), "EVENT_TRANSPORT");
                Log.d(SocketAdapter.class.getName(), args.toString());

                Transport transport = (Transport) args[0];

                transport.on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener()
                {
                    @Override
                    public void call(Object... args)
                    {
                        Map<String, List<String>> headers = (Map<String, List<String>>) args[0];

                        // Each header is added only if absent, so values already set are kept.
                        // authorization and x-device-tag are added only when the session is logged
                        // in, and the device tag also needs a DeviceProfileManager instance.
                        if(headers.get("x-appname") == null)
                            headers.put("x-appname", Arrays.asList(adapter.getAppName()));
                        if(headers.get("x-apikey") == null)
                            headers.put("x-apikey", Arrays.asList(adapter.getApiKey()));
                        if(headers.get("authorization") == null && adapter.getSession().isLoggedIn())
                            headers.put("authorization", Arrays.asList("Bearer "+adapter.getAccessToken()));
                        if(headers.get("x-device-tag") == null && adapter.getSession().isLoggedIn() && DeviceProfileManager.getInstance() != null) {
                            headers.put("x-device-tag", Arrays.asList(DeviceProfileManager.getInstance().getIMEI()));
                            Log.d("HERE", "call: " +  headers.get("x-device-tag").toString());
                        }

                        // Sends every stored cookie as its own name=value entry; with none stored,
                        // the header is an empty list.
                        if (headers.get("Cookie") == null) {
                            Log.i("COOKIE_SNT", new ArrayList(cookies.keySet()).toString());
                            List<String> cookiesHeader = new ArrayList<>();

                            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                                cookiesHeader.add(entry.getKey()+"="+entry.getValue());
                            }

                            headers.put("Cookie", cookiesHeader);
                        }
                    }
                });

                transport.on(Transport.EVENT_RESPONSE_HEADERS, new Emitter.Listener()
                {
                    @Override
                    public void call(Object... arg) {

                        Map<String, List<String>> headers = (Map<String, List<String>>) arg[0];

                        if (headers != null) {
                            if (headers.get("Set-Cookie") != null) {
                                // Only the first Set-Cookie value is read, and it is split on ';',
                                // so its attributes land in cookies too. For "sid=abc; Path=/;
                                // HttpOnly" this stores sid=abc and Path=/, and skips HttpOnly
                                // because it has no '='.
                                cookie = headers.get("Set-Cookie").get(0);

                                for (String cookie : cookie.split(";")) {
                                    if (cookie.contains("=")) {
                                        // The limit of 2 keeps any '=' inside the value, e.g.
                                        // "t=a=b" stores t with the value a=b.
                                        String[] cookieParts = cookie.split("=", 2);
                                        cookies.put(cookieParts[0].trim(), cookieParts[1].trim());
                                    }
                                }
                                Log.i("COOKIE_REC", new ArrayList(cookies.keySet()).toString());
                            }
                        }
                    }
                });
            }
        });

        // Send Connect Event
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                Log.d(SocketAdapter.class.getName(), "EVENT_CONNECT");
                Log.d(SocketAdapter.class.getName(), args.toString());
                AppBus.getInstance().post(new SocketEvent(SocketEvent.Event.CONNECTED));
            }
        })
        .on(Socket.EVENT_DISCONNECT, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                Log.d(SocketAdapter.class.getName(), "EVENT_DISCONNECT");
                Log.d(SocketAdapter.class.getName(), args.toString());
                AppBus.getInstance().post(new SocketEvent(SocketEvent.Event.DISCONNECTED));
            }
        })
        .on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                Log.d(SocketAdapter.class.getName(), "EVENT_CONNECT_ERROR");
                Log.d(SocketAdapter.class.getName(), args.toString());
                AppBus.getInstance().post(new SocketEvent(SocketEvent.Event.CONNECTION_ERROR));
            }
        });
        // Connecting starts during construction, before initialize returns.
        socket.open();
    }

    public AuthApiManager getAuthAdapter(){
        return adapter;
    }

    public void connect()
    {
        socket.connect();
    }

    public void disconnect() {
        socket.disconnect();
    }

    public void on(String eventName,Emitter.Listener listener)
    {
        this.socket.on(eventName, listener);
    }

    /**
     * Removes every listener for the name, not a single listener.
     */
    public void off(String eventName)
    {
        this.socket.off(eventName);
    }

    /**
     * GET Request
     */
    public void get(String url, Ack callback)
    {
        // Sends an empty params object, which emit then fills with credentials.
        action(GET, url, new JSONObject(), callback);
    }

    /**
     * GET Request
     */
    public void get(String url, String data, Ack callback)
    {
        action(GET, url, data, callback);
    }

    /**
     * GET Request
     */
    public void get(String url, JSONObject data, Ack callback)
    {
        action(GET, url, data, callback);
    }

    /**
     * POST Request
     * @param data send json data
     */
    public void post(String url, String data, Ack callback)
    {
        action(POST, url, data, callback);
    }

    /**
     * POST Request
     * @param data send json data
     */
    public void post(String url, JSONObject data, Ack callback) {
        action(POST, url, data, callback);
    }

    /**
     * DELETE Request
     * @param data send json data
     */
    public void delete(String url, String data, Ack callback)
    {
        action(DELETE, url, data, callback);
    }

    /**
     * DELETE Request
     * @param data send json data
     */
    public void delete(String url, JSONObject data, Ack callback)
    {
        action(DELETE, url, data, callback);
    }

    /**
     * String data must parse as a JSON object; if it does not, the error is logged, nothing is
     * emitted and the ack is never called.
     */
    public void action(String action, String url, String data, Ack mAck)
    {
        try
        {
            action(action, url, new JSONObject(data), mAck);
        }
        catch (JSONException e)
        {
            Log.e(SocketAdapter.class.getName(), e.toString());
        }
    }

    public void action(String action, String url, JSONObject data, Ack mAck)
    {
        try
        {
            // The envelope shape is {url, params}; e.g. post("/rooms", {"name":"x"}) emits event
            // "post" with {"url":"/rooms","params":{"name":"x",...}}.
            JSONObject json_data = new JSONObject();
            json_data.put(URL, url);
            json_data.put(PARAMS, data);
            emit(action, json_data, mAck);
        }
        catch (JSONException e)
        {
            Log.e(SocketAdapter.class.getName(), e.toString());
        }
    }

    /**
     * Adds credentials to params before emitting: x-appname and x-apikey as one-element arrays,
     * and authorization as a plain "Bearer ..." string when logged in. A missing or non-object
     * params value is replaced with a new object. An existing params object is changed in place,
     * so a caller's JSONObject gains these keys.
     */
    public void emit(String action, JSONObject json_data, Ack mAck) throws JSONException
    {
        socket.connected();

        JSONObject _params = json_data.optJSONObject(PARAMS );

        if(_params == null)
            _params = new JSONObject();

        _params.put("x-appname", new JSONArray(Arrays.asList(adapter.getAppName())));
        _params.put("x-apikey", new JSONArray(Arrays.asList(adapter.getApiKey())));
        if(adapter.getSession().isLoggedIn())
            _params.put("authorization", "Bearer "+beltenorApiManager.getAccessToken());
        json_data.put(PARAMS, _params);

        socket.emit(action, json_data, mAck);
    }

    /**
     * Reflects only the socket; MessagingEngine.isConnected also requires the announce chain.
     */
    public boolean isConnected()
    {
        return socket.connected();
    }
}
