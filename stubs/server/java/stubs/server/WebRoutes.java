package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import okio.ByteString;
import okio.Okio;

/**
 * Stand-in routes of the sample site's pages and static files and of the upload service (not the
 * product's code): the site's files from stubs/server/data/sites/ID/www, static ones with cache headers
 * (max-age, ETag, 304 on If-None-Match); uploads are kept in this server's state and served back.
 */
final class WebRoutes {

    static final String SITE_HOST = "www.sample-site.example";
    static final String SITE_ID = "6185302";
    static final int MAX_AGE = 600;

    /** Uploaded files by "n/name". */
    static final String UPLOADS = "uploads";

    private WebRoutes() {
    }

    static void register(final StubServer server) {
        server.route("GET", SITE_HOST, "/", e -> {
            byte[] page = siteFile("index.html");
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody(new Buffer().write(page));
        });
        server.route("GET", SITE_HOST, "/static/**", e -> {
            byte[] file = siteFile("static/" + e.arg(0));
            if (file == null) {
                return StubServer.notFound();
            }
            String etag = "\"" + ByteString.of(file).md5().hex() + "\"";
            MockResponse response = new MockResponse().setHeader("Cache-Control", "max-age=" + MAX_AGE)
                    .setHeader("ETag", etag);
            if (etag.equals(e.request.getHeader("If-None-Match"))) {
                return response.setResponseCode(304);
            }
            return response.setHeader("Content-Type", contentType(e.arg(0))).setBody(new Buffer().write(file));
        });
        server.route("POST", SiteRoutes.WWW_HOST, "/club/apiv1/me/upload", e -> {
            Map<String, Upload> uploads = uploads(server);
            Upload upload = Upload.parse(e.request.getHeader("Content-Type"), e.request.getBody());
            if (upload == null) {
                return new MockResponse().setResponseCode(400);
            }
            String key = (uploads.size() + 1) + "/" + upload.name;
            uploads.put(key, upload);
            JsonObject answer = new JsonObject();
            answer.addProperty("url", "http://" + SiteRoutes.WWW_HOST + "/club/files/" + key);
            return StubServer.json(answer);
        });
        server.route("GET", SiteRoutes.WWW_HOST, "/club/files/*/*", e -> {
            Upload upload = uploads(server).get(e.arg(0) + "/" + e.arg(1));
            return upload == null ? StubServer.notFound()
                    : new MockResponse().setHeader("Content-Type", upload.type).setBody(new Buffer().write(upload.data));
        });
    }

    @SuppressWarnings("unchecked")
    static Map<String, Upload> uploads(StubServer server) {
        return (Map<String, Upload>) server.state.computeIfAbsent(UPLOADS, k -> new ConcurrentHashMap<>());
    }

    /** A file of the sample site, or null. */
    static byte[] siteFile(String path) throws IOException {
        InputStream in = WebRoutes.class.getResourceAsStream("/server/sites/" + SITE_ID + "/www/" + path);
        if (in == null) {
            return null;
        }
        try {
            return Okio.buffer(Okio.source(in)).readByteArray();
        } finally {
            in.close();
        }
    }

    static String contentType(String path) {
        if (path.endsWith(".css")) {
            return "text/css; charset=utf-8";
        }
        if (path.endsWith(".js")) {
            return "application/javascript; charset=utf-8";
        }
        return path.endsWith(".png") ? "image/png" : "application/octet-stream";
    }

    /** The "file" part of a multipart form. */
    static final class Upload {
        private static final Pattern NAME = Pattern.compile("filename=\"([^\"]+)\"");
        private static final Pattern TYPE = Pattern.compile("Content-Type: *(\\S+)", Pattern.CASE_INSENSITIVE);

        final String name;
        final String type;
        final byte[] data;

        Upload(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }

        static Upload parse(String contentType, Buffer body) throws IOException {
            int at = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (at < 0) {
                return null;
            }
            String boundary = contentType.substring(at + "boundary=".length());
            long headEnd = body.indexOf(ByteString.encodeUtf8("\r\n\r\n"));
            if (headEnd < 0) {
                return null;
            }
            String head = body.readUtf8(headEnd + 4);
            long end = body.indexOf(ByteString.encodeUtf8("\r\n--" + boundary));
            Matcher name = NAME.matcher(head);
            Matcher type = TYPE.matcher(head);
            if (end < 0 || !name.find()) {
                return null;
            }
            return new Upload(name.group(1), type.find() ? type.group(1) : "application/octet-stream",
                    body.readByteArray(end));
        }
    }
}
