/*
 * Stand-in for the servers the app talks to, none of which can be reached from here: the city's
 * Accela-style REST backend (OAuth token, /v4 and /v3 records, parcels, inspections, batch), its
 * app-version file (GET /appversion), its feedback mailer (POST /sendmail) and its
 * inspection-scheduling script (POST /schedule). It listens on 127.0.0.1 at the port of the system
 * property standin.port (8089) and does their work on an in-memory store loaded from seed.json (next
 * to this file): it issues and checks tokens, filters searches by the request body, pages with
 * offset/limit, runs batches, creates records, keeps custom forms, documents and mails, and
 * schedules, reschedules and cancels inspections. Every answer is computed from the store and the
 * request; an error answer carries its status both in the envelope and as the HTTP status.
 *
 * Tests call start() and read (or change) the live store through store, list(name) and record(key),
 * under synchronized (server.store) while requests may be running.
 *
 * Seed conventions: a date written "today+N" or "workday+N" (N may be negative; working days skip
 * Saturday and Sunday), optionally followed by " HH:mm:ss", becomes that day as yyyy-MM-dd; a record
 * written {"like": "<customId>", ...} copies that record and overrides the fields it gives; a record
 * names its parent in parentId and the group of its inspection types in inspectionGroup; a condition
 * says what it is on ("records/<customId>", "parcels/<parcelNumber>", "addresses/<refAddressId>").
 * Ids, type parts, status texts and the record references inside addresses, tasks, comments,
 * documents and inspections are filled in.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StandInServer {

    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create();
    private static final Pattern DAY = Pattern.compile("(today|workday)([+-]\\d+)?( .*)?");
    // body keys of a search that name a differently named field of what is searched
    private static final Map<String, String> ALIAS = Map.of("address", "addresses", "professional", "professionals", "types", "type", "zip", "postalCode");
    // record fields that the backend serves under their own routes, not inside the record
    private static final Set<String> HIDDEN = Set.of("workflowTasks", "comments", "documents", "parentId", "inspectionGroup");
    private static StandInServer server;
    private static boolean verbose;

    /** The live store: "records", "inspections", "parcels", "conditions", "inspectionTypes", "inspectors", "calendar", "users", "tokens", "mails", "appVersion", "agency". */
    public final Map<String, Object> store;

    private record Download(String type, byte[] bytes) {
    }

    private StandInServer(Map<String, Object> seed) {
        this.store = seed;
        load();
    }

    /** Starts the server once per JVM (loading the seed) and returns it. */
    public static synchronized StandInServer start() {
        if (server == null) {
            try (InputStreamReader in = new InputStreamReader(StandInServer.class.getResourceAsStream("/standin/seed.json"), StandardCharsets.UTF_8)) {
                StandInServer s = new StandInServer(m(GSON.fromJson(in, Object.class)));
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(System.getProperty("standin.port", "8089"))), 0);
                http.createContext("/", s::handle);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin");
                    t.setDaemon(true);
                    return t;
                }));
                http.start();
                server = s;
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server cannot start", e);
            }
        }
        return server;
    }

    /** Runs the server alone, logging each request, until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        start();
        System.out.println("stand-in server on http://127.0.0.1:" + System.getProperty("standin.port", "8089"));
        Thread.currentThread().join();
    }

    /** A list of the store by name, live. */
    public List<Map<String, Object>> list(String name) {
        return ml(store.get(name));
    }

    /** The record whose id, value or customId is the key (any case), live; null when none. */
    public Map<String, Object> record(String key) {
        return list("records").stream().filter(r -> Stream.of("id", "value", "customId").anyMatch(k -> key != null && key.equalsIgnoreCase(s(r.get(k))))).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- seed

    private void load() {
        days(store);
        String agency = s(store.get("agency"));
        List<Object> seeded = new ArrayList<>(l(store.get("records")));
        store.put("records", new ArrayList<>());
        for (Object o : seeded) {
            Map<String, Object> r = m(o);
            if (r.containsKey("like")) {
                Map<String, Object> copy = m(copy(record(s(r.remove("like")))));
                copy.keySet().removeAll(Set.of("id", "value", "workflowTasks", "comments", "documents"));
                copy.putAll(r);
                r = copy;
            }
            r.putIfAbsent("value", "CAP-" + r.get("customId"));
            r.putIfAbsent("id", agency + "-" + r.get("value"));
            list("records").add(normalize(r, agency));
        }
        for (Map<String, Object> i : list("inspections")) {
            Map<String, Object> r = record(s(i.get("recordId")));
            i.put("recordId", ref(r));
            if (!i.containsKey("address") && address(r) != null) {
                i.put("address", address(r));
            }
            fixStatus(i);
        }
        for (String name : new String[] {"tokens", "mails"}) {
            store.putIfAbsent(name, new ArrayList<>());
        }
    }

    /** Fills what a stored record needs: the parts of its type id, status text, references to it. */
    private static Map<String, Object> normalize(Map<String, Object> r, String agency) {
        r.put("serviceProviderCode", agency);
        Map<String, Object> type = m(r.get("type"));
        if (type != null) {
            String[] p = s(type.get("id")).replace(".c", " ").replace(".3", "/").split("-");
            r.put("module", p[0]);
            type.putIfAbsent("module", p[0]);
            type.putIfAbsent("group", p[0]);
            type.putIfAbsent("type", p.length > 1 ? p[1] : "NA");
            type.putIfAbsent("subType", p.length > 2 ? p[2] : "NA");
            type.putIfAbsent("category", p.length > 3 ? p[3] : "NA");
            type.putIfAbsent("value", String.join("/", p));
            type.putIfAbsent("text", String.join(" ", p).replaceFirst("^\\S+ ", ""));
        }
        fixStatus(r);
        for (String list : new String[] {"addresses", "workflowTasks", "comments", "documents"}) {
            for (Map<String, Object> x : ml(r.get(list))) {
                x.put("recordId", ref(r));
                fixStatus(x);
            }
        }
        return r;
    }

    private static void fixStatus(Map<String, Object> x) {
        Map<String, Object> status = m(x.get("status"));
        if (status != null) {
            status.putIfAbsent("text", status.get("value"));
        }
    }

    private static Object days(Object o) {
        if (o instanceof Map) {
            m(o).replaceAll((k, v) -> days(v));
        } else if (o instanceof List) {
            l(o).replaceAll(StandInServer::days);
        } else if (o instanceof String) {
            Matcher x = DAY.matcher((String) o);
            if (x.matches()) {
                int n = x.group(2) == null ? 0 : Integer.parseInt(x.group(2));
                LocalDate d = LocalDate.now();
                if (x.group(1).equals("today")) {
                    d = d.plusDays(n);
                }
                for (int i = 0; i < Math.abs(n) && x.group(1).equals("workday"); i++) {
                    do {
                        d = d.plusDays(Integer.signum(n));
                    } while (d.getDayOfWeek().getValue() > 5);
                }
                return d + (x.group(3) == null ? "" : x.group(3));
            }
        }
        return o;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange x) throws IOException {
        byte[] in = x.getRequestBody().readAllBytes();
        String auth = x.getRequestHeaders().getFirst("Authorization");
        Object out;
        byte[] bytes;
        synchronized (store) {
            out = serve(x.getRequestMethod().toUpperCase(), x.getRequestURI().getPath(), query(x.getRequestURI().getRawQuery()), in,
                    x.getRequestHeaders().getFirst("Content-Type"), auth == null ? null : auth.replaceFirst("(?i)^Bearer\\s+", "").trim());
            bytes = out instanceof Download ? ((Download) out).bytes() : GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        }
        int code = m(out) != null && m(out).get("status") instanceof Number ? ((Number) m(out).get("status")).intValue() : 200;
        if (verbose) {
            System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + code);
        }
        x.getResponseHeaders().set("Content-Type", out instanceof Download ? ((Download) out).type() : "application/json");
        x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(bytes);
        }
    }

    private Object serve(String method, String path, Map<String, String> q, byte[] body, String type, String token) {
        try {
            return route(method, path, q, body, type, token);
        } catch (RuntimeException e) {
            return err(400, "bad_request", "The request cannot be read: " + e);
        }
    }

    private Object route(String method, String path, Map<String, String> q, byte[] body, String type, String token) {
        switch (method + " " + path) {
            case "POST /oauth2/token":
                return token(query(new String(body, StandardCharsets.UTF_8)));
            case "GET /appversion":
                return map("oakland_ir", map("appVersion", store.get("appVersion")));
            case "POST /sendmail":
                return mail(body, type);
            default:
        }
        // Tokens stay in the store for the life of the process and are never dropped. A token
        // therefore keeps working past the 86400 seconds the token answer announces, whereas an
        // OAuth 2.0 server stops accepting a token once its lifetime has passed.
        if (token == null || !l(store.get("tokens")).contains(token)) {
            return err(401, "invalid_token", "Invalid token or token expired.");
        }
        switch (method + " " + path) {
            case "POST /schedule":
                return script(m(json(body)));
            case "POST /v4/batch":
                return batch(l(json(body)), token);
            case "POST /v4/search/records":
                return page(list("records").stream().filter(r -> matches(r, json(body))).map(StandInServer::view), q);
            case "POST /v3/search/records":
                return v3(m(json(body)));
            case "POST /v4/search/parcels":
                return page(list("parcels").stream().filter(p -> matches(p, json(body))), q);
            case "POST /v4/search/inspections":
                return inspections(m(json(body)), q);
            case "GET /v4/professionals":
                return professionals(q);
            case "GET /v4/inspectors":
                return ok(list("inspectors"));
            case "GET /v4/settings/inspections/types":
                return ok(list("inspectionTypes"));
            case "POST /v4/records":
                return create(m(json(body)));
            case "POST /v4/inspections/schedule":
                return schedule(m(json(body)));
            default:
        }
        // /v4/{kind}/{id or ids}/{sub}
        String[] s = path.split("/", 5);
        if (s.length < 4) {
            return err(404, "not_found", "No route for " + method + " " + path);
        }
        List<Map<String, Object>> recs = Stream.of(s[3].split(",")).map(this::record).filter(Objects::nonNull).collect(Collectors.toList());
        List<Map<String, Object>> insps = list("inspections").stream().filter(i -> List.of(s[3].split(",")).contains(s(i.get("id")))).collect(Collectors.toList());
        Map<String, Object> r = recs.isEmpty() ? null : recs.get(0);
        Map<String, Object> i = insps.isEmpty() ? null : insps.get(0);
        if ((s[2].equals("records") && r == null) || (s[2].equals("inspections") && i == null)) {
            return err(404, "data_validation_error", "No " + s[2] + " " + s[3]);
        }
        switch (method + " " + s[2] + "/" + (s.length > 4 ? s[4] : "")) {
            case "GET records/":
                return ok(recs.stream().map(StandInServer::view).collect(Collectors.toList()));
            case "GET records/conditions":
            case "GET parcels/conditions":
            case "GET addresses/conditions":
                return ok(list("conditions").stream().filter(c -> {
                    // "on": records/<id, value or customId>, parcels/<parcelNumber> or addresses/<refAddressId>
                    String[] on = s(c.get("on")).split("/", 2);
                    return on[0].equals(s[2]) && (r != null ? record(on[1]) == r : on[1].equalsIgnoreCase(s[3]));
                }).collect(Collectors.toList()));
            case "GET records/related":
                return ok(related(r, q.get("relationship")));
            case "GET records/inspectionTypes":
                return ok(recs.stream().map(x -> map("recordId", x.get("id"), "inspectionTypes", list("inspectionTypes").stream()
                        .filter(t -> Objects.equals(t.get("group"), x.get("inspectionGroup"))).collect(Collectors.toList()))).collect(Collectors.toList()));
            case "GET records/workflowTasks":
            case "GET records/comments":
                return ok(ml(r.get(s[4])));
            case "PUT records/customForms":
                return forms(r, l(json(body)));
            case "POST records/documents":
                return upload(r, body, type, q);
            case "GET records/documents":
                return ok(ml(r.get("documents")).stream().map(d -> without(d, Set.of("content"))).collect(Collectors.toList()));
            case "GET documents/download":
                return list("records").stream().flatMap(x -> ml(x.get("documents")).stream()).filter(d -> s(d.get("id")).equals(s[3])).findFirst()
                        .<Object>map(d -> new Download(s(d.get("type")), Base64.getDecoder().decode(s(d.get("content")))))
                        .orElse(err(404, "data_validation_error", "No document " + s[3]));
            case "GET inspections/":
                return ok(insps);
            case "PUT inspections/":
                return update(i, m(json(body)), null);
            case "PUT inspections/reschedule":
                return update(i, m(json(body)), "Scheduled");
            case "DELETE inspections/cancel":
                i.put("status", map("value", "Cancelled", "text", "Cancelled"));
                return ok(List.of(map("id", i.get("id"), "isSuccess", true)));
            default:
                return err(404, "not_found", "No route for " + method + " " + path);
        }
    }

    // ---------------------------------------------------------------- routes

    private Object token(Map<String, String> form) {
        // Only the username (in any case) and the password are checked, and grant_type and any
        // client credentials in the form are ignored. An OAuth 2.0 token endpoint instead requires
        // grant_type and rejects an unsupported one.
        for (Map<String, Object> u : list("users")) {
            if (s(u.get("username")).equalsIgnoreCase(form.get("username")) && s(u.get("password")).equals(form.get("password"))) {
                String token = "tok-" + UUID.randomUUID();
                l(store.get("tokens")).add(token);
                return map("access_token", token, "token_type", "bearer", "expires_in", "86400", "scope", form.get("scope"));
            }
        }
        return map("status", 400, "error", "invalid_grant", "error_description", "Invalid username or password.");
    }

    /** Runs each item through the routes, in order; each answer is the body the item would get alone. */
    private Object batch(List<Object> items, String token) {
        List<Object> out = new ArrayList<>();
        for (Object o : items) {
            Map<String, Object> item = m(o);
            String url = s(item.get("relativeUrl"));
            int at = url.indexOf('?');
            Object b = item.get("body");
            byte[] body = (b == null ? "" : b instanceof String ? (String) b : GSON.toJson(b)).getBytes(StandardCharsets.UTF_8);
            out.add(serve(s(item.getOrDefault("method", "GET")).toUpperCase(), URLDecoder.decode((at < 0 ? url : url.substring(0, at)).replace("+", "%2B"), StandardCharsets.UTF_8),
                    query(at < 0 ? null : url.substring(at + 1)), body, "application/json", token));
        }
        return ok(out);
    }

    /** My Reports: the v3 search by record value (capId). */
    private Object v3(Map<String, Object> body) {
        List<Object> ids = l(path(body, "filter", "ids"));
        List<Object> found = list("records").stream().filter(r -> ids != null && ids.stream().anyMatch(id -> s(id).equalsIgnoreCase(s(r.get("value")))))
                .map(r -> map("id", r.get("value"), "customId", r.get("customId"), "status", map("id", path(r, "status", "value"), "display", path(r, "status", "text"))))
                .collect(Collectors.toList());
        return map("status", 200, "page", map("totalRows", found.size()), "records", found);
    }

    /**
     * Inspections of a record (recordId.id: its id, value or customId; or the ir "filter" with recordID,
     * startDate and endDate), optionally of record types and status; cancelled ones only when a status is asked.
     */
    private Object inspections(Map<String, Object> body, Map<String, String> q) {
        Map<String, Object> want = new LinkedHashMap<>(body);
        Map<String, Object> filter = m(want.remove("filter"));
        if (filter != null) {
            want.put("recordId", map("id", filter.get("recordID")));
            want.put("scheduleDateFrom", filter.get("startDate"));
            want.put("scheduleDateTo", filter.get("endDate"));
        }
        Object recordId = path(want.remove("recordId"), "id");
        Object recordTypes = want.remove("recordTypes");
        Map<String, Object> r = recordId == null ? null : record(s(recordId));
        Map<String, Object> page = page(list("inspections").stream().filter(i -> (recordId == null || r == record(s(path(i, "recordId", "id"))))
                && matches(path(record(s(path(i, "recordId", "id"))), "type"), recordTypes)
                && (want.containsKey("status") || !"Cancelled".equals(path(i, "status", "value"))) && matches(i, want)), q);
        page.put("inspections", ml(page.get("result")).stream().map(i -> map("sequenceNumber", i.get("id"))).collect(Collectors.toList()));
        return page;
    }

    private Object professionals(Map<String, String> q) {
        Map<String, Object> want = map("licenseNumber", q.get("licenseNumber"), "businessName", q.get("businessName"));
        Map<String, Object> found = new LinkedHashMap<>();
        list("records").stream().flatMap(r -> ml(r.get("professionals")).stream()).filter(p -> matches(p, want))
                .forEach(p -> found.putIfAbsent(s(p.get("licenseNumber")), p));
        return ok(new ArrayList<>(found.values()));
    }

    private List<Object> related(Map<String, Object> r, String relationship) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : list("records")) {
            String rel = record(s(x.get("parentId"))) == r ? "child" : record(s(r.get("parentId"))) == x ? "parent" : null;
            if (rel != null && (relationship == null || relationship.equalsIgnoreCase(rel))) {
                Map<String, Object> ref = ref(x);
                ref.put("relationship", rel);
                out.add(ref);
            }
        }
        return out;
    }

    /** A new record from the body, with a new id and the next numeric customId, status Received. */
    private Object create(Map<String, Object> body) {
        Map<String, Object> r = m(copy(body));
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        int n = list("records").size();
        while (record(String.format("%tyCAP-00000-%05d", LocalDate.now(), n)) != null) {
            n++;
        }
        r.put("value", String.format("%tyCAP-00000-%05d", LocalDate.now(), n));
        r.put("id", store.get("agency") + "-" + r.get("value"));
        r.put("customId", String.valueOf(next(list("records").stream().map(x -> x.get("customId")), 1)));
        r.put("status", map("value", "Received"));
        r.put("openedDate", now);
        r.put("updateDate", now);
        r.put("statusDate", now);
        list("records").add(normalize(r, s(store.get("agency"))));
        return ok(ref(r));
    }

    /** Puts each form's fields into the record's form of that id (adding the form when new). */
    private Object forms(Map<String, Object> r, List<Object> forms) {
        r.putIfAbsent("customForms", new ArrayList<>());
        List<Object> out = new ArrayList<>();
        for (Object f : forms) {
            Map<String, Object> held = ml(r.get("customForms")).stream().filter(x -> Objects.equals(x.get("id"), m(f).get("id"))).findFirst().orElse(null);
            if (held == null) {
                l(r.get("customForms")).add(m(copy(f)));
            } else {
                held.putAll(m(f));
            }
            out.add(map("id", m(f).get("id"), "isSuccess", true));
        }
        return ok(out);
    }

    /** Keeps each uploadedFile part of a multipart body as a document of the record (fileInfo names it). */
    private Object upload(Map<String, Object> r, byte[] body, String type, Map<String, String> q) {
        List<Map<String, Object>> parts = parts(body, type);
        List<Object> info = parts.stream().filter(p -> "fileInfo".equals(p.get("name"))).map(p -> l(json((byte[]) p.get("data")))).findFirst().orElse(List.of());
        List<Object> out = new ArrayList<>();
        r.putIfAbsent("documents", new ArrayList<>());
        for (Map<String, Object> p : parts) {
            if (p.get("filename") != null) {
                Map<String, Object> fileInfo = out.size() < info.size() ? m(info.get(out.size())) : Map.of();
                byte[] data = (byte[]) p.get("data");
                Map<String, Object> d = map("id", String.valueOf(next(list("records").stream().flatMap(x -> ml(x.get("documents")).stream()).map(x -> x.get("id")), 7001)),
                        "fileName", fileInfo.getOrDefault("fileName", p.get("filename")), "type", fileInfo.getOrDefault("type", p.get("type")), "size", data.length,
                        "group", q.get("group"), "category", q.get("category"), "recordId", ref(r), "content", Base64.getEncoder().encodeToString(data));
                l(r.get("documents")).add(d);
                out.add(map("id", d.get("id"), "isSuccess", true));
            }
        }
        return out.isEmpty() ? err(400, "bad_request", "No uploadedFile part.") : ok(out);
    }

    /** A new inspection of the record recordId.id (its id, value or customId) and type type.id. */
    private Object schedule(Map<String, Object> body) {
        Map<String, Object> r = record(s(path(body, "recordId", "id")));
        Map<String, Object> t = list("inspectionTypes").stream().filter(x -> s(x.get("id")).equals(s(path(body, "type", "id")))).findFirst().orElse(null);
        if (r == null || t == null) {
            return err(400, "bad_request", "recordId.id or type.id names nothing.");
        }
        Map<String, Object> i = m(copy(body));
        i.put("id", String.valueOf(next(list("inspections").stream().map(x -> x.get("id")), 5001)));
        i.put("recordId", ref(r));
        i.put("type", map("id", t.get("id"), "text", t.get("text"), "value", t.get("value")));
        if (address(r) != null) {
            i.put("address", address(r));
        }
        i.put("status", map("value", body.containsKey("scheduleDate") ? "Scheduled" : "Pending"));
        i.putIfAbsent("inspectorFullName", "");
        Object fault = fix(i, body);
        if (fault == null) {
            list("inspections").add(i);
        }
        return fault != null ? fault : ok(i);
    }

    /** Reschedule (status given) or plain update: the body's fields replace the inspection's. */
    private Object update(Map<String, Object> i, Map<String, Object> body, String status) {
        body.forEach((k, v) -> {
            if (!Set.of("id", "recordId", "type", "InspectionID").contains(k)) {
                i.put(k, v);
            }
        });
        if (status != null) {
            i.put("status", map("value", status));
        }
        Object fault = fix(i, body);
        return fault != null ? fault : ok(i);
    }

    /** The schedule date (MM/dd/yyyy or yyyy-MM-dd) as yyyy-MM-dd HH:mm:ss by its AM/PM, the start time, the inspector's name. */
    private Object fix(Map<String, Object> i, Map<String, Object> body) {
        if (body.containsKey("scheduleDate")) {
            LocalDate d = date(body.get("scheduleDate"));
            if (d == null) {
                return err(400, "bad_request", "scheduleDate is not a date.");
            }
            boolean pm = "PM".equalsIgnoreCase(s(i.get("scheduleStartAMPM")));
            i.put("scheduleDate", d + (pm ? " 13:00:00" : " 08:00:00"));
            i.put("estimatedStartTime", pm ? "01:00 PM" : "08:00 AM");
        }
        if (body.containsKey("inspectorId")) {
            i.put("inspectorFullName", list("inspectors").stream().filter(x -> s(x.get("id")).equals(s(body.get("inspectorId"))))
                    .map(x -> x.get("firstName") + " " + x.get("lastName")).findFirst().orElse(""));
        }
        fixStatus(i);
        return null;
    }

    private Object mail(byte[] body, String type) {
        Map<String, Object> mail = map("id", String.valueOf(list("mails").size() + 1), "date", LocalDateTime.now().toString());
        if (type != null && type.startsWith("multipart/")) {
            parts(body, type).forEach(p -> mail.put(s(p.get("name")), new String((byte[]) p.get("data"), StandardCharsets.UTF_8)));
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            mail.putAll(query(new String(body, StandardCharsets.UTF_8)));
        } else {
            mail.putAll(m(json(body)));
        }
        list("mails").add(mail);
        return ok(map("id", mail.get("id")));
    }

    /**
     * The scheduling script. With FROMDT/TODT (dd-MMM-yy): the calendar's blocked days in that range.
     * With InspectionDateArray (MM/dd/yyyy): for each date, whether it can be scheduled and why not.
     */
    private Object script(Map<String, Object> body) {
        if (body.containsKey("FROMDT") || body.containsKey("TODT")) {
            LocalDate from = date(body.get("FROMDT"));
            LocalDate to = date(body.get("TODT"));
            return ok(map("returnValue", list("calendar").stream().filter(c -> (from == null || !date(c.get("date")).isBefore(from)) && (to == null || !date(c.get("date")).isAfter(to)))
                    .map(c -> map("event_type", c.get("event_type"), "calendar_type", c.get("calendar_type"), "description", c.get("description"),
                            "start_date", c.get("date") + " 00:00:00.0", "end_date", c.get("date") + " 23:59:59.0")).collect(Collectors.toList())));
        }
        List<Object> out = new ArrayList<>();
        for (Object asked : l(body.getOrDefault("InspectionDateArray", List.of()))) {
            LocalDate d = date(asked);
            String why = d == null ? "Not a date." : !d.isAfter(LocalDate.now()) ? "Inspections can be scheduled from the next working day."
                    : d.getDayOfWeek().compareTo(DayOfWeek.FRIDAY) > 0 ? "No inspections on weekends."
                    : list("calendar").stream().filter(c -> d.equals(date(c.get("date")))).map(c -> s(c.get("description"))).findFirst().orElse(null);
            out.add(map("schedDate", asked, "canSchedule", why == null, "messages", why == null ? List.of() : List.of(why)));
        }
        return ok(map("ScriptReturnMessage", out));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Whether what is stored matches what a search asks. "" or absent asks nothing; a list on either
     * side matches when any item does; an object matches field by field (xFrom/xTo bound the field x);
     * text compares ignoring case.
     */
    private static boolean matches(Object have, Object want) {
        if (blank(want)) {
            return true;
        }
        if (have instanceof List) {
            return l(have).stream().anyMatch(h -> matches(h, want));
        }
        if (want instanceof List) {
            return l(want).stream().anyMatch(w -> matches(have, w));
        }
        if (want instanceof Map) {
            for (Map.Entry<String, Object> e : m(want).entrySet()) {
                String field = e.getKey().replaceFirst("(From|To)$", "");
                Object h = have instanceof Map ? m(have).get(field.equals(e.getKey()) ? ALIAS.getOrDefault(field, field) : field) : null;
                if (!field.equals(e.getKey()) ? !blank(e.getValue()) && (h == null || compare(h, e.getValue()) * (e.getKey().endsWith("From") ? -1 : 1) > 0)
                        : !matches(h, e.getValue())) {
                    return false;
                }
            }
            return true;
        }
        return have != null && s(have).trim().equalsIgnoreCase(s(want).trim());
    }

    private static boolean blank(Object o) {
        return o == null || (o instanceof String && ((String) o).trim().isEmpty()) || (o instanceof Map && m(o).values().stream().allMatch(StandInServer::blank))
                || (o instanceof List && l(o).isEmpty());
    }

    /** Numbers by value, other text (dates) over the length of the shorter. */
    private static int compare(Object have, Object want) {
        String a = s(have);
        String b = s(want);
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            int n = Math.min(a.length(), b.length());
            return a.substring(0, n).compareTo(b.substring(0, n));
        }
    }

    private static Map<String, Object> page(Stream<? extends Object> hits, Map<String, String> q) {
        List<Object> all = hits.collect(Collectors.toList());
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "25"));
        Map<String, Object> reply = ok(new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()))));
        reply.put("page", map("offset", offset, "limit", limit, "hasmore", offset + limit < all.size()));
        return reply;
    }

    private static LocalDate date(Object o) {
        for (String f : new String[] {"MM/dd/yyyy", "yyyy-MM-dd", "dd-MMM-yy"}) {
            try {
                String t = s(o).trim();
                return LocalDate.parse(f.startsWith("y") && t.length() > 10 ? t.substring(0, 10) : t, DateTimeFormatter.ofPattern(f, Locale.US));
            } catch (RuntimeException e) {
                // try the next format
            }
        }
        return null;
    }

    /** The parts of a multipart body: name, filename, type and data (bytes). */
    private static List<Map<String, Object>> parts(byte[] body, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int at = part.indexOf("\r\n\r\n");
            if (at >= 0) {
                String head = part.substring(0, at);
                String data = part.substring(at + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                out.add(map("name", find(head, "(?<!file)name=\"([^\"]*)\""), "filename", find(head, "filename=\"([^\"]*)\""),
                        "type", find(head, "(?i)content-type:\\s*([^\\r\\n;]+)"), "data", data.getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
        return out;
    }

    private static String find(String text, String regex) {
        Matcher x = Pattern.compile(regex).matcher(text);
        return x.find() ? x.group(1) : null;
    }

    /** A query string or form body as a map (null or "" gives an empty map). */
    private static Map<String, String> query(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    /** The body as JSON whatever its Content-Type says (the app sends JSON as form-urlencoded too). */
    private static Object json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new LinkedHashMap<String, Object>() : GSON.fromJson(text, Object.class);
    }

    private static Map<String, Object> view(Map<String, Object> r) {
        return without(r, HIDDEN);
    }

    private static Map<String, Object> without(Map<String, Object> x, Set<String> keys) {
        Map<String, Object> copy = new LinkedHashMap<>(x);
        copy.keySet().removeAll(keys);
        return copy;
    }

    /** The record's first address, as an inspection carries it. */
    private static Map<String, Object> address(Map<String, Object> r) {
        return ml(r.get("addresses")).stream().findFirst().map(a -> without(a, Set.of("recordId", "isPrimary", "refAddressId"))).orElse(null);
    }

    private static Map<String, Object> ref(Map<String, Object> r) {
        return map("id", r.get("id"), "customId", r.get("customId"), "value", r.get("value"), "serviceProviderCode", r.get("serviceProviderCode"));
    }

    private static long next(Stream<Object> ids, long first) {
        return Math.max(first, ids.map(StandInServer::s).filter(id -> id != null && id.matches("\\d{1,9}")).mapToLong(Long::parseLong).max().orElse(0) + 1);
    }

    private static Object copy(Object o) {
        return GSON.fromJson(GSON.toJson(o), Object.class);
    }

    private static Object path(Object o, String... keys) {
        for (String k : keys) {
            o = o instanceof Map ? m(o).get(k) : null;
        }
        return o;
    }

    private static Map<String, Object> ok(Object result) {
        return map("status", 200, "result", result);
    }

    private static Map<String, Object> err(int status, String code, String message) {
        return map("status", status, "code", code, "message", message);
    }

    /** A map of the pairs whose value is not null. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                out.put((String) kv[i], kv[i + 1]);
            }
        }
        return out;
    }

    private static String s(Object o) {
        return o == null ? null : o.toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> m(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> l(Object o) {
        return o instanceof List ? (List<Object>) o : null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> ml(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }
}
