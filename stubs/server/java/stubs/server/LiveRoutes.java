/*
 * Each handler reads the site's live.json again on every request and answers 404 when the site has
 * none. The routes that take a timestamp answer 400 when it is absent or empty. Values that must
 * stay the same across calls live in the server's shared state map. Auth tokens and chat passwords
 * are random UUIDs made on the first request for a key and returned unchanged after that. A site's
 * room list is stored in state on first use, so rooms posted later are appended to it and numbered
 * by its size. Chat user names reach users.json entries only through the live_ prefix.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in routes of the site builder's live service (not the product's code): a site's live rights, info
 * and rooms from stubs/server/data/sites/ID/live.json, rooms created since, auth tokens and chat accounts
 * issued on first request; and, on each site's own host, /club/apiv1/me for the user whose session cookie
 * (stubs/server/data/sessions.json, or one AuthRoutes issued at sign-in) the request sends. Secrets are sent
 * encrypted with the request's timestamp: AES/CBC/PKCS5Padding, key and IV the MD5 of the timestamp string,
 * Base64 text.
 */
final class LiveRoutes {

    static final String LIVE_HOST = "live.sitebuilder.example";
    /** A site user's chat user name is this prefix and the user id. */
    static final String CHAT_PREFIX = "live_";

    private LiveRoutes() {
    }

    static void register(final StubServer server) {
        server.route("GET", LIVE_HOST, "/live/*/valid", e -> valid(live(e.arg(0)) != null));
        server.route("GET", LIVE_HOST, "/live/*/users/*/valid", e -> {
            JsonObject live = live(e.arg(0));
            return valid(live != null && isBroadcaster(live, e.arg(1)));
        });
        server.route("GET", LIVE_HOST, "/live/*/info", e -> {
            JsonObject live = live(e.arg(0));
            String timestamp = e.url.queryParameter("timestamp");
            if (live == null || timestamp == null || timestamp.isEmpty()) {
                return live == null ? StubServer.notFound() : new MockResponse().setResponseCode(400);
            }
            JsonObject info = new JsonObject();
            info.add("space_name", live.get("space_name"));
            info.add("app_key", live.get("app_key"));
            info.addProperty("app_secret", encrypt(live.get("app_secret").getAsString(), timestamp));
            return StubServer.json(info);
        });
        server.route("GET", LIVE_HOST, "/live/*/auth-token", e -> live(e.arg(0)) == null ? StubServer.notFound()
                : new MockResponse().setBody(issued(server, "liveTokens", e.arg(0))));
        server.route("GET", LIVE_HOST, "/live/*/rooms", e -> {
            JsonObject live = live(e.arg(0));
            return live == null ? StubServer.notFound() : StubServer.json(rooms(server, e.arg(0), live));
        });
        server.route("POST", LIVE_HOST, "/live/rooms", e -> {
            String siteId = e.form("site_id");
            JsonObject live = siteId == null ? null : live(siteId);
            JsonObject owner = user(e.form("owner_id"));
            if (live == null || owner == null) {
                return StubServer.notFound();
            }
            if (!isBroadcaster(live, owner.get("mobile").getAsString())) {
                return new MockResponse().setResponseCode(403);
            }
            JsonArray rooms = rooms(server, siteId, live);
            JsonObject room = new JsonObject();
            room.addProperty("OwnerId", e.form("owner_id"));
            synchronized (rooms) {
                room.addProperty("RoomId", "room-" + (rooms.size() + 1));
                room.addProperty("QPPublishUrl", "http://" + live.get("space_name").getAsString()
                        + ".s.qupai.me/live/" + room.get("RoomId").getAsString());
                rooms.add(room);
            }
            return StubServer.json(room);
        });
        server.route("GET", LIVE_HOST, "/live/users/*", e -> {
            String timestamp = e.url.queryParameter("timestamp");
            if (user(e.arg(0)) == null || timestamp == null || timestamp.isEmpty()) {
                return user(e.arg(0)) == null ? StubServer.notFound() : new MockResponse().setResponseCode(400);
            }
            JsonObject account = new JsonObject();
            account.addProperty("username", e.arg(0));
            account.addProperty("password", encrypt(issued(server, "liveChatUsers", e.arg(0)), timestamp));
            return StubServer.json(account);
        });
        for (final Map.Entry<String, JsonElement> site : StubServer.data("sessions.json").getAsJsonObject().entrySet()) {
            server.route("GET", site.getKey(), "/club/apiv1/me", e -> {
                String userId = null;
                String cookies = e.request.getHeader("Cookie");
                for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
                    JsonElement id = site.getValue().getAsJsonObject().get(cookie.trim());
                    String issued = AuthRoutes.userBySession(server, cookie.trim());
                    userId = id != null ? id.getAsString() : issued != null ? issued : userId;
                }
                if (userId == null) {
                    return StubServer.json("{\"msg\":\"not signed in\"}").setResponseCode(401);
                }
                JsonObject user = StubServer.users().getAsJsonObject(userId);
                JsonObject me = new JsonObject();
                me.addProperty("_id", userId);
                me.add("nick", user.get("nick"));
                me.add("nick_name", user.get("nick"));
                me.add("mobile", user.get("mobile"));
                JsonObject avatar = new JsonObject();
                avatar.add("mid_url", user.getAsJsonObject("avatar").get("mid"));
                me.add("avatar", avatar);
                return StubServer.json(me);
            });
        }
    }

    /** The timestamp's encryption of a secret, which the app's NewAes reverses. */
    static String encrypt(String plain, String timestamp) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(timestamp.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes("UTF-8")));
    }

    private static JsonObject live(String siteId) {
        JsonElement live = StubServer.data("sites/" + siteId + "/live.json");
        return live == null ? null : live.getAsJsonObject();
    }

    private static boolean isBroadcaster(JsonObject live, String mobile) {
        for (JsonElement broadcaster : live.getAsJsonArray("broadcasters")) {
            if (broadcaster.getAsString().equals(mobile)) {
                return true;
            }
        }
        return false;
    }

    /** The site user of a chat user name, or null. */
    private static JsonObject user(String chatName) {
        if (chatName == null || !chatName.startsWith(CHAT_PREFIX)) {
            return null;
        }
        return StubServer.users().getAsJsonObject(chatName.substring(CHAT_PREFIX.length()));
    }

    /** The site's rooms: those of its data file (read anew), then those created since. */
    @SuppressWarnings("unchecked")
    static JsonArray rooms(StubServer server, String siteId, JsonObject live) {
        Map<String, JsonArray> rooms = (Map<String, JsonArray>) server.state
                .computeIfAbsent("liveRooms", k -> new ConcurrentHashMap<>());
        return rooms.computeIfAbsent(siteId, k -> live.getAsJsonArray("rooms"));
    }

    /** What was issued under this name for the key, issued now if it was not yet. */
    @SuppressWarnings("unchecked")
    private static String issued(StubServer server, String name, String key) {
        Map<String, String> issued = (Map<String, String>) server.state
                .computeIfAbsent(name, k -> new ConcurrentHashMap<>());
        return issued.computeIfAbsent(key, k -> UUID.randomUUID().toString());
    }

    private static MockResponse valid(boolean valid) {
        JsonObject answer = new JsonObject();
        answer.addProperty("valid", valid);
        return StubServer.json(answer);
    }
}
