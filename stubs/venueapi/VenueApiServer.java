// Stand-in for the venue's REST API server: serves PEService's paths on loopback from in-memory state.
package venueapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State is the seed JSON as Gson trees (root: venueId, venueName, members, promotions, offers, games,
 * flashMessages, attractors, banners, aboutItems, geofences, venueConfig, theme). A member is
 * {mobile, pin, user} and gets at load its own deep copy of the lists in MEMBER_LISTS, plus gameResults.
 * Seed values of the keys in TIME_KEYS are offsets in ms from load time and become epoch ms at load.
 * All state access holds the lock of the server object.
 */
public class VenueApiServer {
    static final Set<String> TIME_KEYS = Set.of("nextDrawingDate", "promotionStartMillis", "promotionEndMillis",
            "lastAwardedFreeEntryMillis", "nextAwardedFreeEntryMillis", "epochTimePlayableAt", "timeCreatedAt",
            "timeUpdateddAt", "startDateEpoch", "endDateEpoch", "expiryTime", "timeLastUpdated",
            "memberExpirationTimeMillis", "memberSinceTimeMillis");
    static final String[] MEMBER_LISTS = {"promotions", "offers", "games", "flashMessages"};
    static final long GAME_COOLDOWN_MS = 60 * 60 * 1000L;
    static final long FREE_ENTRY_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    private record Reply(int status, JsonElement body) {}

    private static final Reply OK = new Reply(200, null);

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject state;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> verifications = new HashMap<>();
    private final Map<String, List<String>> tokens = new HashMap<>(); // every token issued stays valid
    private final Map<String, String> gameTokens = new HashMap<>(); // "userId/gameId" -> token
    private final List<JsonObject> appStates = new ArrayList<>();
    private final List<JsonObject> registrations = new ArrayList<>();
    private final List<JsonObject> locations = new ArrayList<>();
    private Map<String, String> lastHeaders = new HashMap<>();

