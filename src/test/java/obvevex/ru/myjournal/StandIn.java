/*
 * Helpers shared by the tests. start clears two app singletons, then starts a JournalServer on the
 * ports of the two server-list URLs in BuildConfig. launch builds the manifest's launcher
 * activity, next builds the activity another one started, and logIn fills the login screen and
 * returns what it starts. waitFor runs the main looper in short steps while worker threads keep
 * going in real time. picture draws a window into a PNG file.
 */
package obvevex.ru.myjournal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import journalserver.JournalServer;

/** Starts the stand-in server on the ports of the build's server-list addresses, and waits. */
public final class StandIn {
    public static final String SCHOOL = "http://127.0.0.1:" + port(BuildConfig.REQUEST_SERVERS_URL) + "/school1/";
    public static final String ESIA_SCHOOL = "http://127.0.0.1:" + port(BuildConfig.REQUEST_SERVERS_URL) + "/school2/";

    /**
     * These must equal the Server names that the server list returns, since logIn and the tests
     * match rows by them.
     */
    public static final String SCHOOL_NAME = "Школа №1 (вход по паролю)";
    public static final String ESIA_SCHOOL_NAME = "Гимназия №2 (вход через ЕСИА)";

    private StandIn() {
    }

    /** Starts the stand-in, with the app's process-wide singletons as a new process has them. */
    public static JournalServer start() throws Exception {
        for (Class<?> singleton : new Class<?>[]{obvevex.ru.myjournal.event.BusProvider.class,
                obvevex.ru.myjournal.manager.PermissionsManager.class}) {
            // Each class must declare a static field named instance; it is set to null by
            // reflection so the next getInstance call builds a new object, and a missing field
            // throws NoSuchFieldException.
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The second port serves the debug server list; the seed file is resolved against the
        // working directory of the test run.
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
        // The deadline is 20 seconds of wall-clock time. Each round advances the looper by 20 ms,
        // checks the condition, then sleeps 20 ms so that network and worker threads can progress.
        // A condition that is already true still gets one idle round first.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The app as its launcher starts it: the manifest's launcher activity, created and resumed. */
    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest must declare a launcher activity for the package; its class name is turned
        // into a class and built through Robolectric's create, start and resume.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    public static Activity next(Activity from) throws InterruptedException {
        // The one-element array lets the lambda hand out the intent; getNextStartedActivity takes
        // each started intent off the queue, so successive calls follow successive starts.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> next = Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(next, intent[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** On the login screen: picks the server from the region dialog, enters the login and presses enter. */
    public static Activity logIn(Activity login, String server, String user, String password) throws InterruptedException {
        login.findViewById(R.id.btn_region).performClick();
        // The server dialog is the latest Dialog shown and counts as ready once its list has rows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView().getCount() > 0);
        ListView servers = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Rows are read through getItemAtPosition as Server objects, and each one whose name
        // equals the given one is clicked; when none matches, nothing is clicked.
        for (int i = 0; i < servers.getCount(); i++) {
            if (server.equals(((obvevex.ru.myjournal.api.pojo.servers.Server) servers.getItemAtPosition(i)).getName())) {
                servers.performItemClick(servers.getAdapter().getView(i, null, servers), i, i);
            }
        }
        ((EditText) login.findViewById(R.id.login)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_enter).performClick();
        // This waits, for up to waitFor's deadline, for the activity that the enter button starts
        // and builds it.
        return next(login);
    }

    /** Writes a picture of the activity's window. */
    public static void picture(Activity activity, String file) throws Exception {
        // Idling first runs pending main-looper tasks before the decor view is drawn at its
        // laid-out size.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target file's directory must already exist, or FileOutputStream throws; PNG is
        // lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
