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
 * are served back under /api/files/{id}, submitted DVIRs as PDF under /api/dvir_download/{id}.pdf.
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
        http.createContext(SocketIoEndpoint.PATH, new SocketIoEndpoint(store));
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
            if (name.startsWith("dvir_download/")) {
                // The app's download URL carries no session: the form id names the submission.
                byte[] pdf = store.dvirPdf(name.substring("dvir_download/".length()).replace(".pdf", ""));
                if (pdf == null) send(ex, 404, "text/plain", "no such form".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/pdf", pdf);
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
        JsonObject routingOrVelocity = routingAndVelocity(name, p);
        if (routingOrVelocity != null) return routingOrVelocity;
        if (name.equals("businesscode_check")) {
            JsonObject business = store.business(p.get("business_code"));
            if (business == null) return status(NOT_FOUND, "Invalid business code");
            JsonObject reply = status(SUCCESS, null);
            if (business.has("activation")) for (Map.Entry<String, JsonElement> e : business.getAsJsonObject("activation").entrySet()) reply.add(e.getKey(), e.getValue());
            return reply;
        }
        if (name.equals("login")) {
            // Order-level OTP login gives the phone number and the OTP sent to it instead of login and password.
            String session = p.containsKey("otp") ? store.otpLogin(p.get("business_code"), p.get("phonenumber"), p.get("otp"))
                    : store.login(p.get("business_code"), p.get("login"), p.get("password"));
            if (session == null) return status(INVALID_SESSION, "Invalid login or password");
            JsonObject reply = status(SUCCESS, null);
            reply.addProperty("session_id", session);
            reply.addProperty("socketio_path", baseUrl());
            reply.addProperty("socketio_token", store.socketToken(store.sessionLogin(session)));
            JsonObject user = store.user(store.sessionLogin(session));
            for (JsonObject flags : new JsonObject[]{store.business(p.get("business_code")).getAsJsonObject("login_flags"), user.getAsJsonObject("login_flags")}) {
                if (flags != null) for (Map.Entry<String, JsonElement> e : flags.entrySet()) reply.add(e.getKey(), e.getValue());
            }
            return reply;
        }
        if (PHONE_ROUTE_AND_FLEET_CALLS.contains(name)) return phoneRouteAndFleetCall(name, p);
        if (name.equals("gps_event")) {
            // An auto arrive/depart: the order's gps_status and its list of gps events.
            if (store.sessionLogin(p.get("session_id")) == null) return status(INVALID_SESSION, "Invalid session");
            JsonObject order = store.findOrder(p.get("order_id"), null);
            if (order == null) return status(NOT_FOUND, "Unknown order");
            store.gpsEvent(order, p);
            return status(SUCCESS, null);
        }
        if (DRIVER_TASKS.contains(name)) {
            String login = store.sessionLogin(p.get("session_id"));
            if (login == null) return status(INVALID_SESSION, "Invalid session");
            return driverTask(name, p, files, fileTypes, login);
        }
        if (REMAINING_CALLS.contains(name)) return remainingCall(name, p);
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
                // One point per status change on the day, in time order: [HH:mm, status, log id, epoch seconds]; the app asks for yyyy-M-d.
                LocalDate day = LocalDate.parse(p.getOrDefault("date", ""), java.time.format.DateTimeFormatter.ofPattern("yyyy-M-d"));
                List<JsonArray> dayPoints = new ArrayList<>();
                for (JsonElement d : store.driverLogs) {
                    if (!DispatchStore.routeDate(d.getAsJsonObject()).equals(day)) continue;
                    for (JsonElement e : d.getAsJsonObject().getAsJsonArray("events")) {
                        JsonArray point = new JsonArray();
                        point.add(DispatchStore.str(e.getAsJsonObject(), "time"));
                        point.add(DispatchStore.str(e.getAsJsonObject(), "status"));
                        point.add(DispatchStore.logId(d.getAsJsonObject(), e.getAsJsonObject()));
                        point.add(String.valueOf(DispatchStore.logTime(d.getAsJsonObject(), e.getAsJsonObject())));
                        dayPoints.add(point);
                    }
                }
                dayPoints.sort(java.util.Comparator.comparingLong(pt -> Long.parseLong(pt.get(3).getAsString())));
                JsonArray points = new JsonArray();
                dayPoints.forEach(points::add);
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

    // ---------------------------------------------------------------- sign-in by phone, route and stop calls, private fleet

    private static final List<String> PHONE_ROUTE_AND_FLEET_CALLS = Arrays.asList(
            "request_driver_otp", "verify_driver_otp", "validate_route_otp", "create_geotab_session",
            "route_event", "eta", "call_ahead", "precall", "arrival_notification", "time_windows", "update_schedule_window",
            "create_upcoming_order", "upcoming_orders", "customer_previous_orders",
            "pf/sales_person_api/customers", "pf/sales_person_api/customer_info", "pf/sales_person_api/orders",
            "pf/sales_person_api/order_info", "pf/sales_person_api/plan_orders", "pf/sales_person_api/calendar_routes",
            "pf/sales_person_api/order_eta", "pf/sales_person_api/update_settings");

    /** The OTP calls answer "status" (as DriverApiCall reads it) besides error_code. */
    private static JsonObject otpStatus(int code, String message) {
        JsonObject o = status(code, message);
        o.addProperty("status", code);
        return o;
    }

    private JsonObject phoneRouteAndFleetCall(String name, Map<String, String> p) {
        switch (name) {
            case "request_driver_otp":
                return store.sendOtp(p.get("phone_number")) ? otpStatus(SUCCESS, "OTP sent") : otpStatus(NOT_FOUND, "Unknown phone number");
            case "verify_driver_otp":
                return store.checkOtp(p.get("phone_number"), p.get("otp_code")) ? otpStatus(SUCCESS, "Phone number verified") : otpStatus(INVALID_SESSION, "Invalid OTP");
            case "validate_route_otp": {
                // The route's one-time password, given to the driver with the route, names the business and the date.
                JsonObject route = store.routeByOtp(p.get("route_otp"));
                JsonObject user = store.userByPhone(p.get("phone_number"));
                if (route == null || user == null) return otpStatus(NOT_FOUND, "Invalid phone number or route OTP");
                JsonObject reply = otpStatus(SUCCESS, null);
                reply.addProperty("business_code", store.userBusiness(user));
                reply.addProperty("route_date", DispatchStore.routeDate(route).format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy")));
                return reply;
            }
            case "create_geotab_session": {
                String session = store.geotabLogin(p.get("business_code"), p.get("username"), p.get("database"), p.get("password"));
                if (session == null) return status(INVALID_SESSION, "Invalid GeoTab login");
                JsonObject account = store.geotabAccount(p.get("username"));
                JsonObject reply = status(SUCCESS, null);
                reply.addProperty("session_id", session);
                reply.addProperty("server", DispatchStore.str(account, "server"));
                reply.addProperty("database", DispatchStore.str(account, "database"));
                reply.addProperty("username", DispatchStore.str(account, "username"));
                return reply;
            }
            default:
                break;
        }
        String login = store.sessionLogin(p.get("session_id"));
        if (login == null) return status(INVALID_SESSION, "Invalid session");
        if (name.startsWith("pf/")) return privateFleet(name.substring("pf/sales_person_api/".length()), p, login);
        switch (name) {
            case "route_event": {
                JsonObject route = store.route(p.getOrDefault("route_id", ""));
                if (route == null) return status(NOT_FOUND, "Unknown route");
                store.routeEvent(route, p);
                return status(SUCCESS, null);
            }
            case "update_schedule_window": {
                JsonObject order = store.orderBySchedule(p.getOrDefault("schedule_id", ""));
                if (order == null) return status(NOT_FOUND, "Unknown schedule");
                order.addProperty("time_window_start", p.get("time_window_start"));
                order.addProperty("time_window_end", p.get("time_window_end"));
                return status(SUCCESS, null);
            }
            case "customer_previous_orders": {
                // The customer's orders before today, newest first, 10 a page.
                List<JsonObject> previous = new ArrayList<>();
                for (JsonObject o : store.customerOrders(p.getOrDefault("customer_id", ""))) if (DispatchStore.day(DispatchStore.str(o, "date")).isBefore(LocalDate.now())) previous.add(0, o);
                int page = (int) Math.max(1, DispatchStore.parseLong(p.get("page"), 1));
                JsonArray list = new JsonArray();
                for (JsonObject o : previous.subList(Math.min(previous.size(), (page - 1) * 10), Math.min(previous.size(), page * 10))) {
                    JsonObject wrap = new JsonObject();
                    wrap.add("service_order", customerOrderJson(o));
                    list.add(wrap);
                }
                JsonObject reply = status(SUCCESS, null);
                reply.addProperty("total_pages", Math.max(1, (previous.size() + 9) / 10));
                reply.add("service_orders", list);
                return reply;
            }
            default:
                break;
        }
        // The rest concern one order of the route.
        JsonObject order = store.findOrder(p.containsKey("service_order_id") ? p.get("service_order_id") : p.get("order_id"), p.get("order_number"));
        if (order == null) return status(NOT_FOUND, "Unknown order");
        switch (name) {
            case "eta": {
                // From the stop before it on the route, at the stand-in's average speed.
                JsonObject from = store.stopBefore(order);
                double metres = from == null ? 0 : DispatchStore.distance(from.get("lat").getAsDouble(), from.get("lng").getAsDouble(), order.get("lat").getAsDouble(), order.get("lng").getAsDouble());
                JsonObject reply = status(SUCCESS, null);
                reply.addProperty("time", DispatchStore.drivingSeconds(metres));
                reply.addProperty("distance", Math.round(metres));
                store.orderLog(order, "eta_requests", p).add("eta", reply.deepCopy());
                return reply;
            }
            case "call_ahead":
                store.orderLog(order, "call_aheads", p, "num_minutes", "timestamp");
                order.addProperty("call_status_note", "Call Triggered");
                return status(SUCCESS, null);
            case "precall":
                store.orderLog(order, "precalls", p, "login");
                return status(SUCCESS, null);
            case "arrival_notification":
                store.orderLog(order, "arrival_notifications", p, "login");
                return status(SUCCESS, null);
            case "time_windows": {
                // The data file's time-window rules on 3 days a page (offset: the page, from 1), from tomorrow.
                long offset = DispatchStore.parseLong(p.get("offset"), 1) - 1;
                JsonArray list = new JsonArray();
                for (int d = 1; d <= 3; d++) {
                    LocalDate date = LocalDate.now().plusDays(offset * 3 + d);
                    for (JsonElement r : store.timeWindowRules) {
                        JsonObject rule = r.getAsJsonObject();
                        JsonObject w = new JsonObject();
                        w.addProperty("rule_id", rule.get("rule_id").getAsInt());
                        w.addProperty("request_date", date.toString());
                        w.addProperty("override_id", "");
                        w.addProperty("value", date + ", " + DispatchStore.str(rule, "start") + " - " + DispatchStore.str(rule, "end"));
                        w.addProperty("request_timings", DispatchStore.str(rule, "start") + " - " + DispatchStore.str(rule, "end"));
                        w.addProperty("id", DispatchStore.str(rule, "rule_id") + "-" + date);
                        w.addProperty("display_date", date.format(java.time.format.DateTimeFormatter.ofPattern("EEE, MMM d", java.util.Locale.US)));
                        list.add(w);
                    }
                }
                JsonObject reply = status(SUCCESS, null);
                reply.add("time_windows", list);
                reply.addProperty("can_display_more", true);
                return reply;
            }
            case "create_upcoming_order": {
                JsonObject rule = store.timeWindowRule(p.getOrDefault("rule_id", ""));
                if (rule == null) return status(NOT_FOUND, "Unknown time window");
                JsonObject booked = store.bookUpcoming(order, rule, LocalDate.parse(p.getOrDefault("time_window", "").replaceFirst("^[^-]*-", "")).toString());
                JsonObject reply = status(SUCCESS, null);
                reply.addProperty("note", "Order " + DispatchStore.str(booked, "number") + " booked for " + DispatchStore.str(booked, "date") + ", "
                        + DispatchStore.str(rule, "start") + " - " + DispatchStore.str(rule, "end"));
                return reply;
            }
            case "upcoming_orders": {
                // The customer's orders after today, soonest first.
                JsonArray list = new JsonArray();
                for (JsonObject o : store.customerOrders(DispatchStore.str(order, "customer_id"))) {
                    if (DispatchStore.day(DispatchStore.str(o, "date")).isAfter(LocalDate.now())) list.add(customerOrderJson(o));
                }
                JsonObject reply = status(SUCCESS, null);
                reply.add("upcoming_orders", list);
                return reply;
            }
            default:
                return null;
        }
    }

    /** A customer's other order with its dates written out: request_date, scheduled_at (window start). */
    private static JsonObject customerOrderJson(JsonObject o) {
        JsonObject c = o.deepCopy();
        LocalDate date = DispatchStore.day(DispatchStore.str(o, "date"));
        c.remove("date");
        c.addProperty("request_date", date.toString());
        java.time.LocalTime at = DispatchStore.str(o, "request_window_start_time").isEmpty() ? java.time.LocalTime.of(8, 0) : DispatchStore.windowTime(DispatchStore.str(o, "request_window_start_time"));
        c.addProperty("scheduled_at", date.atTime(at).atZone(java.time.ZoneId.systemDefault()).format(DispatchStore.SERVER_DATE));
        return c;
    }

    /** A private-fleet order as the sales person's screens read it: its date, schedule time and customer written out. */
    private JsonObject pfOrderJson(JsonObject o) {
        JsonObject c = o.deepCopy();
        LocalDate date = DispatchStore.day(DispatchStore.str(o, "date"));
        c.remove("date");
        c.addProperty("order_schedule_date", date.toString());
        if (c.has("schedule")) {
            JsonObject schedule = c.getAsJsonObject("schedule");
            String start = DispatchStore.str(schedule, "time_window_start");
            scheduleAt(schedule, date, start.isEmpty() ? java.time.LocalTime.of(8, 0) : DispatchStore.windowTime(start));
        }
        JsonObject customer = store.pfCustomer(DispatchStore.str(o, "ext_customer_id"));
        if (customer != null) c.add("customer", pfCustomerRef(customer, DispatchStore.str(c, "full_address")));
        return c;
    }

    /** A private-fleet schedule's start: scheduled_at on the day and start_time_in_minutes. */
    private static void scheduleAt(JsonObject schedule, LocalDate date, java.time.LocalTime at) {
        schedule.addProperty("scheduled_at", date.atTime(at).atZone(java.time.ZoneId.systemDefault()).format(DispatchStore.SERVER_DATE));
        schedule.addProperty("start_time_in_minutes", at.getHour() * 60 + at.getMinute());
    }

    /** The customer as an order or master schedule names it: ids, names and the address given. */
    private static JsonObject pfCustomerRef(JsonObject customer, String fullAddress) {
        JsonObject cu = new JsonObject();
        cu.addProperty("id", DispatchStore.str(customer, "id"));
        cu.addProperty("ext_customer_id", DispatchStore.str(customer, "ext_customer_id"));
        cu.addProperty("first_name", DispatchStore.str(customer, "firstname"));
        cu.addProperty("last_name", DispatchStore.str(customer, "lastname"));
        cu.addProperty("full_address", fullAddress);
        return cu;
    }

    private List<JsonObject> pfOrdersOn(LocalDate date) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement o : store.pf("orders")) if (DispatchStore.day(DispatchStore.str(o.getAsJsonObject(), "date")).equals(date)) list.add(o.getAsJsonObject());
        return list;
    }

    private JsonObject privateFleet(String name, Map<String, String> p, String login) {
        JsonObject reply = status(SUCCESS, null);
        switch (name) {
            case "customers": {
                // Those whose name or customer id holds the search text, 20 a page.
                String search = p.getOrDefault("search", "").trim().toLowerCase();
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement c : store.pf("customers")) {
                    JsonObject cu = c.getAsJsonObject();
                    String text = (DispatchStore.str(cu, "firstname") + " " + DispatchStore.str(cu, "lastname") + " " + DispatchStore.str(cu, "ext_customer_id")).toLowerCase();
                    if (text.contains(search)) found.add(cu);
                }
                int page = (int) Math.max(1, DispatchStore.parseLong(p.get("page"), 1));
                JsonArray list = new JsonArray();
                for (JsonObject cu : found.subList(Math.min(found.size(), (page - 1) * 20), Math.min(found.size(), page * 20))) {
                    JsonObject wrap = new JsonObject();
                    wrap.add("customer", cu);
                    list.add(wrap);
                }
                reply.addProperty("total_pages", Math.max(1, (found.size() + 19) / 20));
                reply.add("customers", list);
                return reply;
            }
            case "customer_info": {
                JsonObject customer = store.pfCustomer(p.getOrDefault("ext_customer_id", ""));
                if (customer == null) return status(NOT_FOUND, "Unknown customer");
                JsonArray orders = new JsonArray();
                for (JsonElement o : store.pf("orders")) {
                    if (!DispatchStore.str(o.getAsJsonObject(), "ext_customer_id").equals(DispatchStore.str(customer, "ext_customer_id"))) continue;
                    JsonObject wrap = new JsonObject();
                    wrap.add("service_order", pfOrderJson(o.getAsJsonObject()));
                    orders.add(wrap);
                }
                JsonObject info = new JsonObject();
                info.add("customer", customer);
                info.add("orders", orders);
                reply.add("customer_info", info);
                return reply;
            }
            case "orders":
            case "plan_orders": {
                LocalDate date = LocalDate.parse(p.getOrDefault("date", ""));
                JsonArray orders = new JsonArray();
                for (JsonObject o : pfOrdersOn(date)) {
                    JsonObject wrap = new JsonObject();
                    wrap.add("service_order", pfOrderJson(o));
                    orders.add(wrap);
                }
                if (name.equals("orders")) {
                    reply.add("orders", orders);
                    return reply;
                }
                // Planning adds the master schedules (recurring visits) that fall on the day.
                JsonArray plan = new JsonArray();
                for (JsonElement m : store.pf("master_schedules")) {
                    JsonObject ms = m.getAsJsonObject();
                    if (!DispatchStore.day(DispatchStore.str(ms, "date")).equals(date)) continue;
                    JsonObject s = ms.deepCopy();
                    s.remove("date");
                    scheduleAt(s, date, DispatchStore.windowTime(DispatchStore.str(ms, "time")));
                    JsonObject customer = store.pfCustomer(DispatchStore.str(ms, "ext_customer_id"));
                    if (customer != null) {
                        JsonObject addr = customer.getAsJsonObject("customer_address");
                        JsonObject cu = pfCustomerRef(customer, addr == null ? "" : DispatchStore.str(addr, "address_line1") + ", " + DispatchStore.str(addr, "city"));
                        cu.addProperty("fullname", DispatchStore.str(customer, "fullname"));
                        s.add("customer", cu);
                    }
                    JsonObject wrap = new JsonObject();
                    wrap.add("master_schedule", s);
                    plan.add(wrap);
                }
                reply.add("order_data", orders);
                reply.add("plan_data", plan);
                return reply;
            }
            case "order_info": {
                JsonObject order = store.pfOrder(p.getOrDefault("order_number", ""));
                if (order == null) return status(NOT_FOUND, "Unknown order");
                JsonObject info = new JsonObject();
                info.add("service_order", pfOrderJson(order));
                reply.add("order_info", info);
                return reply;
            }
            case "order_eta": {
                // From the sales person's position to the order, at the stand-in's average speed; kept on the order.
                JsonObject order = store.pfOrder(p.getOrDefault("order_number", ""));
                if (order == null) return status(NOT_FOUND, "Unknown order");
                boolean completed = DispatchStore.str(order, "status").equalsIgnoreCase("Finished");
                double metres = DispatchStore.distance(Double.parseDouble(p.getOrDefault("sales_lat", "0")), Double.parseDouble(p.getOrDefault("sales_lng", "0")),
                        order.get("lat").getAsDouble(), order.get("lng").getAsDouble());
                reply.addProperty("completed", completed);
                reply.addProperty("note", completed ? "Order " + DispatchStore.str(order, "number") + " has been delivered." : "");
                reply.addProperty("sales_eta_time", DispatchStore.drivingSeconds(metres));
                store.orderLog(order, "eta_requests", p, "sales_lat", "sales_lng").addProperty("sales_eta_time", DispatchStore.drivingSeconds(metres));
                return reply;
            }
            case "calendar_routes": {
                // The days of the range (epoch seconds) on which the private fleet has orders.
                java.time.ZoneId zone = java.time.ZoneId.systemDefault();
                LocalDate from = java.time.Instant.ofEpochSecond(DispatchStore.parseLong(p.get("from_date"), 0)).atZone(zone).toLocalDate();
                LocalDate to = java.time.Instant.ofEpochSecond(DispatchStore.parseLong(p.get("to_date"), 0)).atZone(zone).toLocalDate();
                java.util.TreeSet<String> days = new java.util.TreeSet<>();
                for (JsonElement o : store.pf("orders")) {
                    LocalDate d = DispatchStore.day(DispatchStore.str(o.getAsJsonObject(), "date"));
                    if (!d.isBefore(from) && !d.isAfter(to)) days.add(d.toString());
                }
                JsonArray list = new JsonArray();
                for (String d : days) list.add(d);
                reply.add("routed_dates", list);
                return reply;
            }
            case "update_settings":
                store.pfSettings(login, p.getOrDefault("eta_delay_alert", ""), p.getOrDefault("undelivered_items_alert", ""));
                return reply;
            default:
                return null;
        }
    }

    /**
     * Mobile routing (calculate_time, save_route, notify_route_edit, with a session) and the Velocity
     * OTP service: its business code, the driver's and a load's OTP (the load's verified OTP gives a
     * token), the driver's loads, and the login of a load with the driver's phone and that token.
     * Null for any other call, and for a login or business code that is not Velocity's.
     */
    private JsonObject routingAndVelocity(String name, Map<String, String> p) {
        switch (name) {
            case "businesscode_check": {
                if (store.velocity.size() == 0 || !DispatchStore.str(store.velocity, "code").equalsIgnoreCase(p.getOrDefault("business_code", "").trim())) return null;
                return status(SUCCESS, null);
            }
            case "login": {
                String session = store.loadLogin(p.get("business_code"), p.get("login"), p.get("password"));
                if (session == null) return null;
                JsonObject reply = status(SUCCESS, null);
                reply.addProperty("session_id", session);
                for (JsonObject flags : new JsonObject[]{store.business.getAsJsonObject("login_flags"), store.velocity.getAsJsonObject("login_flags")}) {
                    if (flags != null) for (Map.Entry<String, JsonElement> e : flags.entrySet()) reply.add(e.getKey(), e.getValue());
                }
                return reply;
            }
            case "v1/request-otp": {
                String otp = store.newOtp(p.getOrDefault("phone_no", ""), p.getOrDefault("load_id", ""), p.getOrDefault("business_code", ""));
                JsonObject reply = new JsonObject();
                reply.addProperty("status", otp == null ? NOT_FOUND : SUCCESS);
                reply.addProperty("message", otp == null ? "Unknown phone number or load" : "OTP sent");
                if (otp != null) System.err.println("DispatchServer: OTP for " + p.get("phone_no") + " is " + otp);
                return reply;
            }
            case "v1/verify-otp": {
                String session = store.verifyOtp(p.getOrDefault("phone_no", ""), p.getOrDefault("otp", ""), p.getOrDefault("load_id", ""), p.getOrDefault("business_code", ""));
                JsonObject reply = new JsonObject();
                reply.addProperty("status", session == null ? INVALID_SESSION : SUCCESS);
                if (session != null) reply.addProperty("session_id", session);
                else reply.addProperty("message", "Invalid OTP");
                return reply;
            }
            case "loads": {
                // Ten loads a page, of a driver whose phone was verified.
                JsonObject reply = new JsonObject();
                String phone = p.getOrDefault("driver_code", "");
                if (!store.velocitySessions.containsValue(phone)) {
                    reply.addProperty("status", INVALID_SESSION);
                    reply.addProperty("success", false);
                    return reply;
                }
                List<JsonObject> loads = store.loads(phone, "Finished".equalsIgnoreCase(p.get("load_type")));
                int page = (int) DispatchStore.parseLong(p.get("page"), 1);
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * 10; i >= 0 && i < Math.min(loads.size(), page * 10); i++) {
                    JsonObject load = loads.get(i).deepCopy();
                    load.addProperty("date", DispatchStore.routeDate(load).toString());
                    load.addProperty("business_host_url", baseUrl());
                    list.add(load);
                }
                reply.addProperty("status", SUCCESS);
                reply.addProperty("success", true);
                reply.addProperty("total_pages", (loads.size() + 9) / 10);
                reply.add("loads", list);
                return reply;
            }
            case "calculate_time":
            case "save_route":
            case "notify_route_edit":
                break;
            default:
                return null;
        }
        if (store.sessionLogin(p.get("session_id")) == null) return status(INVALID_SESSION, "Invalid session");
        if (name.equals("notify_route_edit")) {
            JsonObject order = store.findOrder(null, p.get("order_number"));
            if (order == null) return status(NOT_FOUND, "Unknown order");
            JsonObject reply = status(SUCCESS, null);
            reply.addProperty("message", store.notifyRouteEdit(order));
            return reply;
        }
        JsonObject route = store.routeOf(date(p.get("date")), p.getOrDefault("order_ids", ""));
        if (route == null) return status(NOT_FOUND, "No route with these orders on " + p.get("date"));
        if (name.equals("calculate_time")) {
            JsonObject reply = status(SUCCESS, null);
            JsonObject routeInfo = new JsonObject();
            reply.add("time_summary", store.calculateTime(route, p.getOrDefault("order_ids", ""), p.getOrDefault("event_id", ""), routeInfo));
            reply.add("route_info", routeInfo);
            return reply;
        }
        store.saveRoute(route, p.getOrDefault("order_ids", ""), p.getOrDefault("time_summary", ""));
        JsonObject reply = status(SUCCESS, null);
        reply.addProperty("note", "Saved Route");
        return reply;
    }

    // ---------------------------------------------------------------- driver tasks and order work

    /** Checklist, DVIR, driver logs and approvals of the driver; age check, survey, receipt and payment signature of an order. */
    private static final List<String> DRIVER_TASKS = Arrays.asList("service_order_items_checked", "save_driver_signature",
            "submitted_dvir", "dvir_form_submission", "send_inspection_report", "save_truck_driver_logs", "delete_truck_driver_log",
            "message_approved", "verify_age", "survey", "survey_decline", "save_survey_signature", "delivery_receipt", "save_payment_signature");

    private JsonObject driverTask(String name, Map<String, String> p, Map<String, byte[]> files, Map<String, String> fileTypes, String login) {
        switch (name) {
            case "service_order_items_checked": {
                // orders: [{order_id, order_number, items: [{item_id, driver_checked, checked_quantity}]}]
                for (JsonElement o : JsonParser.parseString(p.getOrDefault("orders", "[]")).getAsJsonArray()) {
                    JsonObject order = store.findOrder(DispatchStore.str(o.getAsJsonObject(), "order_id"), DispatchStore.str(o.getAsJsonObject(), "order_number"));
                    if (order == null) return status(NOT_FOUND, "Unknown order");
                    store.itemsChecked(order, o.getAsJsonObject().getAsJsonArray("items"));
                }
                return status(SUCCESS, null);
            }
            case "save_driver_signature":
            case "save_payment_signature":
            case "save_survey_signature": {
                if (!files.containsKey("file")) return status(NO_FILE, "No file part");
                JsonObject order = null;
                if (name.equals("save_survey_signature")) {
                    order = store.findOrder(p.get("order_id"), p.get("order_number"));
                    if (order == null) return status(NOT_FOUND, "Unknown order");
                }
                String url = baseUrl() + "/api/files/" + store.storeFile(fileTypes.get("file"), files.get("file"));
                if (name.equals("save_driver_signature")) store.driverSignature(login, p.getOrDefault("date", ""), url);
                else if (name.equals("save_payment_signature")) store.paymentSignature(p.getOrDefault("transaction_id", ""), url);
                else store.survey(order, "signature_url", url);
                JsonObject reply = status(SUCCESS, null);
                reply.addProperty("url", url);
                return reply;
            }
            case "submitted_dvir": {
                // 404 when none was submitted that day: the app then keeps its own copy of the form.
                JsonObject form = store.submittedDvir(login, p.getOrDefault("form_type", "AM"), date(p.get("date")));
                if (form == null) return status(NOT_FOUND, "No DVIR submitted");
                JsonObject dvirForms = new JsonObject();
                dvirForms.add("dvir_form", form);
                JsonObject reply = status(SUCCESS, null);
                reply.add("dvirforms", dvirForms);
                return reply;
            }
            case "dvir_form_submission": {
                JsonObject form = store.submitDvir(login, p);
                JsonObject reply = status(SUCCESS, null);
                reply.add("form_id", form.get("id"));
                return reply;
            }
            case "send_inspection_report":
                store.inspectionReport(login, p.getOrDefault("email", ""));
                return status(SUCCESS, null);
            case "save_truck_driver_logs":
                store.driverLog(p.getOrDefault("edit_type", ""), p.getOrDefault("log_event_id", ""), p.getOrDefault("status", ""), DispatchStore.parseLong(p.get("timestamp"), System.currentTimeMillis() / 1000));
                return status(SUCCESS, null);
            case "delete_truck_driver_log":
                if (!store.driverLog("type_delete", p.getOrDefault("log_event_id", ""), "", 0)) return status(NOT_FOUND, "Unknown log");
                return status(SUCCESS, null);
            case "message_approved":
                if (!store.approveMessage(p.getOrDefault("message_id", ""), login)) return status(NOT_FOUND, "Unknown message");
                return status(SUCCESS, null);
            default:
                break;
        }
        JsonObject order = store.findOrder(p.get("order_id"), p.get("order_number"));
        if (order == null) return status(NOT_FOUND, "Unknown order");
        switch (name) {
            case "verify_age":
                store.verifyAge(order, login, p.getOrDefault("timestamp", ""));
                return status(SUCCESS, null);
            case "survey":
                store.survey(order, "status", "Taken");
                store.survey(order, "answers", p.getOrDefault("answers", "[]"));
                return status(SUCCESS, null);
            case "survey_decline":
                store.survey(order, "status", "Declined");
                return status(SUCCESS, null);
            case "delivery_receipt":
                store.deliveryReceipt(order, p.getOrDefault("email", ""));
                return status(SUCCESS, null);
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

    // ---------------------------------------------------------------- customer calls, waypoints, item catalogue, dispatch accounts, card payments, e-mails, login recovery

    /** The calls no block above answers: calling the customer, navigation, the item catalogue, a carrier's accounts, card voids and invoices, e-mails and the login of a session. */
    private static final List<String> REMAINING_CALLS = Arrays.asList("retrieve_login", "call_customer", "waypoints", "search_line_items",
            "dispatch_accounts", "void_payment", "payment_invoice", "customer_email", "survey_email");

    private JsonObject remainingCall(String name, Map<String, String> p) {
        String login = store.sessionLogin(p.get("session_id"));
        if (login == null) return status(INVALID_SESSION, "Invalid session");
        JsonObject reply = status(SUCCESS, null);
        switch (name) {
            case "retrieve_login":
                // The login the device's session belongs to (RetrieveLogin stores it and logs in again).
                reply.addProperty("login", login);
                reply.addProperty("session_id", p.get("session_id"));
                return reply;
            case "waypoints": {
                // The via points dispatch drew for the stop: an order by number, or an event by id (EventDetailScreen sends its id).
                JsonObject stop = store.findOrder(null, p.get("order_number"));
                if (stop == null) stop = store.events.get(p.getOrDefault("order_number", ""));
                if (stop == null) return status(NOT_FOUND, "Unknown order");
                reply.add("waypoints", stop.has("waypoints") ? stop.get("waypoints") : new JsonArray());
                return reply;
            }
            case "search_line_items":
                reply.add("data", store.searchCatalog(p.getOrDefault("search", "")));
                return reply;
            case "dispatch_accounts":
                reply.add("dispatch_accounts", store.dispatchAccounts(login));
                return reply;
            case "void_payment":
                if (!store.voidTransaction(p.getOrDefault("transaction_id", ""), login)) return status(NOT_FOUND, "Unknown transaction");
                return reply;
            default:
                break;
        }
        JsonObject order = store.findOrder(p.get("order_id"), p.get("order_number"));
        if (order == null) return status(NOT_FOUND, "Unknown order");
        switch (name) {
            case "call_customer": {
                // Rings the driver's phone, then the customer's phone that the login's customer_contact_phone names (phone1..3).
                String customerPhone = DispatchStore.contactPhone(order, store.loginFlag(login, "customer_contact_phone"));
                if (customerPhone.isEmpty()) return status(NOT_FOUND, "The customer has no phone to call");
                store.orderLog(order, "customer_calls", p, "driver_contact").addProperty("customer_phone", customerPhone);
                reply.addProperty("note", "Calling " + p.getOrDefault("driver_contact", "") + " now; the customer (" + customerPhone + ") is connected when you answer.");
                return reply;
            }
            case "payment_invoice":
                store.paymentInvoice(order, p.getOrDefault("transaction_id", ""), p.getOrDefault("email", "").isEmpty() ? DispatchStore.str(order, "customer_email") : p.get("email"));
                return reply;
            case "customer_email":
                order.addProperty("customer_email", p.getOrDefault("email", ""));
                return reply;
            case "survey_email":
                store.survey(order, "status", "Later");
                store.survey(order, "email", p.getOrDefault("email", ""));
                return reply;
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
        r.addProperty("job_start", route.has("job_start") ? route.get("job_start").getAsLong() : 0);
        r.addProperty("job_finish", route.has("job_finish") ? route.get("job_finish").getAsLong() : 0);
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
