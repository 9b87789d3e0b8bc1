/*
 * Drives the journal screen of ActivityMain under Robolectric against a JournalServer that is
 * started before each test and stopped after it. Each check covers both what the screen shows and
 * what the server then holds, read back by running the app's own Request classes directly. Each
 * test logs in with start, moves to a day with pickDate, then taps pupil rows, popup entries or
 * tablet panels and finds the dialogs they open by fragment tag. Every wait goes through until,
 * which advances the main looper between polls so that queued UI work and server answers can land.
 * Server-side permissions, settings, held answers and expired tokens are changed between steps to
 * reach the error branches.
 */
package obvevex.ru.myjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import journalserver.JournalServer;
import obvevex.ru.myjournal.api.RequestAttendances;
import obvevex.ru.myjournal.api.RequestHomeworkEdit;
import obvevex.ru.myjournal.api.RequestIndividualHomeworkCreate;
import obvevex.ru.myjournal.api.RequestJournalLesson;
import obvevex.ru.myjournal.api.RequestMarkTypeCreate;
import obvevex.ru.myjournal.api.RequestMarkTypes;
import obvevex.ru.myjournal.api.RequestRemarkCreate;
import obvevex.ru.myjournal.api.RequestSetLessonTheme;
import obvevex.ru.myjournal.api.RequestSetPupilAttendance;
import obvevex.ru.myjournal.api.RequestSetPupilMark;
import obvevex.ru.myjournal.api.ResultAttendances;
import obvevex.ru.myjournal.api.ResultJournalLesson;
import obvevex.ru.myjournal.api.ResultMarkTypes;
import obvevex.ru.myjournal.data.Homework;
import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.data.LessonMarkType;
import obvevex.ru.myjournal.data.Mark;
import obvevex.ru.myjournal.data.PupilClass;
import obvevex.ru.myjournal.tools.Tools;

