// Stand-in for the dispatch server: a small local HTTP server (127.0.0.1 only) answering the app's /api/ calls from a data file.
package com.caldetia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the endpoints RemoteAPI calls under /api/ with JSON replies carrying "error_code"
 * (200 success, 401 invalid session, 404 unknown business code / order / endpoint). Uploaded files
 * are served back under /api/files/{id}.
 */
public final class DispatchServer {

    static final int SUCCESS = 200;
    static final int INVALID_SESSION = 401;
    static final int NOT_FOUND = 404;
    /** An upload without its file part is refused (the app keeps it buffered). */
    static final int NO_FILE = 400;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final DispatchStore store;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private DispatchServer(HttpServer http, DispatchStore store) {
        this.http = http;
        this.store = store;
    }

    /** Loads the data file and starts serving on 127.0.0.1:port (0 = any free port). */
    public static DispatchServer start(Path dataFile, int port) throws IOException {
        DispatchStore store = new DispatchStore(dataFile);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DispatchServer server = new DispatchServer(http, store);
        http.createContext("/api/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:{port}": the server domain for the app (RemoteAPI adds /api/). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public DispatchStore store() {
        return store;
    }

    /** Endpoints received so far, e.g. "GET schedules", in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: DispatchServer <data.json> [port]");
            System.exit(2);
        }
        DispatchServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.baseUrl());
        System.out.println("business code " + server.store.businessCode() + "; serving until killed");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            requests.add(ex.getRequestMethod() + " " + name);
            if (name.startsWith("files/")) {
                serveFile(ex, name.substring("files/".length()));
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> fileTypes = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), p);
            parseBody(ex, p, files, fileTypes);
            JsonObject reply;
            synchronized (store) {
                reply = answer(ex.getRequestMethod(), name, p, files, fileTypes);
            }
            if (reply == null) {
                System.err.println("DispatchServer: unhandled endpoint " + ex.getRequestMethod() + " " + name);
                send(ex, 404, "application/json", GSON.toJson(status(NOT_FOUND, "unknown endpoint " + name)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", GSON.toJson(status(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveFile(HttpExchange ex, String id) throws IOException {
        DispatchStore.StoredFile f = store.file((int) DispatchStore.parseLong(id, -1));
        if (f == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, f.contentType, f.bytes);
    }

    /** First value wins (some calls repeat business_code and login). */
    private static void parseQuery(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            p.putIfAbsent(k, v);
        }
    }

    /** Form fields, JSON body fields (as text) or multipart parts (text parts as fields, file parts kept). */
    private static void parseBody(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files, Map<String, String> fileTypes) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) return;
        String lower = type.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), p);
        } else if (lower.startsWith("application/json")) {
            JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                JsonElement v = e.getValue();
                p.putIfAbsent(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (lower.startsWith("multipart/")) {
            String boundary = type.substring(lower.indexOf("boundary=") + "boundary=".length()).replace("\"", "").split(";")[0].trim();
            parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), p, files, fileTypes);
        }
    }

    private static void parseMultipart(byte[] body, byte[] boundary, Map<String, String> p, Map<String, byte[]> files, Map<String, String> fileTypes) {
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2); // CRLF before the boundary
            String name = headerParam(headers, "name");
            if (name != null) {
                if (headerParam(headers, "filename") != null) {
                    files.put(name, content);
                    String ct = "application/octet-stream";
                    for (String h : headers.split("\r\n")) if (h.toLowerCase().startsWith("content-type:")) ct = h.substring(13).trim();
                    fileTypes.put(name, ct);
                } else {
                    p.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String part : headers.split(";|\r\n")) {
            String t = part.trim();
            if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static JsonObject status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    private static LocalDate date(String s) {
        return s == null || s.trim().isEmpty() ? null : LocalDate.parse(s.trim());
    }

    // ---------------------------------------------------------------- endpoints

    /** The reply for one call, or null for an endpoint this stand-in does not know. */
    private JsonObject answer(String method, String name, Map<String, String> p, Map<String, byte[]> files, Map<String, String> fileTypes) {
        if (name.equals("businesscode_check")) {
            if (!store.businessCode().equalsIgnoreCase(p.getOrDefault("business_code", "").trim())) return status(NOT_FOUND, "Invalid business code");
            JsonObject reply = status(SUCCESS, null);
            if (store.business.has("activation")) for (Map.Entry<String, JsonElement> e : store.business.getAsJsonObject("activation").entrySet()) reply.add(e.getKey(), e.getValue());
            return reply;
        }
        if (name.equals("login")) {
            String session = store.login(p.get("business_code"), p.get("login"), p.get("password"));
            if (session == null) return status(INVALID_SESSION, "Invalid login or password");
            JsonObject reply = status(SUCCESS, null);
            reply.addProperty("session_id", session);
            JsonObject user = store.user(p.get("login"));
            for (JsonObject flags : new JsonObject[]{store.business.getAsJsonObject("login_flags"), user.getAsJsonObject("login_flags")}) {
                if (flags != null) for (Map.Entry<String, JsonElement> e : flags.entrySet()) reply.add(e.getKey(), e.getValue());
            }
            return reply;
        }
        if (ORDER_WORK.contains(name)) {
            String login = store.sessionLogin(p.get("session_id"));
            if (login == null) return status(INVALID_SESSION, "Invalid session");
            return orderWork(name, p, files, fileTypes);
        }
        if (!Arrays.asList("logout", "set_gcm_registration_id", "schedules", "service_order", "monthly_schedule", "form_templates",
                "ping", "gps_status", "track", "gps_active", "message_chat_history", "save_message", "service_order_event", "save_notes",
                "service_order_items_delivered", "save_signature", "save_image", "update_payment", "event_status",
                "update_billed_amount", "update_service_order_cod_details", "dvir_forms", "truck_driver_logs").contains(name)) return null;
        String login = store.sessionLogin(p.get("session_id"));
        if (login == null) return status(INVALID_SESSION, "Invalid session");
        switch (name) {
            case "logout":
                store.sessions.remove(p.get("session_id"));
                return status(SUCCESS, null);
            case "set_gcm_registration_id":
                store.pushIds.put(login, p.getOrDefault("registration_id", ""));
                return status(SUCCESS, null);
            case "ping": {
                JsonObject reply = status(SUCCESS, null);
                reply.addProperty("success", true);
                return reply;
            }
            case "gps_status":
            case "track":
            case "gps_active": {
                JsonObject rec = new JsonObject();
                rec.addProperty("type", name);
                for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("session_id")) rec.addProperty(e.getKey(), e.getValue());
                store.gps.add(rec);
                return status(SUCCESS, null);
            }
            case "schedules":
                return schedules(date(p.get("start_date")), date(p.get("end_date")), p.getOrDefault("order_number", ""));
            case "monthly_schedule": {
                JsonObject reply = status(SUCCESS, null);
                JsonArray list = new JsonArray();
                for (JsonObject route : store.routesIn(date(p.get("start_date")), date(p.get("end_date")))) list.add(routeJson(route));
                reply.add("routes", list);
                return reply;
            }
            case "form_templates": {
                JsonObject reply = status(SUCCESS, null);
                List<String> ids = Arrays.asList(p.getOrDefault("ids", "").split(","));
                JsonArray list = new JsonArray();
                for (JsonElement t : store.formTemplates) {
                    if (p.getOrDefault("ids", "").isEmpty() || ids.contains(DispatchStore.str(t.getAsJsonObject(), "id"))) list.add(t);
                }
                reply.add("form_templates", list);
                return reply;
            }
            case "message_chat_history": {
                long from = DispatchStore.parseLong(p.get("from"), 0), to = DispatchStore.parseLong(p.get("to"), Long.MAX_VALUE);
                JsonArray list = new JsonArray();
                for (JsonElement m : store.messages) {
                    long at = ZonedDateTime.parse(DispatchStore.str(m.getAsJsonObject().getAsJsonObject("message"), "timestamp"), DispatchStore.SERVER_DATE).toEpochSecond();
                    if (at >= from && at <= to) list.add(m);
                }
                JsonObject reply = status(SUCCESS, null);
                reply.add("previous_messages", list);
                return reply;
            }
            case "save_message":
                store.addMessage(p, login);
                return status(SUCCESS, null);
            case "event_status": {
                JsonObject event = store.events.get(p.getOrDefault("event_id", ""));
                if (event == null) return status(NOT_FOUND, "Unknown event");
                event.addProperty("status", p.getOrDefault("status", ""));
                event.addProperty("actual_start_time", p.getOrDefault("actual_start_time", ""));
                event.addProperty("actual_end_time", p.getOrDefault("actual_end_time", ""));
                return status(SUCCESS, null);
            }
            case "dvir_forms": {
                JsonObject reply = status(SUCCESS, null);
                String type = p.getOrDefault("form_type", "AM");
                reply.add("form_template_fields", store.dvirForms.has(type) ? store.dvirForms.get(type) : new JsonArray());
                return reply;
            }
            case "truck_driver_logs": {
                // One point per status change on the day: [HH:mm, status, "", epoch seconds]; the app asks for yyyy-M-d.
                LocalDate day = LocalDate.parse(p.getOrDefault("date", ""), java.time.format.DateTimeFormatter.ofPattern("yyyy-M-d"));
                JsonArray points = new JsonArray();
                for (JsonElement d : store.driverLogs) {
                    if (!DispatchStore.routeDate(d.getAsJsonObject()).equals(day)) continue;
                    for (JsonElement e : d.getAsJsonObject().getAsJsonArray("events")) {
                        String time = DispatchStore.str(e.getAsJsonObject(), "time");
                        JsonArray point = new JsonArray();
                        point.add(time);
                        point.add(DispatchStore.str(e.getAsJsonObject(), "status"));
                        point.add("");
                        point.add(String.valueOf(day.atTime(java.time.LocalTime.parse(time)).atZone(java.time.ZoneId.systemDefault()).toEpochSecond()));
                        points.add(point);
                    }
                }
                JsonObject reply = status(SUCCESS, null);
                reply.addProperty("success", true);
                reply.add("points", points);
                return reply;
            }
            default:
                break;
        }
        // The rest concern one order.
        JsonObject order = store.findOrder(p.get("order_id"), p.get("order_number"));
        if (order == null) return status(NOT_FOUND, "Unknown order");
        switch (name) {
            case "service_order": {
                JsonObject reply = status(SUCCESS, null);
                reply.add("service_order", order);
                return reply;
            }
            case "service_order_event":
                store.applyEvent(order, p.get("event_type"), p.get("notes"), p.get("order_return_code"));
                return status(SUCCESS, null);
            case "save_notes":
                store.addNote(order, p.getOrDefault("message", ""), login);
                return status(SUCCESS, null);
            case "service_order_items_delivered":
                store.itemsDelivered(order, p.get("items_details"));
                return status(SUCCESS, null);
            case "update_payment":
                store.payment(order, p);
                return status(SUCCESS, null);
            case "update_billed_amount":
                order.addProperty("billed_amount", p.getOrDefault("billed_amount", ""));
                return status(SUCCESS, null);
            case "update_service_order_cod_details": {
                JsonObject cod = new JsonObject();
                for (String key : new String[]{"cod_id", "cod_type", "cod_note", "payment_amount", "timestamp"}) cod.addProperty(key, p.getOrDefault(key, ""));
                if (!order.has("cod_details")) order.add("cod_details", new com.google.gson.JsonArray());
                order.getAsJsonArray("cod_details").add(cod);
                return status(SUCCESS, null);
            }
            case "save_signature":
            case "save_image": {
                if (!files.containsKey("file")) return status(NO_FILE, "No file part");
                int id = store.storeFile(fileTypes.get("file"), files.get("file"));
                String url = baseUrl() + "/api/files/" + id;
                if (name.equals("save_signature")) store.signature(order, url);
                else store.image(order, id, url, p.getOrDefault("title", ""), p.getOrDefault("content_type", fileTypes.get("file")));
                JsonObject reply = status(SUCCESS, null);
                reply.addProperty("url", url);
                return reply;
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- order work: line items, documents, forms

    /** Calls on an order's work that the app posts and reads back; the advanced form templates. */
    private static final List<String> ORDER_WORK = Arrays.asList("add_line_items", "save_scanned_document", "submit_release_forms",
            "save_custom_fields", "save_order_advanced_form", "order_advanced_forms", "advanced_forms");

    private JsonObject orderWork(String name, Map<String, String> p, Map<String, byte[]> files, Map<String, String> fileTypes) {
        if (name.equals("advanced_forms")) {
            JsonObject reply = status(SUCCESS, null);
            reply.add("advanced_forms", store.advancedForms);
            return reply;
        }
        JsonObject order = store.findOrder(p.get("order_id"), p.get("order_number"));
        if (order == null) return status(NOT_FOUND, "Unknown order");
        switch (name) {
            case "add_line_items": {
                JsonObject reply = status(SUCCESS, null);
                reply.addProperty("item_id", DispatchStore.str(store.lineItem(order, p), "id"));
                return reply;
            }
            case "save_scanned_document": {
                if (!files.containsKey("file")) return status(NO_FILE, "No file part");
                int id = store.storeFile(fileTypes.get("file"), files.get("file"));
                String url = baseUrl() + "/api/files/" + id;
                store.scannedDocument(order, id, url, p.getOrDefault("title", ""), fileTypes.get("file"));
                JsonObject reply = status(SUCCESS, null);
                reply.addProperty("url", url);
                return reply;
            }
            case "submit_release_forms": {
                JsonObject template = store.formTemplate(p.get("form_id"));
                if (template == null) return status(NOT_FOUND, "Unknown form template");
                String url = files.containsKey("file") ? baseUrl() + "/api/files/" + store.storeFile(fileTypes.get("file"), files.get("file")) : "";
                store.releaseForm(order, template, p.getOrDefault("form", ""), url);
                return status(SUCCESS, null);
            }
            case "save_custom_fields":
                store.customField(order, p);
                return status(SUCCESS, null);
            case "save_order_advanced_form": {
                JsonObject template = store.advancedForm(p.get("form_id"));
                if (template == null) return status(NOT_FOUND, "Unknown advanced form");
                JsonObject reply = status(SUCCESS, null);
                reply.addProperty("id", store.saveAdvancedForm(order, template, p));
                return reply;
            }
            case "order_advanced_forms": {
                JsonObject reply = status(SUCCESS, null);
                reply.add("order_advanced_forms", store.orderAdvancedForms(order, p.getOrDefault("submitted_advance_form_id", "")));
                return reply;
            }
            default:
                return null;
        }
    }

    private static JsonObject routeJson(JsonObject route) {
        JsonObject r = new JsonObject();
        LocalDate date = DispatchStore.routeDate(route);
        r.addProperty("route_id", DispatchStore.str(route, "route_id"));
        r.addProperty("date", date.toString());
        r.addProperty("end_date", DispatchStore.str(route, "end_date").isEmpty() ? date.toString() : DispatchStore.str(route, "end_date"));
        r.addProperty("truck_weight", DispatchStore.str(route, "truck_weight"));
        r.addProperty("read_only", DispatchStore.str(route, "read_only").isEmpty() ? "false" : DispatchStore.str(route, "read_only"));
        r.addProperty("job_start", 0);
        r.addProperty("job_finish", 0);
        return r;
    }

    /** routes[] and schedules[] (one per stop; attribute_data = the order or event JSON) in the date range. */
    private JsonObject schedules(LocalDate from, LocalDate to, String orderNumber) {
        JsonArray routes = new JsonArray();
        JsonArray schedules = new JsonArray();
        for (JsonObject route : store.routesIn(from, to)) {
            routes.add(routeJson(route));
            int seq = 0;
            for (JsonElement s : route.getAsJsonArray("stops")) {
                JsonObject stop = s.getAsJsonObject();
                boolean isOrder = stop.has("order");
                JsonObject data = isOrder ? stop.getAsJsonObject("order") : stop.getAsJsonObject("event");
                seq++;
                if (!orderNumber.isEmpty() && !(isOrder && DispatchStore.str(data, "number").equals(orderNumber))) continue;
                ZonedDateTime at = DispatchStore.stopTime(route, stop);
                data.addProperty("scheduled_at", at.format(DispatchStore.SERVER_DATE));
                JsonObject entry = new JsonObject();
                entry.addProperty("schedule_type", isOrder ? "order" : "event");
                entry.addProperty("seq_number", stop.has("seq_number") ? stop.get("seq_number").getAsInt() : seq);
                entry.addProperty("scheduled_at", at.toInstant().toEpochMilli());
                entry.addProperty("route_id", DispatchStore.str(route, "route_id"));
                entry.addProperty("schedule_id", DispatchStore.str(stop, "schedule_id"));
                entry.addProperty("stop_id", Integer.parseInt(DispatchStore.str(data, "id")));
                entry.addProperty("truck", route.has("truck") ? route.get("truck").toString() : "");
                entry.addProperty("drivers", route.has("drivers") ? route.get("drivers").toString() : "[]");
                entry.add("attribute_data", data);
                schedules.add(entry);
            }
        }
        JsonObject reply = status(SUCCESS, null);
        reply.add("routes", routes);
        reply.add("schedules", schedules);
        return reply;
    }
}
