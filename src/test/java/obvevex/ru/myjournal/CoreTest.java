/*
 * Robolectric tests of the request and session layer, each run against a fresh JournalServer that
 * setUp starts through StandIn and tearDown stops. login() blocks on the login and settings
 * requests and then stores the school URL, so later requests built with only an id reach the same
 * server. The tests check what a login stores, how a refused login's error body is read, that a
 * written mark comes back on the next read, that a server which never answers ends in a null
 * result, and that an expired token is renewed inside AsyncRequest.
 */
package obvevex.ru.myjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import journalserver.JournalServer;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestJournalLesson;
import obvevex.ru.myjournal.api.RequestSetPupilMark;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultJournalLesson;
import obvevex.ru.myjournal.api.pojo.user_permissions.PermissionTypes;
import obvevex.ru.myjournal.data.Mark;
import obvevex.ru.myjournal.data.PupilClass;
import obvevex.ru.myjournal.login.LoginUtils;
import obvevex.ru.myjournal.manager.PermissionsManager;
import obvevex.ru.myjournal.tools.ErrorUtils;
import retrofit2.adapter.rxjava.HttpException;

/** The core under the screens: login, errors, marks and the re-login, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /** Monday 14.12.2026, 2nd lesson, group 55 of teacher1, and its default work. */
    private static final int LESSON = 2080101;
    /**
     * Derived from the lesson: 2080101 times 10 gives 20801010, the work id the mark is written to
     * and later looked up by in the pupil's marks.
     */
    private static final int WORK = LESSON * 10;
    private static final int PUPIL = 3001;

    private JournalServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * toBlocking().first() waits for each Rx request to finish, so the token, permissions and
     * settings are stored before the caller goes on.
     */
    private void login() {
        LoginUtils utils = new LoginUtils();
        utils.loginRequest("teacher1", "secret1", StandIn.SCHOOL).toBlocking().first();
        utils.settingsRequest(StandIn.SCHOOL).toBlocking().first();
        Prefs.addPref("server_url", StandIn.SCHOOL);
    }

    @Test
    public void loginStoresTokenFioPermissionsAndSettings() {
        login();

        assertFalse(Prefs.getPref("token").isEmpty());
        assertEquals("Петрова Анна Ивановна", Prefs.getPref("fio"));
        // The first check reads the manager in memory, the second the JSON copy in Prefs, so both
        // the held permissions and the stored ones are covered.
        assertTrue(PermissionsManager.getInstance().checkPermission(PermissionTypes.perm_shlesson_close));
        assertTrue(Prefs.getPref(Prefs.PERMISSIONS).contains("perm_shlesson_close"));
        assertTrue(Prefs.getPref(Prefs.USER_APP_SETTINGS).contains("1"));
        assertEquals(1, PermissionsManager.getInstance().getAppSettings().getPutAttendanceAndMark());
    }

    @Test
    public void wrongPasswordGivesTheServersMessage() {
        LoginUtils utils = new LoginUtils();
        // A refused login makes the observable throw HttpException, whose response still carries
        // the error body that parseLoginError converts with the same Retrofit.
        try {
            utils.loginRequest("teacher1", "wrong", StandIn.SCHOOL).toBlocking().first();
            fail("logged in with a wrong password");
        } catch (HttpException e) {
            assertEquals("Неверный логин или пароль",
                    ErrorUtils.parseLoginError(e.response(), utils.getRetrofit()).getErrors().get(0));
        }
    }

    @Test
    public void markWrittenIsReadBack() {
        login();

        // Writes the mark 4 with a comment for pupil 3001 on the lesson's work; execute() returns
        // only after the answer, so the read below sees it.
        Result set = new RequestSetPupilMark(PUPIL, LESSON, WORK, "4", "устно").execute();
        assertTrue(set.isResponseOk());

        ResultJournalLesson read = (ResultJournalLesson) new RequestJournalLesson(LESSON).execute();
        Mark mark = null;
        // Marks are kept per pupil and keyed by work id; if pupil 3001 is absent from the answer,
        // mark stays null and assertNotNull fails.
        for (PupilClass pupil : read.getData().getPupils()) {
            if (pupil.getId() == PUPIL) {
                mark = pupil.getMarks().get(WORK);
            }
        }
        assertNotNull(mark);
        assertEquals("4", mark.getMark());
        assertEquals("устно", mark.getComment());
    }

    @Test
    public void stalledServerGivesUpAfterTheTimeout() throws Exception {
        // A socket on a free port with a backlog of one takes the connection into its queue but
        // never reads or answers, so the request can end only through its own timeout.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Prefs.addPref("server_url", "http://127.0.0.1:" + stalled.getLocalPort() + "/school1/");
            // Run on a thread of its own so that get() can cap the wait at 60 seconds; a request
            // still hanging by then throws TimeoutException and fails the test, while a null
            // result is the expected give-up.
            FutureTask<Result> request = new FutureTask<>(() -> new RequestJournalLesson(LESSON).execute());
            new Thread(request).start();
            assertNull(request.get(60, TimeUnit.SECONDS));
        }
    }

    @Test
    public void expiredTokenLogsInAgainAndRepeatsOnce() throws Exception {
        login();
        String oldToken = Prefs.getPref("token");
        // Tokens are invalidated after the login, so the first request made with the stored token
        // is refused.
        server.expireTokens();

        // setup() takes the activity through create, start and resume, giving AsyncRequest a live
        // Activity to work with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Result> done = new AtomicReference<>();
        new AsyncRequest(activity) {
            @Override
            protected Result doInBackground(Void... params) {
                // The request is set inside doInBackground, before super.doInBackground runs it,
                // because the superclass works on the protected request field.
                request = new RequestJournalLesson(LESSON);
                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                done.set(result);
            }
        }.execute();
        // Waits until onPostExecute has stored a result; the changed token checked below shows
        // that a new login happened on the way.
        StandIn.waitFor(() -> done.get() != null);

        assertTrue(done.get().isResponseOk());
        assertEquals(LESSON, ((ResultJournalLesson) done.get()).getData().getId());
        assertNotEquals(oldToken, Prefs.getPref("token"));
    }
}
