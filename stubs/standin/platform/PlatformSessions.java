package standin.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static standin.platform.PlatformServer.o;
import static standin.platform.PlatformServer.object;

/**
 * Stand-in for the platform's session server (part of {@link PlatformServer}): sessions of the
 * session SDK stand-in, what each subscribed to, and the pushes waiting for it, in the byte layouts
 * written at the top of {@code com.welvorix.common.GpsInfo}. Subscribing pushes the current state
 * of the vehicles; {@link #update} pushes a vehicle's state again after a test changed it;
 * {@link #platformCheck} sends a platform check to every session; a second login of the same user
 * pushes "other login" to the earlier sessions.
 */
public final class PlatformSessions {

    private static final Map<Integer, Session> SESSIONS = new HashMap<>();
    private static int lastHandle = 1000;

    private PlatformSessions() {
    }

    private static final class Session {
        final String user;
        final Set<String> online = new LinkedHashSet<>();
        final Set<String> gps = new LinkedHashSet<>();
        final LinkedBlockingQueue<JsonObject> pushes = new LinkedBlockingQueue<>();
        long lastHeartbeat;

        Session(String user) {
            this.user = user;
        }
    }

    /** Pushes the vehicle's current online state, GPS and alarm to the sessions subscribed to it. */
    public static void update(String vehicleId) {
        synchronized (PlatformServer.class) {
            JsonObject v = PlatformServer.vehicle(vehicleId);
            for (Session s : SESSIONS.values()) {
                if (v != null && s.online.contains(vehicleId)) {
                    pushOnline(s, list(v));
                }
                if (v != null && s.gps.contains(vehicleId)) {
                    pushGps(s, list(v));
                }
            }
        }
    }

    /** Sends a platform check (push 5120) to every session; replies land in data "checkReplies". */
    public static void platformCheck(int taskId, int msgType, String text) {
        synchronized (PlatformServer.class) {
            byte[] gbk = text.getBytes(Charset.forName("GBK"));
            ByteBuffer b = buffer(ByteOrder.LITTLE_ENDIAN, 10 + gbk.length);
            b.putInt(taskId).putInt(msgType).putShort((short) gbk.length).put(gbk);
            for (Session s : SESSIONS.values()) {
                push(s, 5120, b);
            }
        }
    }

    static void clear() {
        SESSIONS.clear();
    }

