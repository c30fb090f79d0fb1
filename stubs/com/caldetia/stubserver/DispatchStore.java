// Stand-in for the dispatch server: the data one server serves (loaded from a data file) and what the app posts to it.
package com.caldetia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One business (code, activation and login flags), its users, routes with stops (orders and events),
 * form templates and chat messages, as read from the data file. Posted events, notes, items delivered,
 * payments, signatures and images change the orders in place, so later fetches return them.
 */
public final class DispatchStore {

    static final DateTimeFormatter SERVER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    /** A stored upload (signature or image) served back under /api/files/{id}. */
    public static final class StoredFile {
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final JsonObject business;
    final JsonArray users;
    final JsonArray routes;
    final JsonArray formTemplates;
    final JsonArray messages;
    /** DVIR form fields by form type ("AM", "PM"), and the driver's duty-status changes by day. */
    final JsonObject dvirForms;
    final JsonArray driverLogs;
    /** Advanced form templates (id, name, business_id, advanced_form_template, dispatch_account_id, active, config_type). */
    final JsonArray advancedForms;
    /** Order and event JSON by id; the same objects as inside the routes' stops. */
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, JsonObject> events = new LinkedHashMap<>();
    /** session id -> login */
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> pushIds = new HashMap<>();
    final Map<Integer, StoredFile> files = new HashMap<>();
    final List<JsonObject> gps = new ArrayList<>();
    /** Driver tasks: driver signatures (login -> date -> url), submitted DVIRs, inspection reports sent, payment signatures by transaction id. */
    final Map<String, Map<String, String>> driverSignatures = new HashMap<>();
    final JsonArray dvirSubmissions;
    final List<JsonObject> inspectionReports = new ArrayList<>();
    final Map<String, String> paymentSignatures = new HashMap<>();
    /** socket.io token (handed out at login) -> login, and the events the app emitted with a token. */
    final Map<String, String> socketTokens = new HashMap<>();
    final List<JsonObject> socketEvents = new ArrayList<>();
    /**
     * The Velocity OTP service from the data file's "velocity" (code, drivers by phone, loads, login
     * flags); pending OTPs by "phone|load id|business code"; verified drivers' sessions (session id ->
     * phone); load tokens (token -> "phone|business code"); and the customers told of an edited route.
     */
    final JsonObject velocity;
    final Map<String, String> otps = new HashMap<>();
    final Map<String, String> velocitySessions = new HashMap<>();
    final Map<String, String> loadTokens = new HashMap<>();
    final List<JsonObject> routeNotifications = new ArrayList<>();
    private int nextId = 1;
    // Sign-in by phone and the private fleet: other businesses (each with its code, activation and
    // login flags; a user names its business, else it is the main one), the one-time passwords sent
    // by SMS, GeoTab accounts, the private fleet's customers and orders, and customers' other orders.
    final JsonArray otherBusinesses;
    final JsonArray geotabAccounts;
    final JsonObject privateFleet;
    final JsonArray customerOrders;
    final JsonArray timeWindowRules;
    /** phone (last 10 digits) -> the one-time password last sent to it by SMS */
    final Map<String, String> sentOtps = new HashMap<>();
    final Map<String, String> geotabSessions = new HashMap<>();

