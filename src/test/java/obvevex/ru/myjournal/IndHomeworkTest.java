/*
 * Robolectric UI tests that launch the app, log in, turn the journal to a fixed Monday through its
 * own calendar, and drive the individual homework screens by clicks, once in a tablet and once in
 * a phone configuration. Each test gets a fresh JournalServer from StandIn.start(), and seed() and
 * serverHomeworks() talk to it directly through the app's request classes to prepare data and to
 * check what was really saved. Every AsyncTask is sent through the counted executor onto real
 * daemon threads, and settle() after each action waits until none is running and the main looper
 * is idle, so assertions see finished screens. Lists are read through their adapters with row()
 * and titles(), not through the children drawn on screen.
 */
package obvevex.ru.myjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import journalserver.JournalServer;
import obvevex.ru.myjournal.api.RequestIndividualHomeworkCreate;
import obvevex.ru.myjournal.api.RequestJournalLesson;
import obvevex.ru.myjournal.api.ResultJournalLesson;
import obvevex.ru.myjournal.data.JournalLessonData.IndividualHomework;
import obvevex.ru.myjournal.fragment.EFragments;
import obvevex.ru.myjournal.fragment.FragmentHomeworkIndCur;
import obvevex.ru.myjournal.fragment.FragmentHomeworkIndNext;
import obvevex.ru.myjournal.fragment.FragmentIHWcurPhone;
import obvevex.ru.myjournal.fragment.FragmentIHWeditPhone;
import obvevex.ru.myjournal.fragment.FragmentIHWnextPhone;

/**
 * Individual homework (jobs 17 and 18), on a tablet and on a phone: the current lesson's homework
 * of a pupil, the next lesson's homework created, changed and deleted, the refusals, and Back.
 * The journal is always turned to Monday 14.12.2026 through its own calendar, so the run date
 * does not matter: that day's first lesson is 2080101 (group 55, pupils 3001-3005), and its
 * coming dates are 15.12 (2080204), 17.12 (2080406), 18.12, 21.12 and 22.12.
 */
@RunWith(RobolectricTestRunner.class)
public class IndHomeworkTest {
    /**
     * Robolectric resource qualifiers: a 360dp-wide portrait phone, and a landscape screen whose
     * smallest width is 800dp, which Tools.isTablet (at least 600dp) counts as a tablet.
     */
    private static final String PHONE = "w360dp-h640dp-port";
    private static final String TABLET = "sw800dp-w1280dp-h800dp-land";
    private static final int LESSON = 2080101;
    /**
     * The lesson at position 1 of the coming lessons list; homework is seeded on it and read back
     * from it through the server.
     */
    private static final int THURSDAY = 2080406;

    private JournalServer server;
    /**
     * Replaced after recreate(), because the activity built first is destroyed with it.
     */
    private ActivityMain main;

