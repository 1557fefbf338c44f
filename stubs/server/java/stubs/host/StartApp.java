package stubs.host;

import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * The app's start here (not the product's code; run by the README's command, not by the test suite): the
 * stand-in server, then the app under Robolectric as a user starts it, printing each screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** The server's request log, kept quiet (held here, as the logging system keeps loggers weakly). */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private static StubServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        SERVER_LOG.setLevel(Level.WARNING);
        sServer = StubServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        sServer.close();
    }

    @Test
    public void start() {
        AppHost host = new AppHost();
        String shown = AppHost.describe(host.launch());
        System.out.println(shown);
        for (int step = 0; step < 40; step++) {
            String screen = AppHost.describe(host.run(200));
            if (!screen.equals(shown)) {
                shown = screen;
                System.out.println(shown);
            }
        }
    }
}