/**
 * Jobs 8 to 16 of jobs.md on the journal screen, each from the launcher and the login, on a phone
 * (the journal's popup menu) and on a tablet (its panels). The lessons are those of Monday
 * 14.12.2026, picked through the journal's own date button and calendar, so no test depends on
 * the day it runs; only the first load checks that it asked for today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class JournalJobsTest {
    /**
     * Qualifiers for the panel layout, with a smallest width of 800dp in landscape. The shared
     * bodies theme, homework and works choose between panel and popup through Tools.isTablet(),
     * not through this constant.
     */
    private static final String TABLET = "sw800dp-w1280dp-h800dp-land";
    /** Monday 14.12.2026: 2nd lesson of 5 А (group 55, pupils 3001-3005), its default work. */
    private static final int MON = 2080101;
    private static final int WORK = MON * 10;

    /**
     * Created fresh in setUp for each test. Tests change its permissions, settings and held
     * answers in mid-run, so none of that carries over to the next test.
     */
    private JournalServer server;
    /**
     * Set only by start. Every view lookup goes through it, so no helper works before start has
     * run.
     */
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        // marksAndAttendanceFollowTheSchoolsSettings fixes Joda's clock. Without this reset, its
        // fixed "today" would remain for the tests that run after it in the same JVM.
        DateTimeUtils.setCurrentMillisSystem();
        server.stop();
    }

    // ---- the jobs ----

    @Test
    @Config(qualifiers = TABLET)
    public void lessonOfADateShowsItsPupilsThemeAndHomework() throws Exception {
        start("teacher1", "secret1");
        // Before any day is picked, the date button must show today, formatted in the default
        // locale the same way the screen formats it.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date()), text(R.id.date));
        // The server is seeded before the day is picked so that one load sees all of it. The four
        // pupil entries land on rows 0 to 3: a mark, an attendance, a remark and an individual
        // homework.
        new RequestSetPupilMark(3001, MON, WORK, "5", null).execute();
        new RequestSetPupilAttendance(3002, MON, 1, attendanceKinds()).execute();
        new RequestRemarkCreate(3003, MON, "Забыл тетрадь").execute();
        new RequestIndividualHomeworkCreate(MON, "Упр. 5", new ArrayList<>(Arrays.asList(3004))).execute();
        new RequestSetLessonTheme(MON, "Дроби").execute();
        new RequestHomeworkEdit(new Homework(MON, false, "№ 12")).execute();
        new RequestHomeworkEdit(new Homework(2079809, false, "№ 7")).execute();  // Fri 11.12, same group

        pickDate(2026, 12, 14);
        assertEquals("2 урок 5 А", text(R.id.curLesson));
        assertEquals("Математика", text(R.id.discipline));
        assertEquals("Иванов Иван Сергеевич", cell(0, R.id.title));
        // The mark cell adds a trailing space after the value, so "5" shows as "5 ".
        assertEquals("5 ", cell(0, R.id.mark));
        assertEquals("Н", cell(1, R.id.visit));
        assertEquals("Забыл тетрадь", cell(2, R.id.comment));
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.ic_homework).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.ic_homework).getVisibility());
        assertEquals("Дроби", text(R.id.lesson_theme));
        // The current-homework slot shows the homework set on the group's previous lesson,
        // Friday's "№ 7". The homework set on this lesson itself shows as the next lesson's, "№
        // 12".
        assertEquals("№ 7", text(R.id.journal_homework_cur_lesson));
        assertEquals("№ 12", text(R.id.journal_homework_next_lesson));
        // The individual-homework line names the pupil it was given to, the one on row 3 whose
        // homework icon is visible.
        assertEquals("Попова", text(R.id.journal_homework_ind_lesson));

        // Pull to refresh: the library calls the app's listener when its pull animation ends, which
        // Robolectric does not draw; so the listener the app set is called as the library would.
        new RequestSetPupilMark(3005, MON, WORK, "3", null).execute();
        // The mark for pupil 3005 was added after the first load, so it can only appear on screen
        // if the refresh fetches the lesson again.
        SwipeRefreshLayout swipe = view(R.id.swipeRefreshLayout);
        // The listener is read from the private field mListener of the support library's
        // SwipeRefreshLayout. A rename of that field in the library would make getDeclaredField
        // throw here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Both the fifth row and its new "3 " are awaited, because the row count alone is already
        // 5 before the refresh.
        until(() -> rows().getChildCount() == 5 && "3 ".equals(cell(4, R.id.mark)));

        view(R.id.btn_curLesson).performClick();
        // This dialog's list has the id listview in lower case, unlike the listView used by the
        // marks, attendance and works dialogs.
        ListView lessons = dialog("lessons").getView().findViewById(R.id.listview);
        // teacher1 has two lessons on this Monday: the 2nd lesson of 5 А and the 3rd lesson of 6
        // Б.
        assertEquals(2, lessons.getCount());
        clickItem(lessons, 1);
        // The header and the pupil count are awaited together, since the header can change before
        // 6 Б's four pupils arrive.
        until(() -> "3 урок 6 Б".equals(text(R.id.curLesson)) && rows().getChildCount() == 4);
        assertEquals("Морозова Елена Викторовна", cell(0, R.id.title));
    }

    @Test
    public void marksAreSetChangedAndDeletedThroughTheLessonsWorks() throws Exception {
        start("teacher1", "secret1");
        // A second work on MON using score type 2, the ten-point scale, as the works test below
        // shows. It sits at position 1 of the marks dialog's work list.
        new RequestMarkTypeCreate(2, MON, "Диктант").execute();
        pickDate(2026, 12, 14);

        ViewGroup marks = openMarks();
        // Saving before any work is chosen is refused with a toast.
        marks.findViewById(R.id.btn_save).performClick();
        assertToast(R.string.error_select_work);
        chooseWork(marks, 0, "5");
        // The five-point scale gives four value buttons and then the two signs.
        assertEquals(Arrays.asList("5", "4", "3", "2", "+", "-"), buttons(marks));
        // A sign pressed with no value first is refused.
        button(marks, "+").performClick();
        assertToast(R.string.error_no_value_mark);
        marks.findViewById(R.id.btn_save).performClick();
        assertToast(R.string.error_enter_mark);
        button(marks, "5").performClick();

        chooseWork(marks, 1, "10");  // the ten-point ranges: a value pressed under the old scale counts no more
        // On the ten-point scale, ten value buttons come before "+", so it sits at index 10.
        assertEquals("+", buttons(marks).get(10));
        button(marks, "+").performClick();
        assertToast(R.string.error_no_value_mark);
        // "9" followed by "-" is stored as the single mark "9-".
        button(marks, "9").performClick();
        button(marks, "-").performClick();
        ((EditText) marks.findViewById(R.id.text)).setText("диктант");
        marks.findViewById(R.id.btn_save).performClick();
        until(() -> gone("marks"));
        // Pupil 3001 has exactly one mark at this point, so the first value of the map is the
        // dictation.
        Mark dictation = marksOnServer(3001).values().iterator().next();
        assertEquals("9-", dictation.getMark());
        assertEquals("диктант", dictation.getComment());
        assertEquals("9- ", cell(0, R.id.mark));

        ViewGroup change = openMarks();
        // Choosing the work again loads the pupil's saved comment into the text field.
        chooseWork(change, 1, "10");
        EditText comment = change.findViewById(R.id.text);
        assertEquals("диктант", comment.getText().toString());
        // Pressing a bare value replaces the whole earlier mark, sign included, so "9-" becomes
        // "10".
        button(change, "10").performClick();
        comment.setText("переписал");
        change.findViewById(R.id.btn_save).performClick();
        until(() -> gone("marks"));
        dictation = marksOnServer(3001).values().iterator().next();
        assertEquals("10", dictation.getMark());
        assertEquals("переписал", dictation.getComment());
        assertEquals("10 ", cell(0, R.id.mark));

        ListView works = openMarks().findViewById(R.id.listView);
        // The row is built straight from the adapter rather than taken from the laid-out list. Its
        // close button removes the pupil's mark for that work and closes the dialog.
        works.getAdapter().getView(1, null, works).findViewById(R.id.btn_close).performClick();
        until(() -> gone("marks"));
        assertTrue(marksOnServer(3001).isEmpty());
        // An empty mark cell shows the journal_mark placeholder, not an empty string.
        assertEquals(str(R.string.journal_mark), cell(0, R.id.mark));

        new RequestMarkTypeCreate(4, MON, "Устно").execute();  // a kind of scale the app has no buttons for
        // Score type 4 has no button set, so choosing the third work ends in the
        // error_load_scoretype toast instead of a keypad.
        ListView three = openCell(0, R.id.mark, "marks").findViewById(R.id.listView);
        until(() -> three.getCount() == 3);
        clickItem(three, 2);
        until(() -> str(R.string.error_load_scoretype).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void attendanceIsSetAndRemoved() throws Exception {
        start("teacher1", "secret1");
        pickDate(2026, 12, 14);

        ViewGroup kinds = openCell(0, R.id.visit, "attendances");
        ListView list = kinds.findViewById(R.id.listView);
        // The server offers four attendance kinds; the one at position 1 is labelled "Б".
        until(() -> list.getCount() == 4);
        assertEquals("Б", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText().toString());
        clickItem(list, 1);
        until(() -> gone("attendances"));
        // The server reports the kind chosen on screen by its name on the pupil's first
        // attendance.
        assertEquals("Б", pupilOnServer(3001).getAttendances().get(0).getName());
        assertEquals("Б", cell(0, R.id.visit));

        openCell(0, R.id.visit, "attendances").findViewById(R.id.btn_remove_attendance).performClick();
        until(() -> gone("attendances"));
        assertTrue(pupilOnServer(3001).getAttendances().isEmpty());
        // After removal, the visit cell is empty text rather than a placeholder.
        assertEquals("", cell(0, R.id.visit));
    }

    @Test
    public void remarkIsWrittenChangedAndDeleted() throws Exception {
        start("teacher1", "secret1");
        pickDate(2026, 12, 14);

        ViewGroup remark = openCell(1, R.id.comment, "comment");
        // The delete button is hidden while the pupil has no remark to delete.
        assertEquals(View.GONE, remark.findViewById(R.id.btn_delete).getVisibility());
        remark.findViewById(R.id.btn_save).performClick();
        // Saving an empty remark is refused with a toast, and the dialog stays open.
        assertToast(R.string.error_empty_comment);
        ((EditText) remark.findViewById(R.id.text)).setText("Не готов к уроку");
        remark.findViewById(R.id.btn_save).performClick();
        until(() -> gone("comment"));
        // The server keys remarks by pupil id; 3002 is the pupil on row 1.
        assertEquals("Не готов к уроку", lessonOnServer().getChildRemarks().get(3002).getText());
        assertEquals("Не готов к уроку", cell(1, R.id.comment));

        ViewGroup edit = openCell(1, R.id.comment, "comment");
        // Once a remark exists, the same dialog offers deletion.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_delete).getVisibility());
        ((EditText) edit.findViewById(R.id.text)).setText("Готов частично");
        edit.findViewById(R.id.btn_save).performClick();
        until(() -> gone("comment"));
        assertEquals("Готов частично", lessonOnServer().getChildRemarks().get(3002).getText());
        assertEquals("Готов частично", cell(1, R.id.comment));

        openCell(1, R.id.comment, "comment").findViewById(R.id.btn_delete).performClick();
        until(() -> gone("comment"));
        assertNull(lessonOnServer().getChildRemarks().get(3002));
        // After deletion the cell falls back to the lesson_comment placeholder.
        assertEquals(str(R.string.lesson_comment), cell(1, R.id.comment));
    }

    @Test
    public void themeOnPhone() throws Exception {
        theme();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void themeOnTablet() throws Exception {
        theme();
    }

    private void theme() throws Exception {
        start("teacher1", "secret1");
        new RequestSetLessonTheme(MON, "Дроби").execute();
        pickDate(2026, 12, 14);

        // The popup entry and the panel button share the id btn_theme.
        ViewGroup dialog = lessonAction(R.id.btn_theme, R.id.btn_theme, "theme");
        EditText field = dialog.findViewById(R.id.text);
        // Nonzero sizes show that the dialog's field and save button were actually laid out in
        // this configuration, not merely inflated.
        assertTrue(field.getHeight() > 0 && dialog.findViewById(R.id.btn_save).getWidth() > 0);
        assertEquals("Дроби", field.getText().toString());
        field.setText("Сложение дробей");
        dialog.findViewById(R.id.btn_save).performClick();
        until(() -> gone("theme"));
        assertEquals("Сложение дробей", lessonOnServer().getTheme());
        // On a phone the theme is read back by opening the popup menu again through popupText.
        assertEquals("Сложение дробей", Tools.isTablet() ? text(R.id.lesson_theme) : popupText(R.id.theme));
    }

    @Test
    public void homeworkOnPhone() throws Exception {
        homework();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void homeworkOnTablet() throws Exception {
        homework();
        view(R.id.homework_hide_button).performClick();
        assertEquals(View.GONE, view(R.id.btn_next_homework).getVisibility());
        view(R.id.homework_hide_button).performClick();
        assertEquals(View.VISIBLE, view(R.id.btn_next_homework).getVisibility());
    }

    private void homework() throws Exception {
        start("teacher1", "secret1");
        new RequestHomeworkEdit(new Homework(2079809, false, "№ 7")).execute();  // Fri 11.12, same group
        pickDate(2026, 12, 14);

        // The current lesson's homework opens read-only: its text is shown, but the save button is
        // gone.
        ViewGroup current = lessonAction(R.id.btn_homework_cur, R.id.btn_cur_homework, "homework_edit");
        assertEquals("№ 7", ((EditText) current.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, current.findViewById(R.id.btn_save).getVisibility());
        current.findViewById(R.id.btn_cancel).performClick();
        until(() -> gone("homework_edit"));

        ViewGroup next = lessonAction(R.id.btn_homework_next, R.id.btn_next_homework, "homework_edit");
        ((EditText) next.findViewById(R.id.text)).setText("№ 15");
        server.expireTokens();  // saved after logging in again
        next.findViewById(R.id.btn_save).performClick();
        until(() -> gone("homework_edit"));
        assertEquals("№ 15", lessonOnServer().getHomework());
        // The next-lesson homework is stored on MON and is read back as the current homework of
        // the group's Tuesday lesson 2080204.
        assertEquals("№ 15", journalOnServer(2080204).getCurrentHomework());  // Tue 15.12, same group
        assertEquals("№ 15", Tools.isTablet() ? text(R.id.journal_homework_next_lesson) : popupText(R.id.homework_next));

        next = lessonAction(R.id.btn_homework_next, R.id.btn_next_homework, "homework_edit");
        ((EditText) next.findViewById(R.id.text)).setText("");  // cleared: the server answers no text
        next.findViewById(R.id.btn_save).performClick();
        until(() -> gone("homework_edit"));
        assertEquals("", lessonOnServer().getHomework());
        // An empty homework shows as empty text on the tablet panel and as the label_empty string
        // in the phone popup.
        assertEquals(Tools.isTablet() ? "" : str(R.string.label_empty),
                Tools.isTablet() ? text(R.id.journal_homework_next_lesson) : popupText(R.id.homework_next));
    }

    @Test
    public void worksOnPhone() throws Exception {
        works();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void worksOnTablet() throws Exception {
        works();
    }

    private void works() throws Exception {
        start("teacher1", "secret1");
        new RequestSetPupilMark(3001, MON, WORK, "5", null).execute();
        pickDate(2026, 12, 14);

        ViewGroup works = lessonAction(R.id.btn_addwork, R.id.btn_add_work, "works");
        ListView list = works.findViewById(R.id.listView);
        // The lesson starts with its one default work, which already holds pupil 3001's mark.
        until(() -> list.getCount() == 1);
        works.findViewById(R.id.btn_add).performClick();
        assertToast(R.string.enter_score_type);
        works.findViewById(R.id.scoreType).performClick();
        ListView types = dialog("dialog").getView().findViewById(R.id.listView);
        // The score-type chooser lists four types, and position 1 is the ten-point one with id 2.
        until(() -> types.getCount() == 4);
        clickItem(types, 1);
        until(() -> gone("dialog"));
        assertEquals("Десятибалльная", ((TextView) works.findViewById(R.id.scoreType)).getText().toString());
        works.findViewById(R.id.btn_add).performClick();
        assertToast(R.string.write_work_type);
        ((EditText) works.findViewById(R.id.text)).setText("Диктант");
        works.findViewById(R.id.btn_add).performClick();
        until(() -> list.getCount() == 2);
        ArrayList<LessonMarkType> onServer = ((ResultMarkTypes) new RequestMarkTypes(MON).execute()).getLessonMarkTypes();
        assertEquals("Диктант", onServer.get(1).getName());
        assertEquals(2, onServer.get(1).getScoreType().getId());

        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_close).performClick();
        until(() -> list.getCount() == 1);
        onServer = ((ResultMarkTypes) new RequestMarkTypes(MON).execute()).getLessonMarkTypes();
        assertEquals(1, onServer.size());
        assertEquals("Диктант", onServer.get(0).getName());
        assertTrue(marksOnServer(3001).isEmpty());
        // With the mark gone, the cell is empty on a tablet but shows the journal_mark placeholder
        // on a phone.
        assertEquals(Tools.isTablet() ? "" : str(R.string.journal_mark), cell(0, R.id.mark));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void lessonIsFinishedAndReopenedOnTablet() throws Exception {
        start("teacher1", "secret1");
        pickDate(2026, 12, 14);
        // The finish button is not grey while the lesson is open and the teacher may close it.
        assertFalse(finishGrey());

        view(R.id.btn_finish_lesson).performClick();
        // A grey finish button is how the closed state shows, and the same button reopens the
        // lesson on the next click.
        until(() -> lessonOnServer().isClosed() && finishGrey() && loaded());
        view(R.id.btn_finish_lesson).performClick();
        until(() -> !lessonOnServer().isClosed() && !finishGrey() && loaded());
    }

    @Test
    public void lessonIsFinishedOnPhoneAndItsMenuEntryGreys() throws Exception {
        start("teacher1", "secret1");
        pickDate(2026, 12, 14);

        view(R.id.btn_more).performClick();
        popup().findViewById(R.id.btn_lessonFinish).performClick();
        until(() -> lessonOnServer().isClosed() && loaded());
        view(R.id.btn_more).performClick();
        // Once the lesson is closed, the phone menu greys the entry's label and takes away its
        // click listener.
        assertFalse(popup().findViewById(R.id.tv_lessonFinish).isEnabled());
        assertFalse(popup().findViewById(R.id.btn_lessonFinish).hasOnClickListeners());
    }

    // ---- the rules, branches and error paths the jobs rest on ----

    @Test
    public void dayWithoutLessonsAndRefusedLessonsSayWhy() throws Exception {
        start("teacher2", "secret2");  // who has lessons on Monday and Wednesday only
        until(() -> snackbar() == null);  // today's own "no lessons" has gone
        pickDate(2026, 12, 19);
        until(() -> str(R.string.no_lessons_for_date).equals(snackbar()));
        // With no lessons on the day, the lesson header is empty.
        assertEquals("", text(R.id.curLesson));

        // Without the permission to view own lessons, the snackbar names that permission by its
        // display text, and no pupil rows load.
        server.setPermission("teacher2", "perm_view_my_shlessons", false);
        pickDate(2026, 12, 14);
        until(() -> "У вас нет прав для выполнения этих действий: Просмотр своих уроков.".equals(snackbar()));
        assertEquals(0, rows().getChildCount());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void closedGroupJournalRefusesChanges() throws Exception {
        start("teacher2", "secret2");
        pickDate(2026, 12, 14);
        // teacher2's Monday lesson is with 7 В, a group whose class year is closed.
        assertEquals("4 урок 7 В", text(R.id.curLesson));

        row(0).findViewById(R.id.mark).performClick();
        until(() -> str(R.string.error_journal_classyear_closed).equals(snackbar()));
        // The finish button is already grey because this journal refuses changes.
        assertTrue(finishGrey());
        view(R.id.btn_finish_lesson).performClick();
        until(() -> str(R.string.error_no_permission).equals(snackbar()));
        // The lesson shown, 2080110, stays open on the server after the refused finish.
        assertFalse(journalOnServer(2080110).isClosed());
        // No marks dialog was opened by the earlier tap on the mark cell.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("marks"));
    }

    /**
     * The journal shown is the chosen day's and lesson's, checked on its own day: late answers for
     * a day or a lesson left at once are dropped, and a day of the closed first quarter is closed
     * though today is not.
     */
    @Test
    public void lessonShownIsTheChosenOneOnItsDay() throws Exception {
        start("teacher1", "secret1");
        // Answers to requests whose text contains this query are held back until hold(null)
        // releases them in lateAnswers.
        server.hold("date_from=2026-12-14");
        view(R.id.btn_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) dialog("calendar")).getDialog();
        // DatePickerDialog months count from zero, so 11 is December.
        picker.updateDate(2026, 11, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 15th is picked straight away, so the held answer for the 14th arrives only after the
        // screen has moved on and must not replace the 15th's lessons.
        pickDate(2026, 12, 15);
        lateAnswers();
        // Информатика is the 15th's lesson, so the late answer for the 14th was dropped.
        assertEquals("Информатика", text(R.id.discipline));

        pickDate(2026, 12, 14);
        server.hold("/lesson/" + (MON + 1));  // the 3rd lesson, 6 Б
        // The 3rd lesson is chosen and then, before its held answer comes, the 2nd lesson again;
        // the late 6 Б details must not overwrite 5 А's.
        for (int i : new int[]{1, 0}) {
            view(R.id.btn_curLesson).performClick();
            clickItem(dialog("lessons").getView().findViewById(R.id.listview), i);
        }
        until(this::loaded);
        lateAnswers();
        assertEquals("2 урок 5 А", text(R.id.curLesson));
        assertEquals("Иванов Иван Сергеевич", cell(0, R.id.title));

        // 19.10.2026 falls in the closed first quarter, so a mark tap is refused even though
        // today's journal is open.
        pickDate(2026, 10, 19);
        row(0).findViewById(R.id.mark).performClick();
        until(() -> str(R.string.error_journal_classyear_closed).equals(snackbar()));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void reopeningNeedsItsPermission() throws Exception {
        // The unclose permission is removed before login, so the app starts without it.
        server.setPermission("teacher1", "perm_shlesson_unclose", false);
        start("teacher1", "secret1");
        pickDate(2026, 12, 14);
        view(R.id.btn_finish_lesson).performClick();
        until(() -> lessonOnServer().isClosed() && finishGrey() && loaded());
        view(R.id.btn_finish_lesson).performClick();
        until(() -> str(R.string.error_no_permission).equals(snackbar()));
        // The refused reopen must not leave the refresh indicator spinning.
        assertFalse(((SwipeRefreshLayout) view(R.id.swipeRefreshLayout)).isRefreshing());
        assertTrue(lessonOnServer().isClosed());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void finishingNeedsItsPermission() throws Exception {
        server.setPermission("teacher1", "perm_shlesson_close", false);
        start("teacher1", "secret1");
        pickDate(2026, 12, 14);
        // Without the close permission, the finish button is grey from the first load.
        assertTrue(finishGrey());
        view(R.id.btn_finish_lesson).performClick();
        until(() -> str(R.string.error_no_permission).equals(snackbar()));
        assertFalse(((SwipeRefreshLayout) view(R.id.swipeRefreshLayout)).isRefreshing());
        assertFalse(lessonOnServer().isClosed());
    }

    /**
     * The school's settings: marks may be changed for 3 days only, and a pupil gets either a mark
     * or an attendance. "Today" is Saturday 02.01.2027 for the app's date arithmetic.
     */
    @Test
    public void marksAndAttendanceFollowTheSchoolsSettings() throws Exception {
        // Marks may be edited for at most 3 days after the lesson, and a value of 0 for
        // put_attendance_and_mark allows only one of mark or attendance per pupil.
        server.setAppSetting("days_for_score_editing", 3);
        server.setAppSetting("put_attendance_and_mark", 0);
        DateTimeUtils.setCurrentMillisFixed(new LocalDateTime(2027, 1, 2, 12, 0).toDateTime().getMillis());
        start("teacher1", "secret1");
        pickDate(2026, 12, 28);  // Mon, 5 days before "today", across New Year
        row(0).findViewById(R.id.mark).performClick();
        // The 28th is 5 days before the fixed 2 January, beyond the 3-day limit, so the mark tap
        // is refused.
        until(() -> str(R.string.error_no_permission).equals(snackbar()));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("marks"));

        int thursday = 2081806;  // 31.12.2026, 3rd lesson of 5 А
        // Thursday's work id follows the same times-ten rule as WORK.
        new RequestSetPupilMark(3001, thursday, thursday * 10, "5", null).execute();
        new RequestSetPupilAttendance(3002, thursday, 1, attendanceKinds()).execute();
        pickDate(2026, 12, 31);
        until(() -> "5 ".equals(cell(0, R.id.mark)));
        // Pupil 0 has a mark, so attendance is refused; pupil 1 has an attendance, so a mark is
        // refused.
        row(0).findViewById(R.id.visit).performClick();
        assertToast(R.string.error_put_attendance_and_mark);
        row(1).findViewById(R.id.mark).performClick();
        assertToast(R.string.error_put_attendance_and_mark);
        // Advancing the looper 10 ms lets any late dialog appear before the check that none did.
        idle(10);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("marks"));
        // Pupil 0 has no attendance and Thursday is within the 3 days, so the marks dialog opens.
        row(0).findViewById(R.id.mark).performClick();
        dialog("marks");
    }

    // ---- helpers ----

    /** Starts the app from its launcher, logs in and waits for today's lessons on the journal. */
    private void start(String login, String password) throws Exception {
        // The app is started from the launcher and logged in with the school name from StandIn;
        // the activity that results is the journal's ActivityMain.
        main = (ActivityMain) StandIn.logIn(StandIn.launch(), StandIn.SCHOOL_NAME, login, password);
        until(this::loaded);  // today's lessons, so that they cannot come in after a picked day's
    }

    /** Lets the answers the stand-in held back come in, and waits for them. */
    private void lateAnswers() throws InterruptedException {
        server.hold(null);
        // After releasing the held answers, at least one second of wall time must pass and the
        // screen must be loaded again before the wait ends.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end && loaded());
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms milliseconds, running the tasks due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the stand-in's answers while the app's clock runs on. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // StandIn.waitFor polls the supplier. Each poll first advances the looper 10 ms, so posted
        // results and delayed UI steps land before the condition is checked.
        StandIn.waitFor(() -> {
            idle(10);
            return condition.getAsBoolean();
        });
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String str(int id) {
        // Resolves a string resource in the app's locale, so assertions compare against the same
        // text the app shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void assertToast(int id) {
        assertEquals(str(id), ShadowToast.getTextOfLatestToast());
        // The toast record is reset so that the next assertToast cannot match a toast left over
        // from an earlier step.
        ShadowToast.reset();
    }

    /**
     * Walks the tree depth-first and collects every TextView, including subclasses such as Button
     * and EditText.
     */
    private static ArrayList<TextView> textViews(View v, ArrayList<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textViews(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The text of the snackbar shown last, or null. */
    private String snackbar() {
        String text = null;
        // Every view under the window is scanned, and the last snackbar_text found wins, so a
        // newer snackbar is taken over an older one.
        for (TextView v : textViews(main.getWindow().getDecorView(), new ArrayList<>()))
            if (v.getId() == R.id.snackbar_text) text = v.getText().toString();
        return text;
    }

    /** The dialog fragment with this tag, once it is shown. */
    private Fragment dialog(String tag) throws Exception {
        // A one-element array lets the lambda store the fragment it found.
        Fragment[] f = new Fragment[1];
        // isResumed makes sure the fragment's view exists before getView is used.
        until(() -> (f[0] = main.getSupportFragmentManager().findFragmentByTag(tag)) != null && f[0].isResumed());
        return f[0];
    }

    private boolean gone(String tag) {
        // A dismissed dialog fragment is removed from the manager, so a null lookup means it has
        // closed.
        return main.getSupportFragmentManager().findFragmentByTag(tag) == null;
    }

    /** Picks a day through the journal's date button and calendar, and waits for its first lesson. */
    private void pickDate(int year, int month, int day) throws Exception {
        view(R.id.btn_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) dialog("calendar")).getDialog();
        // The month argument is one-based here and zero-based in the picker, so December 12
        // becomes 11.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date text starts with the day in two digits, as in "14 Dec 2026" from the "dd MMM
        // yyyy" format, so "%02d" turns 5 into "05".
        String shown = String.format("%02d", day);
        until(() -> text(R.id.date).startsWith(shown) && loaded());
    }

    /**
     * The day's lessons and the first one's details are in, or the day has none. The details are
     * shown only after the group check; until then the pupil list is empty.
     */
    private boolean loaded() {
        // Loaded means no refresh is spinning, no progress bar is visible, and either the day has
        // no lesson or pupil rows exist.
        return !((SwipeRefreshLayout) view(R.id.swipeRefreshLayout)).isRefreshing()
                && view(R.id.progressBar).getVisibility() != View.VISIBLE
                && (text(R.id.curLesson).isEmpty() || rows().getChildCount() > 0);
    }

    /** The pupil list, laid out so that every row is a child. */
    private ListView rows() {
        ListView list = view(R.id.listview);
        // A ListView creates its row views only during layout. A fixed 1000 by 4000 pixel pass
        // makes room for every row, so getChildAt can reach all of them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private View row(int index) {
        // An index beyond the laid-out rows gives null.
        return rows().getChildAt(index);
    }

    private String cell(int index, int id) {
        return ((TextView) row(index).findViewById(id)).getText().toString();
    }

    /** Taps a cell of a pupil's row and returns the content of the dialog it opens. */
    private ViewGroup openCell(int index, int id, String tag) throws Exception {
        row(index).findViewById(id).performClick();
        return (ViewGroup) dialog(tag).getView();
    }

    private static void clickItem(ListView list, int position) {
        // The item view passed is built fresh by the adapter, and the position doubles as the item
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens the marks of the first pupil, once the lesson's two works are listed. */
    private ViewGroup openMarks() throws Exception {
        ViewGroup marks = openCell(0, R.id.mark, "marks");
        ListView works = marks.findViewById(R.id.listView);
        // The marks dialog is returned only once both the default work and the test's created work
        // are listed.
        until(() -> works.getCount() == 2);
        return marks;
    }

    private void chooseWork(ViewGroup marks, int position, String button) throws Exception {
        clickItem(marks.findViewById(R.id.listView), position);
        // The scale's buttons load after the work is chosen, so the wait ends when the expected
        // value button exists.
        until(() -> button(marks, button) != null);
    }

    /** Runs a lesson action from the phone's popup menu or the tablet's panel. */
    private ViewGroup lessonAction(int popupId, int panelId, String tag) throws Exception {
        if (Tools.isTablet()) {
            view(panelId).performClick();
        } else {
            view(R.id.btn_more).performClick();
            popup().findViewById(popupId).performClick();
        }
        return (ViewGroup) dialog(tag).getView();
    }

    private View popup() {
        // Takes the popup shown most recently and asserts that it is still open before reading its
        // content.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private String popupText(int id) {
        // Opens the popup menu each time, so the value read reflects the menu's current contents.
        view(R.id.btn_more).performClick();
        return ((TextView) popup().findViewById(id)).getText().toString();
    }

    private boolean finishGrey() {
        Drawable d = view(R.id.btn_finish_lesson).getBackground();
        // Grey means exactly a ColorDrawable of Color.GRAY; any other background counts as not
        // grey.
        return d instanceof ColorDrawable && ((ColorDrawable) d).getColor() == Color.GRAY;
    }

    /** The mark buttons of DialogMarks, values first. */
    private static ArrayList<String> buttons(ViewGroup root) {
        ArrayList<String> texts = new ArrayList<>();
        for (TextView v : textViews(root.findViewById(R.id.container_buttons), new ArrayList<>()))
            texts.add(v.getText().toString());
        return texts;
    }

    private static View button(ViewGroup root, String text) {
        for (TextView v : textViews(root.findViewById(R.id.container_buttons), new ArrayList<>()))
            if (v.getText().toString().equals(text)) return v;
        return null;
    }

    private static ArrayList<obvevex.ru.myjournal.data.Attendance> attendanceKinds() {
        // Fetches the attendance kinds from the server, as RequestSetPupilAttendance expects them
        // alongside the chosen index.
        return ((ResultAttendances) new RequestAttendances().execute()).getAttendanceTypes();
    }

    private static JournalLessonData journalOnServer(int lessonId) {
        return ((ResultJournalLesson) new RequestJournalLesson(lessonId).execute()).getData();
    }

    private static JournalLessonData lessonOnServer() {
        return journalOnServer(MON);
    }

    private static PupilClass pupilOnServer(int id) {
        for (PupilClass p : lessonOnServer().getPupils())
            if (p.getId() == id) return p;
        // Fails the test at once if the pupil is not in MON's journal.
        throw new AssertionError("no pupil " + id);
    }

    private static java.util.HashMap<Integer, Mark> marksOnServer(int pupil) {
        return pupilOnServer(pupil).getMarks();
    }
}
