package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Stand-in for the site builder's servers, which can't be had here (not the product's code).
 * Two okhttp MockWebServers on 127.0.0.1, one for http and one for https, reached through the JVM's proxy
 * properties, so the code's fixed hosts stay as they are. Requests are routed on host and path to the
 * areas' routes (SiteRoutes, ...), which answer from the sample site's data files (stubs/server/data) and
 * from what earlier calls stored in this server's state.
 */
public class StubServer implements Closeable {

    /** One request: its full URL, the recorded request and the path segments that matched a "*". */
    public static final class Exchange {
        public final HttpUrl url;
        public final RecordedRequest request;
        public final List<String> args;
        private String body;

        Exchange(HttpUrl url, RecordedRequest request, List<String> args) {
            this.url = url;
            this.request = request;
            this.args = args;
        }

        public String arg(int i) {
            return args.get(i);
        }

        public String body() {
            if (body == null) {
                body = request.getBody().readUtf8();
            }
            return body;
        }

        /** A field of an url-encoded form body. */
        public String form(String name) {
            HttpUrl parsed = HttpUrl.parse("http://form/?" + body());
            return parsed == null ? null : parsed.queryParameter(name);
        }
    }

    public interface Route {
        MockResponse serve(Exchange exchange) throws Exception;
    }

    private static final Gson GSON = new Gson();

    private final Map<String, Route> mRoutes = new LinkedHashMap<>();
    private final MockWebServer mHttp = new MockWebServer();
    private final MockWebServer mHttps = new MockWebServer();

    /** What earlier calls stored, by name. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    /** Every request served, as "METHOD url", in order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public static StubServer start() throws Exception {
        StubServer server = new StubServer();
        SiteRoutes.register(server);
        LiveRoutes.register(server);
        WebRoutes.register(server);
        AppRoutes.register(server);
        AuthRoutes.register(server);
        UpdateRoutes.register(server);
        server.listen();
        return server;
    }

    /** Adds a route: "GET host /path/with/*" ("*" matches one path segment, "**" the rest). */
    public void route(String method, String host, String path, Route route) {
        mRoutes.put(method + " " + host + " " + path, route);
    }

    private void listen() throws Exception {
        mHttp.setDispatcher(new StubDispatcher(false));
        mHttps.setDispatcher(new StubDispatcher(true));
        mHttps.useHttps(sslContext().getSocketFactory(), true);
        mHttps.setProtocols(java.util.Collections.singletonList(okhttp3.Protocol.HTTP_1_1));
        mHttp.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        mHttps.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mHttp.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(mHttps.getPort()));
    }

    /** The key store made at build time, which the test JVM also trusts. */
    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        // The JDK's TLS tables are set up now, with the security providers of this moment: set up later in the
        // server's thread, once Robolectric has put Conscrypt first, they fail on curves Conscrypt lacks.
        context.createSSLEngine();
        return context;
    }

    @Override
    public void close() throws IOException {
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
        mHttp.shutdown();
        mHttps.shutdown();
    }

    private final class StubDispatcher extends Dispatcher {
        private final boolean mTls;

        StubDispatcher(boolean tls) {
            mTls = tls;
        }

        @Override
        public MockResponse peek() {
            // The https server first answers the proxy's CONNECT, then speaks TLS in the tunnel.
            return mTls ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : super.peek();
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("CONNECT".equals(request.getMethod())) {
                return new MockResponse();
            }
            String target = request.getRequestLine().split(" ")[1];
            HttpUrl url = target.startsWith("/")
                    ? HttpUrl.parse((mTls ? "https://" : "http://") + request.getHeader("Host") + target)
                    : HttpUrl.parse(target);
            log.add(request.getMethod() + " " + url);
            try {
                return StubServer.this.dispatch(url, request);
            } catch (Exception e) {
                return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
        }
    }

    private MockResponse dispatch(HttpUrl url, RecordedRequest request) throws Exception {
        List<String> segments = url.pathSegments();
        for (Map.Entry<String, Route> entry : mRoutes.entrySet()) {
            String[] key = entry.getKey().split(" ");
            if (!key[0].equals(request.getMethod()) || !key[1].equals(url.host())) {
                continue;
            }
            List<String> args = match(key[2].substring(1).split("/"), segments);
            if (args != null) {
                MockResponse response = entry.getValue().serve(new Exchange(url, request, args));
                if (response != null) {
                    return response;
                }
            }
        }
        return notFound();
    }

    private static List<String> match(String[] pattern, List<String> segments) {
        List<String> args = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("**")) {
                args.add(String.join("/", segments.subList(i, segments.size())));
                return args;
            }
            if (i >= segments.size()) {
                return null;
            }
            if (pattern[i].equals("*")) {
                args.add(segments.get(i));
            } else if (!pattern[i].equals(segments.get(i))) {
                return null;
            }
        }
        return pattern.length == segments.size() ? args : null;
    }

    // ---- answers and data files ----

    public static MockResponse json(Object body) {
        String text = body instanceof String ? (String) body : GSON.toJson(body);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(text);
    }

    public static MockResponse notFound() {
        return new MockResponse().setResponseCode(404).setBody("not found");
    }

    /** A data file of stubs/server/data, or null when there is none. */
    public static JsonElement data(String path) {
        InputStream in = StubServer.class.getResourceAsStream("/server/" + path);
        if (in == null) {
            return null;
        }
        try (InputStreamReader reader = new InputStreamReader(in, "UTF-8")) {
            return new JsonParser().parse(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The users of the sample data, by id. */
    public static JsonObject users() {
        return data("users.json").getAsJsonObject();
    }
}
