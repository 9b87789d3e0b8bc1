/*
 * Drives the app's planning screens under Robolectric against a JournalServer started before each
 * test and stopped after it. The tests check what each screen lists, how it reloads and how it
 * behaves when answers fail or arrive late. Each public test only fixes a device configuration and
 * calls a shared private scenario, so phone and tablet run the same steps and branch on
 * Tools.isTablet where their layouts differ. Every scenario starts with open, which logs in,
 * reaches the screen and stores the activity in main. The dialog, pickDate and saveNote helpers
 * look fragments up through main, so main must point at the current activity after a recreate.
 * Server answers come back asynchronously, so checks after a request wait on a condition through
 * StandIn.waitFor instead of asserting at once.
 */
package obvevex.ru.myjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import journalserver.JournalServer;
import obvevex.ru.myjournal.api.RequestSetPupilMark;
import obvevex.ru.myjournal.data.EventSchool;
import obvevex.ru.myjournal.fragment.EFragments;
import obvevex.ru.myjournal.tools.Tools;
import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * The teacher's planning screens, each opened from the navigation after a login from the launcher:
 * the week's schedule, the events, a group's journal (classes) and the notes, on a phone and on a
 * tablet. Dates are chosen through the screens' own calendar, so no test depends on the run date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class PlannerTest {
    // Resource qualifiers for @Config. The phone set is a 360x640dp portrait screen and the tablet
    // set is 800dp smallest width in landscape; the scenarios follow whichever layout these
    // produce.
    private static final String PHONE = "w360dp-h640dp-port";
    private static final String TABLET = "sw800dp-w1280dp-h800dp-land";

    // A new server is started for each test and stopped in tearDown, so failWith and hold set on
    // it affect only the rest of that test.
    private JournalServer server;
    // Set by open and replaced in saveNoteWhileTurning, because recreate builds a new activity
    // whose fragment manager holds the visible screens.
    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- Schedule ----

    @Test
    @Config(qualifiers = PHONE)
    public void schedulePhone() throws Exception {
        schedule();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void scheduleTablet() throws Exception {
        schedule();
    }

    /** Another week from the calendar, Monday first, day by day; pull to refresh reloads that week. */
    private void schedule() throws Exception {
        View screen = open("teacher1", EFragments.SCHEDULE, R.id.nav_schedule);
        AbsListView grid = screen.findViewById(R.id.list);

        // The btn_date click shows the dialog tagged "calendar". pickDate counts months from 0, so
        // 11 is December.
        screen.findViewById(R.id.btn_date).performClick();
        pickDate("calendar", 2026, 11, 16);   // Wednesday 16.12.2026: its week is 14-20.12
        // The label shows the picked day itself, not the Monday the week starts on.
        assertEquals("16 Dec 2026", text(screen, R.id.date));
        // The grid has one item per day, so a count of 7 means the whole week from the server has
        // arrived.
        StandIn.waitFor(() -> grid.getAdapter().getCount() == 7);
        assertWeek(grid);

        // Refresh empties the adapter before the request completes, so the count is 0 straight
        // away; the same week returning shows that the reload reuses the picked date.
        refresh(screen);
        assertEquals(0, grid.getAdapter().getCount());
        StandIn.waitFor(() -> grid.getAdapter().getCount() == 7);
        assertWeek(grid);

        // A reload that fails empties the grid; one that comes in after the screen is gone is dropped.
        server.failWith(500);
        // With the server answering 500, the progress bar going GONE marks the end of the failed
        // request, after which the grid must be empty.
        refresh(screen);
        StandIn.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(0, grid.getCount());
        // The held /lesson request is pending while recreate tears the screen down. Releasing it
        // with hold(null) lets its answer reach a screen that no longer exists. The one-second
        // wait keeps the test alive long enough for an error from that late answer to surface
        // here.
        server.hold("/lesson");
        refresh(screen);
        main.recreate();
        server.hold(null);
        long end = System.currentTimeMillis() + 1000;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
    }

    // Row views are built straight from the adapter with getView, so every day can be checked
    // whether or not it is on screen. Position 0 is Monday 14.12 and position 6 is Sunday 20.12.
    // Only the title's ending is compared, so its prefix is left unchecked.
    private void assertWeek(AbsListView grid) {
        ListAdapter days = grid.getAdapter();
        View monday = days.getView(0, null, grid);
        assertTrue(text(monday, R.id.title).endsWith(" 14.12.2026"));
        assertTrue(text(days.getView(6, null, grid), R.id.title).endsWith(" 20.12.2026"));
        ViewGroup lessons = monday.findViewById(R.id.lessonContainer);
        assertEquals(2, lessons.getChildCount());   // group 58 is teacher2's
        // Named second because child 0 is the day's first lesson, whose number field reads "2".
        View second = lessons.getChildAt(0);
        assertEquals(Arrays.asList("2", "09:25-10:10", "Математика / 5 А", "21"), Arrays.asList(text(second, R.id.num),
                text(second, R.id.time), text(second, R.id.discipline), text(second, R.id.aud)));
        assertEquals("Математика / 6 Б", text(lessons.getChildAt(1), R.id.discipline));
        // Index 5 is Saturday, which has no lessons in that week.
        ViewGroup saturday = days.getView(5, null, grid).findViewById(R.id.lessonContainer);
        assertEquals(0, saturday.getChildCount());
    }

    // ---- Events ----

    @Test
    @Config(qualifiers = PHONE)
    public void eventsPhone() throws Exception {
        events();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void eventsTablet() throws Exception {
        events();
    }

    /** Three sections under their headers, school events newest first; a header folds and unfolds its rows. */
    private void events() throws Exception {
        View screen = open("teacher1", EFragments.EVENTS, R.id.nav_events);
        ExpandableStickyListHeadersListView list = screen.findViewById(R.id.list);
        // The first checks read list children 0 and 1, so the wait requires more than two to be
        // laid out.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getListChildCount() > 2);

        assertEquals(Arrays.asList("Школьные мероприятия", "Городские мероприятия", "Собрания"), headers(list));
        // Each list child is a WrapperView pairing an item with its optional header. The first
        // child starts a section, so it carries the header that is clicked below.
        WrapperView first = (WrapperView) list.getListChildAt(0);
        WrapperView second = (WrapperView) list.getListChildAt(1);
        assertEquals("День науки", text(first.getItem(), R.id.title));
        assertEquals("Школьная олимпиада по математике", text(second.getItem(), R.id.title));
        assertEquals("15.10.2026 10:30 — 15.10.2026 12:00", text(second.getItem(), R.id.date));

        first.getHeader().performClick();
        // Advances the main looper's clock by half a second, so work the click posts with a delay
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // getHeaderId(0) is the id of the first section. Collapsing it must hide the second row,
        // which belongs to the same section.
        assertTrue(list.isHeaderCollapsed(adapter(list).getHeaderId(0)));
        assertEquals(View.GONE, second.getItem().getVisibility());

        first.getHeader().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(list.isHeaderCollapsed(adapter(list).getHeaderId(0)));
        assertEquals(View.VISIBLE, second.getItem().getVisibility());
    }

    /** The city section needs city_events_view, which teacher2 lacks; the others stay. */
    @Test
    @Config(qualifiers = PHONE)
    public void eventsSectionOnlyWithItsPermission() throws Exception {
        View screen = open("teacher2", EFragments.EVENTS, R.id.nav_events);
        ExpandableStickyListHeadersListView list = screen.findViewById(R.id.list);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getListChildCount() > 0);

        assertEquals(Arrays.asList("Школьные мероприятия", "Собрания"), headers(list));
        // Position 0 still being an EventSchool shows that the school section remains first once
        // the city section is gone.
        assertTrue(adapter(list).getItem(0) instanceof EventSchool);
    }

    private static StickyListHeadersAdapter adapter(StickyListHeadersListView list) {
        return list.getAdapter();
    }

    // Asks the adapter for every position's header view and keeps a title only when it differs
    // from the last one kept. For example, A, A, B, C, C gives [A, B, C]. A title that came back
    // later after a different one would be added again.
    private static List<String> headers(ExpandableStickyListHeadersListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter(list).getCount(); i++) {
            String title = ((TextView) adapter(list).getHeaderView(i, null, list)).getText().toString();
            if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(title))
                titles.add(title);
        }
        return titles;
    }

    // ---- Classes ----

    @Test
    @Config(qualifiers = PHONE)
    public void classesPhone() throws Exception {
        classes();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void classesTablet() throws Exception {
        classes();
    }

    /**
     * Dates from the calendar are refused until a group is chosen; group 55 over 19-25.10.2026
     * shows its lessons, a mark stored from the journal's request and the first quarter's marks.
     */
    private void classes() throws Exception {
        View screen = open("teacher1", EFragments.CLASSES, R.id.nav_classes);
        // Monday 19.10.2026, 2nd lesson of group 55, and its default work
        assertTrue(new RequestSetPupilMark(3001, 2074501, 20745010, "4", null).execute().isResponseOk());

        screen.findViewById(R.id.btn_date_start).performClick();
        pickDate("calendarStart", 2026, 9, 19);
        // This toast is read right after the start date is confirmed, before btn_curGroup has been
        // used.
        assertEquals("Выберите группу", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_date_end).performClick();
        pickDate("calendarEnd", 2026, 9, 25);

        screen.findViewById(R.id.btn_curGroup).performClick();
        // The group chooser is a dialog tagged "groups". Waiting for three laid-out rows ensures
        // the server's list is shown before row 0 is clicked.
        AbsListView groups = dialog("groups").getView().findViewById(R.id.listview);
        StandIn.waitFor(() -> groups.getChildCount() == 3);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        assertEquals("5А математика", text(screen, R.id.subtitle));

        AbsListView pupils = screen.findViewById(R.id.scroll_pupil);
        // One row per pupil; five rows mean the journal for the chosen group and dates has loaded.
        StandIn.waitFor(() -> pupils.getChildCount() == 5);
        ViewGroup header = screen.findViewById(R.id.scroll_marks_header);
        // Columns exist only for the listed dates: 21.10 and the weekend have none.
        assertEquals(Arrays.asList("19.10", "20.10", "22.10", "23.10"), texts(header));
        View ivanov = pupils.getChildAt(0);
        assertEquals("Иванов Иван Сергеевич", text(ivanov, R.id.title));
        // Each pupil row has one cell per header column. The "4" stored above sits under 19.10 and
        // the other cells are empty.
        assertEquals(Arrays.asList("4", "", "", ""), texts(ivanov.findViewById(R.id.marks_container)));

        if (Tools.isTablet()) {
            ViewGroup periods = ivanov.findViewById(R.id.periods_container);
            assertEquals(Arrays.asList("1 ч"), texts(screen.findViewById(R.id.periods_header_container)));
            assertEquals(Arrays.asList("5"), texts(periods));
            // A click on collapse_area hides the period columns in the header and in the row
            // alike.
            ivanov.findViewById(R.id.collapse_area).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, screen.findViewById(R.id.periods_header_container).getVisibility());
            assertEquals(View.GONE, pupils.getChildAt(0).findViewById(R.id.periods_container).getVisibility());
            refresh(screen);   // the reloaded rows stay collapsed, as their header does
            StandIn.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            // The idle after the progress bar goes GONE lets work posted by the reload run before
            // row 0 is inspected again.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, pupils.getChildAt(0).findViewById(R.id.periods_container).getVisibility());
        } else {
            // The phone has no separate period columns: btn_change_mode switches the same header
            // and mark containers to show periods. Here the first pupil has 5 and the second has
            // 4.
            screen.findViewById(R.id.btn_change_mode).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("1 ч"), texts(header));
            assertEquals(Arrays.asList("5"), texts(pupils.getChildAt(0).findViewById(R.id.marks_container)));
            assertEquals(Arrays.asList("4"), texts(pupils.getChildAt(1).findViewById(R.id.marks_container)));
        }
    }

    // ---- Notes ----

    @Test
    @Config(qualifiers = PHONE)
    public void notesPhone() throws Exception {
        notes();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void notesTablet() throws Exception {
        notes();
    }

    /** The list newest first; a note created, one changed, one deleted; a refresh shows what the server kept. */
    private void notes() throws Exception {
        View screen = open("teacher1", EFragments.NOTES, R.id.nav_notes);
        AbsListView grid = screen.findViewById(R.id.list);
        // Two notes from the server; the first title is built from the note's date.
        StandIn.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Заметка от 20.11.2026", text(grid.getChildAt(0), R.id.title));
        assertEquals(Arrays.asList("Проверить тетради 6 Б", "Собрать согласия на экскурсию"), noteTexts(grid));

        screen.findViewById(R.id.btn_create_note).performClick();
        saveNote("Купить мел");
        // A new note raises the row count to 3 and is placed first in the list.
        StandIn.waitFor(() -> grid.getChildCount() == 3);
        assertEquals("Заметка создана и сохранена", ShadowToast.getTextOfLatestToast());

        // After the creation, row 1 is the first original note. Clicking it opens the same dialog,
        // filled with that note's text.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals("Проверить тетради 6 Б", ((EditText) dialog("dialog_edit_note").getView().findViewById(R.id.text)).getText().toString());
        saveNote("Проверить тетради 5 А");
        // Editing keeps the count, so the wait is on the toast instead.
        StandIn.waitFor(() -> "Заметка сохранена".equals(ShadowToast.getTextOfLatestToast()));

        // Row 2 is the other original note. Deleting it leaves the two texts listed below.
        grid.getChildAt(2).findViewById(R.id.btn_delete).performClick();
        StandIn.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Заметка удалена", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Купить мел", "Проверить тетради 5 А"), noteTexts(grid));

        // The reload reads the list from the server again. Matching texts show that the created
        // and edited notes were kept there.
        refresh(screen);
        StandIn.waitFor(() -> grid.getAdapter().getCount() == 2 && screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Купить мел", "Проверить тетради 5 А"), noteTexts(grid));
    }

    /** An empty note is refused before sending; a note the server forbids shows the server's detail. */
    @Test
    @Config(qualifiers = PHONE)
    public void notesRefused() throws Exception {
        View screen = open("teacher2", EFragments.NOTES, R.id.nav_notes);
        // Waits for the initial load to end before opening the create dialog.
        StandIn.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        screen.findViewById(R.id.btn_create_note).performClick();
        saveNote("");
        // The empty text is refused without a request, so the toast is there right after the idle,
        // with no waiting.
        assertEquals("Заметка не может быть пустой", ShadowToast.getTextOfLatestToast());

        saveNote("Позвонить родителям");
        // The refusal arrives asynchronously, with the server's message. The dialog stays added so
        // the text is not lost.
        StandIn.waitFor(() -> "У вас нет прав для выполнения этих действий.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog("dialog_edit_note").isAdded());
    }

    /** The screen turns while a note is saved, then while one is created, then the app leaves while one is saved; each answer comes after. */
    @Test
    @Config(qualifiers = PHONE)
    public void notesSavedWhileTheScreenTurns() throws Exception {
        // Row 0 is the first of the two notes; its text is replaced while the activity is
        // recreated.
        AbsListView grid = open("teacher1", EFragments.NOTES, R.id.nav_notes).findViewById(R.id.list);
        StandIn.waitFor(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        saveNoteWhileTurning("Проверить тетради 5 А");
        // The dialog is looked up in the recreated activity, so the cancel click reaches the
        // instance now on screen.
        dialog("dialog_edit_note").getView().findViewById(R.id.btn_cancel).performClick();
        // The NOTES fragment is fetched again because the earlier view belonged to the previous
        // activity.
        main.getSupportFragmentManager().findFragmentByTag(EFragments.NOTES.name()).getView()
                .findViewById(R.id.btn_create_note).performClick();
        saveNoteWhileTurning("Купить мел");
        AbsListView notes = main.getSupportFragmentManager().findFragmentByTag(EFragments.NOTES.name()).getView().findViewById(R.id.list);
        StandIn.waitFor(() -> notes.getChildCount() == 3);
        // Newest first: the created note leads, then the edited one, then the untouched one.
        assertEquals(Arrays.asList("Купить мел", "Проверить тетради 5 А", "Собрать согласия на экскурсию"), noteTexts(notes));

        // the answer comes while the app is in the background: the dialog closes without a crash
        dialog("dialog_edit_note").getView().findViewById(R.id.btn_cancel).performClick();
        // Row 0 is now the note created during the second turn.
        notes.performItemClick(notes.getChildAt(0), 0, 0);
        // Pause, state saving and stop put the activity in the background before the held save
        // runs.
        saveNoteWhile("Купить мел и губку", away -> away.pause().saveInstanceState(new Bundle()).stop());
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(main), "controller")).start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_edit_note"));
        assertEquals("Заметка сохранена", ShadowToast.getTextOfLatestToast());
    }

    // recreate replaces the activity behind the controller. After idling, turning.get() returns
    // the new instance, which main must hold for later lookups.
    private void saveNoteWhileTurning(String text) throws InterruptedException {
        saveNoteWhile(text, turning -> {
            main.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            main = (FragmentActivity) turning.get();
        });
    }

    /** Presses the note dialog's save with the request held back, does the given thing to the activity, then lets the request run. */
    private void saveNoteWhile(String text, Consumer<ActivityController<?>> meanwhile) throws InterruptedException {
        // Routing AsyncTask work into this list keeps the save request from running until the
        // activity change is done.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        saveNote(text);
        // The activity's controller is read from the shadow's "controller" field and handed to the
        // given action.
        meanwhile.accept(ReflectionHelpers.getField(shadowOf(main), "controller"));
        // The default executor is restored before the held tasks run, so later requests go through
        // it normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held request runs on the test thread. The idle that follows delivers its posted
        // result to whichever activity is current.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saveNote(String text) throws InterruptedException {
        View dialog = dialog("dialog_edit_note").getView();
        // A nonzero height and width show that the dialog was laid out, not merely added.
        assertTrue(dialog.findViewById(R.id.text).getHeight() > 0 && dialog.findViewById(R.id.btn_save).getWidth() > 0);
        ((EditText) dialog.findViewById(R.id.text)).setText(text);
        dialog.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> noteTexts(AbsListView grid) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            texts.add(text(grid.getChildAt(i), R.id.text));
        return texts;
    }

    // ---- the way there, and the screens' own controls ----

    /** Logs in from the launcher and opens the screen from the tablet's tabs or the phone's drawer. */
    private View open(String user, EFragments screen, int drawerItem) throws Exception {
        // The password is derived from the user name by replacing "teacher" with "secret".
        main = (FragmentActivity) StandIn.logIn(StandIn.launch(), StandIn.SCHOOL_NAME, user, user.replace("teacher", "secret"));
        shadowOf(Looper.getMainLooper()).idle();
        if (Tools.isTablet()) {
            TabHost tabs = main.findViewById(R.id.tabhost_navigation);
            // The tab index is the enum ordinal, so the tab order must follow the declaration
            // order of EFragments.
            tabs.getTabWidget().getChildTabViewAt(screen.ordinal()).performClick();
        } else {
            // On the phone, the menu button sits in the JOURNAL fragment shown after login. It
            // opens the drawer, and the item is then run by its menu id.
            main.getSupportFragmentManager().findFragmentByTag(EFragments.JOURNAL.name()).getView()
                    .findViewById(R.id.btn_menu).performClick();
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(screen.name());
        // Each screen's fragment is tagged with its enum name; isVisible asserts that the
        // navigation actually switched to it.
        assertTrue(fragment.isVisible());
        return fragment.getView();
    }

    private DialogFragment dialog(String tag) throws InterruptedException {
        // Dialog fragments are added through transactions that may finish later, so the lookup
        // waits until the tag is found.
        StandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Sets the date in the screen's calendar dialog and presses its OK button (month from 0). */
    private void pickDate(String tag, int year, int month, int day) throws InterruptedException {
        DialogFragment calendar = dialog(tag);
        DatePickerDialog picker = (DatePickerDialog) calendar.getDialog();
        picker.updateDate(year, month, day);
        // The positive button runs the listener the screen set on the dialog. The idle then lets
        // the screen apply the date.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pull to refresh: the swipe layout calls its listener when the spinner is let go. */
    private static void refresh(View screen) throws Exception {
        // onRefresh is called through the private mListener field, so no swipe gesture has to be
        // simulated. The helper depends on that field name in SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    // Casts to TextView, so the id must name a text view inside the given view.
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The title texts of a row of cells. */
    private static List<String> texts(ViewGroup cells) {
        // Each cell must contain a TextView with id title. The texts are kept in child order, left
        // to right.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++)
            texts.add(text(cells.getChildAt(i), R.id.title));
        return texts;
    }
}
