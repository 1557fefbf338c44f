package stubs.server;

import com.google.gson.JsonElement;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in routes of the sample site's sign-in (not the product's code; sign-in is not rebuilt): the site's
 * sign-in form takes a user's mobile number and issues a one-time auth token, sent on to the authorization
 * URL; that URL answers 302 with a new session cookie, named access_token as its value is the user's access
 * token too (SiteRoutes' user-id takes it), and the redirect target; logout ends the session of the cookie it
 * is sent. Sessions issued here are kept in this server's state, beside sessions.json.
 */
final class AuthRoutes {

    static final String SESSION = "access_token";
    /** Auth tokens issued and not yet used, to the user id. */
    static final String AUTH_TOKENS = "authTokens";
    /** Session cookies ("access_token=...") issued at sign-in, to the user id. */
    static final String SESSIONS = "sessions";

    private AuthRoutes() {
    }

    static void register(final StubServer server) {
        final String home = "http://" + WebRoutes.SITE_HOST;
        server.route("POST", WebRoutes.SITE_HOST, "/auth/api/sign-in", e -> {
            String userId = userByMobile(e.form("mobile"));
            if (userId == null) {
                return new MockResponse().setResponseCode(401);
            }
            String token = UUID.randomUUID().toString();
            map(server, AUTH_TOKENS).put(token, userId);
            HttpUrl.Builder next = HttpUrl.parse(home + "/auth/api/authorization").newBuilder()
                    .addQueryParameter("auth_token", token);
            if (e.form("redirect") != null) {
                next.addQueryParameter("redirect", e.form("redirect"));
            }
            return redirect(next.addQueryParameter("site_id", WebRoutes.SITE_ID).build().toString());
        });
        server.route("GET", WebRoutes.SITE_HOST, "/auth/api/authorization", e -> {
            String token = e.url.queryParameter("auth_token");
            String userId = token == null ? null : map(server, AUTH_TOKENS).remove(token);
            if (userId == null || !WebRoutes.SITE_ID.equals(e.url.queryParameter("site_id"))) {
                return new MockResponse().setResponseCode(403);
            }
            String session = SESSION + "=" + UUID.randomUUID();
            map(server, SESSIONS).put(session, userId);
            return redirect(target(e, home + "/")).setHeader("Set-Cookie", session + "; Path=/");
        });
        server.route("GET", WebRoutes.SITE_HOST, "/auth/api/logout", e -> {
            String cookies = e.request.getHeader("Cookie");
            for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
                map(server, SESSIONS).remove(cookie.trim());
            }
            return redirect(target(e, home + "/")).setHeader("Set-Cookie", SESSION + "=; Path=/; Max-Age=0");
        });
    }

    /** The user a session cookie was issued to here, or null. */
    static String userBySession(StubServer server, String cookie) {
        return map(server, SESSIONS).get(cookie);
    }

    /** The request's "redirect" parameter, or the fallback without one. */
    private static String target(StubServer.Exchange e, String fallback) {
        String redirect = e.url.queryParameter("redirect");
        return redirect == null ? fallback : redirect;
    }

    private static MockResponse redirect(String location) {
        return new MockResponse().setResponseCode(302).setHeader("Location", location);
    }

    private static String userByMobile(String mobile) {
        for (Map.Entry<String, JsonElement> user : StubServer.users().entrySet()) {
            if (user.getValue().getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return user.getKey();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> map(StubServer server, String name) {
        return (Map<String, String>) server.state.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }
}
