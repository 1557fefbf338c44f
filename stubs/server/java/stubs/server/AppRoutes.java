package stubs.server;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Stand-in routes of the sample site's pages that the app's menus, ad and notice link to (not the product's
 * code): "/a/b" on the site's host answers stubs/server/data/sites/ID/www/a/b.html; other paths fall through.
 */
final class AppRoutes {

    private AppRoutes() {
    }

    static void register(StubServer server) {
        server.route("GET", WebRoutes.SITE_HOST, "/**", e -> {
            byte[] page = e.arg(0).isEmpty() ? null : WebRoutes.siteFile(e.arg(0) + ".html");
            return page == null ? null : new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody(new Buffer().write(page));
        });
    }
}