    /** AsyncTasks not yet finished; they run on threads of their own, counted so that settle() can wait. */
    private static final AtomicInteger running = new AtomicInteger();
    /**
     * Daemon threads do not keep the JVM alive if a task hangs; a cached pool starts a thread
     * whenever none is free, so tasks never wait on each other.
     */
    private static final ExecutorService threads = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The count goes up before the task is handed to the pool, so settle() cannot see zero between
     * submit and start, and down in finally, so a task that throws still lets settle() finish.
     */
    private static final Executor counted = task -> {
        running.incrementAndGet();
        threads.execute(() -> {
            try {
                task.run();
            } finally {
                running.decrementAndGet();
            }
        });
    };

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Sends every AsyncTask the app starts through the counted executor; it is set again
        // before each test because chooseTwoDatesAnswersReversed swaps it during a test.
        ShadowPausedAsyncTask.overrideExecutor(counted);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletCurrentLessonShowsThePupilsHomeworkAndBackReturns() throws Exception {
        openJournal();
        // Seeded before pickDay, so the day's load already holds them: pupil 3002 gets both texts
        // and 3001 only the first.
        seed(LESSON, "Повторить §3", 3001, 3002);
        seed(LESSON, "Задача 5", 3002);
        pickDay(14);

        ListView rows = journalRows();
        // Only rows whose pupil has homework on this lesson show the icon: row 1 does, row 2 does
        // not.
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.ic_homework).getVisibility());
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.ic_homework).getVisibility());
        assertEquals("Иванов, Кузнецова", text(journal().getView(), R.id.journal_homework_ind_lesson));
        // Tapping the first row's homework cell opens the individual homework screen on its
        // current-lesson tab for that row's pupil, who has one text.
        row(rows, 0).findViewById(R.id.homework).performClick();
        settle();

        Fragment screen = screen();
        Fragment cur = screen.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(cur instanceof FragmentHomeworkIndCur);
        assertEquals(Arrays.asList("Повторить §3"), titles(list(cur, R.id.list_homeworks)));
        ListView pupils = list(cur, R.id.list_pupils);
        assertEquals(5, pupils.getAdapter().getCount());
        // No settle() follows this click, so the switch to the second pupil's two texts must
        // happen at once on the click.
        pupils.performItemClick(row(pupils, 1), 1, 1);
        assertEquals(Arrays.asList("Повторить §3", "Задача 5"), titles(list(cur, R.id.list_homeworks)));

        ((TabHost) screen.getView().findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        settle();
        assertTrue(screen.getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentHomeworkIndNext);

        // Back must remove the whole screen's fragment, after which screen() is null and the
        // journal is visible again.
        screen.getView().findViewById(R.id.btn_back).performClick();
        settle();
        assertNull(screen());
        assertTrue(journal().isVisible());
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneCurrentLessonShowsThePupilsHomeworkAndBackReturns() throws Exception {
        openJournal();
        seed(LESSON, "Повторить §3", 3001, 3002);
        seed(LESSON, "Задача 5", 3002);
        pickDay(14);

        ListView rows = journalRows();
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.ic_homework).getVisibility());
        // On a phone the row's homework opens a separate full screen instead of a tabbed one,
        // listing both of that pupil's texts.
        row(rows, 1).findViewById(R.id.homework).performClick();
        settle();

        Fragment screen = screen();
        assertTrue(screen instanceof FragmentIHWcurPhone);
        assertEquals(Arrays.asList("Повторить §3", "Задача 5"), titles(list(screen, R.id.list_homeworks)));

        screen.getView().findViewById(R.id.btn_back).performClick();
        settle();
        assertNull(screen());
        assertTrue(journal().isVisible());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletNextLessonCreatesChangesAndDeletes() throws Exception {
        openJournal();
        seed(THURSDAY, "Задача 5", 3002);
        pickDay(14);
        journal().getView().findViewById(R.id.btn_ind_homework).performClick();
        settle();
        Fragment next = screen().getChildFragmentManager().findFragmentById(R.id.fragment_container);
        // The screen opens on the first coming lesson; the tablet shows date and time on one line,
        // where the phone splits them with a newline.
        assertEquals("15.12.2026 / 11:35", text(next.getView(), R.id.lesson_time));
        chooseDate(next, 1);
        assertEquals("17.12.2026 / 10:30", text(next.getView(), R.id.lesson_time));
        ListView homeworks = list(next, R.id.list_homeworks);
        assertEquals(Arrays.asList("Задача 5"), titles(homeworks));

        // a new one for pupils 1 and 3
        ListView pupils = list(next, R.id.list_pupils);
        EditText comment = next.getView().findViewById(R.id.homework_comment);
        comment.setText("Повторить §3");
        // Each item click toggles a pupil's check; positions 0 and 2 are checked here and toggled
        // again further down.
        pupils.performItemClick(row(pupils, 0), 0, 0);
        pupils.performItemClick(row(pupils, 2), 2, 2);
        // On the tablet the same inline form adds the homework; the new row appears once the save
        // has come back from the server.
        press(next, R.id.btn_add);
        assertEquals(Arrays.asList("Задача 5", "Повторить §3"), titles(homeworks));
        assertEquals("Иванов Иван Сергеевич, Смирнов Алексей Петрович", text(row(homeworks, 1), R.id.surnames));

        // a change left for another row's is not kept
        row(homeworks, 0).findViewById(R.id.btn_edit).performClick();
        // Unchecks pupil 0 while the first row is being edited; moving to the second row's edit
        // without saving must leave the first row's pupils as they were.
        pupils.performItemClick(row(pupils, 0), 0, 0);
        row(homeworks, 1).findViewById(R.id.btn_edit).performClick();
        assertEquals("Кузнецова Мария Андреевна", text(row(homeworks, 0), R.id.surnames));

        // changed: its text, pupil 3 out and pupil 4 in
        assertEquals("Повторить §3", comment.getText().toString());
        comment.setText("Повторить §4");
        pupils.performItemClick(row(pupils, 2), 2, 2);
        pupils.performItemClick(row(pupils, 3), 3, 3);
        server.expireTokens();  // saved after logging in again
        press(next, R.id.btn_add);
        assertEquals(Arrays.asList("Задача 5", "Повторить §4"), titles(homeworks));

        // the first deleted, after the dialog asks
        row(homeworks, 0).findViewById(R.id.btn_delete).performClick();
        // Delete first shows a dialog fragment tagged "dial" in the screen's child manager;
        // nothing is removed until that dialog's own delete button is pressed.
        settle();
        ((DialogFragment) next.getChildFragmentManager().findFragmentByTag("dial")).getView()
                .findViewById(R.id.btn_delete).performClick();
        settle();
        assertEquals(Arrays.asList("Повторить §4"), titles(homeworks));
        // Checks the server as well as the list: only the edited homework remains, for pupils 3001
        // and 3004.
        thursdayHolds("Повторить §4", 3001, 3004);

        screen().getView().findViewById(R.id.btn_back).performClick();
        settle();
        // Back in the journal, turning to the day of that lesson shows the edited homework's
        // pupils in its homework line.
        pickDay(17);
        assertEquals("Иванов, Попова", text(journal().getView(), R.id.journal_homework_ind_lesson));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneNextLessonCreatesChangesAndDeletes() throws Exception {
        openJournal();
        seed(THURSDAY, "Задача 5", 3002);
        pickDay(14);
        Fragment next = openNextPhone();
        assertEquals("15.12.2026\n11:35", text(next.getView(), R.id.lesson_time));
        chooseDate(next, 1);
        assertEquals("17.12.2026\n10:30", text(next.getView(), R.id.lesson_time));
        ListView homeworks = list(next, R.id.list_homeworks);
        assertEquals(Arrays.asList("Задача 5"), titles(homeworks));

        // a new one for pupils 1 and 3
        press(next, R.id.btn_add);
        Fragment edit = editScreen();
        ((EditText) edit.getView().findViewById(R.id.homework_comment)).setText("Повторить §3");
        ListView pupils = list(edit, R.id.list_pupils);
        pupils.performItemClick(row(pupils, 0), 0, 0);
        pupils.performItemClick(row(pupils, 2), 2, 2);
        press(edit, R.id.btn_save);
        assertNull(editScreen());
        assertEquals(Arrays.asList("Задача 5", "Повторить §3"), titles(homeworks));

        // changed: its text, pupil 3 out and pupil 4 in
        row(homeworks, 1).findViewById(R.id.btn_edit).performClick();
        // The edit screen is opened by a fragment transaction, so it exists only after settle().
        settle();
        edit = editScreen();
        EditText comment = edit.getView().findViewById(R.id.homework_comment);
        assertEquals("Повторить §3", comment.getText().toString());
        comment.setText("Повторить §4");
        // The edit screen is a new fragment each time, so its pupil list is looked up again.
        pupils = list(edit, R.id.list_pupils);
        pupils.performItemClick(row(pupils, 2), 2, 2);
        pupils.performItemClick(row(pupils, 3), 3, 3);
        press(edit, R.id.btn_save);
        assertNull(editScreen());
        assertEquals(Arrays.asList("Задача 5", "Повторить §4"), titles(homeworks));

        // the first deleted, after the dialog asks
        row(homeworks, 0).findViewById(R.id.btn_delete).performClick();
        settle();
        ((DialogFragment) next.getChildFragmentManager().findFragmentByTag("dial")).getView()
                .findViewById(R.id.btn_delete).performClick();
        settle();
        assertEquals(Arrays.asList("Повторить §4"), titles(homeworks));
        thursdayHolds("Повторить §4", 3001, 3004);

        next.getView().findViewById(R.id.btn_back).performClick();
        settle();
        pickDay(17);
        ListView rows = journalRows();
        // Row 3 holds the pupil added by the edit, row 1 the pupil whose homework was deleted.
        assertEquals(View.VISIBLE, row(rows, 3).findViewById(R.id.ic_homework).getVisibility());
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.ic_homework).getVisibility());
    }

    /** Checked pupils outlast a turn of the screen. */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletNextLessonKeepsTheCheckedPupils() throws Exception {
        openJournal();
        pickDay(14);
        journal().getView().findViewById(R.id.btn_ind_homework).performClick();
        settle();
        chooseDate(screen().getChildFragmentManager().findFragmentById(R.id.fragment_container), 2);

        ListView pupils = list(screen().getChildFragmentManager().findFragmentById(R.id.fragment_container), R.id.list_pupils);
        pupils.performItemClick(row(pupils, 0), 0, 0);
        pupils.performItemClick(row(pupils, 2), 2, 2);
        // Robolectric's activity shadow keeps the controller that built the activity; after
        // recreate() the controller's get() returns the new activity, so main is refreshed from
        // it.
        ActivityController<?> turning = ReflectionHelpers.getField(shadowOf(main), "controller");
        main.recreate();
        settle();
        main = (ActivityMain) turning.get();
        // Fragments come back with the new activity, so the form is looked up again; the two
        // checked pupils must have been saved and restored across the turn.
        Fragment next = screen().getChildFragmentManager().findFragmentById(R.id.fragment_container);
        ((EditText) next.getView().findViewById(R.id.homework_comment)).setText("Повторить §3");
        press(next, R.id.btn_add);
        ListView homeworks = list(next, R.id.list_homeworks);
        assertEquals(Arrays.asList("Повторить §3"), titles(homeworks));
        assertEquals("Иванов Иван Сергеевич, Смирнов Алексей Петрович", text(row(homeworks, 0), R.id.surnames));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneNextLessonKeepsTheChosenDate() throws Exception {
        openJournal();
        seed(THURSDAY, "Задача 5", 3002);
        pickDay(14);
        chooseTwoDatesAnswersReversed(openNextPhone());
    }

    /** Chooses 17.12 (with its homework), then 18.12 (none); the 18.12 answer comes first. */
    private void chooseTwoDatesAnswersReversed(Fragment next) throws Exception {
        List<Runnable> held = new ArrayList<>();
        // held::add queues each date's load instead of running it, so the order in which answers
        // arrive can be set by the test.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        chooseDate(next, 1);
        chooseDate(next, 2);
        // Restored before the held tasks run, so any task they start in turn is counted again.
        ShadowPausedAsyncTask.overrideExecutor(counted);
        // Runs the later choice's load first and the earlier one last; the screen must still end
        // on the later choice with no homework, so the answer that arrives late for an older
        // choice is not shown.
        for (int i = held.size() - 1; i >= 0; i--) {
            held.get(i).run();
            settle();
        }
        assertTrue(text(next.getView(), R.id.lesson_time).startsWith("18.12.2026"));
        assertEquals(new ArrayList<>(), titles(list(next, R.id.list_homeworks)));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletRefusesEmptyTextAndNoPupil() throws Exception {
        openJournal();
        pickDay(14);
        journal().getView().findViewById(R.id.btn_ind_homework).performClick();
        settle();
        refusals(screen().getChildFragmentManager().findFragmentById(R.id.fragment_container), R.id.btn_add);
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneRefusesEmptyTextAndNoPupil() throws Exception {
        openJournal();
        pickDay(14);
        press(openNextPhone(), R.id.btn_add);
        refusals(editScreen(), R.id.btn_save);
        assertNotNull(editScreen());
    }

    /** Empty text: the field's error; a text with no pupil: the toast; nothing reaches the server. */
    private void refusals(Fragment form, int save) throws Exception {
        EditText comment = form.getView().findViewById(R.id.homework_comment);
        ListView pupils = list(form, R.id.list_pupils);
        // Checks pupil 0 but leaves the text empty: saving must stop at the field's error.
        pupils.performItemClick(row(pupils, 0), 0, 0);
        press(form, save);
        assertEquals(main.getString(R.string.necessary_field), String.valueOf(comment.getError()));

        comment.setText("Повторить §3");
        // The same click unchecks pupil 0, so now the text is filled but no pupil is chosen, which
        // gives the toast instead.
        pupils.performItemClick(row(pupils, 0), 0, 0);
        press(form, save);
        assertNull(comment.getError());
        assertEquals(main.getString(R.string.error_choose_childs), ShadowToast.getTextOfLatestToast());
        // 2080204 is the lesson the form opens on, since no date was chosen, so an empty answer
        // shows that no save reached the server.
        assertEquals(0, serverHomeworks(2080204).size());
    }

    // ---- the way in ----

    /** Launches the app, logs in as teacher1 and lets the journal load today. */
    private void openJournal() throws Exception {
        // StandIn.launch starts the app and logIn fills in the login screen; the activity it
        // returns is kept as main for every later lookup.
        main = (ActivityMain) StandIn.logIn(StandIn.launch(), StandIn.SCHOOL_NAME, "teacher1", "secret1");
        settle();
    }

    /** Turns the journal to a day of December 2026 through its date button and calendar. */
    private void pickDay(int day) throws Exception {
        journal().getView().findViewById(R.id.btn_date).performClick();
        settle();
        // The date button shows a dialog fragment tagged "calendar"; updateDate sets the day and
        // the positive button applies it, as a user would.
        DatePickerDialog calendar = (DatePickerDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("calendar")).getDialog();
        calendar.updateDate(2026, Calendar.DECEMBER, day);
        calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the coming dates through the screen's date button and taps the one at this place. */
    private void chooseDate(Fragment next, int position) throws Exception {
        press(next, R.id.btnLessonTime);
        DialogFragment dates = (DialogFragment) next.getChildFragmentManager()
                .findFragmentByTag("dialog_homework_lesson_times");
        ListView list = dates.getView().findViewById(R.id.listview);
        // Every opening must list five coming lessons; position picks one of them.
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(row(list, position), position, position);
        settle();
    }

    /** Individual homework for a lesson, set up through the app's own request. */
    private void seed(int lesson, String text, Integer... pupils) {
        // The Integer varargs are copied into the ArrayList the request takes; a refused request
        // fails the test at once.
        assertTrue(new RequestIndividualHomeworkCreate(lesson, text, new ArrayList<>(Arrays.asList(pupils)))
                .execute().isResponseOk());
    }

    /** What the stand-in answers afterwards for the lesson's individual homework. */
    private List<IndividualHomework> serverHomeworks(int lesson) {
        // Asks the server afresh, so it sees what was saved rather than what the screen shows.
        return ((ResultJournalLesson) new RequestJournalLesson(lesson).execute()).getData().getIndividualHomeworks();
    }

    private void thursdayHolds(String text, Integer... pupils) {
        List<IndividualHomework> held = serverHomeworks(THURSDAY);
        // Exactly one homework must remain, with the given text and the pupil ids in the given
        // order.
        assertEquals(1, held.size());
        assertEquals(text, held.get(0).getDescription());
        assertEquals(Arrays.asList(pupils), held.get(0).getChilds());
    }

    /** The phone journal's menu, then its individual homework item. */
    private Fragment openNextPhone() throws Exception {
        journal().getView().findViewById(R.id.btn_more).performClick();
        // The more button shows a PopupWindow, which Robolectric records as the latest popup; its
        // individual homework item opens the next-lesson screen.
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_idz_next).performClick();
        settle();
        assertTrue(screen() instanceof FragmentIHWnextPhone);
        return screen();
    }

    private Fragment journal() {
        // Screens are found by the tag built from their EFragments name; a screen that was removed
        // gives null.
        return main.getSupportFragmentManager().findFragmentByTag(EFragments.JOURNAL.toString());
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentByTag(EFragments.JOURNAL_HOMEWORK_IND.toString());
    }

    private Fragment editScreen() {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("IHWeditPhone");
        // Null is allowed, because tests check that saving or leaving closes the edit screen.
        assertTrue(f == null || f instanceof FragmentIHWeditPhone);
        return f;
    }

    private ListView journalRows() {
        return list(journal(), R.id.listview);
    }

    private void press(Fragment f, int id) throws Exception {
        f.getView().findViewById(id).performClick();
        settle();
    }

    private static ListView list(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** The row as the list's own adapter makes it, with the app's listeners on its views. */
    private static View row(ListView list, int position) {
        // Passing no view to reuse makes the adapter build a fresh row from its current data each
        // call, so the row is right even when the list has not laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads each row's title in adapter order; an empty adapter gives an empty list, which the
        // reversed-answers check compares against.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(text(row(list, i), R.id.title));
        return titles;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until no AsyncTask is left and nothing is due. */
    private static void settle() throws Exception {
        // Both conditions are needed: a finished background task posts its result to the main
        // looper, and a task run there may start another AsyncTask.
        StandIn.waitFor(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }
}
