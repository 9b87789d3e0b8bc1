/*
 * Robolectric tests drive the login screen, ActivityMain and EsiaActivity through their own
 * buttons, dialogs, drawer and tabs, against a JournalServer that setUp starts fresh for each test
 * and tearDown stops. Each test launches the manifest's launcher activity through StandIn, then
 * clicks views, picks list rows or dispatches touches. It then checks the latest toast, which
 * fragments are visible, and the values the app stored through Prefs. Moves between activities are
 * followed with StandIn.next, which builds the activity the previous one started. Background work
 * is awaited with StandIn.waitFor or by idling the main looper.
 */
package obvevex.ru.myjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import journalserver.JournalServer;
import obvevex.ru.myjournal.fragment.DialogServers;
import obvevex.ru.myjournal.fragment.EFragments;
import obvevex.ru.myjournal.login.ActivityLogin;
import obvevex.ru.myjournal.login.EsiaActivity;
import obvevex.ru.myjournal.manager.PermissionsManager;

/** Jobs 1 to 7 of jobs.md: choose a server, debug mode, log in (password, stored session, ESIA), re-login, log out, navigate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SessionTest.PHONE)
public class SessionTest {
    /**
     * Resource qualifiers for the two screen sizes: the class runs on PHONE unless a test's own
     * Config picks TABLET, and the tests reach the screens through the drawer on the phone and
     * through the navigation tabs on the tablet.
     */
    static final String PHONE = "w360dp-h640dp-port";
    static final String TABLET = "sw800dp-w1280dp-h800dp-land";
    /**
     * These are compared with the names in the server dialog's rows; as the tests show, SCHOOL1
     * offers the login and password line and SCHOOL2 offers the ESIA button.
     */
    private static final String SCHOOL1 = StandIn.SCHOOL_NAME;
    private static final String SCHOOL2 = StandIn.ESIA_SCHOOL_NAME;

    /**
     * A new server for every test, so server.failWith and server.expireTokens in one test do not
     * reach the next.
     */
    private JournalServer server;

    @Before
    public void setUp() throws Exception {
        // StandIn.start also clears the BusProvider and PermissionsManager singletons, so state
        // left by an earlier test in this process does not carry over.
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        // Every test starts its server on the same two ports taken from BuildConfig, so the server
        // is stopped here even when a test fails.
        server.stop();
    }

    // ---- helpers: the app's own dialogs and buttons ----

    private static void idle() {
        // This runs only the main-looper tasks that are due now; it does not wait for worker
        // threads, which is why network results are awaited with StandIn.waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher, with school 1 and teacher1, to the journal. */
    private static Activity logIn() throws Exception {
        // StandIn.logIn returns the activity that the login screen starts, which is ActivityMain
        // when the password is accepted.
        return StandIn.logIn(StandIn.launch(), SCHOOL1, "teacher1", "secret1");
    }

    private static String toast() {
        // Gives null while no toast has been shown in the test, which the wrong debug password
        // case checks.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity activity, int id) {
        return activity.getString(id);
    }

    private static FragmentManager fm(Activity activity) {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // Fragments added with a commit are not found by tag until the pending transactions run,
        // so every lookup goes through this call.
        fm.executePendingTransactions();
        return fm;
    }

    private static Fragment fragment(Activity activity, String tag) {
        return fm(activity).findFragmentByTag(tag);
    }

    /** Opens the region dialog and waits for its list. */
    private static ListView openServers(Activity login) throws InterruptedException {
        // The dialog fragment is tagged "server_dialog"; its list fills only once the server list
        // has arrived, so the wait is for at least one row.
        login.findViewById(R.id.btn_region).performClick();
        idle();
        DialogServers dialog = (DialogServers) fragment(login, "server_dialog");
        ListView list = ((MaterialDialog) dialog.getDialog()).getListView();
        StandIn.waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static void chooseServer(Activity login, String name) throws InterruptedException {
        ListView list = openServers(login);
        // Each row is built fresh with a null convertView and read as a TextView. The first row
        // whose text equals the name is clicked, with the position passed as the id. When no row
        // matches, the test fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row).getText().toString().equals(name)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no server " + name);
    }

    private static void enter(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_enter).performClick();
    }

    /**
     * Each tap is a down and an up event with the same timestamp; three taps open the debug
     * password dialog, which the final idle lets the fragment manager add.
     */
    private static void tapTitle(Activity login, int times) {
        View title = login.findViewById(R.id.login_title);
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        idle();
    }

    private static void enterDebugPassword(Activity login, String password) {
        // The password field and the OK button are looked up in the view of the dialog fragment
        // tagged "debug_dialog", not in the activity.
        DialogFragment dialog = (DialogFragment) fragment(login, "debug_dialog");
        ((EditText) dialog.getView().findViewById(R.id.password)).setText(password);
        dialog.getView().findViewById(R.id.btn_ok).performClick();
    }

    /** The button of the screen now shown. */
    private static View button(Activity main, int id) {
        // The first visible fragment, in getFragments order, whose view contains the id wins. On
        // the tablet this finds the logout button; on the phone it finds the menu button of the
        // screen shown.
        for (Fragment f : fm(main).getFragments())
            if (f.isVisible() && f.getView().findViewById(id) != null)
                return f.getView().findViewById(id);
        throw new AssertionError("no button shown");
    }

    /** The drawer slides as it is drawn, which nothing does here: draw it. */
    private static boolean drawerOpen(Activity main) {
        // Advancing the looper clock by a second lets the slide's animation time run out, so the
        // draw below brings the drawer to its end position; the bitmap takes the decor view's
        // laid-out size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = main.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.nav_view));
    }

    /** Opens the drawer with the shown screen's menu button and picks an item. */
    private static void drawer(Activity main, int item) {
        button(main, R.id.btn_menu).performClick();
        // The drawer has to be open after the menu button, and closed again once the item is
        // picked, for the navigation to count.
        assertTrue(drawerOpen(main));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        assertFalse(drawerOpen(main));
    }

    private static boolean loggedIn() {
        // Logged in means a non-empty stored token; after logout or a failed re-login the token
        // reads as empty.
        return !Prefs.getPref("token").isEmpty();
    }

    // ---- choose a server ----

    @Test
    public void chosenServerIsStoredAndShowsItsLoginLine() throws Exception {
        Activity login = StandIn.launch();

        chooseServer(login, SCHOOL1);
        assertEquals(SCHOOL1, Prefs.getPref("server_name"));
        assertEquals(StandIn.SCHOOL, Prefs.getPref("server_url"));
        assertEquals(SCHOOL1, ((TextView) login.findViewById(R.id.btn_region)).getText().toString());
        // Half a second of wall-clock time passes while the looper runs, so any late change to the
        // login line and the ESIA button shows before their visibility is checked.
        long settle = System.currentTimeMillis() + 500;
        StandIn.waitFor(() -> System.currentTimeMillis() > settle);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_enter_line).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.btn_esia).getVisibility());

        // A second choice replaces the stored URL; the ESIA button appears only after the new
        // server answers, hence the wait, and the login line is hidden then.
        chooseServer(login, SCHOOL2);
        assertEquals(StandIn.ESIA_SCHOOL, Prefs.getPref("server_url"));
        StandIn.waitFor(() -> login.findViewById(R.id.btn_esia).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.login_enter_line).getVisibility());
    }

    /** The error path read the task's own activity field after the task had cleared it. */
    @Test
    public void serverListFailureShowsItsToastAndCloses() throws Exception {
        Activity login = StandIn.launch();
        // From now on the server answers with status 502, but the first attempt below never
        // reaches it.
        server.failWith(502);
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();

        // With no active network the app reports error_internet and opens no dialog. Once the
        // saved network info is back, the request reaches the server and its 502 gives
        // error_get_data.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.findViewById(R.id.btn_region).performClick();
        StandIn.waitFor(() -> text(login, R.string.error_internet).equals(toast()));
        assertNull(fragment(login, "server_dialog"));

        shadowOf(cm).setActiveNetworkInfo(online);
        login.findViewById(R.id.btn_region).performClick();
        StandIn.waitFor(() -> text(login, R.string.error_get_data).equals(toast()));
        assertNull(fragment(login, "server_dialog"));
    }

    // ---- debug mode ----

    @Test
    public void tripleTapAndPasswordSwitchToTheDebugServerList() throws Exception {
        Activity login = StandIn.launch();

        tapTitle(login, 3);
        // A wrong password leaves debug mode off and shows no toast at all.
        enterDebugPassword(login, "wrong");
        assertFalse(App.getInstance().debugMode);
        assertNull(toast());

        tapTitle(login, 3);
        enterDebugPassword(login, "1q2w3e$R");
        assertTrue(App.getInstance().debugMode);
        assertEquals(text(login, R.string.mode_changed_to_debug), toast());

        // In debug mode the list comes from the debug port that StandIn.start also serves, and it
        // holds exactly one server.
        ListView list = openServers(login);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Отладочный сервер", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }

    // ---- log in with login and password ----

    @Test
    public void passwordLoginOpensTheJournalAndStoresTheSession() throws Exception {
        Activity main = logIn();

        assertTrue(main instanceof ActivityMain);
        assertTrue(fragment(main, EFragments.JOURNAL.toString()).isVisible());
        assertEquals("teacher1", Prefs.getPref("login"));
        assertEquals("secret1", Prefs.getPref("password"));
        assertEquals("Петрова Анна Ивановна", Prefs.getPref("fio"));
        assertTrue(loggedIn());
        // The permission list and the attendance-and-mark setting of 1 are what the server
        // returned for teacher1 and were stored at login.
        assertTrue(Prefs.getPref(Prefs.PERMISSIONS).contains("perm_shlesson_close"));
        assertEquals(1, PermissionsManager.getInstance().getAppSettings().getPutAttendanceAndMark());
    }

    @Test
    public void loginErrorsAreShownAndTheFormStays() throws Exception {
        Activity login = StandIn.launch();

        // The empty-field and no-server checks show their toasts at once, without a request, so no
        // wait is needed.
        enter(login, "teacher1", "");
        assertEquals(text(login, R.string.error_empty_login_pass), toast());
        enter(login, "teacher1", "secret1");
        assertEquals(text(login, R.string.error_no_server_chosen), toast());

        chooseServer(login, SCHOOL1);
        enter(login, "teacher1", "wrong");
        // This message comes from the server's reply; the enter button is enabled again so the
        // form can be sent once more.
        StandIn.waitFor(() -> "Неверный логин или пароль".equals(toast()));
        assertTrue(login.findViewById(R.id.btn_enter).isEnabled());

        // A 502 at login gives the technical-works toast, stores no token and starts no activity.
        server.failWith(502);
        enter(login, "teacher1", "secret1");
        StandIn.waitFor(() -> text(login, R.string.http_error_502_technical_works).equals(toast()));
        assertFalse(loggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---- a stored session skips the login screen ----

    @Test
    public void storedSessionSkipsTheLoginScreen() throws Exception {
        // The first login stores a token; on the next launch the login activity finishes itself
        // and starts ActivityMain.
        logIn();

        Activity login = StandIn.launch();
        assertTrue(login.isFinishing());
        assertTrue(StandIn.next(login) instanceof ActivityMain);
    }

    // ---- ESIA ----

    @Test
    public void esiaLoginTakesTheTokenWithTheSessionCookie() throws Exception {
        Activity login = StandIn.launch();
        chooseServer(login, SCHOOL2);
        StandIn.waitFor(() -> login.findViewById(R.id.btn_esia).getVisibility() == View.VISIBLE);
        // The ESIA button finishes the login activity and starts EsiaActivity.
        login.findViewById(R.id.btn_esia).performClick();
        assertTrue(login.isFinishing());
        Activity esia = StandIn.next(login);
        assertTrue(esia instanceof EsiaActivity);

        // The WebView loads nothing here: the test plays the browser.
        WebView web = esia.findViewById(R.id.webView);
        // Robolectric's WebView shadow only records the URL it was asked to load; nothing is
        // fetched.
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(StandIn.ESIA_SCHOOL + "auth/esia/send-authn-request?source=my_journal", page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String target = StandIn.ESIA_SCHOOL + "my_journal/auth/get_token_esia/";

        // Before the session cookie is set, the client does not take over the token address and
        // asks for cookies instead.
        assertFalse(client.shouldOverrideUrlLoading(web, target));
        assertEquals("Включите поддержку cookies", toast());

        // The test fetches the ESIA start page itself without following redirects, reads the 302,
        // and puts its Set-Cookie into CookieManager under the page's URL. With that cookie the
        // client takes over the Location target, fetches the token and starts ActivityMain.
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        CookieManager.getInstance().setCookie(page, c.getHeaderField("Set-Cookie"));
        assertEquals(target, c.getHeaderField("Location"));
        assertTrue(client.shouldOverrideUrlLoading(web, c.getHeaderField("Location")));

        assertTrue(StandIn.next(esia) instanceof ActivityMain);
        assertTrue(esia.isFinishing());
        assertTrue(loggedIn());
        assertEquals("Петрова Анна Ивановна", Prefs.getPref("fio"));
        assertTrue(Prefs.getPref(Prefs.PERMISSIONS).contains("perm_shlesson_close"));
    }

    // ---- an expired token ----

    @Test
    public void expiredTokenLogsInAgainOrLogsOut() throws Exception {
        Activity main = logIn();
        String token = Prefs.getPref("token");

        // After the server drops the issued tokens, the schedule request fails. The app logs in
        // again with the stored login and password, so the schedule fills and the token changes
        // while the user stays logged in.
        server.expireTokens();
        drawer(main, R.id.nav_schedule);
        GridView week = fragment(main, EFragments.SCHEDULE.toString()).getView().findViewById(R.id.list);
        StandIn.waitFor(() -> week.getAdapter().getCount() > 0);
        assertNotEquals(token, Prefs.getPref("token"));
        assertTrue(loggedIn());

        // This time the stored password no longer works, so re-login fails. The app clears the
        // token and returns to ActivityLogin, but keeps the chosen server_url.
        server.expireTokens();
        Prefs.addPref("password", "changed");
        drawer(main, R.id.nav_notes);
        assertTrue(StandIn.next(main) instanceof ActivityLogin);
        assertTrue(main.isFinishing());
        assertFalse(loggedIn());
        assertEquals(StandIn.SCHOOL, Prefs.getPref("server_url"));
    }

    // ---- log out ----

    @Test
    @Config(qualifiers = TABLET)
    public void tabletLogoutAsksWithTheNameAndKeepsTheServer() throws Exception {
        Activity main = logIn();

        // On the tablet the logout button sits on a visible screen. It opens the dialog tagged
        // "logout", which shows the stored fio.
        button(main, R.id.btn_logout).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) fragment(main, "logout");
        assertEquals("Петрова Анна Ивановна", ((TextView) dialog.getView().findViewById(R.id.username)).getText().toString());
        // Cancel only removes the dialog: the token stays and ActivityMain keeps running.
        dialog.getView().findViewById(R.id.btn_cancel).performClick();
        StandIn.waitFor(() -> fragment(main, "logout") == null);
        assertTrue(loggedIn());
        assertFalse(main.isFinishing());

        button(main, R.id.btn_logout).performClick();
        idle();
        // Yes finishes ActivityMain, clears the token and the login, and keeps the server, so the
        // new login screen's region button still shows SCHOOL1.
        fragment(main, "logout").getView().findViewById(R.id.btn_yes).performClick();
        Activity login = StandIn.next(main);
        assertTrue(main.isFinishing());
        assertTrue(login instanceof ActivityLogin);
        assertFalse(loggedIn());
        assertEquals("", Prefs.getPref("login"));
        assertEquals(SCHOOL1, ((TextView) login.findViewById(R.id.btn_region)).getText().toString());
    }

    @Test
    public void phoneDrawerLogoutOpensTheLoginScreen() throws Exception {
        Activity main = logIn();

        // On the phone the same logout dialog is reached through the drawer's logout item.
        drawer(main, R.id.nav_logout);
        DialogFragment dialog = (DialogFragment) fragment(main, "logout");
        assertEquals("Петрова Анна Ивановна", ((TextView) dialog.getView().findViewById(R.id.username)).getText().toString());
        dialog.getView().findViewById(R.id.btn_yes).performClick();
        assertTrue(StandIn.next(main) instanceof ActivityLogin);
        assertFalse(loggedIn());
        assertEquals(SCHOOL1, Prefs.getPref("server_name"));
    }

    // ---- navigation ----

    private static final EFragments[] TOP = {EFragments.SCHEDULE, EFragments.EVENTS, EFragments.CLASSES,
            EFragments.NOTES, EFragments.JOURNAL};

    /** The screen of this type is the only one shown, and there is one of each type opened. */
    private static void assertShownAlone(Activity main, EFragments shown, int opened) {
        // Exactly one fragment carries the shown type's tag, and each EFragments type is visible
        // only when it is the shown one. The total, fragments without such a tag included, must
        // equal opened, so screens already opened stay hidden rather than being removed.
        int count = 0;
        for (Fragment f : fm(main).getFragments()) {
            if (f.getTag() != null && f.getTag().equals(shown.toString())) count++;
        }
        assertEquals(1, count);
        for (EFragments type : EFragments.values()) {
            Fragment f = fm(main).findFragmentByTag(type.toString());
            assertEquals(type.toString(), type == shown, f != null && f.isVisible());
        }
        assertEquals(opened, fm(main).getFragments().size());
    }

    /** Presses the navigation tab with the screen's label. */
    private static void pressTab(Activity main, EFragments type) {
        // The labels are indexed by ordinal, so their order must follow the declaration order of
        // EFragments; a type whose ordinal is 5 or more would throw
        // ArrayIndexOutOfBoundsException.
        int label = new int[]{R.string.tab_journal, R.string.tab_classes, R.string.tab_schedule,
                R.string.tab_notes, R.string.tab_events}[type.ordinal()];
        TabHost tabs = main.findViewById(R.id.tabhost_navigation);
        // Every tab whose label matches is clicked.
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            View tab = tabs.getTabWidget().getChildTabViewAt(i);
            if (((TextView) tab.findViewById(R.id.tab_navigation_text)).getText().equals(main.getString(label)))
                tab.performClick();
        }
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletTabsOpenEachScreenOnce() throws Exception {
        Activity main = logIn();
        Fragment journal = fm(main).findFragmentByTag(EFragments.JOURNAL.toString());
        // After login the fragments are the navigation pane and the journal, so base is 1 and
        // counts only the pane.
        int base = fm(main).getFragments().size() - 1;   // the navigation pane and the journal

        for (int i = 0; i < TOP.length; i++) {
            pressTab(main, TOP[i]);
            // Step i adds one new screen next to the journal, so the count is base + i + 2, capped
            // at the five screens: schedule gives 1 + 2 = 3, notes at i = 3 gives 1 + 5 = 6, and
            // journal at i = 4 stays at 6.
            assertShownAlone(main, TOP[i], base + Math.min(i + 2, TOP.length));
        }
        // Opening notes again adds nothing, and the journal is the same instance created at login.
        pressTab(main, EFragments.NOTES);
        assertShownAlone(main, EFragments.NOTES, base + TOP.length);
        assertSame(journal, fm(main).findFragmentByTag(EFragments.JOURNAL.toString()));
    }

    @Test
    public void phoneDrawerOpensEachScreenOnce() throws Exception {
        Activity main = logIn();
        Fragment journal = fm(main).findFragmentByTag(EFragments.JOURNAL.toString());
        int[] items = {R.id.nav_schedule, R.id.nav_events, R.id.nav_classes, R.id.nav_notes, R.id.nav_journal};

        for (int i = 0; i < TOP.length; i++) {
            drawer(main, items[i]);
            // Without a navigation pane the count is min(i + 2, 5): schedule gives 2, and all five
            // screens give 5.
            assertShownAlone(main, TOP[i], Math.min(i + 2, TOP.length));
        }
        drawer(main, R.id.nav_notes);
        assertShownAlone(main, EFragments.NOTES, TOP.length);
        assertSame(journal, fm(main).findFragmentByTag(EFragments.JOURNAL.toString()));
    }
}
