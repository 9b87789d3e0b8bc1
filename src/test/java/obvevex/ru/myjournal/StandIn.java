package obvevex.ru.myjournal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import journalserver.JournalServer;

/** Starts the stand-in server on the ports of the build's server-list addresses, and waits. */
public final class StandIn {
    public static final String SCHOOL = "http://127.0.0.1:" + port(BuildConfig.REQUEST_SERVERS_URL) + "/school1/";
    public static final String ESIA_SCHOOL = "http://127.0.0.1:" + port(BuildConfig.REQUEST_SERVERS_URL) + "/school2/";

    private StandIn() {
    }

    public static JournalServer start() throws Exception {
        return JournalServer.start(port(BuildConfig.REQUEST_SERVERS_URL), port(BuildConfig.REQUEST_SERVERS_URL_DEBUG),
                Paths.get("stubs/server/seed.json"));
    }

    private static int port(String url) {
        URI uri = URI.create(url);
        if (!"127.0.0.1".equals(uri.getHost())) {
            throw new IllegalStateException("Build with -Drequest.servers.url=http://127.0.0.1:PORT (see README): " + url);
        }
        return uri.getPort();
    }

    /** Runs the main looper until the condition holds, while the network and worker threads go on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
