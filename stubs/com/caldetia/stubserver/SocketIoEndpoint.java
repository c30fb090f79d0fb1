// Stand-in for the dispatch server: its socket.io end (socket.io v4 over engine.io v4 HTTP long-polling; no websocket upgrade is offered).
package com.caldetia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Serves the engine.io path the socket.io client uses by default (/socket.io/): the handshake
 * ("0{sid,...}" to a GET without sid), then per engine session a held GET that carries the server's
 * packets and POSTs that carry the client's (packets joined by \x1e). Pings every PING_INTERVAL;
 * a session that does not pong within PING_TIMEOUT is closed. On the default namespace the socket.io
 * CONNECT is accepted only with a token the login handed out (from the CONNECT's auth "token", else the
 * handshake's query "token"); an unknown token gets CONNECT_ERROR. EVENT packets of a connected socket
 * are kept in the store with their token (DispatchStore.socketEvent) and acknowledged when asked.
 */
final class SocketIoEndpoint implements HttpHandler {

    static final String PATH = "/socket.io/";
    static final long PING_INTERVAL = 25_000;
    static final long PING_TIMEOUT = 20_000;
    private static final char SEPARATOR = '\u001e';

    /** One engine.io session: packets waiting for the next poll, the held poll, the socket.io state. */
    private static final class Session {
        final String sid = UUID.randomUUID().toString();
        final String queryToken;
        final Deque<String> outbox = new ArrayDeque<>();
        HttpExchange poll;
        String token;
        ScheduledFuture<?> pinger;
        ScheduledFuture<?> pongDeadline;

        Session(String queryToken) {
            this.queryToken = queryToken;
        }
    }

    private final DispatchStore store;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** One daemon thread for the pings of every server in this JVM (tests start many). */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "socket.io pinger");
        t.setDaemon(true);
        return t;
    });

    SocketIoEndpoint(DispatchStore store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            String method = ex.getRequestMethod();
            if (!"4".equals(q.get("EIO"))) {
                error(ex, 5, "Unsupported protocol version");
            } else if (!"polling".equals(q.get("transport"))) {
                error(ex, 0, "Transport unknown");
            } else if (q.get("sid") == null) {
                if (method.equals("GET")) handshake(ex, q.get("token"));
                else error(ex, 2, "Bad handshake method");
            } else {
                Session s = sessions.get(q.get("sid"));
                if (s == null) error(ex, 1, "Session ID unknown");
                else if (method.equals("GET")) poll(ex, s);
                else if (method.equals("POST")) post(ex, s);
                else error(ex, 3, "Bad request");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            error(ex, 3, "Bad request");
        }
    }

    // ---------------------------------------------------------------- engine.io

    private void handshake(HttpExchange ex, String queryToken) throws IOException {
        Session s = new Session(queryToken);
        sessions.put(s.sid, s);
        JsonObject open = new JsonObject();
        open.addProperty("sid", s.sid);
        open.add("upgrades", new JsonArray());
        open.addProperty("pingInterval", PING_INTERVAL);
        open.addProperty("pingTimeout", PING_TIMEOUT);
        open.addProperty("maxPayload", 1_000_000);
        s.pinger = TIMER.scheduleAtFixedRate(() -> ping(s), PING_INTERVAL, PING_INTERVAL, TimeUnit.MILLISECONDS);
        send(ex, 200, "0" + open);
    }

    /** Answers at once with what is waiting, else holds the request until a packet is pushed. */
    private void poll(HttpExchange ex, Session s) throws IOException {
        synchronized (s) {
            if (s.poll != null) {
                error(ex, 3, "Overlapping poll");
                close(s);
                return;
            }
            s.poll = ex;
            flush(s);
        }
    }

    private void post(HttpExchange ex, Session s) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String packet : body.split(String.valueOf(SEPARATOR))) {
            if (packet.isEmpty()) continue;
            switch (packet.charAt(0)) {
                case '1': close(s); break;
                case '3': synchronized (s) { if (s.pongDeadline != null) s.pongDeadline.cancel(false); } break;
                case '4': message(s, packet.substring(1)); break;
                default: break; // 2 ping, 6 noop: nothing to do on polling
            }
        }
        send(ex, 200, "ok");
    }

    private void ping(Session s) {
        synchronized (s) {
            push(s, "2");
            s.pongDeadline = TIMER.schedule(() -> close(s), PING_TIMEOUT, TimeUnit.MILLISECONDS);
        }
    }

    private void push(Session s, String packet) {
        synchronized (s) {
            s.outbox.add(packet);
            flush(s);
        }
    }

    /** Sends the waiting packets on the held poll, if there are both. */
    private void flush(Session s) {
        synchronized (s) {
            if (s.poll == null || s.outbox.isEmpty()) return;
            StringBuilder payload = new StringBuilder();
            while (!s.outbox.isEmpty()) {
                if (payload.length() > 0) payload.append(SEPARATOR);
                payload.append(s.outbox.poll());
            }
            HttpExchange ex = s.poll;
            s.poll = null;
            try {
                send(ex, 200, payload.toString());
            } catch (IOException e) {
                close(s);
            }
        }
    }

    private void close(Session s) {
        synchronized (s) {
            if (sessions.remove(s.sid) == null) return;
            if (s.pinger != null) s.pinger.cancel(false);
            if (s.pongDeadline != null) s.pongDeadline.cancel(false);
            s.token = null;
            s.outbox.clear();
            s.outbox.add("1");
            flush(s);
        }
    }

    // ---------------------------------------------------------------- socket.io

    /** A socket.io packet: type digit, [/namespace,][ack id][JSON]. Binary packets are not taken. */
    private void message(Session s, String p) {
        char type = p.isEmpty() ? ' ' : p.charAt(0);
        int i = 1;
        String nsp = "/";
        if (i < p.length() && p.charAt(i) == '/') {
            int comma = p.indexOf(',', i);
            nsp = comma < 0 ? p.substring(i) : p.substring(i, comma);
            i = comma < 0 ? p.length() : comma + 1;
        }
        int ackStart = i;
        while (i < p.length() && Character.isDigit(p.charAt(i))) i++;
        String ack = p.substring(ackStart, i);
        JsonElement data = i < p.length() ? JsonParser.parseString(p.substring(i)) : null;
        String prefix = nsp.equals("/") ? "" : nsp + ",";
        switch (type) {
            case '0': { // CONNECT, with the auth object as data
                if (!nsp.equals("/")) {
                    push(s, "44" + prefix + connectError("Invalid namespace"));
                    break;
                }
                String token = data != null && data.isJsonObject() && data.getAsJsonObject().has("token")
                        ? data.getAsJsonObject().get("token").getAsString() : s.queryToken;
                if (token == null || store.socketLogin(token) == null) {
                    push(s, "44" + connectError("Invalid token"));
                    break;
                }
                synchronized (s) {
                    s.token = token;
                }
                JsonObject ok = new JsonObject();
                ok.addProperty("sid", UUID.randomUUID().toString());
                push(s, "40" + ok);
                break;
            }
            case '1': // DISCONNECT
                synchronized (s) {
                    s.token = null;
                }
                break;
            case '2': { // EVENT: ["name", args...]
                String token;
                synchronized (s) {
                    token = s.token;
                }
                if (token == null || !nsp.equals("/") || data == null || !data.isJsonArray() || data.getAsJsonArray().isEmpty()) break;
                JsonArray args = data.getAsJsonArray().deepCopy();
                String event = args.remove(0).getAsString();
                store.socketEvent(token, event, args);
                if (!ack.isEmpty()) push(s, "43" + ack + "[]");
                break;
            }
            default:
                break;
        }
    }

    private static JsonObject connectError(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    // ---------------------------------------------------------------- HTTP

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        byte[] body = o.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(400, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
