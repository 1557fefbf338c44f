/*
 * Most routes answer a site's JSON file straight from the data folder, with 404 for an unknown or
 * missing site id. The user routes look users up in users.json on each request. The user-id route
 * takes either a token stored in users.json or the value of a session cookie that AuthRoutes
 * issued, so both ways of signing in resolve to a user. A page view posted without a trace id gets
 * 400. Any other increments a counter kept in the server's state under "traceId/traceKey" and
 * answers 204.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in routes of the site builder's site, app, page-view and user services (not the product's code):
 * a site's configs, nav info and version from stubs/server/data/sites/ID, users from users.json.
 */
final class SiteRoutes {

    static final String APP_HOST = "app.sitebuilder.example";
    static final String WWW_HOST = "www.sitebuilder.example";
    static final String MAIN_HOST = "www.site-main.example";
    static final String PV_HOST = "pv.sitebuilder.example";

    /** Page views counted by "traceId/traceKey". */
    static final String PAGE_VIEWS = "pageViews";

    private SiteRoutes() {
    }

    static void register(final StubServer server) {
        server.route("GET", APP_HOST, "/app/*/config-app", e -> siteFile(e.arg(0), "config.json"));
        server.route("GET", APP_HOST, "/app/*/general-app", e -> siteFile(e.arg(0), "general.json"));
        server.route("GET", APP_HOST, "/app/*/version", e -> siteFile(e.arg(0), "version.json"));
        for (String host : new String[]{WWW_HOST, MAIN_HOST}) {
            server.route("GET", host, "/site/ajax-site-public-info",
                    e -> siteFile(e.url.queryParameter("site_id"), "nav.json"));
        }
        server.route("GET", MAIN_HOST, "/club/apiv1/users/*", e -> {
            JsonElement user = StubServer.users().get(e.arg(0));
            if (user == null) {
                return StubServer.notFound();
            }
            JsonObject profile = new JsonObject();
            profile.addProperty("_id", e.arg(0));
            for (String field : new String[]{"nick", "signature", "avatar"}) {
                profile.add(field, user.getAsJsonObject().get(field));
            }
            return StubServer.json(profile);
        });
        server.route("GET", MAIN_HOST, "/club/apiv1/me/user-id", e -> {
            String token = e.url.queryParameter("access_token");
            String userId = userByToken(token);
            userId = userId != null ? userId : AuthRoutes.userBySession(server, AuthRoutes.SESSION + "=" + token);
            if (userId == null) {
                return new MockResponse().setResponseCode(401);
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("user_id", userId);
            JsonObject info = new JsonObject();
            info.add("user_detail", detail);
            return StubServer.json(info);
        });
        server.route("GET", MAIN_HOST, "/app/*/wx-login", e -> {
            JsonElement codes = StubServer.data("sites/" + e.arg(0) + "/wx-codes.json");
            JsonElement userId = codes == null ? null : codes.getAsJsonObject().get(e.url.queryParameter("code"));
            if (userId == null) {
                return new MockResponse().setResponseCode(401);
            }
            JsonElement user = StubServer.users().get(userId.getAsString());
            return StubServer.json(new JsonPrimitive(user.getAsJsonObject().get("access_token").getAsString()).toString());
        });
        server.route("GET", MAIN_HOST, "/apiv1/forums/*/tags", e -> {
            JsonElement forum = forum(e.arg(0));
            return forum == null ? StubServer.notFound() : StubServer.json(forum.getAsJsonObject().get("tags"));
        });
        server.route("GET", MAIN_HOST, "/apiv1/forums/*/tag-option", e -> {
            JsonElement forum = forum(e.arg(0));
            return forum == null ? StubServer.notFound() : StubServer.json(forum);
        });
        server.route("POST", PV_HOST, "/pv", e -> {
            String traceId = e.form("trace_id");
            if (traceId == null || traceId.isEmpty()) {
                return new MockResponse().setResponseCode(400);
            }
            pageViews(server).computeIfAbsent(traceId + "/" + e.form("trace_key"), k -> new AtomicInteger())
                    .incrementAndGet();
            return new MockResponse().setResponseCode(204);
        });
    }

    @SuppressWarnings("unchecked")
    static Map<String, AtomicInteger> pageViews(StubServer server) {
        return (Map<String, AtomicInteger>) server.state.computeIfAbsent(PAGE_VIEWS, k -> new ConcurrentHashMap<>());
    }

    /** A file of a known site, or 404 for an unknown site. */
    static MockResponse siteFile(String siteId, String name) {
        JsonElement file = siteId == null ? null : StubServer.data("sites/" + siteId + "/" + name);
        return file == null ? StubServer.notFound() : StubServer.json(file);
    }

    static String userByToken(String token) {
        for (Map.Entry<String, JsonElement> user : StubServer.users().entrySet()) {
            JsonElement userToken = user.getValue().getAsJsonObject().get("access_token");
            if (token != null && userToken != null && token.equals(userToken.getAsString())) {
                return user.getKey();
            }
        }
        return null;
    }

    private static JsonElement forum(String forumId) {
        return StubServer.data("forums.json").getAsJsonObject().get(forumId);
    }
}
