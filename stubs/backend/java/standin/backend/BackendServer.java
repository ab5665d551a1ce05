// Stand-in for the app's own server (not available here): one process on 127.0.0.1 serving the
// REST paths and socket.io (Sails-style virtual requests, `user` message events) on one port.
package standin.backend;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer
{
    /** The one place the port is set: system property standin.port, default 18080. */
    public static final int PORT = Integer.getInteger("standin.port", 18080);
    public static final String HOST = "127.0.0.1";
    public static final String BASE_URL = "http://" + HOST + ":" + PORT + "/";

    private static BackendServer instance;

    private final Store store = new Store();
    private final DriverStandIn driver = new DriverStandIn(store);
    private final Api api = new Api(store, driver);
    private final Gson gson = new Gson();
    /** socket session → announced user id. */
    private final Map<UUID, String> socketUsers = new ConcurrentHashMap<>();
    private SocketIOServer server;

    public static void main(String[] args) throws InterruptedException
    {
        start();
        System.out.println("[standin] backend serving " + BASE_URL + " (REST and socket.io)");
        Thread.currentThread().join();
    }

    /** Starts the stand-in in this process (once). */
    public static synchronized BackendServer start()
    {
        if (instance == null)
        {
            BackendServer backend = new BackendServer();
            backend.run();
            instance = backend;
            Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        }
        return instance;
    }

    /** Starts it in this process unless something already answers on the port. */
    public static synchronized void ensureRunning()
    {
        if (instance != null)
            return;
        try (Socket probe = new Socket())
        {
            probe.connect(new InetSocketAddress(HOST, PORT), 500);
            return;
        }
        catch (IOException notRunning)
        {
            start();
        }
    }

    private void run()
    {
        store.loadSeed("/standin/backend/seed.json");

        Configuration config = new Configuration();
        config.setHostname(HOST);
        config.setPort(PORT);
        config.setTransports(Transport.WEBSOCKET, Transport.POLLING);
        config.setMaxHttpContentLength(20 * 1024 * 1024);
        config.setMaxFramePayloadLength(4 * 1024 * 1024);
        // In the test JVM java.vm.name is "Dalvik", so netty takes itself for Android and would
        // compress with JZlib, which is not here: gzip'ing clients (OkHttp) would get a closed socket.
        config.setHttpCompression(false);
        config.setWebsocketCompression(false);
        // A restart right after a stop must not fail on connections still in TIME_WAIT.
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketIOChannelInitializer()
        {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline)
            {
                super.addSocketioHandlers(pipeline);
                // REST shares the port: every path outside /socket.io is answered here.
                pipeline.addBefore(SocketIOChannelInitializer.AUTHORIZE_HANDLER, "standinRest", new RestHandler());
            }
        });
        for (String method : new String[]{"get", "post", "put", "delete"})
            server.addEventListener(method, Object.class, (client, data, ack) -> virtualRequest(method, client, data, ack));
        server.addDisconnectListener(client -> socketUsers.remove(client.getSessionId()));
        server.start();
        driver.start(this::sendMessage);
    }

    public void stop()
    {
        driver.stop();
        if (server != null)
            server.stop();
    }

    // ------------------------------------------------------------------ REST over HTTP

    private class RestHandler extends ChannelInboundHandlerAdapter
    {
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
        {
            cause.printStackTrace();
            ctx.close();
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg)
        {
            if (!(msg instanceof FullHttpRequest))
            {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest request = (FullHttpRequest) msg;
            QueryStringDecoder decoder = new QueryStringDecoder(request.uri());
            if (decoder.path().startsWith("/socket.io"))
            {
                ctx.fireChannelRead(msg);
                return;
            }
            Api.Reply reply;
            boolean keepAlive = HttpUtil.isKeepAlive(request);
            try
            {
                Api.Call call = new Api.Call();
                call.method = request.method().name();
                call.path = decoder.path();
                call.baseUrl = BASE_URL;
                decoder.parameters().forEach((k, v) -> call.query.put(k, v.isEmpty() ? "" : v.get(0)));
                call.authorization = request.headers().get(HttpHeaderNames.AUTHORIZATION);
                readBody(request, call);
                reply = api.handle(call);
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
                reply = Api.error(400, String.valueOf(e));
            }
            finally
            {
                request.release();
            }
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf(reply.status), Unpooled.wrappedBuffer(reply.content()));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.contentType);
            reply.headers.forEach((k, v) -> response.headers().set(k, v));
            HttpUtil.setContentLength(response, response.content().readableBytes());
            if (keepAlive)
            {
                response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
                ctx.writeAndFlush(response);
            }
            else
                ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    private void readBody(FullHttpRequest request, Api.Call call)
    {
        String contentType = String.valueOf(request.headers().get(HttpHeaderNames.CONTENT_TYPE)).toLowerCase();
        if (request.method() != HttpMethod.GET && contentType.contains("multipart/form-data"))
        {
            HttpPostRequestDecoder post = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request);
            try
            {
                for (InterfaceHttpData data : post.getBodyHttpDatas())
                {
                    if (data instanceof FileUpload && data.getName().equals("file"))
                    {
                        call.upload = ((FileUpload) data).get();
                        call.uploadName = ((FileUpload) data).getFilename();
                    }
                    else if (data instanceof Attribute)
                        call.body.addProperty(data.getName(), ((Attribute) data).getValue());
                }
            }
            catch (IOException e)
            {
                throw new IllegalArgumentException(e);
            }
            finally
            {
                post.destroy();
            }
            return;
        }
        String text = request.content().toString(StandardCharsets.UTF_8).trim();
        if (text.isEmpty())
            return;
        if (contentType.contains("application/x-www-form-urlencoded"))
        {
            new QueryStringDecoder(text, false).parameters().forEach((k, v) -> call.body.addProperty(k, v.get(0)));
            return;
        }
        JsonElement body = Store.parseLenient(text);
        if (body != null && body.isJsonObject())
            call.body = body.getAsJsonObject();
    }

    // ------------------------------------------------------------------ socket.io virtual requests

    /** Payload {url, params:{..., "x-appname":[..], "x-apikey":[..], authorization?}}; ack {statusCode, body, headers}. */
    private void virtualRequest(String method, SocketIOClient client, Object data, AckRequest ack)
    {
        Api.Reply reply;
        try
        {
            JsonObject request = gson.toJsonTree(data).getAsJsonObject();
            QueryStringDecoder decoder = new QueryStringDecoder(Store.str(request, "url"));
            JsonObject params = request.has("params") && request.get("params").isJsonObject()
                    ? request.getAsJsonObject("params") : new JsonObject();
            Api.Call call = new Api.Call();
            call.method = method.toUpperCase();
            call.path = decoder.path();
            call.baseUrl = BASE_URL;
            call.authorization = Store.str(params, "authorization");
            if (call.authorization == null)
                call.authorization = client.getHandshakeData().getHttpHeaders().get("authorization");
            params.remove("authorization");
            params.remove("x-appname");
            params.remove("x-apikey");
            decoder.parameters().forEach((k, v) -> call.query.put(k, v.isEmpty() ? "" : v.get(0)));
            if (call.method.equals("GET"))
                params.entrySet().forEach(e -> call.query.put(e.getKey(),
                        e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            else
                call.body = params;
            reply = socketRoute(client, call);
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            reply = Api.error(400, String.valueOf(e));
        }
        if (ack.isAckRequested())
        {
            JsonObject answer = new JsonObject();
            answer.addProperty("statusCode", reply.status);
            answer.add("body", reply.body == null ? JsonNull.INSTANCE : reply.body);
            JsonObject headers = new JsonObject();
            reply.headers.forEach(headers::addProperty);
            answer.add("headers", headers);
            ack.sendAckData(plain(answer));
        }
    }

    private Api.Reply socketRoute(SocketIOClient client, Api.Call call)
    {
        String[] p = call.path.replaceAll("^/+|/+$", "").split("/");
        JsonObject me = api.authenticate(call.authorization);
        if (p.length == 3 && p[0].equals("users") && p[1].equals("announce"))
        {
            // Binds this socket to the user, so `user` events reach it.
            JsonObject user = store.get("users", p[2]);
            if (user == null)
                return Api.error(404, "unknown user");
            if (me != null && !p[2].equals(Store.str(me, "id")))
                return Api.error(403, "not this user's token");
            socketUsers.put(client.getSessionId(), p[2]);
            client.joinRoom("user:" + p[2]);
            return Api.json(200, store.populate("users", user));
        }
        if (p.length == 1 && p[0].equals("users") && call.method.equals("GET"))
        {
            JsonArray online = new JsonArray();
            for (String id : new java.util.LinkedHashSet<>(socketUsers.values()))
                if (store.get("users", id) != null)
                    online.add(store.populate("users", store.get("users", id)));
            return Api.json(200, online);
        }
        if (p.length == 2 && p[0].equals("messages") && p[1].equals("private") && call.method.equals("POST"))
        {
            String from = socketUsers.containsKey(client.getSessionId()) ? socketUsers.get(client.getSessionId())
                    : me != null ? Store.str(me, "id") : Store.str(call.body, "from");
            String to = Store.str(call.body, "to");
            if (from == null || to == null || store.get("users", to) == null)
                return Api.error(400, "from and a known to are required");
            JsonElement payload = call.body.get("payload");
            JsonObject sent = sendMessage(from, Store.str(call.body, "source"), to, Store.str(call.body, "destination"),
                    Store.str(call.body, "type"), payload != null && payload.isJsonObject() ? payload.getAsJsonObject() : new JsonObject());
            return Api.json(200, sent);
        }
        if (p.length == 2 && p[0].equals("drivers") && p[1].equals("rating"))
        {
            JsonElement where = Store.parseLenient(call.query.get("where"));
            String id = where != null && where.isJsonObject() ? Store.str(where.getAsJsonObject(), "id") : call.query.get("id");
            for (JsonObject d : store.all("drivers"))
                if (id != null && (id.equals(Store.str(d, "userId")) || id.equals(Store.str(d, "id"))))
                    return Api.json(200, Api.obj("rating", Store.num(d, "driverRating", 0)));
            return Api.error(404, "unknown driver");
        }
        return api.handle(call);
    }

    // ------------------------------------------------------------------ messages

    /**
     * Stores a message (volatile ones are only passed on), applies delivery/seen receipts, and
     * delivers it as a `user` event {verb:"messaged", id, data} to the addressee's sockets, or to the
     * driver stand-in when it is addressed to the seeded driver.
     */
    JsonObject sendMessage(String from, String source, String to, String destination, String type, JsonObject payload)
    {
        JsonObject message = new JsonObject();
        message.addProperty("to", to);
        message.addProperty("from", from);
        message.add("source", Store.nullable(source));
        message.add("destination", Store.nullable(destination == null ? "" : destination));
        message.addProperty("type", type == null ? "simple" : type);
        message.add("payload", payload);
        message.add("room", JsonNull.INSTANCE);
        message.add("deliveredAt", JsonNull.INSTANCE);
        message.add("seenAt", JsonNull.INSTANCE);
        if ("volatile".equals(type))
        {
            message.addProperty("id", store.newId());
            message.addProperty("createdAt", Store.now());
            message.addProperty("updatedAt", Store.now());
        }
        else
            store.insert("messages", message);

        String keyword = Store.str(payload, "message");
        String msgId = Store.str(payload, "msgId");
        if (msgId != null && ("MESSAGE_DELIVERED".equals(keyword) || "MESSAGE_SEEN".equals(keyword)))
        {
            JsonObject target = store.get("messages", msgId);
            if (target != null)
            {
                JsonObject values = new JsonObject();
                values.addProperty("MESSAGE_SEEN".equals(keyword) ? "seenAt" : "deliveredAt", Store.now());
                if ("MESSAGE_SEEN".equals(keyword) && !Store.isSet(target, "deliveredAt"))
                    values.addProperty("deliveredAt", Store.now());
                store.update("messages", target, values);
            }
        }

        JsonObject out = store.populate("messages", message);
        if (to.equals(driver.userId()))
        {
            if (!"volatile".equals(type))
                store.update("messages", message, Api.obj("deliveredAt", Store.now()));
            driver.receive(message.deepCopy());
        }
        else
        {
            JsonObject event = new JsonObject();
            event.addProperty("verb", "messaged");
            event.addProperty("id", to);
            event.add("data", out);
            server.getRoomOperations("user:" + to).sendEvent("user", plain(event));
        }
        return out;
    }

    /** Gson tree → plain maps, lists, strings, longs/doubles and booleans for netty-socketio's JSON encoder. */
    static Object plain(JsonElement element)
    {
        if (element == null || element.isJsonNull())
            return null;
        if (element.isJsonObject())
        {
            Map<String, Object> map = new LinkedHashMap<>();
            element.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), plain(e.getValue())));
            return map;
        }
        if (element.isJsonArray())
        {
            List<Object> list = new ArrayList<>();
            element.getAsJsonArray().forEach(e -> list.add(plain(e)));
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean())
            return primitive.getAsBoolean();
        if (primitive.isNumber())
        {
            double d = primitive.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        return primitive.getAsString();
    }

    public Store store()
    {
        return store;
    }
}