    DispatchStore(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        business = data.getAsJsonObject("business");
        users = array(data, "users");
        routes = array(data, "routes");
        formTemplates = array(data, "form_templates");
        messages = array(data, "messages");
        dvirForms = data.has("dvir_forms") ? data.getAsJsonObject("dvir_forms") : new JsonObject();
        driverLogs = array(data, "driver_logs");
        advancedForms = array(data, "advanced_forms");
        dvirSubmissions = array(data, "dvir_submissions");
        otherBusinesses = array(data, "other_businesses");
        geotabAccounts = array(data, "geotab_accounts");
        privateFleet = data.has("private_fleet") ? data.getAsJsonObject("private_fleet") : new JsonObject();
        customerOrders = array(data, "customer_orders");
        timeWindowRules = array(data, "time_window_rules");
        for (JsonElement b : otherBusinesses) {
            if (!b.getAsJsonObject().has("login_flags")) b.getAsJsonObject().add("login_flags", business.get("login_flags"));
        }
        velocity = data.has("velocity") ? data.getAsJsonObject("velocity") : new JsonObject();
        lineItemCatalog = array(data, "line_item_catalog");
        dispatchAccounts = array(data, "dispatch_accounts");
        // A message given a "time" (HH:mm) instead of a "timestamp" is dated today.
        for (JsonElement m : messages) {
            JsonObject msg = m.getAsJsonObject().getAsJsonObject("message");
            if (!msg.has("timestamp")) msg.addProperty("timestamp", LocalDate.now().atTime(LocalTime.parse(str(msg, "time"))).atZone(ZoneId.systemDefault()).format(SERVER_DATE));
        }
        for (JsonElement r : routes) {
            for (JsonElement s : array(r.getAsJsonObject(), "stops")) {
                JsonObject stop = s.getAsJsonObject();
                if (stop.has("order")) orders.put(stop.getAsJsonObject("order").get("id").getAsString(), stop.getAsJsonObject("order"));
                if (stop.has("event")) events.put(stop.getAsJsonObject("event").get("id").getAsString(), stop.getAsJsonObject("event"));
            }
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The route's date; "today" is the current date. */
    static LocalDate routeDate(JsonObject route) {
        String d = str(route, "date");
        return d.isEmpty() || d.equalsIgnoreCase("today") ? LocalDate.now() : LocalDate.parse(d);
    }

    public String businessCode() {
        return str(business, "code");
    }

    /** A copy of the order as currently served, or null. */
    public synchronized JsonObject order(String id) {
        JsonObject o = orders.get(id);
        return o == null ? null : o.deepCopy();
    }

    /** The login of a session id, or null when the session is unknown. */
    synchronized String sessionLogin(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    /** A new session id for a matching business code, login and password; null otherwise. */
    synchronized String login(String code, String login, String password) {
        if (business(code) == null) return null;
        for (JsonElement u : users) {
            JsonObject user = u.getAsJsonObject();
            if (!userBusiness(user).equalsIgnoreCase(code.trim())) continue;
            // A driver signing in by phone gives the phone number and the route's one-time password.
            boolean byRouteOtp = !str(user, "phone").isEmpty() && samePhone(str(user, "phone"), login) && routeByOtp(password) != null;
            if ((str(user, "login").equals(login) && !str(user, "password").isEmpty() && str(user, "password").equals(password)) || byRouteOtp) {
                login = str(user, "login");
                String session = UUID.randomUUID().toString();
                sessions.put(session, login);
                return session;
            }
        }
        return null;
    }

    /** The user's entry in the data file, or null. */
    synchronized JsonObject user(String login) {
        for (JsonElement u : users) if (str(u.getAsJsonObject(), "login").equals(login)) return u.getAsJsonObject();
        return null;
    }

    /** Finds an order by id, else by number, else by its stop's schedule id (as order-level OTP names it). */
    synchronized JsonObject findOrder(String id, String number) {
        if (id != null && orders.containsKey(id)) return orders.get(id);
        for (JsonObject o : orders.values()) if (number != null && !number.isEmpty() && str(o, "number").equals(number)) return o;
        return id == null ? null : orderBySchedule(id);
    }

    /** Date and time of a stop on its route's date, in the server's zone. */
    static ZonedDateTime stopTime(JsonObject route, JsonObject stop) {
        String t = str(stop, "time");
        LocalTime time = t.isEmpty() ? LocalTime.of(8, 0) : LocalTime.parse(t);
        return routeDate(route).atTime(time).atZone(ZoneId.systemDefault());
    }

    /** Routes whose date range overlaps from..to (null: no bound). */
    synchronized List<JsonObject> routesIn(LocalDate from, LocalDate to) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement r : routes) {
            JsonObject route = r.getAsJsonObject();
            LocalDate start = routeDate(route);
            LocalDate end = str(route, "end_date").isEmpty() ? start : LocalDate.parse(str(route, "end_date"));
            if ((from == null || !end.isBefore(from)) && (to == null || !start.isAfter(to))) list.add(route);
        }
        return list;
    }

    // ---------------------------------------------------------------- what the app posts

    private static String now() {
        return ZonedDateTime.now().format(SERVER_DATE);
    }

    /** An order event: the order's status (and start/finish time, not-completed notes) change. */
    synchronized void applyEvent(JsonObject order, String eventType, String notes, String returnCode) {
        String status;
        switch (eventType == null ? "" : eventType.toLowerCase()) {
            case "going_to_job": status = "In Transit"; break;
            case "start": case "restart": case "resume": status = "Started"; order.addProperty("job_start", now()); break;
            case "unable_to_start": status = "Unable to Start"; break;
            case "finish": status = "Finished"; order.addProperty("job_finish", now()); break;
            case "unable_to_finish": status = "Unable to Complete"; order.addProperty("job_finish", now()); break;
            case "ready_for_pickup": status = "Ready for Pickup"; break;
            default: status = str(order, "status");
        }
        order.addProperty("status", status);
        if (notes != null && !notes.isEmpty()) order.addProperty("not_completed_notes", notes);
        if (returnCode != null && !returnCode.isEmpty()) order.addProperty("return_code", returnCode);
        order.addProperty("updated_at", now());
    }

    synchronized void addNote(JsonObject order, String message, String login) {
        if (!order.has("comments")) order.add("comments", new JsonArray());
        JsonObject note = new JsonObject();
        note.addProperty("content", message);
        note.addProperty("created_at", now());
        note.addProperty("commenter_name", login);
        order.getAsJsonArray("comments").add(note);
        order.addProperty("updated_at", now());
    }

    /** items_details: entries "itemId|quantity|notes|returnCode" joined by "||:::". */
    synchronized void itemsDelivered(JsonObject order, String details) {
        if (details == null || details.isEmpty() || !order.has("service_order_items")) return;
        for (String entry : details.split("\\|\\|:::")) {
            String[] f = entry.split("\\|", -1);
            for (JsonElement e : order.getAsJsonArray("service_order_items")) {
                JsonObject item = e.getAsJsonObject();
                if (!str(item, "id").equals(f[0])) continue;
                item.addProperty("delivered", true);
                item.addProperty("actual_quantity", f.length > 1 && !f[1].isEmpty() ? Integer.parseInt(f[1]) : 0);
                if (f.length > 2) item.addProperty("notes", f[2]);
                if (f.length > 2) item.addProperty("return_code", f.length > 3 ? f[3] : "");
            }
        }
        order.addProperty("updated_at", now());
    }

    synchronized void payment(JsonObject order, Map<String, String> p) {
        JsonObject pay = new JsonObject();
        pay.addProperty("id", nextId++);
        pay.addProperty("paid_amount", p.getOrDefault("paid_amount", ""));
        pay.addProperty("payment_type", p.getOrDefault("payment_type", ""));
        pay.addProperty("payment_notes", p.getOrDefault("payment_notes", ""));
        pay.addProperty("payment_status", p.getOrDefault("payment_status", ""));
        pay.addProperty("payment_date", now());
        order.add("service_order_payment", pay);
        order.addProperty("updated_at", now());
    }

    /** Keeps the bytes and returns the new file's id. */
    synchronized int storeFile(String contentType, byte[] bytes) {
        int id = nextId++;
        files.put(id, new StoredFile(contentType, bytes));
        return id;
    }

    public synchronized StoredFile file(int id) {
        return files.get(id);
    }

    synchronized void signature(JsonObject order, String url) {
        JsonObject sig = new JsonObject();
        sig.addProperty("public_filename", url);
        order.add("signature", sig);
        order.addProperty("updated_at", now());
    }

    synchronized void image(JsonObject order, int fileId, String url, String title, String contentType) {
        addFile(order, "attachments", fileId, url, title, contentType);
    }

    /** An uploaded file as an entry of the order's list (attachments, scanned_documents). */
    private void addFile(JsonObject order, String list, int fileId, String url, String title, String contentType) {
        if (!order.has(list)) order.add(list, new JsonArray());
        JsonObject a = new JsonObject();
        a.addProperty("id", fileId);
        a.addProperty("public_filename", url);
        a.addProperty("thumbnail_filename", url);
        a.addProperty("title", title);
        a.addProperty("content_type", contentType);
        a.addProperty("created_at", now());
        order.getAsJsonArray(list).add(a);
        order.addProperty("updated_at", now());
    }

    /** gps_event: the order's gps_status (arrived, departed) and the event in its "gps_events". */
    synchronized void gpsEvent(JsonObject order, Map<String, String> p) {
        JsonObject e = new JsonObject();
        for (String key : new String[]{"gps_status", "lat", "lon", "timestamp"}) e.addProperty(key, p.getOrDefault(key, ""));
        if (!order.has("gps_events")) order.add("gps_events", new JsonArray());
        order.getAsJsonArray("gps_events").add(e);
        order.addProperty("gps_status", p.getOrDefault("gps_status", ""));
        order.addProperty("updated_at", now());
    }

    // ---------------------------------------------------------------- order work: line items, documents, forms

    /** A line item the driver added (a new item with the id the app gave it) or edited (edit_type buffer_item_edit on a known item). */
    synchronized JsonObject lineItem(JsonObject order, Map<String, String> p) {
        if (!order.has("service_order_items")) order.add("service_order_items", new JsonArray());
        JsonObject item = null;
        if (p.getOrDefault("edit_type", "").equals("buffer_item_edit")) {
            for (JsonElement e : order.getAsJsonArray("service_order_items")) if (str(e.getAsJsonObject(), "id").equals(p.get("item_id"))) item = e.getAsJsonObject();
        }
        if (item == null) {
            item = new JsonObject();
            item.addProperty("id", p.getOrDefault("item_id", String.valueOf(nextId++)));
            item.addProperty("order_id", str(order, "id"));
            item.addProperty("order_number", str(order, "number"));
            item.addProperty("device_item", true);
            item.addProperty("delivered", false);
            order.getAsJsonArray("service_order_items").add(item);
        }
        for (String key : new String[]{"number", "description", "serial_number", "weight", "amount"}) item.addProperty(key, p.getOrDefault(key, ""));
        item.addProperty("quantity", (int) parseLong(p.get("quantity"), 0));
        order.addProperty("updated_at", now());
        return item;
    }

    synchronized void scannedDocument(JsonObject order, int fileId, String url, String title, String contentType) {
        addFile(order, "scanned_documents", fileId, url, title, contentType);
    }

    /** The form template with this id from the data file, or null. */
    synchronized JsonObject formTemplate(String id) {
        for (JsonElement t : formTemplates) if (str(t.getAsJsonObject(), "id").equals(id)) return t.getAsJsonObject();
        return null;
    }

    /** A submitted release form: the template's title and fields, the values and the signature's url. */
    synchronized void releaseForm(JsonObject order, JsonObject template, String values, String signatureUrl) {
        if (!order.has("release_form_signatures")) order.add("release_form_signatures", new JsonArray());
        JsonObject f = new JsonObject();
        f.addProperty("id", nextId++);
        f.addProperty("release_form_id", str(template, "id"));
        f.addProperty("release_title", str(template, "title"));
        f.addProperty("release_description", str(template, "description"));
        f.addProperty("release_custom_form_template", str(template, "custom_form_template"));
        f.addProperty("custom_form_values", values);
        f.addProperty("public_filename", signatureUrl);
        f.addProperty("created_at", now());
        order.getAsJsonArray("release_form_signatures").add(f);
        order.addProperty("updated_at", now());
    }

    /** A custom field's value on the order, replacing the field's earlier value. */
    synchronized void customField(JsonObject order, Map<String, String> p) {
        if (!order.has("custom_field_values")) order.add("custom_field_values", new JsonArray());
        JsonArray values = order.getAsJsonArray("custom_field_values");
        String id = p.getOrDefault("form_template_field_id", "");
        for (int i = values.size() - 1; i >= 0; i--) if (str(values.get(i).getAsJsonObject(), "id").equals(id)) values.remove(i);
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("label", p.getOrDefault("field_name", ""));
        v.addProperty("name", p.getOrDefault("field_name", ""));
        v.addProperty("field_type", p.getOrDefault("field_type", ""));
        v.addProperty("value_string", p.getOrDefault("value", ""));
        values.add(v);
        order.addProperty("updated_at", now());
    }

    /** The advanced form template with this id from the data file, or null. */
    synchronized JsonObject advancedForm(String id) {
        for (JsonElement t : advancedForms) if (str(t.getAsJsonObject(), "id").equals(id)) return t.getAsJsonObject();
        return null;
    }

    /** A submitted advanced form (its answers as posted); a resubmission of the same form and line item replaces it. Returns its id. */
    synchronized int saveAdvancedForm(JsonObject order, JsonObject template, Map<String, String> p) {
        if (!order.has("advance_forms")) order.add("advance_forms", new JsonArray());
        if (!order.has("submitted_forms")) order.add("submitted_forms", new JsonArray());
        String lineItem = p.getOrDefault("line_item_id", "");
        JsonArray forms = order.getAsJsonArray("advance_forms");
        JsonArray submitted = order.getAsJsonArray("submitted_forms");
        for (int i = forms.size() - 1; i >= 0; i--) {
            JsonObject old = forms.get(i).getAsJsonObject();
            if (str(old, "advanced_form_id").equals(str(template, "id")) && str(old, "line_item_id").equals(lineItem)) {
                forms.remove(i);
                for (int j = submitted.size() - 1; j >= 0; j--) if (str(submitted.get(j).getAsJsonObject(), "id").equals(str(old, "id"))) submitted.remove(j);
            }
        }
        int id = nextId++;
        JsonObject f = new JsonObject();
        f.addProperty("id", String.valueOf(id));
        f.addProperty("advanced_form_id", str(template, "id"));
        f.addProperty("advanced_form_name", p.getOrDefault("form_name", str(template, "name")));
        f.addProperty("line_item_id", lineItem);
        f.addProperty("service_order_id", str(order, "id"));
        f.addProperty("data", p.getOrDefault("data", ""));
        f.addProperty("advanced_form_template", str(template, "advanced_form_template"));
        f.addProperty("created_at", now());
        forms.add(f);
        JsonObject s = new JsonObject();
        s.addProperty("id", String.valueOf(id));
        s.addProperty("template_id", str(template, "id"));
        s.addProperty("advanced_form_name", str(f, "advanced_form_name"));
        s.addProperty("service_order_item_id", lineItem);
        submitted.add(s);
        order.addProperty("has_order_advanced_forms", "true");
        order.addProperty("updated_at", now());
        return id;
    }

    /** The order's submitted advanced forms (one, when an id is given) as order_advanced_forms reads them. */
    synchronized JsonArray orderAdvancedForms(JsonObject order, String submittedId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : array(order, "advance_forms")) {
            JsonObject f = e.getAsJsonObject();
            if (!submittedId.isEmpty() && !str(f, "id").equals(submittedId)) continue;
            JsonObject form = new JsonObject();
            form.addProperty("id", Integer.parseInt(str(f, "id")));
            form.addProperty("advanced_form_id", str(f, "advanced_form_id"));
            form.addProperty("advanced_form_name", str(f, "advanced_form_name"));
            form.addProperty("service_order_id", str(f, "service_order_id"));
            JsonObject entry = new JsonObject();
            entry.addProperty("data", str(f, "data"));
            entry.add("order_advanced_form", form);
            entry.addProperty("advanced_form_template", str(f, "advanced_form_template"));
            entry.addProperty("service_order_item_id", str(f, "line_item_id"));
            list.add(entry);
        }
        return list;
    }

