/*
 * STAND-IN: this is not the event site. It is a small stand-in for the event site's REST API, used
 * by the tests and by the start command, because the real site cannot be reached here. It serves
 * only what the app sends (see EndpointsManager and ApiService), computed from the sample data in
 * site-data.json: filtering, sorting, paging with X-WP-Total, date counts, check-in toggling,
 * refusals and Basic auth. It listens on 127.0.0.1 only.
 */
package com.teldetia.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The stand-in site. Each {@link #start()} binds a free port on 127.0.0.1 and loads a fresh copy of
 * the sample data, with its day offsets turned into dates around today (local time, as the app
 * reads them), so tests never share state.
 */
public final class SiteServer {
    /** The sample site's only user. */
    public static final String USERNAME = "staff";
    public static final String PASSWORD = "lantern-42";

    private static final String API = "/wp-json/ee/v4.8.36/";
    private static final String UPLOADS = "/wp-content/uploads/";
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Gson GSON = new Gson();
    private static final Pattern SEGMENT = Pattern.compile("\\[([^\\]]*)\\]");
    /** Status ids and the codes the site names them with. */
    private static final Map<String, String> STATUS_CODES = Map.of("RAP", "APPROVED", "RPP", "PENDING_PAYMENT",
            "RNA", "NOT_APPROVED", "RIC", "INCOMPLETE", "RCN", "CANCELLED", "RDC", "DECLINED", "RWL", "WAIT_LIST");

    /** An event date. */
    private static final class Dt {
        final int mId, mLimit;
        final String mName;
        final LocalDateTime mStart, mEnd;
        final Ev mEvent;

        Dt(int id, LocalDateTime start, LocalDateTime end, String name, int limit, Ev event) {
            mId = id;
            mStart = start;
            mEnd = end;
            mName = name;
            mLimit = limit;
            mEvent = event;
        }
    }

    /** An event with its dates in start order. */
    private static final class Ev {
        final int mId;
        final String mName, mDesc;
        final boolean mImage;
        final JsonObject mVenue;
        final List<Dt> mDates = new ArrayList<>();

        Ev(int id, String name, String desc, boolean image, JsonObject venue) {
            mId = id;
            mName = name;
            mDesc = desc;
            mImage = image;
            mVenue = venue;
        }
    }

    /** A ticket: a price valid for one or more dates of an event. */
    private static final class Tk {
        final int mId;
        final String mName;
        final double mPrice;
        final List<Dt> mDates = new ArrayList<>();

        Tk(int id, String name, double price) {
            mId = id;
            mName = name;
            mPrice = price;
        }
    }

    /** A registration: one attendee on one ticket, with its check-in state per date id. */
    private static final class Reg {
        int mId, mTxn;
        String mCode, mLink, mStatus, mName, mPaymentMethod;
        LocalDateTime mDate;
        Tk mTicket;
        final Map<Integer, String> mCheckins = new HashMap<>();
    }

    /** A refusal sent back as the site's error JSON. */
    private static final class ApiError extends RuntimeException {
        final int mStatus;
        final String mCode, mExtra;

        ApiError(int status, String code, String message, String extra) {
            super(message);
            mStatus = status;
            mCode = code;
            mExtra = extra;
        }
    }

    private final HttpServer mServer;
    private final String mSiteUrl;
    private final List<Ev> mEvents = new ArrayList<>();
    private final List<Reg> mRegs = new ArrayList<>();
    private final Map<Integer, Dt> mDates = new HashMap<>();
    private int mNextCheckinId = 1;

    private SiteServer() throws IOException {
        load(LocalDate.now());
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mSiteUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Starts a stand-in with fresh sample data on a port the OS picks. */
    public static SiteServer start() throws IOException {
        SiteServer server = new SiteServer();
        server.mServer.start();
        return server;
    }

    /** The address a user types into the sign-in screen, "http://127.0.0.1:PORT". */
    public String getSiteUrl() {
        return mSiteUrl;
    }

    /** Stops listening; the data of this instance is dropped with it. */
    public void stop() {
        mServer.stop(0);
    }

    /************ SAMPLE DATA ************/

    private void load(LocalDate today) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(SiteServer.class.getResourceAsStream("site-data.json"),
                StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Map<Integer, JsonObject> venues = new HashMap<>();
        for (JsonElement venue : data.getAsJsonArray("venues")) {
            venues.put(venue.getAsJsonObject().get("VNU_ID").getAsInt(), venue.getAsJsonObject());
        }
        Map<Integer, Tk> tickets = new HashMap<>();
        for (JsonElement element : data.getAsJsonArray("events")) {
            JsonObject e = element.getAsJsonObject();
            Ev event = new Ev(e.get("id").getAsInt(), e.get("name").getAsString(), e.get("desc").getAsString(),
                    e.has("img"), e.has("venue") ? venues.get(e.get("venue").getAsInt()) : null);
            for (JsonElement d : e.getAsJsonArray("dates")) {
                JsonArray a = d.getAsJsonArray();
                addDate(event, a.get(0).getAsInt(), today.plusDays(a.get(1).getAsInt()).atTime(LocalTime.parse(a.get(2).getAsString())),
                        today.plusDays(a.get(3).getAsInt()).atTime(LocalTime.parse(a.get(4).getAsString())),
                        a.get(5).getAsString(), a.get(6).getAsInt());
            }
            for (JsonElement t : e.getAsJsonArray("tickets")) {
                JsonArray a = t.getAsJsonArray();
                Tk ticket = new Tk(a.get(0).getAsInt(), a.get(1).getAsString(), a.get(2).getAsDouble());
                tickets.put(ticket.mId, ticket);
                for (JsonElement dateId : a.get(3).getAsJsonArray()) {
                    ticket.mDates.add(mDates.get(dateId.getAsInt()));
                }
            }
            mEvents.add(event);
        }
        // Fillers: one date of two hours each, so there are more events than a page holds.
        JsonObject fillers = data.getAsJsonObject("fillers");
        String[] list = fillers.get("list").getAsString().split(",");
        for (int k = 0; k < list.length; k++) {
            String[] nameAndDay = list[k].split(":");
            JsonObject venue = venues.get(1 + k % 3);
            Ev event = new Ev(fillers.get("event").getAsInt() + k, nameAndDay[0],
                    "<p>" + nameAndDay[0] + " at " + venue.get("VNU_name").getAsString() + ".</p>", k % 2 == 0, venue);
            LocalDateTime start = today.plusDays(Integer.parseInt(nameAndDay[1])).atTime(9 + k % 8, 0);
            Tk ticket = new Tk(fillers.get("ticket").getAsInt() + k, "General admission", k % 3 == 0 ? 0 : 5 + 10 * (k % 3));
            ticket.mDates.add(addDate(event, fillers.get("date").getAsInt() + k, start, start.plusHours(2), "", 50));
            tickets.put(ticket.mId, ticket);
            mEvents.add(event);
        }
        for (JsonElement element : data.getAsJsonArray("regs")) {
            JsonArray a = element.getAsJsonArray();
            Reg reg = addReg(a.get(0).getAsString(), tickets.get(a.get(1).getAsInt()), a.get(2).getAsString(),
                    a.get(3).getAsString(), a.get(4).getAsInt(), a.get(5).getAsString(), today.plusDays(a.get(6).getAsInt()));
            for (String checkin : a.get(7).getAsString().split(" ")) {
                if (!checkin.isEmpty()) {
                    reg.mCheckins.put(Integer.parseInt(checkin.split(":")[0]), checkin.split(":")[1]);
                }
            }
        }
        // Bulk: every first name with every last name, approved; the first "in" checked in and the
        // next "out" checked out for "date".
        JsonObject bulk = data.getAsJsonObject("bulk");
        int index = 0;
        for (JsonElement first : bulk.getAsJsonArray("first")) {
            for (JsonElement last : bulk.getAsJsonArray("last")) {
                String name = first.getAsString() + " " + last.getAsString();
                int txn = bulk.get("txn").getAsInt() + index;
                Reg reg = addReg(String.format("%d-%06x", txn, name.hashCode() & 0xffffff), tickets.get(bulk.get("ticket").getAsInt()),
                        "RAP", name, txn, bulk.get("pm").getAsString(), today.plusDays(bulk.get("day").getAsInt() + index));
                int in = bulk.get("in").getAsInt();
                if (index < in + bulk.get("out").getAsInt()) {
                    reg.mCheckins.put(bulk.get("date").getAsInt(), index < in ? "IN" : "OUT");
                }
                index++;
            }
        }
    }

    private Dt addDate(Ev event, int id, LocalDateTime start, LocalDateTime end, String name, int limit) {
        Dt date = new Dt(id, start, end, name, limit, event);
        event.mDates.add(date);
        mDates.put(id, date);
        return date;
    }

    private Reg addReg(String code, Tk ticket, String status, String name, int txn, String paymentMethod, LocalDate day) {
        Reg reg = new Reg();
        reg.mId = mRegs.size() + 1;
        reg.mCode = code;
        reg.mLink = String.format("%d-%08x", reg.mId, (code + name).hashCode());
        reg.mTicket = ticket;
        reg.mStatus = status;
        reg.mName = name;
        reg.mTxn = txn;
        reg.mPaymentMethod = paymentMethod.isEmpty() ? null : paymentMethod;
        reg.mDate = day.atTime(9, 0).plusMinutes(7L * reg.mId);
        mRegs.add(reg);
        return reg;
    }

    /************ HTTP ************/

    /**
     * Answers one request: HEAD anywhere gives the Link header, the uploads give images, site_info
     * needs no sign-in, and every other API route needs the sample user.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            List<String[]> query = params(exchange.getRequestURI().getRawQuery());
            // The app finds the API root in this header (Utils.getLinkFromHeader).
            exchange.getResponseHeaders().add("Link", "<" + mSiteUrl + "/wp-json/>; rel=\"https://api.w.org/\"");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, -1);
            } else if (path.startsWith(UPLOADS) && path.endsWith(".png")) {
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                send(exchange, 200, png(path.contains("large") ? 96 : path.contains("medium") ? 48 : 24, path.hashCode()));
            } else if (path.equals(API + "site_info")) {
                sendJson(exchange, 200, siteInfo(exchange.getRequestHeaders().containsKey("Authorization")));
            } else if (path.startsWith(API)) {
                checkAuth(exchange, query);
                route(exchange, path.substring(API.length()).split("/"), query);
            } else {
                // Any path outside the uploads and the API root gets the REST API's JSON 404 error
                // in this stub. A WordPress site answers such non-REST paths with its theme's HTML
                // page, or an HTML 404 page, rather than rest_no_route JSON.
                throw new ApiError(404, "rest_no_route", "No route was found matching the URL and request method.", null);
            }
        } catch (ApiError e) {
            sendError(exchange, e.mStatus, e.mCode, e.getMessage(), e.mExtra);
        } catch (RuntimeException e) {
            sendError(exchange, 400, "rest_invalid_param", "Invalid parameter: " + e.getMessage(), null);
        } finally {
            exchange.close();
        }
    }

    /** The API routes the app calls: event list and one event, registrations, check-in toggle. */
    private void route(HttpExchange exchange, String[] parts, List<String[]> query) throws IOException {
        String method = exchange.getRequestMethod();
        if ("GET".equals(method) && parts.length == 1 && parts[0].equals("events")) {
            List<Ev> events = new ArrayList<>();
            List<String[]> conditions = conditions(query);
            for (Ev event : mEvents) {
                // Date conditions must hold for one and the same date of the event.
                if (event.mDates.stream().anyMatch(date -> matches(date, conditions))) {
                    events.add(event);
                }
            }
            sendPage(exchange, events, query, e -> e.mDates.get(0), e -> e.mId, this::eventJson);
        } else if ("GET".equals(method) && parts.length == 2 && parts[0].equals("events")) {
            Ev event = mEvents.stream().filter(e -> String.valueOf(e.mId).equals(parts[1])).findFirst()
                    .orElseThrow(() -> new ApiError(404, "rest_event_invalid_id", "No event with the ID " + parts[1] + ".", null));
            sendJson(exchange, 200, eventJson(event));
        } else if ("GET".equals(method) && parts.length == 1 && parts[0].equals("registrations")) {
            List<Reg> regs = new ArrayList<>();
            List<String[]> conditions = conditions(query);
            for (Reg reg : mRegs) {
                if (matches(reg, conditions)) {
                    regs.add(reg);
                }
            }
            sendPage(exchange, regs, query, r -> r, r -> r.mId, this::registrationJson);
        } else if ("POST".equals(method) && parts.length == 4 && parts[0].equals("registrations")
                && parts[2].equals("toggle_checkin_for_datetime")) {
            String force = value(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), "force");
            sendJson(exchange, 200, toggleCheckin(Integer.parseInt(parts[1]), Integer.parseInt(parts[3]),
                    "true".equals(force) || "1".equals(force)));
        } else {
            throw new ApiError(404, "rest_no_route", "No route was found matching the URL and request method.", null);
        }
    }

    /**
     * Accepts the Basic token in the Authorization header or, as the app sends it when headers do
     * not get through, in the _authorization query parameter; both read "Basic base64(user:pass)".
     */
    private void checkAuth(HttpExchange exchange, List<String[]> query) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            auth = value(query, "_authorization");
        }
        if (auth == null) {
            throw new ApiError(401, "rest_not_logged_in", "You are not signed in: no user name and password were sent.", null);
        }
        String expected = "Basic " + Base64.getEncoder().encodeToString((USERNAME + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(auth.trim())) {
            throw new ApiError(401, "invalid_username_or_password", "The user name or password is incorrect.", null);
        }
    }

    private JsonObject siteInfo(boolean receivedAuth) {
        JsonObject branding = obj("logo_image", obj("image_thumbnail", image("logo-thumbnail"),
                "image_medium", image("logo-medium"), "image_large", image("logo-large")), "powered_by", "Seabrook Events");
        // The stand-in speaks plain HTTP, so Basic credentials always travel unencrypted.
        return obj("custom_branding", branding, "authentication",
                obj("received_basic_auth_data", receivedAuth, "insecure_usage_of_basic_auth", receivedAuth));
    }

    /************ CHECK-IN ************/

    /**
     * Flips the check-in of a registration for a date: never or out becomes in, in becomes out. A
     * registration that is not approved is refused unless forced.
     */
    private JsonObject toggleCheckin(int regId, int dateId, boolean force) {
        Reg reg = mRegs.stream().filter(r -> r.mId == regId).findFirst()
                .orElseThrow(() -> new ApiError(404, "rest_registration_invalid_id", "No registration with the ID " + regId + ".", null));
        Dt date = mDates.get(dateId);
        if (date == null || !reg.mTicket.mDates.contains(date)) {
            throw new ApiError(404, "rest_datetime_invalid_id",
                    "The ticket of registration " + regId + " is not valid for a date with the ID " + dateId + ".", null);
        }
        if (!force && !"RAP".equals(reg.mStatus)) {
            throw new ApiError(403, "rest_toggle_checkin_failed", "The check-in could not be changed.",
                    "Only approved registrations can be checked in or out; this one is "
                            + STATUS_CODES.get(reg.mStatus).replace('_', ' ').toLowerCase() + ".");
        }
        boolean in = !"IN".equals(reg.mCheckins.get(dateId));
        reg.mCheckins.put(dateId, in ? "IN" : "OUT");
        return obj("CHK_ID", mNextCheckinId++, "REG_ID", regId, "DTT_ID", dateId, "CHK_in", in,
                "CHK_timestamp", LocalDateTime.now().format(FORMAT));
    }

    /************ QUERIES ************/

    /** Splits a raw query or form body into decoded name/value pairs, in order. */
    private static List<String[]> params(String raw) {
        List<String[]> params = new ArrayList<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int equals = part.indexOf('=');
            if (!part.isEmpty()) {
                params.add(new String[]{decode(equals < 0 ? part : part.substring(0, equals)),
                        equals < 0 ? "" : decode(part.substring(equals + 1))});
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String value(List<String[]> params, String name) {
        return params.stream().filter(p -> p[0].equals(name)).map(p -> p[1]).findFirst().orElse(null);
    }

    /**
     * Reads the where[...] parameters as {group, field, operator, value}, group "OR" or null. As
     * the site reads them: where[F]=v is F = v; where[F][]=op and where[F][1]=v (or a second []) give
     * the operator and the value; where[OR][F]=v joins the OR group.
     */
    private static List<String[]> conditions(List<String[]> params) {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        for (String[] param : params) {
            if (!param[0].startsWith("where[")) {
                continue;
            }
            List<String> segments = new ArrayList<>();
            Matcher matcher = SEGMENT.matcher(param[0]);
            while (matcher.find()) {
                segments.add(matcher.group(1));
            }
            String group = segments.get(0).equals("OR") ? segments.remove(0) : "";
            List<String> values = fields.computeIfAbsent(group + "|" + segments.get(0), k -> new ArrayList<>());
            if (segments.size() == 1) {
                values.add("=");
                values.add(param[1]);
            } else if (segments.get(1).isEmpty()) {
                values.add(param[1]);
            } else {
                int at = Integer.parseInt(segments.get(1));
                while (values.size() <= at) {
                    values.add(null);
                }
                values.set(at, param[1]);
            }
        }
        List<String[]> conditions = new ArrayList<>();
        fields.forEach((key, values) -> {
            for (int i = 0; i + 1 < values.size(); i += 2) {
                conditions.add(new String[]{key.startsWith("OR") ? "OR" : null, key.substring(key.indexOf('|') + 1),
                        values.get(i), values.get(i + 1)});
            }
        });
        return conditions;
    }

    /** All plain conditions hold and, when there is an OR group, at least one of it. */
    private boolean matches(Object row, List<String[]> conditions) {
        boolean hasOr = false;
        boolean anyOr = false;
        for (String[] condition : conditions) {
            boolean ok = test(field(row, condition[1]), condition[2], condition[3]);
            if (condition[0] != null) {
                hasOr = true;
                anyOr |= ok;
            } else if (!ok) {
                return false;
            }
        }
        return !hasOr || anyOr;
    }

    /** A field of an event date (with its event's fields) or of a registration; a list means any. */
    private Object field(Object row, String field) {
        if (row instanceof Dt) {
            Dt date = (Dt) row;
            switch (field) {
                case "Datetime.DTT_EVT_start": return date.mStart;
                case "Datetime.DTT_EVT_end": return date.mEnd;
                case "Datetime.DTT_ID": return date.mId;
                case "EVT_ID": return date.mEvent.mId;
                case "EVT_name": return date.mEvent.mName;
            }
        } else {
            Reg reg = (Reg) row;
            switch (field) {
                case "REG_ID": return reg.mId;
                case "REG_code": return reg.mCode;
                case "REG_url_link": return reg.mLink;
                case "REG_date": return reg.mDate;
                case "STS_ID":
                case "Status.STS_ID": return reg.mStatus;
                case "Event.EVT_ID": return reg.mTicket.mDates.get(0).mEvent.mId;
                case "Ticket.TKT_ID": return reg.mTicket.mId;
                case "Ticket.Datetime.DTT_ID": return reg.mTicket.mDates.stream().map(d -> d.mId).toArray();
                case "Attendee.ATT_full_name": return reg.mName;
                case "Transaction.TXN_ID": return reg.mTxn;
            }
        }
        throw new IllegalArgumentException("unknown field " + field);
    }

    /** Compares as the site's database does: dates as dates, numbers as numbers, text ignoring case. */
    private static boolean test(Object actual, String operator, String wanted) {
        if (actual instanceof Object[]) {
            for (Object one : (Object[]) actual) {
                if (test(one, operator, wanted)) {
                    return true;
                }
            }
            return false;
        }
        if (operator.equalsIgnoreCase("LIKE")) {
            StringBuilder regex = new StringBuilder();
            for (char c : wanted.toCharArray()) {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(actual.toString()).matches();
        }
        int order = actual instanceof LocalDateTime ? ((LocalDateTime) actual).compareTo(LocalDateTime.parse(wanted.trim().replace(' ', 'T')))
                : actual instanceof Integer ? Integer.compare((Integer) actual, Integer.parseInt(wanted.trim()))
                : actual.toString().compareToIgnoreCase(wanted);
        switch (operator) {
            case "=": return order == 0;
            case "!=":
            case "<>": return order != 0;
            case ">": return order > 0;
            case "<": return order < 0;
            case ">=": return order >= 0;
            case "<=": return order <= 0;
            default: throw new IllegalArgumentException("unknown operator " + operator);
        }
    }

    /**
     * Sorts by order_by[FIELD]=ASC|DESC (then by id), applies limit=offset,count or limit=count,
     * and answers the page with X-WP-Total, the number that matched before the limit. Events sort
     * on their earliest date.
     */
    private <T> void sendPage(HttpExchange exchange, List<T> rows, List<String[]> query, Function<T, Object> sortRow,
                              Function<T, Integer> id, Function<T, JsonObject> json) throws IOException {
        Comparator<T> order = (a, b) -> 0;
        for (String[] param : query) {
            if (param[0].startsWith("order_by[")) {
                String field = param[0].substring(9, param[0].length() - 1);
                Comparator<T> byField = (a, b) -> compare(field(sortRow.apply(a), field), field(sortRow.apply(b), field));
                order = order.thenComparing(param[1].equalsIgnoreCase("DESC") ? byField.reversed() : byField);
            }
        }
        rows.sort(order.thenComparing(id::apply));
        int total = rows.size();
        String limit = value(query, "limit");
        if (limit != null) {
            String[] parts = limit.split(",");
            int offset = parts.length > 1 ? Integer.parseInt(parts[0].trim()) : 0;
            int count = Integer.parseInt(parts[parts.length - 1].trim());
            rows = rows.subList(Math.min(offset, total), Math.min(offset + count, total));
        }
        JsonArray page = new JsonArray();
        rows.forEach(row -> page.add(json.apply(row)));
        exchange.getResponseHeaders().add("X-WP-Total", String.valueOf(total));
        sendJson(exchange, 200, page);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        return a instanceof String ? ((String) a).compareToIgnoreCase((String) b) : ((Comparable) a).compareTo(b);
    }

    /************ JSON ************/

    /** A JSON object from name/value pairs; a value is JSON, text, a number, a boolean or null. */
    private static JsonObject obj(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            json.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return json;
    }

    private JsonObject eventJson(Ev event) {
        JsonArray dates = new JsonArray();
        event.mDates.forEach(date -> dates.add(dateJson(date, true)));
        JsonArray venues = new JsonArray();
        if (event.mVenue != null) {
            venues.add(event.mVenue);
        }
        return obj("EVT_ID", event.mId, "EVT_name", event.mName, "EVT_desc", obj("rendered", event.mDesc),
                "datetimes", dates, "venues", venues, "_calculated_fields", event.mImage
                        ? obj("image_thumbnail", image("event-" + event.mId + "-thumbnail"), "image_large", image("event-" + event.mId + "-large"))
                        : obj());
    }

    /** A date; with counts, its calculated fields come from the registrations as they are now. */
    private JsonObject dateJson(Dt date, boolean counts) {
        int sold = 0, pending = 0, in = 0, out = 0;
        for (Reg reg : mRegs) {
            if (reg.mTicket.mDates.contains(date)) {
                sold += "RAP".equals(reg.mStatus) ? 1 : 0;
                pending += "RPP".equals(reg.mStatus) ? 1 : 0;
                in += "IN".equals(reg.mCheckins.get(date.mId)) ? 1 : 0;
                out += "OUT".equals(reg.mCheckins.get(date.mId)) ? 1 : 0;
            }
        }
        JsonObject json = obj("DTT_ID", date.mId, "EVT_ID", date.mEvent.mId, "DTT_name", date.mName,
                "DTT_EVT_start", date.mStart.format(FORMAT), "DTT_EVT_end", date.mEnd.format(FORMAT),
                "DTT_reg_limit", date.mLimit, "DTT_sold", sold);
        if (counts) {
            // Spaces left under the date's limit; a date without a limit has no number to give.
            json.add("_calculated_fields", obj("spaces_remaining_considering_tickets",
                    date.mLimit < 0 ? "Unlimited" : (Object) Math.max(0, date.mLimit - sold),
                    "registrations_checked_in_count", in, "registrations_checked_out_count", out,
                    "spots_taken_pending_payment", pending));
        }
        return json;
    }

    private JsonObject registrationJson(Reg reg) {
        Ev event = reg.mTicket.mDates.get(0).mEvent;
        JsonArray dates = new JsonArray();
        JsonObject stati = new JsonObject();
        for (Dt date : reg.mTicket.mDates) {
            dates.add(dateJson(date, false));
            stati.addProperty(String.valueOf(date.mId), reg.mCheckins.getOrDefault(date.mId, "NEVER"));
        }
        return obj("REG_ID", reg.mId, "EVT_ID", event.mId, "TXN_ID", reg.mTxn, "STS_ID", reg.mStatus,
                "REG_code", reg.mCode, "REG_url_link", reg.mLink, "REG_date", reg.mDate.format(FORMAT),
                "REG_final_price", price(reg.mTicket.mPrice),
                "REG_paid", price("RAP".equals(reg.mStatus) ? reg.mTicket.mPrice : 0),
                "attendee", obj("ATT_ID", 300 + reg.mId, "ATT_full_name", reg.mName,
                        "ATT_email", reg.mName.toLowerCase().replace(' ', '.') + "@example.com"),
                "ticket", obj("TKT_ID", reg.mTicket.mId, "TKT_name", reg.mTicket.mName,
                        "TKT_price", price(reg.mTicket.mPrice), "datetimes", dates),
                "transaction", obj("TXN_ID", reg.mTxn,
                        "payment_method", reg.mPaymentMethod == null ? null : obj("PMD_name", reg.mPaymentMethod)),
                "event", obj("EVT_ID", event.mId, "EVT_name", event.mName),
                "status", obj("STS_ID", reg.mStatus, "STS_code", STATUS_CODES.get(reg.mStatus)),
                "_calculated_fields", obj("datetime_checkin_stati", stati));
    }

    private static JsonObject price(double amount) {
        return obj("raw", amount, "pretty", String.format(Locale.US, "$%.2f", amount));
    }

    private JsonObject image(String name) {
        return obj("url", mSiteUrl + UPLOADS + name + ".png");
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The site's error JSON: code, message, data.status and, for a refusal, its reason. */
    private static void sendError(HttpExchange exchange, int status, String code, String message, String extra) throws IOException {
        JsonObject error = obj("code", code, "message", message, "data", obj("status", status));
        if (extra != null) {
            JsonArray errors = new JsonArray();
            errors.add(obj("code", "rest_registration_not_approved", "message", extra));
            error.add("additional_errors", errors);
        }
        sendJson(exchange, status, error);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A square PNG of one colour, built here so the logo and event images need no files. */
    private static byte[] png(int size, int colour) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                deflater.write(0);
                for (int x = 0; x < size; x++) {
                    deflater.write(new byte[]{(byte) (colour >> 16), (byte) (colour >> 8), (byte) colour});
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerData = new DataOutputStream(header);
        headerData.writeInt(size);
        headerData.writeInt(size);
        headerData.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
