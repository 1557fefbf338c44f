package stubs.server;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import okio.Okio;

/**
 * Stand-in routes of the app host's update and push services (not the product's code): the apk files that a
 * site's version.json points at, from stubs/server/data/sites/ID/download, and push click acknowledgements,
 * kept in this server's state.
 */
final class UpdateRoutes {

    /** Acknowledged push clicks, as "siteId/pushId", in order. */
    static final String PUSH_ACKS = "pushAcks";

    private UpdateRoutes() {
    }

    static void register(final StubServer server) {
        server.route("GET", SiteRoutes.APP_HOST, "/app/*/download/*", e -> {
            InputStream in = UpdateRoutes.class.getResourceAsStream(
                    "/server/sites/" + e.arg(0) + "/download/" + e.arg(1));
            if (in == null) {
                return StubServer.notFound();
            }
            try {
                return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                        .setBody(new Buffer().write(Okio.buffer(Okio.source(in)).readByteArray()));
            } finally {
                in.close();
            }
        });
        server.route("POST", SiteRoutes.APP_HOST, "/app/*/push/click-ack", e -> {
            String pushId = e.form("push_id");
            if (pushId == null || pushId.isEmpty() || StubServer.data("sites/" + e.arg(0) + "/config.json") == null) {
                return new MockResponse().setResponseCode(400);
            }
            pushAcks(server).add(e.arg(0) + "/" + pushId);
            return new MockResponse().setResponseCode(204);
        });
    }

    @SuppressWarnings("unchecked")
    static List<String> pushAcks(StubServer server) {
        return (List<String>) server.state.computeIfAbsent(PUSH_ACKS,
                k -> Collections.synchronizedList(new ArrayList<String>()));
    }
}
