/*
 * Part of the stand-in back end: the socket.io "messaging" channel (Engine.IO 4 / socket.io 4
 * over a WebSocket) that pushes "message" events to a signed-in user. A connection must carry a
 * valid token in its query; POST /admin/messages {"user_id": ..., "message": {...}} pushes one to
 * each of the user's connections that joined the namespace.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.Router.Reply;
import stubserver.Router.Request;

class Messaging extends WebSocketServer {
    private final Tokens tokens;
    private final Map<WebSocket, String> users = new ConcurrentHashMap<>();

    Messaging(Tokens tokens) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.tokens = tokens;
        setReuseAddr(true);
    }

    void register(Router router) {
        router.add("POST", "/admin/messages", this::push);
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        String userId = tokens.userId(query(handshake.getResourceDescriptor(), "token"));
        if (userId == null) {
            socket.close(1008, "invalid token");
            return;
        }
        socket.setAttachment(userId);
        JsonObject open = new JsonObject();
        open.addProperty("sid", UUID.randomUUID().toString());
        open.add("upgrades", new JsonArray());
        open.addProperty("pingInterval", 25000);
        open.addProperty("pingTimeout", 20000);
        open.addProperty("maxPayload", 1000000);
        socket.send("0" + open);
    }

    @Override
    public void onMessage(WebSocket socket, String packet) {
        if (packet.startsWith("40")) {
            // The client joins the default namespace; from then on (as with socket.io) the user's
            // events reach this connection.
            JsonObject connected = new JsonObject();
            connected.addProperty("sid", UUID.randomUUID().toString());
            socket.send("40" + connected);
            users.put(socket, socket.getAttachment());
        } else if (packet.equals("2")) {
            socket.send("3");
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        users.remove(socket);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
    }

    @Override
    public void onStart() {
    }

    /** Sends the message to every open connection of the user; answers how many got it. */
    private Reply push(Request request) {
        JsonObject body = request.json();
        String userId = Store.string(body, "user_id");
        JsonArray event = new JsonArray();
        event.add("message");
        event.add(body.get("message"));
        int sent = 0;
        for (Map.Entry<WebSocket, String> entry : users.entrySet()) {
            if (entry.getValue().equals(userId) && entry.getKey().isOpen()) {
                entry.getKey().send("42" + event);
                sent++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("delivered", sent);
        return Reply.ok(reply);
    }

    private static String query(String resource, String name) {
        int at = resource.indexOf('?');
        if (at < 0) return null;
        for (String pair : resource.substring(at + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
