/*
 * Two Robolectric tests run the same start sequence, one with phone qualifiers and one with tablet
 * qualifiers, each against its own JournalServer. start launches the app, checks that the login
 * screen comes first and saves its picture. It then logs in through StandIn and checks that
 * ActivityMain shows FragmentJournal and that the fio was stored. NATIVE graphics mode makes
 * drawing produce real pixels for the picture.
 */
package obvevex.ru.myjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import journalserver.JournalServer;
import obvevex.ru.myjournal.fragment.EFragments;
import obvevex.ru.myjournal.fragment.FragmentJournal;
import obvevex.ru.myjournal.login.ActivityLogin;

/**
 * The start: the launcher opens the login screen (its picture goes to target/), the teacher logs
 * in against the stand-in and the journal is shown, on a phone and on a tablet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private JournalServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void phone() throws Exception {
        start("phone");
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tablet() throws Exception {
        start("tablet");
    }

    private void start(String screen) throws Exception {
        Activity login = StandIn.launch();
        assertTrue(login instanceof ActivityLogin);
        // The picture goes into target/, which must exist when the test runs.
        StandIn.picture(login, "target/start-" + screen + ".png");

        Activity main = StandIn.logIn(login, StandIn.SCHOOL_NAME, "teacher1", "secret1");

        assertTrue(main instanceof ActivityMain);
        Fragment journal = ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(EFragments.JOURNAL.name());
        assertTrue(journal instanceof FragmentJournal);
        assertTrue(journal.isVisible());
        assertEquals("Петрова Анна Ивановна", Prefs.getPref("fio"));
    }
}
