/*
 * handle reads each exchange into a Request, whose query, form or JSON parameters are looked up by
 * lower-cased name. It serves evidence files and session polls directly and passes every other
 * path to answer while holding the class lock that data() also takes; a null answer becomes 404
 * and a RuntimeException becomes 500. Dates in platform.json are day offsets from today plus a
 * local time, so calendars, tracks and recordings move with the current date. Logging in an
 * enabled, unexpired user stores a random registration key, which the group, car-page and route
 * calls require; stop clears keys, pictures and sessions.
 */
package standin.platform;

import com.google.gson.Gson;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.PositionUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the fleet platform (web service, HTTP APIs, media gateway and session server in one):
 * an HTTP server on 127.0.0.1 at an ephemeral port, answering from {@code platform.json} beside it.
 * <ul>
 * <li>{@code POST /ServicePort}: SOAP Get(arg0 type, arg1 trans no, arg2 reg key, arg3 base64 JSON);
 * the {@code <return>} is base64 of gzip of {MSGTYPE, TRANSNO, PARAM:{ERRORCODE,...}}.
 * Types 0xB001 login, 0xB002 groups, 0xB003 car page, 0xB301 routes, 0xA302 GPS calendar,
 * 0xA303 track, 0xA310 driver sign-in/out.</li>
 * <li>The app's HTTP APIs: alarm list/detail/handle, GPS detail, employee picture/create,
 * load balance, reverse geocode, S17 calendar and day video; evidence files under /evidence/.</li>
 * <li>{@code /sdk/device|stream|search|playback/...}: the recorder SDK stand-in's device calls, and
 * {@code /sdk/session/...}: the session SDK stand-in's calls ({@link PlatformSessions}).</li>
 * </ul>
 * Every address it hands out (UAP, media gateway, load balance, evidence URLs) is the one the
 * request reached it at; a car's UAPPORT is one below it, as the app sends track and calendar
 * queries to UAPPORT + 1. Tests may read and change the data through {@link #data()}.
 */
public final class PlatformServer {

    static final Gson GSON = new Gson();
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final int TRACK_STEP_SECONDS = 30;

    private static HttpServer server;
    private static JsonObject data;
    private static final Map<String, String> REG_KEYS = new HashMap<>();
    private static final Map<String, byte[]> PICTURES = new HashMap<>();

    private PlatformServer() {
    }

    /** Starts the server with fresh data (once; later calls keep it) and returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try (InputStream in = PlatformServer.class.getResourceAsStream("platform.json")) {
                data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", PlatformServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-platform");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            REG_KEYS.clear();
            PICTURES.clear();
            PlatformSessions.clear();
        }
    }

    /** The live data (the parsed platform.json); change it under a lock on PlatformServer.class. */
    public static synchronized JsonObject data() {
        return data;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String path = request.path;
            if (path.startsWith("/evidence/")) {
                body = evidence(path.substring("/evidence/".length()));
                type = path.endsWith(".png") ? "image/png" : "video/mp4";
            } else if (path.equals("/sdk/session/poll")) {
                body = PlatformSessions.poll(request.integer(0, "handle")).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer;
                synchronized (PlatformServer.class) {
                    answer = answer(request);
                }
                if (answer == null) {
                    status = 404;
                    answer = "{\"code\":404,\"message\":\"no such call\"}";
                } else if (path.equals("/ServicePort")) {
                    type = "text/xml; charset=utf-8";
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = ("{\"code\":500,\"message\":" + GSON.toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object answer(Request r) {
        String path = r.path;
        if (path.equals("/ServicePort")) {
            return soap(r);
        }
        if (path.startsWith("/sdk/session/")) {
            return PlatformSessions.answer(path.substring("/sdk/session/".length()), r);
        }
        if (path.startsWith("/sdk/")) {
            return device(path.substring("/sdk/".length()), r);
        }
        if (path.equals("/alarm/detaillist")) {
            return alarmList(r);
        }
        if (path.startsWith("/alarm/detailandhandle/")) {
            return alarmDetail(path.substring("/alarm/detailandhandle/".length()), r);
        }
        if (path.startsWith("/gps/detail/")) {
            return gpsDetail(path.substring("/gps/detail/".length()), r);
        }
        if (path.equals("/alarm/v1.0/alarm/handle")) {
            return handleAlarm(r);
        }
        if (path.startsWith("/api/v2.0/employee/")) {
            return employee(path.substring("/api/v2.0/employee/".length()), r);
        }
        if (path.equals("/api/v1/loadBalance")) {
            return loadBalance(r);
        }
        if (path.contains("geocod")) {
            return geocode(r);
        }
        if (path.startsWith("/api/")) {
            return s17(path, r);
        }
        return null;
    }

    // ---------------------------------------------------------------- SOAP web service

    private static String soap(Request r) {
        int msgType = Integer.parseInt(tag(r.body, "arg0").trim());
        String transNo = tag(r.body, "arg1").trim();
        String regKey = unescape(tag(r.body, "arg2"));
        String encoded = unescape(tag(r.body, "arg3")).trim();
        Request param = r.with(encoded.isEmpty() ? "{}" : new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8));
        JsonObject answer = new JsonObject();
        answer.addProperty("MSGTYPE", msgType);
        answer.addProperty("TRANSNO", Integer.parseInt(transNo.isEmpty() ? "0" : transNo));
        answer.add("PARAM", soapParam(msgType, regKey, param));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><ns2:GetResponse xmlns:ns2=\"http://webservice.api.mvsp.symetia/\"><return>"
                + Base64.getEncoder().encodeToString(zipped.toByteArray())
                + "</return></ns2:GetResponse></soap:Body></soap:Envelope>\n";
    }

    private static JsonObject soapParam(int msgType, String regKey, Request p) {
        if (msgType == 0xB001) {
            return login(p);
        }
        JsonObject param = new JsonObject();
        if (msgType == 0xB002 || msgType == 0xB003 || msgType == 0xB301) {
            if (!REG_KEYS.containsKey(regKey)) {
                param.addProperty("ERRORCODE", 4);
                return param;
            }
        }
        param.addProperty("ERRORCODE", 0);
        switch (msgType) {
            case 0xB002:
                param.add("GROUPLIST", groups());
                break;
            case 0xB003:
                carPage(p, param);
                break;
            case 0xB301:
                JsonArray routes = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("routes")) {
                    routes.add(object("ROUTEID", o(e).get("id"), "ROUTENAME", o(e).get("name")));
                }
                param.add("ROUTELIST", routes);
                break;
            case 0xA302:
                gpsCalendar(p, param);
                break;
            case 0xA303:
                param.add("GPSLIST", track(vehicle(p.text("", "VEHICLEID")),
                        p.number(0, "BEGINTIME"), p.number(0, "ENDTIME")));
                break;
            case 0xA310:
                param.add("INFO", signs(vehicle(p.text("", "VEHICLEID")),
                        p.number(0, "BEGINTIME"), p.number(0, "ENDTIME")));
                break;
            default:
                param.addProperty("ERRORCODE", 5);
        }
        return param;
    }

    private static JsonObject login(Request p) {
        JsonObject user = null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (o(e).get("userName").getAsString().equals(p.text("", "USERNAME"))) {
                user = o(e);
            }
        }
        JsonObject param = new JsonObject();
        if (user == null || !user.get("password").getAsString().equals(p.text("", "PASSWORD"))) {
            param.addProperty("ERRORCODE", 1);
            return param;
        }
        long validDays = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(user.get("validUntil").getAsString())));
        int enable = user.get("enable").getAsInt();
        String regKey = "";
        if (enable == 1 && validDays > 0) {
            regKey = UUID.randomUUID().toString().replace("-", "");
            REG_KEYS.put(regKey, user.get("userName").getAsString());
        }
        param.addProperty("ERRORCODE", 0);
        param.addProperty("REGKEY", regKey);
        param.addProperty("ENABLE", enable);
        param.addProperty("VALIDTIME", validDays);
        param.addProperty("VIDEOTIME", user.get("videoTime").getAsInt());
        param.addProperty("USERID", user.get("userId").getAsInt());
        param.addProperty("BIZQUERYPORT", p.port);
        param.addProperty("ALARMSVRPORT", p.port);
        param.addProperty("BASESERVERIP", p.host);
        param.addProperty("BASESERVERPORT", p.port);
        param.addProperty("LOADBALANCE", 0);
        param.addProperty("TOKEN", regKey);
        param.add("UAPLIST", array(object("IP", p.host, "PORT", p.port)));
        param.add("CMDIDLIST", user.get("rights"));
        param.add("MangroveVersion", data.get("version"));
        return param;
    }

    private static JsonArray groups() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("groups")) {
            list.add(object("GROUPTYPE", 0, "GROUPID", o(e).get("id"), "PARENTID", o(e).get("parent"), "GROUPNAME", o(e).get("name")));
        }
        return list;
    }

    private static void carPage(Request p, JsonObject param) {
        JsonArray vehicles = data.getAsJsonArray("vehicles");
        int page = Math.max(1, (int) p.number(1, "PAGEINDEX"));
        int size = Math.max(1, (int) p.number(vehicles.size(), "PAGESIZE"));
        JsonArray cars = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(vehicles.size(), page * size); i++) {
            JsonObject v = o(vehicles.get(i));
            JsonObject car = object("VEHICLEID", v.get("id"), "DEVICENO", v.get("id"), "GROUPID", v.get("group"),
                    "VEHICLELICENSE", v.get("license"), "PLATECOLORID", v.get("plateColor"), "SIMCARDNO", v.get("sim"),
                    "CHANNELNUM", v.getAsJsonArray("channels").size(), "PROTOCOL", v.get("protocol"),
                    "ENABLECHANNEL", String.valueOf((1L << v.getAsJsonArray("channels").size()) - 1),
                    "UAPIP", p.host, "UAPPORT", String.valueOf(p.port - 1), "MRSIP", p.host, "MRSPORT", String.valueOf(p.port),
                    "MRSSEARCHIP", p.host, "MRSSEARCHPORT", p.port, "VIDEOPORT", p.port, "CHASSISNO", "", "VIN", "");
            cars.add(car);
        }
        param.addProperty("PAGEINDEX", page);
        param.addProperty("CARINFOCOUNT", vehicles.size());
        param.add("CARINFOS", cars);
    }

    private static void gpsCalendar(Request p, JsonObject param) {
        JsonObject v = vehicle(p.text("", "VEHICLEID"));
        int year = (int) p.number(0, "YEAR");
        int month = (int) p.number(0, "MONTH");
        int days = 0;
        for (JsonElement e : v == null ? new JsonArray() : v.getAsJsonArray("track")) {
            LocalDate day = LocalDate.now().plusDays(o(e).get("day").getAsInt());
            if (day.getYear() == year && day.getMonthValue() == month) {
                days |= 1 << (day.getDayOfMonth() - 1);
            }
        }
        param.addProperty("DAY", days);
    }

    /** The track in the window: the waypoints joined by a point every 30 s; fields as GpsInfo's. */
    static JsonArray track(JsonObject v, long begin, long end) {
        JsonArray list = new JsonArray();
        if (v == null) {
            return list;
        }
        double miles = v.get("miles").getAsInt();
        for (JsonElement e : v.getAsJsonArray("track")) {
            int day = o(e).get("day").getAsInt();
            JsonArray points = o(e).getAsJsonArray("points");
            for (int i = 0; i + 1 < points.size(); i++) {
                JsonArray a = points.get(i).getAsJsonArray(), b = points.get(i + 1).getAsJsonArray();
                long t0 = at(day, a.get(0).getAsString()), t1 = at(day, b.get(0).getAsString());
                double km = distanceKm(a.get(1).getAsDouble(), a.get(2).getAsDouble(), b.get(1).getAsDouble(), b.get(2).getAsDouble());
                int speed = (int) Math.round(km / Math.max(1, t1 - t0) * 3600 * 10);
                int angle = (int) Math.round((Math.toDegrees(Math.atan2(b.get(2).getAsDouble() - a.get(2).getAsDouble(),
                        b.get(1).getAsDouble() - a.get(1).getAsDouble())) + 360) % 360);
                for (long t = t0; t < t1 || (i + 2 == points.size() && t == t1); t += TRACK_STEP_SECONDS) {
                    double f = (t - t0) / (double) Math.max(1, t1 - t0);
                    if (t >= begin && t <= end) {
                        list.add(object("vehicleId", v.get("id").getAsInt(), "gpsTime", t,
                                "gpsLat", Math.round((a.get(1).getAsDouble() + f * (b.get(1).getAsDouble() - a.get(1).getAsDouble())) * 1e6),
                                "gpsLong", Math.round((a.get(2).getAsDouble() + f * (b.get(2).getAsDouble() - a.get(2).getAsDouble())) * 1e6),
                                "speed", speed, "angle", angle, "miles", Math.round(miles + f * km * 10), "status", 3));
                    }
                }
                miles += km * 10;
            }
        }
        return list;
    }

    private static JsonArray signs(JsonObject v, long begin, long end) {
        JsonArray list = new JsonArray();
        for (JsonElement e : v == null ? new JsonArray() : v.getAsJsonArray("signs")) {
            long t = at(o(e).get("day").getAsInt(), o(e).get("time").getAsString());
            if (t >= begin && t <= end) {
                list.add(object("DRIVERNAME", o(e).get("driver"), "TIME", t, "STATUS", o(e).get("status")));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- recorder SDK (media gateway)

    private static JsonObject device(String call, Request r) {
        if (call.equals("device/login")) {
            JsonObject v = vehicle(r.text("", "dev"));
            if (v == null) {
                String name = r.text("", "name");
                for (JsonElement e : data.getAsJsonArray("vehicles")) {
                    if (!name.isEmpty() && o(e).get("license").getAsString().equals(name)
                            && o(e).get("plateColor").getAsInt() == r.number(-1, "color")) {
                        v = o(e);
                    }
                }
            }
            if (v == null) {
                return object("ERRORCODE", 1);
            }
            return v.get("online").getAsInt() == 0 ? object("ERRORCODE", 2) : object("ERRORCODE", 0, "VEHICLEID", v.get("id"));
        }
        JsonObject v = vehicle(r.text("", "vehicle"));
        if (v == null) {
            return object("ERRORCODE", 1);
        }
        JsonArray channels = v.getAsJsonArray("channels");
        switch (call) {
            case "device/logout":
            case "device/talk":
                return object("ERRORCODE", v.get("online").getAsInt() == 0 ? 2 : 0);
            case "device/sms":
                data.getAsJsonArray("messages").add(object("vehicle", v.get("id"), "text", r.text("", "msg"), "protocol", r.number(0, "protocol")));
                return object("ERRORCODE", 0);
            case "stream/open": {
                int ch = (int) r.number(-1, "ch");
                if (ch < 0 || ch >= channels.size() || v.get("online").getAsInt() == 0) {
                    return object("ERRORCODE", 3);
                }
                int scale = "SUB".equals(r.text("", "type")) ? 2 : 1;
                JsonArray size = channels.get(ch).getAsJsonArray();
                return object("ERRORCODE", 0, "CH", ch, "WIDTH", size.get(0).getAsInt() / scale, "HEIGHT", size.get(1).getAsInt() / scale);
            }
            case "search/month": {
                String month = r.text("", "month");
                month = month.length() == 4 ? "20" + month : month;
                int days = 0;
                for (JsonElement e : v.getAsJsonArray("recordings")) {
                    LocalDate day = LocalDate.now().plusDays(o(e).get("day").getAsInt());
                    if (day.format(DateTimeFormatter.ofPattern("yyyyMM")).equals(month)) {
                        days |= 1 << (day.getDayOfMonth() - 1);
                    }
                }
                return object("ERRORCODE", 0, "PARAM", object("CALENDARS", array(object("RESULT", days))));
            }
            case "search/day":
                return object("ERRORCODE", 0, "PARAM", object("TIMESEGLIST",
                        segments(v, -1, compact(r.text("", "begin")), compact(r.text("", "end")))));
            case "playback/open": {
                int mask = (int) r.number(0, "mask");
                JsonArray segs = segments(v, mask, compact(r.text("", "begin")), compact(r.text("", "end")));
                JsonArray open = new JsonArray();
                for (int ch = 0; ch < channels.size(); ch++) {
                    for (JsonElement s : segs) {
                        if (o(s).get("CHANNEL").getAsInt() == ch && !open.toString().contains("\"CH\":" + ch + ",")) {
                            open.add(object("CH", ch, "WIDTH", channels.get(ch).getAsJsonArray().get(0), "HEIGHT", channels.get(ch).getAsJsonArray().get(1)));
                        }
                    }
                }
                return open.size() == 0 ? object("ERRORCODE", 5) : object("ERRORCODE", 0, "CHANNELS", open, "TIMESEGLIST", segs);
            }
            default:
                return null;
        }
    }

    /** Recordings overlapping [begin, end] on the channels of the mask (-1 = all). */
    private static JsonArray segments(JsonObject v, int mask, long begin, long end) {
        JsonArray list = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("recordings")) {
            int day = o(e).get("day").getAsInt(), ch = o(e).get("channel").getAsInt();
            long start = at(day, o(e).get("start").getAsString()), stop = at(day, o(e).get("end").getAsString());
            if (((mask >> ch) & 1) != 0 && stop >= begin && start <= end) {
                list.add(object("STARTTIME", start, "ENDTIME", stop, "CHANNEL", ch, "LOCATION", 0));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- S17 search, load balance, geocode

    private static JsonObject s17(String path, Request r) {
        String key = r.text("", "plate");
        JsonObject v = null;
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            if (!key.isEmpty() && (key.startsWith(o(e).get("license").getAsString()) || key.equals(o(e).get("id").getAsString()))) {
                v = o(e);
            }
        }
        if (v == null) {
            return object("ERRORCODE", 1, "RESPONSE", object("ERRORCODE", 1));
        }
        if (path.toLowerCase().contains("calend")) {
            JsonArray days = new JsonArray();
            for (JsonElement e : v.getAsJsonArray("recordings")) {
                String day = LocalDate.now().plusDays(o(e).get("day").getAsInt()).format(DateTimeFormatter.BASIC_ISO_DATE);
                if (!days.contains(GSON.toJsonTree(day))) {
                    days.add(day);
                }
            }
            return object("ERRORCODE", 0, "RESPONSE", object("ERRORCODE", 0, "CALENDER", days));
        }
        JsonArray segs = segments(v, -1, compact(r.text("", "startTime")),
                compact(r.text("", "endTime")));
        JsonArray starts = new JsonArray(), ends = new JsonArray(), channels = new JsonArray();
        for (JsonElement s : segs) {
            starts.add(format(o(s).get("STARTTIME").getAsLong(), COMPACT));
            ends.add(format(o(s).get("ENDTIME").getAsLong(), COMPACT));
            channels.add(o(s).get("CHANNEL"));
        }
        return object("ERRORCODE", 0, "RESPONSE", object("ERRORCODE", 0, "STARTTIME", starts, "ENDTIME", ends, "CHANNEL", channels));
    }

    private static JsonObject loadBalance(Request r) {
        String key = r.text("", "deviceKey");
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            if (!key.isEmpty() && key.startsWith(o(e).get("license").getAsString())) {
                return object("code", 0, "msg", "ok", "data", object("ip", r.host, "gtPort", r.port));
            }
        }
        return object("code", 1, "msg", "unknown device", "data", object("ip", "", "gtPort", 0));
    }

    private static JsonObject geocode(Request r) {
        String[] location = r.text("", "location").split(",");
        if (location.length != 2) {
            return object("status", 1, "message", "no location");
        }
        double lat = Double.parseDouble(location[0]), lng = Double.parseDouble(location[1]);
        // The places are WGS-84; a Baidu (bd09ll) point is taken back to WGS-84 first.
        RMGPSPoint wgs = "bd09ll".equals(r.text("", "coordtype")) ? PositionUtil.bd09_To_Gps84(lng, lat) : new RMGPSPoint(lat, lng);
        return object("status", 0, "result", object("formatted_address", nearestPlace(wgs.getLatitude(), wgs.getLongitude()), "location", object("lat", lat, "lng", lng)));
    }

    static String nearestPlace(double lat, double lng) {
        String best = "";
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : data.getAsJsonArray("places")) {
            double km = distanceKm(lat, lng, o(e).get("lat").getAsDouble(), o(e).get("lng").getAsDouble());
            if (km < bestKm) {
                bestKm = km;
                best = o(e).get("address").getAsString();
            }
        }
        return bestKm < 1 ? best : String.format(java.util.Locale.US, "%.1f km from %s", bestKm, best);
    }

    // ---------------------------------------------------------------- active safety and employees

    private static JsonObject alarmList(Request r) {
        long begin = dateTime(r.text("", "startTime"), Long.MIN_VALUE);
        long end = dateTime(r.text("", "endTime"), Long.MAX_VALUE);
        String keyword = r.text("", "keyword");
        int handle = (int) r.number(2, "handle");
        int alarmType = (int) r.number(-1, "alarmType");
        int offset = (int) r.number(0, "offset");
        int limit = (int) r.number(30, "limit");
        JsonArray rows = new JsonArray();
        int skipped = 0;
        for (JsonElement e : data.getAsJsonArray("alarms")) {
            JsonObject row = alarmRow(o(e), r);
            long t = dateTime(row.get("startTime").getAsString(), 0);
            if (t < begin || t > end || (handle != 2 && row.get("handle").getAsInt() != handle)
                    || (alarmType != -1 && row.get("alarmType").getAsInt() != alarmType)
                    || !(row.get("carLicense").getAsString().contains(keyword) || row.get("driverName").getAsString().contains(keyword))) {
                continue;
            }
            if (skipped++ >= offset && rows.size() < limit) {
                rows.add(row);
            }
        }
        return object("code", 200, "message", "ok", "total", skipped, "result", rows);
    }

    private static JsonObject alarmRow(JsonObject alarm, Request r) {
        JsonObject v = vehicle(alarm.get("vehicle").getAsString());
        long t = at(alarm.get("day").getAsInt(), alarm.get("time").getAsString());
        String group = "";
        for (JsonElement g : data.getAsJsonArray("groups")) {
            if (o(g).get("id").equals(v.get("group"))) {
                group = o(g).get("name").getAsString();
            }
        }
        String uuid = alarm.get("uuid").getAsString();
        boolean evidence = alarm.get("images").getAsInt() + alarm.get("videos").getAsInt() > 0;
        return object("uuid", uuid, "vehicleId", v.get("id"), "carLicense", v.get("license"), "groupName", group,
                "driverName", alarm.get("driverName"), "alarmType", alarm.get("type"), "startTime", format(t, DATE_TIME),
                "speed", String.valueOf(alarm.get("speed").getAsInt()), "location", nearestPlace(v.get("lat").getAsDouble(), v.get("lng").getAsDouble()),
                "lat", v.get("lat"), "lng", v.get("lng"), "handle", alarm.get("handle"), "hasEvidence", evidence ? 1 : 0,
                "img", r.base() + "/evidence/" + uuid + "_" + (alarm.get("images").getAsInt() > 0 ? "1.png" : "0.png"));
    }

    private static JsonObject alarmDetail(String uuid, Request r) {
        for (JsonElement e : data.getAsJsonArray("alarms")) {
            if (o(e).get("uuid").getAsString().equals(uuid)) {
                JsonObject detail = alarmRow(o(e), r);
                JsonArray images = new JsonArray(), first = new JsonArray(), second = new JsonArray();
                for (int i = 1; i <= o(e).get("images").getAsInt(); i++) {
                    images.add(object("mediaPath", r.base() + "/evidence/" + uuid + "_" + i + ".png"));
                }
                for (int i = 1; i <= o(e).get("videos").getAsInt(); i++) {
                    (i % 2 == 1 ? first : second).add(object("mediaPath", r.base() + "/evidence/" + uuid + "_" + i + ".mp4"));
                }
                detail.add("imageArray", images);
                detail.add("videoArray", object("first", first, "second", second));
                return object("code", 200, "message", "ok", "result", detail);
            }
        }
        return object("code", 200, "message", "no such alarm", "result", new JsonObject());
    }

    private static JsonObject gpsDetail(String vehicleId, Request r) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : track(vehicle(vehicleId), dateTime(r.text("", "startTime"), Long.MIN_VALUE),
                dateTime(r.text("", "endTime"), Long.MAX_VALUE))) {
            JsonObject p = o(e);
            rows.add(object("gpsTime", format(p.get("gpsTime").getAsLong(), DATE_TIME), "lat", p.get("gpsLat").getAsLong() / 1e6,
                    "lng", p.get("gpsLong").getAsLong() / 1e6, "speed", p.get("speed").getAsInt() / 10.0, "direction", p.get("angle")));
        }
        return object("code", 200, "message", "ok", "result", rows);
    }

    private static JsonObject handleAlarm(Request r) {
        String id = r.text("", "alarmId");
        for (JsonElement e : data.getAsJsonArray("alarms")) {
            if (o(e).get("uuid").getAsString().equals(id)) {
                o(e).addProperty("handle", 1);
                o(e).addProperty("handleResult", r.text("", "handleResult"));
                o(e).addProperty("handleType", r.number(0, "handleType"));
                return object("code", 200, "message", "ok");
            }
        }
        return object("code", 404, "message", "no such alarm");
    }

    private static JsonObject employee(String call, Request r) {
        JsonArray employees = data.getAsJsonArray("employees");
        switch (call) {
            case "picture/upload": {
                byte[] picture;
                try {
                    picture = Base64.getMimeDecoder().decode(r.text("", "image"));
                } catch (IllegalArgumentException e) {
                    picture = new byte[0];
                }
                if (picture.length == 0) {
                    return object("code", 400, "message", "no picture");
                }
                String uuid = UUID.randomUUID().toString();
                PICTURES.put(uuid, picture);
                return object("code", 200, "message", "ok", "result", object("imageUuid", uuid));
            }
            case "create": {
                String licence = r.text("", "licence");
                for (JsonElement e : employees) {
                    if (!licence.isEmpty() && o(e).get("licence").getAsString().equals(licence)) {
                        return object("code", 400, "message", "licence already registered");
                    }
                }
                String name = r.text("", "name");
                JsonArray images = new JsonArray();
                for (String uuid : r.text("", "imageUuids").replaceAll("[\\[\\]\"]", "").split(",")) {
                    if (PICTURES.containsKey(uuid.trim())) {
                        images.add(uuid.trim());
                    }
                }
                if (name.isEmpty() || images.size() == 0) {
                    return object("code", 400, "message", "name and picture are needed");
                }
                employees.add(object("groupId", r.text("", "groupId"), "name", name, "licence", licence,
                        "certificate", r.text("", "certificate"), "images", images));
                return object("code", 200, "message", "ok");
            }
            default:
                return null;
        }
    }

    /** Evidence files: {uuid}_{n}.png a plain image, {uuid}_{n}.mp4 a clip of that alarm. */
    private static byte[] evidence(String name) {
        if (name.endsWith(".png")) {
            int colour = 0x406080 + (Math.abs(name.hashCode()) % 0x80) * 0x10101;
            return png(320, 240, colour);
        }
        return clip(name);
    }

    // ---------------------------------------------------------------- helpers

    /** The user a registration key (from the web login) belongs to, or null. */
    static String userOfRegKey(String regKey) {
        return REG_KEYS.get(regKey);
    }

    static JsonObject vehicle(String id) {
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            if (o(e).get("id").getAsString().equals(id)) {
                return o(e);
            }
        }
        return null;
    }

    static JsonObject o(JsonElement e) {
        return e.getAsJsonObject();
    }

    static JsonObject object(Object... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            object.add((String) keyValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return object;
    }

    static JsonArray array(JsonElement... elements) {
        JsonArray array = new JsonArray();
        for (JsonElement e : elements) {
            array.add(e);
        }
        return array;
    }

    /** Epoch seconds of a local time on the day that many days from today. */
    static long at(int day, String time) {
        return LocalDate.now().plusDays(day).atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static long compact(String time) {
        return time.length() < 14 ? 0 : LocalDateTime.parse(time.substring(0, 14), COMPACT).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static long dateTime(String time, long otherwise) {
        if (time.matches("\\d+")) {
            return Long.parseLong(time) > 99999999999L ? Long.parseLong(time) / 1000 : Long.parseLong(time);
        }
        return time.length() < 19 ? otherwise : LocalDateTime.parse(time.substring(0, 19), DATE_TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static String format(long seconds, DateTimeFormatter formatter) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).format(formatter);
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "[^>]*>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    private static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(idat, new Deflater(9))) {
                out.write(raw.toByteArray());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(png, "IHDR", new byte[]{0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        byte[] head = {(byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length};
        png.write(head);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(body);
        long c = crc.getValue();
        png.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** A clip is an MP4 header box naming the evidence; no frames (video is not decoded here). */
    private static byte[] clip(String name) {
        byte[] brand = ("ftypisom\0\0\0\0isommp41" + name).getBytes(StandardCharsets.US_ASCII);
        byte[] box = new byte[brand.length + 4];
        box[3] = (byte) box.length;
        System.arraycopy(brand, 0, box, 4, brand.length);
        return box;
    }

    /** One request: path, the address it reached, and its parameters (query, form or JSON body). */
    static final class Request {
        final String path;
        final String host;
        final int port;
        final String body;
        private final Map<String, String> params = new HashMap<>();

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            host = exchange.getLocalAddress().getAddress().getHostAddress();
            port = exchange.getLocalAddress().getPort();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            body = out.toString("UTF-8");
            parse(exchange.getRequestURI().getRawQuery());
            if (body.trim().startsWith("{")) {
                json(body);
            } else if (!body.trim().startsWith("<")) {
                parse(body);
            }
        }

        private Request(Request from, String json) {
            path = from.path;
            host = from.host;
            port = from.port;
            body = json;
            json(json);
        }

        Request with(String json) {
            return new Request(this, json);
        }

        String base() {
            return "http://" + host + ":" + port;
        }

        private void parse(String query) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(key(decode(pair.substring(0, eq))), decode(pair.substring(eq + 1)));
                }
            }
        }

        private void json(String json) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                params.put(key(e.getKey()), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }

        private static String key(String name) {
            return name.toLowerCase(java.util.Locale.US);
        }

        /** The first of the names given that the request carries (names match in any case). */
        String text(String otherwise, String... names) {
            for (String name : names) {
                String value = params.get(key(name));
                if (value != null) {
                    return value;
                }
            }
            return otherwise;
        }

        long number(long otherwise, String... names) {
            String value = text("", names);
            try {
                return value.isEmpty() ? otherwise : (long) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        int integer(int otherwise, String... names) {
            return (int) number(otherwise, names);
        }

        /** A comma-separated parameter as a list. */
        List<String> list(String name) {
            List<String> list = new ArrayList<>();
            for (String item : text("", name).split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
            return list;
        }
    }
}
