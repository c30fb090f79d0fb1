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
        dvirSubmissions = array(data, "dvir_submissions");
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

    static long parseLong(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }
}