    public VenueApiServer(int port, Path seed) throws IOException {
        state = gson.fromJson(Files.readString(seed), JsonObject.class);
        toEpoch(state, System.currentTimeMillis());
        for (JsonElement m : state.getAsJsonArray("members")) {
            JsonObject member = m.getAsJsonObject();
            for (String list : MEMBER_LISTS) member.add(list, state.getAsJsonArray(list).deepCopy());
            for (JsonElement f : member.getAsJsonArray("flashMessages")) {
                f.getAsJsonObject().addProperty("userID", userId(member));
            }
            member.add("gameResults", new JsonArray());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() { server.start(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public synchronized String smsCodeFor(String userId) { return smsCodes.get(userId); }

    public synchronized String tokenFor(String userId) {
        List<String> issued = tokens.get(userId);
        return issued == null ? null : issued.get(issued.size() - 1);
    }

    public synchronized String issueToken(String userId) {
        String token = randomHex();
        tokens.computeIfAbsent(userId, k -> new ArrayList<>()).add(token);
        return token;
    }

    public JsonObject state() { return state; }

    public synchronized List<JsonObject> appStates() { return new ArrayList<>(appStates); }

    public synchronized List<JsonObject> notificationRegistrations() { return new ArrayList<>(registrations); }

    public synchronized List<JsonObject> locations() { return new ArrayList<>(locations); }

    public synchronized Map<String, String> lastHeaders() { return new HashMap<>(lastHeaders); }

    public static void main(String[] args) throws Exception {
        VenueApiServer server = new VenueApiServer(Integer.parseInt(args[0]), Path.of(args[1]));
        server.start();
        System.out.println("Venue API stand-in on " + server.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out;
            int status;
            synchronized (this) {
                Map<String, String> headers = new HashMap<>();
                ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
                lastHeaders = headers;
                Reply reply;
                try {
                    JsonObject body = text.isBlank() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
                    reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath().substring(1), body,
                            headers.get("authorization"));
                } catch (RuntimeException e) { // a body or path value that does not parse
                    System.err.println("Venue API stand-in: " + e);
                    reply = new Reply(400, null);
                }
                status = reply.status();
                out = reply.body() == null ? null : gson.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
            }
            if (out != null) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out == null ? -1 : out.length);
            if (out != null) ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    private Reply route(String method, String path, JsonObject b, String auth) {
        String[] s = path.split("/");
        long now = System.currentTimeMillis();
        // Paths with /user/{userId}/ need a token issued to that member, except signup and a logged-out app state.
        JsonObject member = null;
        int u = List.of(s).indexOf("user");
        if (u >= 0 && u + 1 < s.length && !path.contains("/signup/")
                && !(s[u + 1].equals("LOGGED_OUT") && path.endsWith("/register-app-state"))) {
            List<String> issued = tokens.getOrDefault(s[u + 1], List.of());
            if (auth == null || !auth.startsWith("Bearer ") || !issued.contains(auth.substring(7))) return new Reply(401, null);
            member = member(s[u + 1]);
        }
        String[] a;
        if (match(method, s, "POST v1/user/signup/verify-number") != null) {
            List<JsonObject> found = byMobile(b);
            JsonObject r = new JsonObject();
            r.addProperty("foundNumber", !found.isEmpty());
            r.addProperty("isUnique", found.size() == 1);
            return new Reply(200, r);
        }
        if (match(method, s, "POST v2/user/signup/user-start") != null) {
            List<JsonObject> found = byMobile(b);
            JsonObject m = found.size() == 1 ? found.get(0) : found.stream()
                    .filter(x -> user(x).get("cmsplayerId").getAsString().equals(str(b, "cmsPlayerId")))
                    .findFirst().orElse(null);
            if (m == null) return new Reply(204, null);
            String code = String.format("%06d", random.nextInt(1_000_000));
            smsCodes.put(userId(m), code);
            System.out.println("SMS to " + str(m, "mobile") + ": your code is " + code);
            return new Reply(200, obj("userId", new JsonPrimitive(userId(m))));
        }
        if (match(method, s, "POST v2/user/signup/verify-sms") != null) {
            String id = str(b, "userId"), code = smsCodes.get(id);
            if (code == null || !code.equals(str(b, "smsCode"))) return new Reply(204, null);
            int verificationId = 100_000 + random.nextInt(900_000);
            verifications.put(id, verificationId);
            JsonObject r = obj("userId", new JsonPrimitive(id));
            r.addProperty("verificationId", verificationId);
            return new Reply(200, r);
        }
        if ((a = match(method, s, "POST v2/user/*/signup/mobile-complete")) != null) {
            JsonObject m = member(a[0]);
            String code = smsCodes.get(a[0]), pin = str(b, "pinCode");
            Integer verificationId = verifications.get(a[0]);
            if (m == null || code == null || verificationId == null || pin == null || !code.equals(str(b, "smsCode"))
                    || !b.has("verificationId") || b.get("verificationId").getAsInt() != verificationId) {
                return new Reply(400, null);
            }
            verifications.remove(a[0]);
            m.addProperty("pin", pin);
            return signedIn(m);
        }
        if ((a = match(method, s, "POST v1/auth/*/login")) != null) {
            JsonObject m = member(a[0]);
            if (m == null || str(m, "pin") == null || !str(m, "pin").equals(str(b, "pinCode"))) return new Reply(401, null);
            return signedIn(m);
        }
        if (match(method, s, "GET v1/user/*/promotions") != null) {
            for (JsonElement p : member.getAsJsonArray("promotions")) renewFreeEntry(p.getAsJsonObject(), now);
            return new Reply(200, obj("promotions", member.get("promotions")));
        }
        if ((a = match(method, s, "POST v1/user/*/promotions/*/redeem")) != null) {
            JsonObject p = find(member, "promotions", "promotionId", a[1]);
            if (p == null) return new Reply(404, null);
            renewFreeEntry(p, now);
            if (!p.get("isFreeEntryEligible").getAsBoolean()) return new Reply(400, null);
            p.addProperty("earnedEntriesForNextDrawingDate", p.get("earnedEntriesForNextDrawingDate").getAsInt() + 1);
            p.addProperty("isFreeEntryEligible", false);
            p.addProperty("lastAwardedFreeEntryMillis", now);
            p.addProperty("nextAwardedFreeEntryMillis", now + FREE_ENTRY_INTERVAL_MS);
            return new Reply(200, obj("promotion", p));
        }
        if (match(method, s, "GET v2/user/*/offers") != null) return new Reply(200, obj("offers", member.get("offers")));
        if ((a = match(method, s, "POST v2/user/*/offers/*/redeem")) != null) {
            return setFlag(find(member, "offers", "playerOfferId", a[1]), "redeemed");
        }
        if (match(method, s, "GET v1/user/*/attractors") != null) return new Reply(200, obj("attractors", state.get("attractors")));
        if (match(method, s, "GET v2/user/*/games") != null) {
            JsonArray games = new JsonArray();
            for (JsonElement g : member.getAsJsonArray("games")) games.add(without(g.getAsJsonObject(), "gameCode"));
            return new Reply(200, obj("games", games));
        }
        if ((a = match(method, s, "GET v2/user/*/games/*")) != null) {
            JsonObject g = find(member, "games", "gameId", a[1]);
            if (g == null) return new Reply(404, null);
            if (g.get("epochTimePlayableAt").getAsLong() > now) return new Reply(403, null);
            String token = randomHex();
            gameTokens.put(a[0] + "/" + a[1], token);
            JsonObject r = obj("gameToken", new JsonPrimitive(token));
            r.add("gameCode", g.get("gameCode"));
            return new Reply(200, r);
        }
        if ((a = match(method, s, "POST v2/user/*/games/*/complete")) != null) {
            JsonObject g = find(member, "games", "gameId", a[1]);
            if (g == null) return new Reply(404, null);
            String token = gameTokens.get(a[0] + "/" + a[1]);
            if (token == null || !token.equals(str(b, "gameToken"))) return new Reply(400, null);
            gameTokens.remove(a[0] + "/" + a[1]);
            g.addProperty("epochTimePlayableAt", now + GAME_COOLDOWN_MS);
            b.add("gameId", g.get("gameId"));
            member.getAsJsonArray("gameResults").add(b);
            return OK;
        }
        if (match(method, s, "GET v1/user/*/flash-messages-v2") != null) {
            return new Reply(200, obj("messages", member.get("flashMessages")));
        }
        if ((a = match(method, s, "POST v1/user/*/flash-message-seen/*")) != null) {
            return setFlag(find(member, "flashMessages", "flashMessageId", a[1]), "isSeen");
        }
        if ((a = match(method, s, "POST v1/user/*/flash-message-dismissed/*")) != null) {
            return setFlag(find(member, "flashMessages", "flashMessageId", a[1]), "isDismissed");
        }
        if (match(method, s, "GET v1/user/*/app-about-items") != null) {
            return new Reply(200, obj("appAboutItems", state.get("aboutItems")));
        }
        if (match(method, s, "GET v1/user/*/user-profile") != null) return new Reply(200, obj("user", member.get("user")));
        if (match(method, s, "GET v1/user/*/venue-config") != null) {
            JsonObject r = state.getAsJsonObject("venueConfig").deepCopy();
            r.add("appBanners", state.get("banners"));
            return new Reply(200, r);
        }
        if (match(method, s, "GET v1/user/*/venue-theme") != null) return new Reply(200, theme());
        if ((a = match(method, s, "GET v1/public/venue/*/theme")) != null) {
            return a[0].equals(state.get("venueId").getAsString()) ? new Reply(200, theme()) : new Reply(404, null);
        }
        if ((a = match(method, s, "POST v1/user/*/register-notifications")) != null) return record(registrations, b, a[0]);
        if ((a = match(method, s, "POST v1/user/*/register-app-state")) != null) return record(appStates, b, a[0]);
        if ((a = match(method, s, "POST v1/geo/user/*/my-location")) != null) return record(locations, b, a[0]);
        if (match(method, s, "GET v1/geo/get-geofences") != null) return geofences(null);
        if (match(method, s, "POST v1/geo/search-geofences") != null) return geofences(b);
        return new Reply(404, null);
    }

    /** The values of the "*" segments when method and path fit the pattern ("GET v1/user/x/y"), else null. */
    private static String[] match(String method, String[] s, String pattern) {
        String[] p = pattern.split("[ /]");
        if (!p[0].equals(method) || p.length - 1 != s.length) return null;
        List<String> values = new ArrayList<>();
        for (int i = 0; i < s.length; i++) {
            if (p[i + 1].equals("*")) values.add(s[i]);
            else if (!p[i + 1].equals(s[i])) return null;
        }
        return values.toArray(new String[0]);
    }

    private List<JsonObject> byMobile(JsonObject b) {
        List<JsonObject> found = new ArrayList<>();
        if (!b.has("venueId") || b.get("venueId").getAsInt() != state.get("venueId").getAsInt()) return found;
        for (JsonElement m : state.getAsJsonArray("members")) {
            if (str(m.getAsJsonObject(), "mobile").equals(str(b, "mobile"))) found.add(m.getAsJsonObject());
        }
        return found;
    }

    private JsonObject member(String userId) {
        for (JsonElement m : state.getAsJsonArray("members")) {
            if (userId(m.getAsJsonObject()).equals(userId)) return m.getAsJsonObject();
        }
        return null;
    }

    private Reply signedIn(JsonObject m) {
        JsonObject r = obj("user", m.get("user"));
        r.addProperty("authToken", issueToken(userId(m)));
        return new Reply(200, r);
    }

    /** An interval promotion whose next free entry time has come is eligible again. */
    private static void renewFreeEntry(JsonObject p, long now) {
        JsonElement next = p.get("nextAwardedFreeEntryMillis");
        if ("INTERVAL_REDEEMABLE".equals(str(p, "promotionType")) && next != null && !next.isJsonNull()
                && next.getAsLong() <= now) {
            p.addProperty("isFreeEntryEligible", true);
        }
    }

    private static Reply setFlag(JsonObject item, String flag) {
        if (item == null) return new Reply(404, null);
        item.addProperty(flag, true);
        return OK;
    }

    private static JsonObject find(JsonObject member, String list, String idKey, String id) {
        for (JsonElement e : member.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(idKey).getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject theme() {
        JsonObject r = state.getAsJsonObject("venueConfig").deepCopy();
        state.getAsJsonObject("theme").entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        return r;
    }

    private Reply record(List<JsonObject> list, JsonObject body, String userId) {
        body.addProperty("userId", userId);
        list.add(body);
        return OK;
    }

    /** All geofences, or those whose radius (metres) holds the body's latitude and longitude. */
    private Reply geofences(JsonObject at) {
        JsonArray r = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("geofences")) {
            JsonObject g = e.getAsJsonObject();
            JsonArray loc = g.getAsJsonArray("location");
            if (at == null || metres(at.get("latitude").getAsDouble(), at.get("longitude").getAsDouble(),
                    loc.get(1).getAsDouble(), loc.get(0).getAsDouble()) <= g.get("radius").getAsDouble()) {
                r.add(without(g, "radius"));
            }
        }
        return new Reply(200, obj("geofences", r));
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    /** Turns the seed's time offsets (keys in TIME_KEYS) into epoch ms from now. */
    private static void toEpoch(JsonElement e, long now) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) toEpoch(x, now);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : new ArrayList<>(o.keySet())) {
                JsonElement v = o.get(key);
                if (TIME_KEYS.contains(key) && v.isJsonPrimitive()) o.addProperty(key, now + v.getAsLong());
                else toEpoch(v, now);
            }
        }
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static JsonObject user(JsonObject member) { return member.getAsJsonObject("user"); }

    private static String userId(JsonObject member) { return user(member).get("userId").getAsString(); }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject without(JsonObject o, String key) {
        JsonObject copy = o.deepCopy();
        copy.remove(key);
        return copy;
    }
}