    /** A message the driver sent (source false, as the app marks its own messages). */
    synchronized void addMessage(Map<String, String> p, String login) {
        long ts = parseLong(p.get("timestamp"), System.currentTimeMillis() / 1000);
        if (ts > 100_000_000_000L) ts /= 1000;
        ZonedDateTime at = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(ts), ZoneId.systemDefault());
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(nextId++));
        m.addProperty("priority", p.getOrDefault("priority", ""));
        m.addProperty("user_id", login);
        m.addProperty("extra_data", p.getOrDefault("extra_data", ""));
        m.addProperty("sender", login);
        m.addProperty("created_time", at.format(DateTimeFormatter.ofPattern("HH:mm")));
        m.addProperty("message_type", p.getOrDefault("message_type", ""));
        m.addProperty("source", false);
        m.addProperty("timestamp", at.format(SERVER_DATE));
        m.addProperty("message_event_type", "");
        m.addProperty("content", p.getOrDefault("content", ""));
        m.addProperty("lat", p.getOrDefault("lat", "0"));
        m.addProperty("lng", p.getOrDefault("lng", "0"));
        JsonObject wrap = new JsonObject();
        wrap.add("message", m);
        messages.add(wrap);
    }

    /** A new socket.io token for the login. */
    synchronized String socketToken(String login) {
        String token = UUID.randomUUID().toString();
        socketTokens.put(token, login);
        return token;
    }

    /** The login a socket.io token was handed out to, or null. */
    synchronized String socketLogin(String token) {
        return socketTokens.get(token);
    }

    /** An event emitted over socket.io: {token, login, event, args}. */
    synchronized void socketEvent(String token, String event, JsonArray args) {
        JsonObject e = new JsonObject();
        e.addProperty("token", token);
        e.addProperty("login", socketTokens.get(token));
        e.addProperty("event", event);
        e.add("args", args);
        socketEvents.add(e);
    }

    /** Copies of the events received over socket.io so far, in order. */
    public synchronized List<JsonObject> socketEvents() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : socketEvents) list.add(e.deepCopy());
        return list;
    }

    // ---------------------------------------------------------------- sign-in by phone, route and stop calls, private fleet

    /** The business with this code: the main one or one of other_businesses; null when none. */
    synchronized JsonObject business(String code) {
        String c = code == null ? "" : code.trim();
        if (businessCode().equalsIgnoreCase(c)) return business;
        for (JsonElement b : otherBusinesses) if (str(b.getAsJsonObject(), "code").equalsIgnoreCase(c)) return b.getAsJsonObject();
        return null;
    }

    String userBusiness(JsonObject user) {
        return user.has("business") ? str(user, "business") : businessCode();
    }

    /** A phone number's last 10 digits: the app sends numbers with and without the country code. */
    static String phoneDigits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    static boolean samePhone(String a, String b) {
        return !phoneDigits(a).isEmpty() && phoneDigits(a).equals(phoneDigits(b));
    }

    synchronized JsonObject userByPhone(String phone) {
        for (JsonElement u : users) if (samePhone(str(u.getAsJsonObject(), "phone"), phone)) return u.getAsJsonObject();
        return null;
    }

    /** Sends a new 6-digit one-time password by SMS to a user's phone; false for an unknown number. */
    synchronized boolean sendOtp(String phone) {
        if (userByPhone(phone) == null) return false;
        sentOtps.put(phoneDigits(phone), String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000)));
        return true;
    }

    /** True when the password is the one last sent to the phone; it is used up. */
    synchronized boolean checkOtp(String phone, String otp) {
        if (otp == null || !otp.equals(sentOtps.get(phoneDigits(phone)))) return false;
        sentOtps.remove(phoneDigits(phone));
        return true;
    }

    /** The one-time password in the last SMS sent to the phone (not yet used), or null. */
    public synchronized String lastSms(String phone) {
        return sentOtps.get(phoneDigits(phone));
    }

    /** The login a session id belongs to, or null. */
    public synchronized String sessionUser(String sessionId) {
        return sessionLogin(sessionId);
    }

    /** The route whose one-time password (handed to its driver) this is, or null. */
    synchronized JsonObject routeByOtp(String otp) {
        for (JsonElement r : routes) {
            String routeOtp = str(r.getAsJsonObject(), "route_otp");
            if (!routeOtp.isEmpty() && routeOtp.equals(otp)) return r.getAsJsonObject();
        }
        return null;
    }

    /** A new session for the user of the phone when the OTP is the one sent to it (order-level OTP login). */
    synchronized String otpLogin(String code, String phone, String otp) {
        JsonObject user = userByPhone(phone);
        if (business(code) == null || user == null || !userBusiness(user).equalsIgnoreCase(code.trim()) || !checkOtp(phone, otp)) return null;
        String session = UUID.randomUUID().toString();
        sessions.put(session, str(user, "login"));
        return session;
    }

    /** A GeoTab session for a known GeoTab account of the business, or null. */
    synchronized String geotabLogin(String code, String username, String database, String password) {
        if (business(code) == null) return null;
        for (JsonElement a : geotabAccounts) {
            JsonObject acc = a.getAsJsonObject();
            if (str(acc, "username").equals(username) && str(acc, "database").equals(database) && str(acc, "password").equals(password)) {
                String session = UUID.randomUUID().toString();
                geotabSessions.put(session, username);
                return session;
            }
        }
        return null;
    }

    synchronized JsonObject geotabAccount(String username) {
        for (JsonElement a : geotabAccounts) if (str(a.getAsJsonObject(), "username").equals(username)) return a.getAsJsonObject();
        return null;
    }

    /** "today", "today+N", "today-N" or yyyy-MM-dd. */
    static LocalDate day(String spec) {
        String d = spec == null ? "" : spec.trim().toLowerCase();
        if (d.isEmpty() || d.equals("today")) return LocalDate.now();
        if (d.startsWith("today")) return LocalDate.now().plusDays(Long.parseLong(d.substring(5).replace("+", "")));
        return LocalDate.parse(d);
    }

    /** "hh:mm AM", as the app shows and posts time windows, read as a time of day. */
    static LocalTime windowTime(String s) {
        return LocalTime.parse(s.trim().toUpperCase(), DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.US));
    }

    synchronized JsonObject route(String id) {
        for (JsonElement r : routes) if (str(r.getAsJsonObject(), "route_id").equals(id)) return r.getAsJsonObject();
        return null;
    }

    /** A route event (start, finish, or a mandatory start/end): kept on the route; start and finish set its times. */
    synchronized void routeEvent(JsonObject route, Map<String, String> p) {
        JsonObject e = new JsonObject();
        for (String key : new String[]{"event", "timestamp", "route_type", "mandatory", "device_name"}) if (p.containsKey(key)) e.addProperty(key, p.get(key));
        if (!route.has("route_events")) route.add("route_events", new JsonArray());
        route.getAsJsonArray("route_events").add(e);
        long at = parseLong(p.get("timestamp"), System.currentTimeMillis() / 1000);
        if (str(e, "event").equalsIgnoreCase("start")) route.addProperty("job_start", at);
        if (str(e, "event").equalsIgnoreCase("finish")) route.addProperty("job_finish", at);
    }

    /** Keeps a call about an order (call ahead, precall, arrival notice, ETA) under the order's key. */
    synchronized JsonObject orderLog(JsonObject order, String key, Map<String, String> p, String... fields) {
        JsonObject e = new JsonObject();
        for (String f : fields) e.addProperty(f, p.getOrDefault(f, ""));
        e.addProperty("at", now());
        if (!order.has(key)) order.add(key, new JsonArray());
        order.getAsJsonArray(key).add(e);
        return e;
    }

    /** The order of a route stop by its schedule id, or null. */
    synchronized JsonObject orderBySchedule(String scheduleId) {
        for (JsonElement r : routes) for (JsonElement s : array(r.getAsJsonObject(), "stops")) {
            JsonObject stop = s.getAsJsonObject();
            if (stop.has("order") && str(stop, "schedule_id").equals(scheduleId)) return stop.getAsJsonObject("order");
        }
        return null;
    }

    /** Position of the stop before the order on its route (the depot of the first stop's route when none), or null. */
    synchronized JsonObject stopBefore(JsonObject order) {
        for (JsonElement r : routes) {
            JsonObject before = null;
            for (JsonElement s : array(r.getAsJsonObject(), "stops")) {
                JsonObject stop = s.getAsJsonObject();
                JsonObject data = stop.has("order") ? stop.getAsJsonObject("order") : stop.getAsJsonObject("event").getAsJsonObject("schedule_event_address");
                if (data == order) return before;
                before = data;
            }
        }
        return null;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Driving time in seconds at the stand-in's average speed (40 km/h). */
    static long drivingSeconds(double metres) {
        return Math.round(metres / (40_000.0 / 3600));
    }

    /** The customer's orders other than today's route: those of customer_orders, dated by "date". */
    synchronized List<JsonObject> customerOrders(String customerId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement o : customerOrders) if (str(o.getAsJsonObject(), "customer_id").equals(customerId)) list.add(o.getAsJsonObject());
        list.sort((a, b) -> day(str(a, "date")).compareTo(day(str(b, "date"))));
        return list;
    }

    /** An upcoming order booked for the customer of an order on a time window (rule) and date. */
    synchronized JsonObject bookUpcoming(JsonObject order, JsonObject rule, String date) {
        JsonObject o = new JsonObject();
        o.addProperty("id", 800000 + nextId++);
        o.addProperty("number", str(order, "number") + "-" + customerOrders.size());
        o.addProperty("customer_id", str(order, "customer_id"));
        o.addProperty("customer_name", str(order, "customer_name"));
        o.addProperty("full_address", str(order, "address") + ", " + str(order, "city"));
        o.addProperty("date", date);
        o.addProperty("request_window_start_time", str(rule, "start"));
        o.addProperty("request_window_end_time", str(rule, "end"));
        o.addProperty("status", "Scheduled");
        customerOrders.add(o);
        return o;
    }

    synchronized JsonObject timeWindowRule(String id) {
        for (JsonElement r : timeWindowRules) if (str(r.getAsJsonObject(), "rule_id").equals(id)) return r.getAsJsonObject();
        return null;
    }

    /** Private fleet: the business's customers, orders and master schedules as the data file gives them. */
    synchronized JsonArray pf(String key) {
        return array(privateFleet, key);
    }

    synchronized JsonObject pfCustomer(String extCustomerId) {
        for (JsonElement c : pf("customers")) if (str(c.getAsJsonObject(), "ext_customer_id").equals(extCustomerId)) return c.getAsJsonObject();
        return null;
    }

    synchronized JsonObject pfOrder(String number) {
        for (JsonElement o : pf("orders")) if (str(o.getAsJsonObject(), "number").equals(number)) return o.getAsJsonObject();
        return null;
    }

    /** A sales person's alert settings become part of the login flags the next login returns. */
    synchronized void pfSettings(String login, String etaDelayAlert, String undeliveredItemsAlert) {
        JsonObject user = user(login);
        if (!user.has("login_flags")) user.add("login_flags", new JsonObject());
        user.getAsJsonObject("login_flags").addProperty("eta_delay_alert", etaDelayAlert);
        user.getAsJsonObject("login_flags").addProperty("undelivered_items_alert", undeliveredItemsAlert);
    }

    /** The user's entry as currently served (a copy), or null. */
    public synchronized JsonObject userData(String login) {
        JsonObject u = user(login);
        return u == null ? null : u.deepCopy();
    }

    /** A copy of a route as currently served, or null. */
    public synchronized JsonObject routeData(String id) {
        JsonObject r = route(id);
        return r == null ? null : r.deepCopy();
    }

    /** A copy of a private-fleet order as currently served, or null. */
    public synchronized JsonObject pfOrderData(String number) {
        JsonObject o = pfOrder(number);
        return o == null ? null : o.deepCopy();
    }

    // ---------------------------------------------------------------- mobile routing and Velocity

    /** The route on that day that holds the first order or event ("event-{id}") of the comma-separated ids, or null. */
    synchronized JsonObject routeOf(LocalDate day, String orderIds) {
        String first = orderIds.split(",")[0].trim();
        for (JsonObject route : routesIn(day, day)) {
            for (JsonElement s : array(route, "stops")) {
                JsonObject stop = s.getAsJsonObject();
                if (str(stop.getAsJsonObject("order"), "id").equals(first) || ("event-" + str(stop.getAsJsonObject("event"), "id")).equals(first)) return route;
            }
        }
        return null;
    }

    private static int minutes(String hhmm) {
        return hhmm.isEmpty() ? 0 : (hhmm.length() > 5 ? windowTime(hhmm) : LocalTime.parse(hhmm)).toSecondOfDay() / 60;
    }

    /** Kilometres between two stops' lat/lng (haversine); 0 when either has none. */
    private static double km(JsonObject a, JsonObject b) {
        if (a == null || b == null || !a.has("lat") || !b.has("lat")) return 0;
        double la1 = Math.toRadians(a.get("lat").getAsDouble()), la2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLat = la2 - la1, dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /**
     * Times of the stops in the given order (ids, events as "event-{id}"): the route starts at its
     * first stop's time, each stop starts on arrival (driving at 40 km/h) and lasts its duration
     * (an event's from eventJson when given). Orders get minutes of the day, events "hh:mm AM".
     */
    synchronized JsonObject calculateTime(JsonObject route, String orderIds, String eventJson, JsonObject routeInfo) {
        JsonObject eventDurations = eventJson.isEmpty() ? new JsonObject() : JsonParser.parseString(eventJson).getAsJsonObject();
        int start = Integer.MAX_VALUE;
        for (JsonElement s : array(route, "stops")) start = Math.min(start, minutes(str(s.getAsJsonObject(), "time").isEmpty() ? "08:00" : str(s.getAsJsonObject(), "time")));
        int clock = start, number = 0;
        double totalKm = 0;
        JsonObject at = null;
        JsonObject summary = new JsonObject();
        DateTimeFormatter ampm = DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.ENGLISH);
        for (String id : orderIds.split(",")) {
            id = id.trim();
            if (id.isEmpty()) continue;
            boolean isEvent = id.startsWith("event-");
            JsonObject stop = isEvent ? events.get(id.substring(6)) : orders.get(id);
            if (stop == null) continue;
            JsonObject place = isEvent ? stop.getAsJsonObject("schedule_event_address") : stop;
            double km = km(at, place);
            totalKm += km;
            clock += (int) Math.round(km / 40 * 60);
            if (place != null && place.has("lat")) at = place;
            JsonObject t = new JsonObject();
            t.addProperty("order_number", ++number);
            if (isEvent) {
                JsonObject given = eventDurations.has(id) && eventDurations.get(id).isJsonObject() ? eventDurations.getAsJsonObject(id) : stop;
                int duration = (int) parseLong(str(given, "duration"), 0);
                t.addProperty("start_time", LocalTime.ofSecondOfDay(clock % 1440 * 60L).format(ampm));
                clock += duration;
                t.addProperty("end_time", LocalTime.ofSecondOfDay(clock % 1440 * 60L).format(ampm));
            } else {
                t.addProperty("start_time", clock);
                clock += (int) parseLong(str(stop, "scheduled_duration"), 0);
                t.addProperty("end_time", clock);
                t.addProperty("time_window_start", minutes(str(stop, "time_window_start")));
                t.addProperty("time_window_end", minutes(str(stop, "time_window_end")));
            }
            summary.add(id, t);
        }
        routeInfo.addProperty("route_id", str(route, "route_id"));
        routeInfo.addProperty("start_time", start);
        routeInfo.addProperty("end_time", clock);
        routeInfo.addProperty("total_distance_km", Math.round(totalKm * 10) / 10.0);
        return summary;
    }

    /**
     * The driver's order of the route's orders: the order stops take the given order (events keep
     * their places), every stop is renumbered, and an order or event given a start time in timeSummary
     * ({"time_summary":{id:{start_time: minutes}, "event-{id}":{start_time: "hh:mm AM"}}}) is moved to it.
     * Later schedules reads return it.
     */
    synchronized void saveRoute(JsonObject route, String orderIds, String timeSummary) {
        JsonObject times = timeSummary.isEmpty() ? new JsonObject() : JsonParser.parseString(timeSummary).getAsJsonObject();
        if (times.has("time_summary")) times = times.getAsJsonObject("time_summary");
        JsonArray stops = array(route, "stops");
        List<JsonObject> orderStops = new ArrayList<>();
        for (JsonElement s : stops) if (s.getAsJsonObject().has("order")) orderStops.add(s.getAsJsonObject());
        Map<JsonObject, JsonObject> stopOf = new HashMap<>();
        for (JsonObject stop : orderStops) stopOf.put(stop.getAsJsonObject("order"), stop);
        // Orders not named keep their order after the named ones.
        List<JsonObject> sequence = new ArrayList<>();
        for (String id : orderIds.split(",")) {
            JsonObject order = orders.get(id.trim());
            if (order != null && stopOf.containsKey(order) && !sequence.contains(order)) sequence.add(order);
        }
        for (JsonObject stop : orderStops) if (!sequence.contains(stop.getAsJsonObject("order"))) sequence.add(stop.getAsJsonObject("order"));
        int next = 0, seq = 0, stopNumber = 0;
        JsonArray reordered = new JsonArray();
        for (JsonElement s : stops) {
            JsonObject stop = s.getAsJsonObject();
            if (stop.has("order")) stop = stopOf.get(sequence.get(next++));
            reordered.add(stop);
        }
        for (JsonElement s : reordered) {
            JsonObject stop = s.getAsJsonObject();
            stop.addProperty("seq_number", ++seq);
            String event = stop.has("event") ? "event-" + str(stop.getAsJsonObject("event"), "id") : "";
            if (times.has(event) && times.getAsJsonObject(event).has("start_time")) stop.addProperty("time", windowTime(str(times.getAsJsonObject(event), "start_time")).toString());
            if (!stop.has("order")) continue;
            JsonObject order = stop.getAsJsonObject("order");
            order.addProperty("seq_number", seq);
            order.addProperty("stop_number", ++stopNumber);
            JsonObject t = times.has(str(order, "id")) && times.get(str(order, "id")).isJsonObject() ? times.getAsJsonObject(str(order, "id")) : null;
            if (t != null && t.has("start_time")) stop.addProperty("time", LocalTime.ofSecondOfDay((long) t.get("start_time").getAsDouble() % 1440 * 60).toString());
            order.addProperty("updated_at", now());
        }
        route.add("stops", reordered);
    }

    /** Tells the order's customer that the route changed; returns what was done. */
    synchronized String notifyRouteEdit(JsonObject order) {
        JsonObject n = new JsonObject();
        n.addProperty("order_number", str(order, "number"));
        n.addProperty("phone", str(order, "phonenumber"));
        n.addProperty("notified_at", now());
        routeNotifications.add(n);
        return "Notified " + str(order, "customer_name") + " at " + str(order, "phonenumber");
    }

    /** The route's stops as now served: order and event ids in their order. */
    public synchronized List<String> routeStops(String routeId) {
        List<String> ids = new ArrayList<>();
        for (JsonElement r : routes) {
            if (!str(r.getAsJsonObject(), "route_id").equals(routeId)) continue;
            for (JsonElement s : array(r.getAsJsonObject(), "stops")) {
                JsonObject stop = s.getAsJsonObject();
                ids.add(str(stop.has("order") ? stop.getAsJsonObject("order") : stop.getAsJsonObject("event"), "id"));
            }
        }
        return ids;
    }

    /** Numbers of the orders whose customers were told of an edited route, in order. */
    public synchronized List<String> notifiedOrders() {
        List<String> numbers = new ArrayList<>();
        for (JsonObject n : routeNotifications) numbers.add(str(n, "order_number"));
        return numbers;
    }

    /** The OTP sent to the phone (for a load: with its id and business code) and not yet used, or null. */
    public synchronized String pendingOtp(String phone, String loadId, String businessCode) {
        return otps.get(phone + "|" + loadId + "|" + businessCode);
    }

    /** The login a session id belongs to, or null. */
    public synchronized String sessionLoginOf(String sessionId) {
        return sessionLogin(sessionId);
    }

    /** A Velocity driver's entry by phone, or null. */
    private JsonObject velocityDriver(String phone) {
        for (JsonElement d : array(velocity, "drivers")) if (str(d.getAsJsonObject(), "phone").equals(phone)) return d.getAsJsonObject();
        return null;
    }

    /** The driver's loads, open or finished. */
    synchronized List<JsonObject> loads(String phone, boolean finished) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement l : array(velocity, "loads")) {
            JsonObject load = l.getAsJsonObject();
            if (str(load, "phone").equals(phone) && "Finished".equalsIgnoreCase(str(load, "status")) == finished) list.add(load);
        }
        return list;
    }

    /** A new six-digit OTP for a known driver (and, with a load id, that driver's load of that business); null otherwise. */
    synchronized String newOtp(String phone, String loadId, String businessCode) {
        if (velocityDriver(phone) == null) return null;
        if (!loadId.isEmpty()) {
            boolean known = false;
            for (JsonObject load : loads(phone, false)) known |= str(load, "load_id").equals(loadId) && str(load, "business_code").equalsIgnoreCase(businessCode);
            if (!known) return null;
        }
        String otp = String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000));
        otps.put(phone + "|" + loadId + "|" + businessCode, otp);
        return otp;
    }

    /** Checks (and uses up) the OTP: the driver's session, or for a load the load's token; null when wrong. */
    synchronized String verifyOtp(String phone, String otp, String loadId, String businessCode) {
        String key = phone + "|" + loadId + "|" + businessCode;
        if (otp.isEmpty() || !otp.equals(otps.get(key))) return null;
        otps.remove(key);
        String session = UUID.randomUUID().toString();
        if (loadId.isEmpty()) velocitySessions.put(session, phone);
        else loadTokens.put(session, phone + "|" + businessCode.toUpperCase());
        return session;
    }

    /** A business session for the driver's phone when the password is a token of this business's load. */
    synchronized String loadLogin(String code, String phone, String token) {
        if (token == null || code == null || !businessCode().equalsIgnoreCase(code.trim())) return null;
        if (!(phone + "|" + code.trim().toUpperCase()).equals(loadTokens.get(token))) return null;
        String session = UUID.randomUUID().toString();
        sessions.put(session, phone);
        return session;
    }

    // ---------------------------------------------------------------- driver tasks and order work

    /** The checklist's counts on the order's items: items [{item_id, driver_checked, checked_quantity}]. */
    synchronized void itemsChecked(JsonObject order, JsonArray items) {
        for (JsonElement e : items) {
            for (JsonElement i : array(order, "service_order_items")) {
                if (!str(i.getAsJsonObject(), "id").equals(str(e.getAsJsonObject(), "item_id"))) continue;
                i.getAsJsonObject().add("driver_checked", e.getAsJsonObject().get("driver_checked"));
                i.getAsJsonObject().add("checked_quantity", e.getAsJsonObject().get("checked_quantity"));
            }
        }
        order.addProperty("updated_at", now());
    }

    synchronized void driverSignature(String login, String date, String url) {
        driverSignatures.computeIfAbsent(login, k -> new LinkedHashMap<>()).put(date, url);
    }

    /** The driver's signature of the checklist on date, or null. */
    public synchronized String driverSignature(String login, String date) {
        return driverSignatures.getOrDefault(login, new HashMap<>()).get(date);
    }

    synchronized void paymentSignature(String transactionId, String url) {
        paymentSignatures.put(transactionId, url);
    }

    /**
     * A submitted DVIR as the app reads it back: {id, form_type, form_name, date, location, login,
     * form_submission: {form_submission_fields: [{form_id, field_name, field_type "...Value", seq, value, list}]}},
     * the fields named from the form type's template.
     */
    synchronized JsonObject submitDvir(String login, Map<String, String> p) {
        String type = p.getOrDefault("form_type", "").isEmpty() ? p.getOrDefault("period", "AM") : p.get("form_type");
        long ts = parseLong(p.get("timestamp"), System.currentTimeMillis() / 1000);
        JsonObject form = new JsonObject();
        int id = nextId++;
        form.addProperty("id", id);
        form.addProperty("form_type", type);
        form.addProperty("form_name", p.getOrDefault("form_name", ""));
        form.addProperty("form_template_id", p.getOrDefault("form_template_id", ""));
        form.addProperty("route_id", p.getOrDefault("route_id", ""));
        form.addProperty("location", p.getOrDefault("location", ""));
        form.addProperty("login", login);
        form.addProperty("date", java.time.Instant.ofEpochSecond(ts).atZone(ZoneId.systemDefault()).toLocalDate().toString());
        JsonArray fields = new JsonArray();
        for (JsonElement v : JsonParser.parseString(p.getOrDefault("values", "[]")).getAsJsonArray()) {
            JsonObject template = null;
            for (JsonElement t : dvirForms.has(type) ? dvirForms.getAsJsonArray(type) : new JsonArray()) {
                if (str(t.getAsJsonObject(), "id").equals(str(v.getAsJsonObject(), "id"))) template = t.getAsJsonObject();
            }
            JsonObject field = new JsonObject();
            field.addProperty("form_id", id);
            field.addProperty("field_name", str(template, "field_name"));
            field.addProperty("field_type", str(template, "field_type") + "Value");
            field.addProperty("seq", template == null ? 0 : template.get("seq").getAsInt());
            field.addProperty("list", str(template, "list"));
            field.addProperty("value", str(v.getAsJsonObject(), "value"));
            fields.add(field);
        }
        JsonObject submission = new JsonObject();
        submission.add("form_submission_fields", fields);
        form.add("form_submission", submission);
        dvirSubmissions.add(form);
        return form;
    }

    /** The driver's last DVIR of the form type submitted on date, or null. */
    public synchronized JsonObject submittedDvir(String login, String formType, LocalDate date) {
        JsonObject last = null;
        for (JsonElement f : dvirSubmissions) {
            JsonObject form = f.getAsJsonObject();
            if (str(form, "login").equals(login) && str(form, "form_type").equalsIgnoreCase(formType) && routeDate(form).equals(date)) last = form;
        }
        return last;
    }

    /** A one-page PDF of the submitted DVIR with the given id: its name, type, date and each field's value. */
    synchronized byte[] dvirPdf(String id) {
        JsonObject form = null;
        for (JsonElement f : dvirSubmissions) if (str(f.getAsJsonObject(), "id").equals(id)) form = f.getAsJsonObject();
        if (form == null) return null;
        List<String> lines = new ArrayList<>();
        lines.add(str(form, "form_name") + " (" + str(form, "form_type") + ") " + str(form, "date"));
        lines.add("Driver: " + str(form, "login") + "  Location: " + str(form, "location"));
        for (JsonElement e : form.getAsJsonObject("form_submission").getAsJsonArray("form_submission_fields")) {
            lines.add(str(e.getAsJsonObject(), "field_name") + ": " + str(e.getAsJsonObject(), "value"));
        }
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        for (String line : lines) text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    synchronized void inspectionReport(String login, String email) {
        JsonObject report = new JsonObject();
        report.addProperty("login", login);
        report.addProperty("email", email);
        report.addProperty("sent_at", now());
        inspectionReports.add(report);
    }

    /**
     * A duty-status change of the driver's log: type_new adds it (its id the log_event_id, else its
     * epoch seconds), type_edit changes the log with that id (adding it when unknown), type_delete
     * removes it. status is the app's name (On Duty, Driving, Sleeper, Off Duty), kept as the code
     * 0-3 the log's points carry. False when there is no log to delete.
     */
    synchronized boolean driverLog(String editType, String logEventId, String status, long timestamp) {
        JsonObject found = null;
        JsonArray foundIn = null;
        for (JsonElement d : driverLogs) {
            for (JsonElement e : d.getAsJsonObject().getAsJsonArray("events")) {
                if (!logEventId.isEmpty() && logEventId.equals(logId(d.getAsJsonObject(), e.getAsJsonObject()))) {
                    found = e.getAsJsonObject();
                    foundIn = d.getAsJsonObject().getAsJsonArray("events");
                }
            }
        }
        if (editType.equals("type_delete")) {
            if (found != null) foundIn.remove(found);
            return found != null;
        }
        if (found != null) foundIn.remove(found);
        java.time.LocalDateTime at = java.time.LocalDateTime.ofInstant(java.time.Instant.ofEpochSecond(timestamp), ZoneId.systemDefault());
        JsonObject day = null;
        for (JsonElement d : driverLogs) if (routeDate(d.getAsJsonObject()).equals(at.toLocalDate())) day = d.getAsJsonObject();
        if (day == null) {
            day = new JsonObject();
            day.addProperty("date", at.toLocalDate().toString());
            day.add("events", new JsonArray());
            driverLogs.add(day);
        }
        int code = java.util.Arrays.asList("on duty", "driving", "sleeper").indexOf(status.toLowerCase());
        JsonObject event = new JsonObject();
        event.addProperty("id", logEventId.isEmpty() ? String.valueOf(timestamp) : logEventId);
        event.addProperty("time", at.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm")));
        event.addProperty("status", code < 0 ? "3" : String.valueOf(code));
        event.addProperty("timestamp", timestamp);
        day.getAsJsonArray("events").add(event);
        return true;
    }

    /** A log event's epoch seconds: its timestamp, else its day and time. */
    static long logTime(JsonObject day, JsonObject event) {
        if (event.has("timestamp")) return event.get("timestamp").getAsLong();
        return routeDate(day).atTime(LocalTime.parse(str(event, "time"))).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** A log event's id: its own, else its epoch seconds (as the app keys a new log). */
    static String logId(JsonObject day, JsonObject event) {
        return str(event, "id").isEmpty() ? String.valueOf(logTime(day, event)) : str(event, "id");
    }

    synchronized boolean approveMessage(String messageId, String login) {
        for (JsonElement m : messages) {
            JsonObject msg = m.getAsJsonObject().getAsJsonObject("message");
            if (!str(msg, "id").equals(messageId)) continue;
            msg.addProperty("approved", true);
            msg.addProperty("approved_by", login);
            msg.addProperty("approved_at", now());
            return true;
        }
        return false;
    }

    synchronized void verifyAge(JsonObject order, String login, String timestamp) {
        order.addProperty("age_verified", true);
        order.addProperty("age_verified_by", login);
        order.addProperty("age_verified_at", timestamp);
        order.addProperty("updated_at", now());
    }

    /** The order's survey: status (Taken, Declined), answers (the posted JSON array) and signature_url. */
    synchronized void survey(JsonObject order, String key, String value) {
        if (!order.has("survey")) order.add("survey", new JsonObject());
        if (key.equals("answers")) order.getAsJsonObject("survey").add(key, JsonParser.parseString(value));
        else order.getAsJsonObject("survey").addProperty(key, value);
        order.getAsJsonObject("survey").addProperty("updated_at", now());
        order.addProperty("updated_at", now());
    }

    synchronized void deliveryReceipt(JsonObject order, String email) {
        if (!order.has("delivery_receipts")) order.add("delivery_receipts", new JsonArray());
        JsonObject receipt = new JsonObject();
        receipt.addProperty("email", email);
        receipt.addProperty("sent_at", now());
        order.getAsJsonArray("delivery_receipts").add(receipt);
    }

    // ---------------------------------------------------------------- customer calls, item catalogue, dispatch accounts, card payments

    /** The business's line item catalogue (description, sku_number, category) and dispatch accounts (id, name), from the data file. */
    final JsonArray lineItemCatalog;
    final JsonArray dispatchAccounts;
    /** Card transactions voided: transaction id -> {login, voided_at}. */
    final Map<String, JsonObject> voidedTransactions = new HashMap<>();

    /** A login flag as the login reply gives it: the user's own, else its business's; "" when neither has it. */
    synchronized String loginFlag(String login, String key) {
        JsonObject user = user(login);
        String value = "";
        JsonObject business = user == null ? this.business : business(userBusiness(user));
        for (JsonObject flags : new JsonObject[]{business == null ? null : business.getAsJsonObject("login_flags"), user == null ? null : user.getAsJsonObject("login_flags")}) {
            if (flags != null && flags.has(key)) value = flags.get(key).getAsString();
        }
        return value;
    }

    /** The order's phone that customer_contact_phone names: phone1 (the order's phonenumber), phone2 or phone3. */
    static String contactPhone(JsonObject order, String which) {
        switch (which.toLowerCase()) {
            case "phone1": return str(order, "phonenumber");
            case "phone2": return str(order, "phone2");
            case "phone3": return str(order, "phone3");
            default: return "";
        }
    }

    /** Catalogue items whose description or SKU holds the text (any case). */
    synchronized JsonArray searchCatalog(String text) {
        JsonArray found = new JsonArray();
        String t = text.trim().toLowerCase();
        for (JsonElement e : lineItemCatalog) {
            JsonObject item = e.getAsJsonObject();
            if ((str(item, "description") + " " + str(item, "sku_number")).toLowerCase().contains(t)) found.add(item);
        }
        return found;
    }

    /** The dispatch accounts a login may work for: those its entry's dispatch_account_ids name, else all of them. */
    synchronized JsonArray dispatchAccounts(String login) {
        JsonObject user = user(login);
        if (user == null || !user.has("dispatch_account_ids")) return dispatchAccounts;
        JsonArray list = new JsonArray();
        for (JsonElement a : dispatchAccounts) if (user.getAsJsonArray("dispatch_account_ids").contains(a.getAsJsonObject().get("id"))) list.add(a);
        return list;
    }

    /** A card payment's invoice e-mailed to the customer: kept on the order with the transaction and its signature (when one was uploaded). */
    synchronized void paymentInvoice(JsonObject order, String transactionId, String email) {
        if (!order.has("payment_invoices")) order.add("payment_invoices", new JsonArray());
        JsonObject invoice = new JsonObject();
        invoice.addProperty("transaction_id", transactionId);
        invoice.addProperty("email", email);
        invoice.addProperty("signature_url", paymentSignatures.getOrDefault(transactionId, ""));
        invoice.addProperty("sent_at", now());
        order.getAsJsonArray("payment_invoices").add(invoice);
        order.addProperty("updated_at", now());
    }

    /**
     * Voids a card transaction this server has seen (its signature uploaded or its invoice sent);
     * its invoices on the orders are marked voided. False for an unknown transaction.
     */
    synchronized boolean voidTransaction(String transactionId, String login) {
        if (transactionId.isEmpty()) return false;
        boolean known = paymentSignatures.containsKey(transactionId);
        for (JsonObject order : orders.values()) {
            for (JsonElement i : array(order, "payment_invoices")) {
                if (!str(i.getAsJsonObject(), "transaction_id").equals(transactionId)) continue;
                i.getAsJsonObject().addProperty("voided", true);
                order.addProperty("updated_at", now());
                known = true;
            }
        }
        if (!known) return false;
        JsonObject v = new JsonObject();
        v.addProperty("login", login);
        v.addProperty("voided_at", now());
        voidedTransactions.put(transactionId, v);
        return true;
    }

    /** The void of a card transaction ({login, voided_at}), or null when it was not voided. */
    public synchronized JsonObject voidedTransaction(String transactionId) {
        JsonObject v = voidedTransactions.get(transactionId);
        return v == null ? null : v.deepCopy();
    }

    static long parseLong(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }
}