    /** The session's waiting pushes, waiting up to a second for one. */
    static JsonObject poll(int handle) {
        Session s;
        synchronized (PlatformServer.class) {
            s = SESSIONS.get(handle);
        }
        if (s == null) {
            return object("ERRORCODE", 1);
        }
        JsonArray list = new JsonArray();
        try {
            JsonObject first = s.pushes.poll(1, TimeUnit.SECONDS);
            if (first != null) {
                list.add(first);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (JsonObject p; (p = s.pushes.poll()) != null; ) {
            list.add(p);
        }
        // A heartbeat (push 4096) at once and then every 10 s, while the session lives.
        if (System.currentTimeMillis() - s.lastHeartbeat >= 10000) {
            s.lastHeartbeat = System.currentTimeMillis();
            list.add(object("CMD", 4096, "DATA", Base64.getEncoder().encodeToString(new byte[]{1})));
        }
        return object("ERRORCODE", 0, "PUSH", list);
    }

    static JsonObject answer(String call, PlatformServer.Request r) {
        if (call.equals("login")) {
            return login(r);
        }
        Session s = SESSIONS.get(r.integer(0, "handle"));
        if (s == null) {
            return object("ERRORCODE", 1);
        }
        List<JsonObject> vehicles = new ArrayList<>();
        for (String id : r.list("ids")) {
            JsonObject v = PlatformServer.vehicle(id);
            if (v != null) {
                vehicles.add(v);
            }
        }
        switch (call) {
            case "logout":
                SESSIONS.remove(r.integer(0, "handle"));
                return object("ERRORCODE", 0);
            case "online":
                for (JsonObject v : vehicles) {
                    s.online.add(v.get("id").getAsString());
                }
                pushProtocols(s, vehicles);
                pushOnline(s, vehicles);
                return object("ERRORCODE", 0);
            case "gpssub":
                for (JsonObject v : vehicles) {
                    s.gps.add(v.get("id").getAsString());
                }
                pushGps(s, vehicles);
                return object("ERRORCODE", 0);
            case "gpsunsub":
                for (JsonObject v : vehicles) {
                    s.gps.remove(v.get("id").getAsString());
                }
                return object("ERRORCODE", 0);
            case "video":
                return PlatformServer.vehicle(r.text("", "vehicle")) == null ? object("ERRORCODE", 1)
                        : object("ERRORCODE", 0, "IP", r.host, "PORT", r.port);
            case "check":
                PlatformServer.data().getAsJsonArray("checkReplies").add(object("user", s.user,
                        "result", r.integer(0, "result"), "msg", r.text("", "msg")));
                return object("ERRORCODE", 0);
            default:
                return null;
        }
    }

    private static JsonObject login(PlatformServer.Request r) {
        String user = r.text("", "user");
        boolean passwordOk = false;
        for (JsonElement e : PlatformServer.data().getAsJsonArray("users")) {
            passwordOk |= o(e).get("userName").getAsString().equals(user) && o(e).get("password").getAsString().equals(r.text("", "pwd"));
        }
        if (!passwordOk || !user.equals(PlatformServer.userOfRegKey(r.text("", "regkey")))) {
            return object("ERRORCODE", 1);
        }
        for (Session earlier : SESSIONS.values()) {
            if (earlier.user.equals(user)) {
                push(earlier, 4099, buffer(ByteOrder.LITTLE_ENDIAN, 4).putInt(0));
            }
        }
        SESSIONS.put(++lastHandle, new Session(user));
        return object("ERRORCODE", 0, "HANDLE", lastHandle);
    }

    private static void pushProtocols(Session s, List<JsonObject> vehicles) {
        List<Integer> jt2019 = new ArrayList<>(), jt2013 = new ArrayList<>();
        for (JsonObject v : vehicles) {
            (v.get("jt2019").getAsBoolean() ? jt2019 : jt2013).add(v.get("id").getAsInt());
        }
        ByteBuffer b = buffer(ByteOrder.LITTLE_ENDIAN, 8 + 4 * vehicles.size());
        b.putInt(jt2019.size());
        jt2019.forEach(b::putInt);
        b.putInt(jt2013.size());
        jt2013.forEach(b::putInt);
        push(s, 4115, b);
    }

    private static void pushOnline(Session s, List<JsonObject> vehicles) {
        ByteBuffer b = buffer(ByteOrder.LITTLE_ENDIAN, 4 + 5 * vehicles.size());
        b.putInt(vehicles.size());
        for (JsonObject v : vehicles) {
            b.putInt(v.get("id").getAsInt()).put((byte) v.get("online").getAsInt());
        }
        push(s, 4103, b);
    }

    /** GPS lists 4104 (2013) / 4609 (2019), and alarm lists 4105 / 4610 for vehicles in alarm. */
    private static void pushGps(Session s, List<JsonObject> vehicles) {
        for (boolean is2019 : new boolean[]{false, true}) {
            List<JsonObject> gps = new ArrayList<>(), alarms = new ArrayList<>();
            for (JsonObject v : vehicles) {
                if (v.get("jt2019").getAsBoolean() == is2019) {
                    gps.add(v);
                    if (v.has("alarm")) {
                        alarms.add(v);
                    }
                }
            }
            if (!gps.isEmpty()) {
                ByteBuffer b = buffer(ByteOrder.BIG_ENDIAN, 2 + 34 * gps.size());
                b.putShort((short) gps.size());
                gps.forEach(v -> record(b, v, is2019));
                push(s, is2019 ? 4609 : 4104, b);
            }
            if (!alarms.isEmpty()) {
                ByteBuffer b = buffer(ByteOrder.LITTLE_ENDIAN, 3 + 41 * alarms.size());
                b.put((byte) 0).putShort((short) alarms.size());
                for (JsonObject v : alarms) {
                    record(b, v, is2019);
                    b.putInt((int) (System.currentTimeMillis() / 1000)).put((byte) 1);
                    int type = v.get("alarm").getAsInt();
                    if (is2019) {
                        b.putShort((short) type);
                    } else {
                        b.put((byte) type);
                    }
                }
                push(s, is2019 ? 4610 : 4105, b);
            }
        }
    }

    private static void record(ByteBuffer b, JsonObject v, boolean is2019) {
        b.putInt(v.get("id").getAsInt()).putInt((int) (System.currentTimeMillis() / 1000))
                .putInt((int) Math.round(v.get("lat").getAsDouble() * 1e6)).putInt((int) Math.round(v.get("lng").getAsDouble() * 1e6))
                .putShort((short) v.get("speed").getAsInt()).putShort((short) v.get("angle").getAsInt())
                .putInt(v.get("miles").getAsInt()).putInt(v.get("status").getAsInt());
        if (is2019) {
            b.putShort((short) 0);
        }
    }

    private static List<JsonObject> list(JsonObject v) {
        List<JsonObject> list = new ArrayList<>();
        list.add(v);
        return list;
    }

    private static ByteBuffer buffer(ByteOrder order, int size) {
        return ByteBuffer.allocate(size).order(order);
    }

    private static void push(Session s, int cmd, ByteBuffer b) {
        byte[] bytes = new byte[b.position()];
        System.arraycopy(b.array(), 0, bytes, 0, bytes.length);
        s.pushes.add(object("CMD", cmd, "DATA", Base64.getEncoder().encodeToString(bytes)));
    }
}
