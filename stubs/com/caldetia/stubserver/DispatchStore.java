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
    private int nextId = 1;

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
        if (!businessCode().equalsIgnoreCase(code == null ? "" : code.trim())) return null;
        for (JsonElement u : users) {
            JsonObject user = u.getAsJsonObject();
            if (str(user, "login").equals(login) && str(user, "password").equals(password)) {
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

    /** Finds an order by id, else by number. */
    synchronized JsonObject findOrder(String id, String number) {
        if (id != null && orders.containsKey(id)) return orders.get(id);
        for (JsonObject o : orders.values()) if (number != null && !number.isEmpty() && str(o, "number").equals(number)) return o;
        return null;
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
        if (!order.has("attachments")) order.add("attachments", new JsonArray());
        JsonObject a = new JsonObject();
        a.addProperty("id", fileId);
        a.addProperty("public_filename", url);
        a.addProperty("thumbnail_filename", url);
        a.addProperty("title", title);
        a.addProperty("content_type", contentType);
        a.addProperty("created_at", now());
        order.getAsJsonArray("attachments").add(a);
        order.addProperty("updated_at", now());
    }

    // ---------------------------------------------------------------- order work: line items, documents, forms

    /** A line item the driver added (a new item with its own id) or edited (edit_type buffer_item_edit on a known item). */
    synchronized JsonObject lineItem(JsonObject order, Map<String, String> p) {
        if (!order.has("service_order_items")) order.add("service_order_items", new JsonArray());
        JsonObject item = null;
        if (p.getOrDefault("edit_type", "").equals("buffer_item_edit")) {
            for (JsonElement e : order.getAsJsonArray("service_order_items")) if (str(e.getAsJsonObject(), "id").equals(p.get("item_id"))) item = e.getAsJsonObject();
        }
        if (item == null) {
            item = new JsonObject();
            item.addProperty("id", String.valueOf(nextId++));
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
        if (!order.has("scanned_documents")) order.add("scanned_documents", new JsonArray());
        JsonObject d = new JsonObject();
        d.addProperty("id", fileId);
        d.addProperty("public_filename", url);
        d.addProperty("thumbnail_filename", url);
        d.addProperty("title", title);
        d.addProperty("content_type", contentType);
        d.addProperty("created_at", now());
        order.getAsJsonArray("scanned_documents").add(d);
        order.addProperty("updated_at", now());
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

    static long parseLong(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }
}
