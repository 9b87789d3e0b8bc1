/*
 * Shows the journal of one lesson. A date picked in the calendar (or today) starts a lessons
 * request for that date, and the first lesson found becomes current. That lesson's details are
 * then fetched, and a groups request for the lesson's own date decides whether its group journal
 * is closed before the pupils list is filled. The date, lesson list, current lesson and detail
 * data are fields shared by the async tasks, click handlers and bus subscribers, and each async
 * result is dropped once its date or lesson is no longer the current one. Bus events from the edit
 * dialogs patch marks, attendances, remarks, homework and theme in place. Across recreation these
 * fields are kept as Gson JSON strings in the saved state.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import obvevex.ru.myjournal.AttendanceAndMarkValidator;
import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterJournal;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestFinishLesson;
import obvevex.ru.myjournal.api.RequestGroups;
import obvevex.ru.myjournal.api.RequestJournalLesson;
import obvevex.ru.myjournal.api.RequestLesson;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultGroups;
import obvevex.ru.myjournal.api.ResultJournalLesson;
import obvevex.ru.myjournal.api.ResultLesson;
import obvevex.ru.myjournal.api.pojo.RequestError;
import obvevex.ru.myjournal.api.pojo.lessons.FinishLessonJSON;
import obvevex.ru.myjournal.api.pojo.lessons.ResultFinishLesson;
import obvevex.ru.myjournal.api.pojo.user_permissions.PermissionTypes;
import obvevex.ru.myjournal.data.Attendance;
import obvevex.ru.myjournal.data.ClassColumn;
import obvevex.ru.myjournal.data.Group;
import obvevex.ru.myjournal.data.Homework;
import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.data.Lesson;
import obvevex.ru.myjournal.data.LessonDate;
import obvevex.ru.myjournal.data.Mark;
import obvevex.ru.myjournal.data.PupilClass;
import obvevex.ru.myjournal.data.ThemeLesson;
import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventAttendanceChanged;
import obvevex.ru.myjournal.event.EventHomeworkEdited;
import obvevex.ru.myjournal.event.EventMarkChanged;
import obvevex.ru.myjournal.event.EventMarkTypeDeleted;
import obvevex.ru.myjournal.event.EventOpenHomeworkIndividual;
import obvevex.ru.myjournal.event.EventRemarkChanged;
import obvevex.ru.myjournal.event.EventThemeEdited;
import obvevex.ru.myjournal.manager.PermissionsManager;
import obvevex.ru.myjournal.tools.Tools;
import obvevex.ru.myjournal.view.ButtonRobotoMedium;
import obvevex.ru.myjournal.view.HomeworkLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Serves as the click listener for the header and tablet buttons, and as the target fragment of
 * the calendar and lessons dialogs, which report back through onDatePicked and onLessonChanged.
 */
public class FragmentJournal extends FragmentOtto implements View.OnClickListener, DialogCalendar.OnDatePickedListener, DialogLessons.OnLessonChangedListener {
    private final String TAG_THIS = this.getClass().getSimpleName();

    /**
     * Keys in the saved-state Bundle; every value stored under them is a Gson JSON string, not a
     * parcelable.
     */
    private static final String EXTRA_LESSONS = "lessons";
    private static final String EXTRA_CUR_LESSON = "cur_lesson";
    private static final String EXTRA_SELECTED_DATE = "selected_date";
    private static final String EXTRA_JOURNAL_LESSON_DATA = "lesson_data";

    /**
     * Codes given to validateMarksAndAttendanceForPupil to choose which check runs; any other
     * value makes that method return false.
     */
    private static final int VALIDATE_ATTENDANCE = 11;
    private static final int VALIDATE_MARK = 12;

    /**
     * Date of the latest lessons request, null until the first one; AsyncLessons compares its own
     * date with this field to drop results that arrive after another date was chosen.
     */
    private Calendar mDate;
    private View mView;
    private Context mContext;

    /**
     * Lesson shown in the header and list, or null when the chosen date has no lessons.
     */
    private Lesson mCurLesson;
    /**
     * Lessons of the requested date, listed by the lessons dialog; an empty list (as opposed to
     * null) is what makes onResume and onHiddenChanged show the no-lessons message.
     */
    private ArrayList<Lesson> mLessons;

    private TextView tvDate;
    private TextView tvCurLesson;
    private TextView tvDiscipline;

    private SwipeRefreshLayout mRefreshLayout;

    private View mProgressBar;
    private ListView mListView;

    private AdapterJournal mAdapterPupils;
    private PermissionsManager permissionsManager;
    /**
     * Details of the current lesson; null while they load or when there is no lesson, and the
     * action methods test this field to show not_current_lesson instead of opening a dialog.
     */
    private JournalLessonData mLessonData;

    private Gson gson = new Gson();

    /**
     * Phone menu popup; each menu item dismisses it and sets this field to null before running its
     * action.
     */
    PopupWindow mPopupWindow;

    /**
     * These views are found only in the tablet layout and stay null on a phone, so every use of
     * them is guarded by Tools.isTablet().
     */
    private HomeworkLayout homeworkLayout;

    private TextView tvLessonTheme, tvHomeworkCur, tvHomeworkNext, tvHomeworkInd;
    private ButtonRobotoMedium finishLessonBtn;

    /**
     * Last state given to setFinishButtonState; the phone menu reads it to decide whether its
     * finish item is active, since the phone layout has no finish button.
     */
    private boolean mLessonEnabled = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for inflating the popup, online checks, the adapter and toasts, which may run when
        // only this reference is at hand.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tablet layout carries the theme, homework and finish controls; the small layout
        // replaces them with a menu button and a popup menu.
        if (Tools.isTablet())
            mView = inflater.inflate(R.layout.fragment_journal, container, false);
        else
            mView = inflater.inflate(R.layout.fragment_journal_small, container, false);

        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, and
        // STATE_HIDDEN keeps the keyboard closed on entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        permissionsManager = PermissionsManager.getInstance();

        mView.findViewById(R.id.btn_date).setOnClickListener(this);
        mView.findViewById(R.id.btn_curLesson).setOnClickListener(this);

        // These ids are looked up only on a tablet; on a phone the same actions are reached
        // through showJornalMenu.
        if (Tools.isTablet()) {
            mView.findViewById(R.id.btn_logout).setOnClickListener(this);
            mView.findViewById(R.id.btn_add_work).setOnClickListener(this);
            mView.findViewById(R.id.btn_theme).setOnClickListener(this);
            mView.findViewById(R.id.btn_ind_homework).setOnClickListener(this);

            homeworkLayout = (HomeworkLayout) mView.findViewById(R.id.homeworkContainer);
            homeworkLayout.setOnClickListener(this);
            mView.findViewById(R.id.homework_hide_button).setOnClickListener(this);


            finishLessonBtn = (ButtonRobotoMedium) mView.findViewById(R.id.btn_finish_lesson);
            finishLessonBtn.setOnClickListener(this);

            tvLessonTheme = (TextView) mView.findViewById(R.id.lesson_theme);
            tvHomeworkCur = (TextView) mView.findViewById(R.id.journal_homework_cur_lesson);
            tvHomeworkNext = (TextView) mView.findViewById(R.id.journal_homework_next_lesson);
            tvHomeworkInd = (TextView) mView.findViewById(R.id.journal_homework_ind_lesson);

            mView.findViewById(R.id.btn_cur_homework).setOnClickListener(this);
            mView.findViewById(R.id.btn_next_homework).setOnClickListener(this);

        } else {
            // The cast assumes the hosting activity implements FragmentBase.IMainMenu; any other
            // host throws ClassCastException on tap.
            mView.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FragmentBase.IMainMenu) getActivity()).onMainMenuClick();
                }
            });
            mView.findViewById(R.id.btn_more).setOnClickListener(this);
        }

        tvDate = (TextView) mView.findViewById(R.id.date);
        tvCurLesson = (TextView) mView.findViewById(R.id.curLesson);
        tvDiscipline = (TextView) mView.findViewById(R.id.discipline);

        mProgressBar = mView.findViewById(R.id.progressBar);

        mListView = (ListView) mView.findViewById(R.id.listview);
        mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        // Pull to refresh repeats the request for the last requested date, or for today if no
        // request has been made yet.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mDate != null) {
                    makeRequestLessons(mDate);
                } else
                    makeRequestLessons(Calendar.getInstance());
            }
        });

        /* Восстановление расписания на дату и детальных данных урока в случае уничтожения activity*/
        if (savedInstanceState != null) {
            // When no lessons JSON was saved (onSaveInstanceState skips the key for a null list),
            // the list is restored as empty, so after recreation it is never null.
            String lessonsJSON = savedInstanceState.getString(EXTRA_LESSONS);
            if (!TextUtils.isEmpty(lessonsJSON)){
                mLessons = gson.fromJson(lessonsJSON, new TypeToken<ArrayList<Lesson>>() {}.getType());
            } else
                mLessons = new ArrayList<>();
            // A lesson or detail object saved as null is written as the JSON text null, and Gson
            // reads that back as null.
            mCurLesson = gson.fromJson(savedInstanceState.getString(EXTRA_CUR_LESSON), Lesson.class);
            mLessonData = gson.fromJson(savedInstanceState.getString(EXTRA_JOURNAL_LESSON_DATA), JournalLessonData.class);

            if (mCurLesson != null) {
                // The closed-journal flag is taken from the restored lesson rather than from a new
                // groups request, so restoring makes no network call.
                fillLessonData(mLessonData, mCurLesson.isGroupJournalClosed());
                // The header shows the lesson's own date string here, not the dd MMM yyyy form
                // that setHeaderDate writes.
                tvDate.setText(mCurLesson.getDate());
            }
            setTitles(mCurLesson);
        }

        // Only a fresh creation loads today's lessons; a recreated fragment relies on the restored
        // state.
        if (savedInstanceState == null) {
            makeRequestLessons(Calendar.getInstance());
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null list is left out, which the restore in onCreateView turns into an empty list.
        if(mLessons!=null)
            outState.putString(EXTRA_LESSONS,gson.toJson(mLessons));
        outState.putString(EXTRA_CUR_LESSON,gson.toJson(mCurLesson));
        outState.putString(EXTRA_JOURNAL_LESSON_DATA, gson.toJson(mLessonData));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The message appears only for a list known to be empty, not for a null list before the
        // first load.
        if (mLessons != null && mLessons.isEmpty())
            showNoLessonsMessage();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Repeats the onResume check when the fragment is shown again through a hide/show
        // transaction, which does not call onResume.
        if (!hidden && mLessons != null && mLessons.isEmpty()) {
            showNoLessonsMessage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_date:
                showCalendar();
                break;

            case R.id.btn_curLesson:
                // The lessons dialog opens only when there is at least one lesson; with this
                // fragment as its target it reports the choice through onLessonChanged.
                if (mLessons != null && mLessons.size() > 0) {
                    DialogLessons dialog = DialogLessons.newInstance(mLessons);
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getActivity().getSupportFragmentManager(), "lessons");
                }
                break;

            case R.id.btn_logout:
                DialogLogout.newInstance().show(getActivity().getSupportFragmentManager(), "logout");
                break;

            case R.id.btn_more:
                showJornalMenu(v);
                break;

            case R.id.btn_theme:
                themeAction();
                break;

            case R.id.btn_ind_homework:
                indHomeWorkAction();
                break;

            case R.id.btn_add_work:
                addWorkAction();
                break;

            case R.id.btn_next_homework:
                nextHomeworkAction();
                break;

            case R.id.btn_cur_homework:
                curHomeworkAction();
                break;

            case R.id.homework_hide_button:
                Log.d(TAG_THIS, "hide button!");
                homeworkLayout.toggleHide();
                break;

            case R.id.btn_finish_lesson:
                finishLessonAction();
                break;
        }
    }

    /**
     * Needs loaded details; the dialog gets the current lesson id together with the loaded theme,
     * and the edited text comes back as EventThemeEdited.
     */
    private void themeAction() {
        if (mLessonData != null) {
            ThemeLesson theme = new ThemeLesson(mCurLesson.getId(), mLessonData.getTheme());
            DialogThemeEdit.newInstance(theme).show(getActivity().getSupportFragmentManager(), "theme");
        } else {
            showSnackbar(R.string.not_current_lesson);
        }
    }

    /**
     * Checks run in this order: a closed group journal always refuses; a closed lesson also needs
     * the unclose permission; then the close permission is needed for any request. For example, a
     * closed lesson with both permissions sends a request with closed set to false, reopening it,
     * while having unclose but not close is refused. With no current lesson nothing happens.
     */
    private void finishLessonAction() {
        Log.d(TAG_THIS, "Finish lesson button clicked!");
        if (mCurLesson != null && mCurLesson.isGroupJournalClosed()) {
            showSnackbar(R.string.error_no_permission);
        } else if (mCurLesson != null) {
            // The manager is fetched here if it is still null at this point.
            if (permissionsManager == null)
                permissionsManager = PermissionsManager.getInstance();
            if (mCurLesson.isClosed() && !permissionsManager.checkPermission(PermissionTypes.perm_shlesson_unclose))
                showSnackbar(R.string.error_no_permission);
            else if (permissionsManager.checkPermission(PermissionTypes.perm_shlesson_close)) {
                new AsyncFinishLesson().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                showSnackbar(R.string.error_no_permission);
            }
        }
    }

    /**
     * The true flag marks the text as current-lesson homework; eventHomeworkEdited reads the same
     * flag to decide which field the edited text replaces.
     */
    private void curHomeworkAction() {
        if (mLessonData != null)
            DialogHomeworkEdit.newInstance(new Homework(mLessonData.getId(), true, mLessonData.getCurrentHomework()))
                    .show(getActivity().getSupportFragmentManager(), "homework_edit");
        else
            showSnackbar(R.string.not_current_lesson);
    }

    /**
     * Gated on loaded details, but the dialog is given the current lesson id.
     */
    private void addWorkAction() {
        if (mLessonData != null)
            DialogWorks.newInstance(mCurLesson.getId())
                    .show(getActivity().getSupportFragmentManager(), "works");
        else
            showSnackbar(R.string.not_current_lesson);
    }

    /**
     * The false flag marks next-lesson homework, which eventHomeworkEdited stores through
     * setHomework.
     */
    private void nextHomeworkAction() {
        if (mLessonData != null)
            DialogHomeworkEdit.newInstance(new Homework(mLessonData.getId(), false, mLessonData.getHomework()))
                    .show(getActivity().getSupportFragmentManager(), "homework_edit");
        else
            showSnackbar(R.string.not_current_lesson);
    }

    /**
     * Posts a bus event in next_lesson mode with -1 as pupil id, so no single pupil is chosen,
     * carrying the pupils and individual homeworks of the loaded details.
     */
    private void indHomeWorkAction() {
        if (mLessonData != null) {
            BusProvider.getInstance().post(new EventOpenHomeworkIndividual(
                    FragmentHomeworkInd.Mode.next_lesson,
                    mLessonData.getId(),
                    -1,
                    mLessonData.getPupils(),
                    mLessonData.getIndividualHomeworks())
            );
        } else
            showSnackbar(R.string.not_current_lesson);
    }

    /**
     * Sizes the popup to 80% of the visible window width, clamped between 300 and 500 dp. For
     * example, a 1080 px frame gives 864 px, which is raised to the 300 dp size or cut to the 500
     * dp size if it falls outside that range.
     */
    private void showJornalMenu(View v) {
        Rect displayrect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayrect);

        int minPopupWidth = Tools.dpToPx(300);
        int maxPopupWidth = Tools.dpToPx(500);

        int popupWidth = (int) (displayrect.width() * 0.8f);

        if (popupWidth < minPopupWidth)
            popupWidth = minPopupWidth;
        else if (popupWidth > maxPopupWidth)
            popupWidth = maxPopupWidth;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.journal_menu, null);

        // With focusable and outside-touchable set and a transparent background drawable, a touch
        // outside the popup or the back key closes it.
        mPopupWindow = new PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup goes to the top end corner of the window; the clicked view only supplies the
        // window token.
        mPopupWindow.showAtLocation(v, Gravity.END | Gravity.TOP, 0, 0);
        Tools.dimBehind(mPopupWindow);

        // Each text is replaced only when the loaded value is non-empty; otherwise the text from
        // the menu layout stays.
        if (mLessonData != null && mLessonData.getTheme() != null && mLessonData.getTheme().length() > 0)
            ((TextView) popupView.findViewById(R.id.theme)).setText(mLessonData.getTheme());

        if (mLessonData != null && mLessonData.getCurrentHomework() != null && mLessonData.getCurrentHomework().length() > 0)
            ((TextView) popupView.findViewById(R.id.homework_cur)).setText(mLessonData.getCurrentHomework());

        if (mLessonData != null && mLessonData.getHomework() != null && mLessonData.getHomework().length() > 0)
            ((TextView) popupView.findViewById(R.id.homework_next)).setText(mLessonData.getHomework());

        String indString = null;
        if (mLessonData != null)
            indString = getIndHomeworkString(mLessonData);
        if (indString != null && indString.length() > 0)
            ((TextView) popupView.findViewById(R.id.idz_next)).setText(indString);

        // Each menu item dismisses the popup and clears the field first, then runs the same action
        // that the matching tablet button runs.
        popupView.findViewById(R.id.btn_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                themeAction();
            }
        });

        popupView.findViewById(R.id.btn_homework_cur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                curHomeworkAction();
            }
        });

        popupView.findViewById(R.id.btn_homework_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                nextHomeworkAction();
            }
        });

        popupView.findViewById(R.id.btn_homework_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                nextHomeworkAction();
            }
        });

        popupView.findViewById(R.id.btn_idz_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                indHomeWorkAction();
            }
        });

        popupView.findViewById(R.id.btn_addwork).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                addWorkAction();
            }
        });

        TextView tvLessonFinish = (TextView) popupView.findViewById(R.id.tv_lessonFinish);
        // The finish item gets a listener only while the finish state is enabled; otherwise its
        // label is greyed and a tap does nothing.
        if (mLessonEnabled) {
            popupView.findViewById(R.id.btn_lessonFinish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                    finishLessonAction();
                }
            });
        } else {
            tvLessonFinish.setEnabled(false);
            tvLessonFinish.setTextColor(Color.LTGRAY);
        }
    }

    private void setHeaderDate(Date date){
        // MMM gives the month abbreviation in the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        String result = formatter.format(date);
        tvDate.setText(result);
    }

    protected void showCalendar() {
        // The dialog opens on mDate, which is null before the first request; as its target, this
        // fragment receives the picked date in onDatePicked.
        DialogCalendar dialog = DialogCalendar.newInstance(mDate);
        dialog.setTargetFragment(this, 0);
        dialog.show(getActivity().getSupportFragmentManager(), "calendar");
    }

    @Override
    public void onDatePicked(int requestCode, Calendar date) {
        makeRequestLessons(date);
    }

    @Override
    public void onLessonChanged(Lesson lesson) {
        setCurLesson(lesson);
    }

    private void makeRequestLessons(Calendar date){
        // mDate is set before the online check, so a later pull to refresh retries the same date
        // even after an offline attempt; offline, only the spinner is stopped.
        mDate = date;
        if (!Tools.isOnline(mContext)){
            Snackbar.make(mView,R.string.error_internet,Snackbar.LENGTH_LONG).show();
            Tools.setRefreshing(mRefreshLayout,false);
        }
        else{
            new AsyncLessons(date.getTime()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The list is cleared at once with null details, so the pupils of the previous lesson are not
     * shown while the new details load. With a null lesson the closed flag is passed as true,
     * which leaves the finish button disabled.
     */
    private void setCurLesson(Lesson lesson) {
        mCurLesson = lesson;
        setTitles(lesson);

        if (lesson != null) {
            fillLessonData(null, lesson.isGroupJournalClosed());
            makeRequestOneLesson(lesson.getId());
        } else {
            fillLessonData(null, true);
        }
    }

    /**
     * Offline, only a snackbar is shown and the list stays empty until another request.
     */
    private void makeRequestOneLesson(int lessonId){
        if (Tools.isOnline(mContext))
            new AsyncOneLesson(lessonId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            Snackbar.make(mView,R.string.error_internet,Snackbar.LENGTH_LONG).show();

    }

    /**
     * Builds the title from the first classyear only. For example, index 3, level 7 and letter A
     * give "3 урок 7 A"; the letter and its space are left out when the letter is null or the
     * literal text "null".
     */
    private void setTitles(Lesson lesson){
        if (lesson != null) {
            Lesson.DisciplineGroup discipline = lesson.getDisciplineGroup();
            Lesson.DisciplineGroup.Classyear classyear = discipline.getClassyear().get(0);
            StringBuilder builder = new StringBuilder();
            builder.append(lesson.getIndex());
            builder.append(" урок ");
            builder.append(classyear.getLevelIndex());
            
            if(classyear.getLetter()!=null && !classyear.getLetter().equals("null")) {
                builder.append(" ");
                builder.append(classyear.getLetter());
            }

            String title = builder.toString();
            tvCurLesson.setText(title);
            tvDiscipline.setText(discipline.getDiscipline().getName());
        } else {
            tvCurLesson.setText("");
            tvDiscipline.setText("");
        }
    }

    /**
     * The flag is stored on every device, but only the tablet button is repainted; the getActivity
     * check covers calls from async tasks that finish after the fragment has left its activity.
     */
    private void setFinishButtonState(boolean enabled) {
        mLessonEnabled = enabled;
        if (Tools.isTablet() && finishLessonBtn != null && getActivity() != null) {
            if (enabled)
                finishLessonBtn.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_btn_red));
            else
                finishLessonBtn.setBackgroundColor(Color.GRAY);
        }
    }

    /**
     * Given to the marks and attendance dialogs. validateMark passes when the pupil may still get
     * an attendance given their marks and guards the attendance dialog; validateAttendance checks
     * existing attendances and guards the marks dialog.
     */
    private AttendanceAndMarkValidator attendanceAndMarkValidator = new AttendanceAndMarkValidator() {
        @Override
        public boolean validateMark(int pupilId) {
            boolean result = validateMarksAndAttendanceForPupil(pupilId, VALIDATE_MARK);
            Log.d(TAG_THIS, "VALIDATE MARK = " + result);
            return result;
        }

        @Override
        public boolean validateAttendance(int pupilId) {
            boolean result = validateMarksAndAttendanceForPupil(pupilId, VALIDATE_ATTENDANCE);
            Log.d(TAG_THIS, "VALIDATE ATTENDANCE = " + result);
            return result;
        }
    };

    /**
     * With the setting at 0, a pupil with one mark fails VALIDATE_MARK and one with an attendance
     * fails VALIDATE_ATTENDANCE; any other setting makes both checks pass. A pupil missing from
     * the loaded details fails both checks.
     */
    private boolean validateMarksAndAttendanceForPupil(int pupilId, int validateId) {
        int attendancesSize;
        boolean isValid = false;
        int position = validateThereIsSuchPupil(pupilId);
        if (position >= 0) {
            /* 0 - за урок можно выставить либо только оценку, либо только посещение
               иначе - всегда можно отметиться и выставить оценку*/
            int putAttendanceAndMark = permissionsManager.getAppSettings().getPutAttendanceAndMark();
            if (validateId == VALIDATE_MARK) {
                if (putAttendanceAndMark != 0 || mLessonData.getPupils().get(position).getMarks().size() <= 0) isValid = true;
            } else if (validateId == VALIDATE_ATTENDANCE) {
                if (putAttendanceAndMark == 0) attendancesSize = mLessonData.getPupils().get(position).getAttendances().size();
                else attendancesSize = 0;
                if (attendancesSize == 0) isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Returns the pupil's index in the loaded details, or -1 when there are no details or no pupil
     * has that id.
     */
    private int validateThereIsSuchPupil(int pupilId) {
        if (mLessonData != null)
            for (int i = 0; i < mLessonData.getPupils().size(); i++) if (mLessonData.getPupils().get(i).getId() == pupilId) return i;
        return -1;
    }

    /**
     * Builds a new adapter on each call. The finish button is disabled for a closed group journal
     * or a missing close permission; otherwise it is enabled only when the lesson is not closed.
     * Null details clear the adapter and texts and disable the button.
     */
    private void fillLessonData(JournalLessonData lessonData, boolean isGroupJournalClosed) {
        mLessonData = lessonData;
        if (mLessonData != null) {
            mAdapterPupils = new AdapterJournal(mContext, mLessonData);
            mListView.setAdapter(mAdapterPupils);
            mAdapterPupils.notifyDataSetChanged();
            mAdapterPupils.setOnAdapterJournalClickListener(
                    onAdapterJournalClickListener);
            if (Tools.isTablet()) {
                tvLessonTheme.setText(mLessonData.getTheme());
                tvHomeworkCur.setText(mLessonData.getCurrentHomework());
                tvHomeworkNext.setText(mLessonData.getHomework());
                tvHomeworkInd.setText(getIndHomeworkString(mLessonData));
            }

            if (isGroupJournalClosed) {
                // Replaces the listener set just above, so each pupil tap only shows the
                // closed-journal message.
                mAdapterPupils.setOnAdapterJournalClickListener(onAdapterFakeListener);
                setFinishButtonState(false);
            } else if (permissionsManager != null && !permissionsManager.checkPermission(PermissionTypes.perm_shlesson_close)) {
                setFinishButtonState(false);
            } else {
                setFinishButtonState(!mLessonData.isClosed());
            }
        } else {
            if (mAdapterPupils != null) {
                mAdapterPupils.clear();
                mAdapterPupils.notifyDataSetChanged();
            }
            if (Tools.isTablet()) {
                tvLessonTheme.setText("");
                tvHomeworkCur.setText("");
                tvHomeworkNext.setText("");
                tvHomeworkInd.setText("");
            }
            setFinishButtonState(false);
        }
    }

    /**
     * Gathers the pupil ids of all individual homeworks into a set, so a pupil named in two
     * homeworks appears once, then joins the matching surnames with ", ". For example, homeworks
     * for pupils {3, 5} and {5} give the surnames of pupils 3 and 5. The order follows the set's
     * iteration, and ids with no loaded pupil are skipped.
     */
    private String getIndHomeworkString(JournalLessonData data) {
        String result = "";
        HashSet<Integer> set = new HashSet<>();

        for (JournalLessonData.IndividualHomework homework : data.getIndividualHomeworks()) {
            set.addAll(homework.getChilds());
        }
        for (int id : set) {
            for (int i = 0; i < data.getPupils().size(); i++) {
                PupilClass pupil = data.getPupils().get(i);
                if (pupil.getId() == id) {
                    if (result.length() == 0)
                        result += pupil.getSurname();
                    else
                        result += ", " + pupil.getSurname();
                }
            }
        }
        return result;
    }

    /**
     * Marks are keyed by mark type id: a non-null mark replaces the entry and a null one removes
     * it. Only the first pupil with a matching id is changed.
     */
    @Subscribe
    public void eventMarkChanged(EventMarkChanged event) {
        for (PupilClass pupil : mLessonData.getPupils()) {
            if (pupil.getId() == event.getPupilId()) {
                Mark mark = event.getMark();
                if (mark != null)
                    pupil.getMarks().put(event.getMarkTypeId(), mark);
                else
                    pupil.getMarks().remove(event.getMarkTypeId());
                mAdapterPupils.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Drops the mark type column and every pupil's mark of that type, so no mark is left for a
     * column that no longer exists.
     */
    @Subscribe
    public void eventMarkTypeDeleted(EventMarkTypeDeleted event) {
        final int mark_type = event.getMarkTypeId();
        Iterator<ClassColumn.MarkType> itr = mLessonData.getMarkTypes().iterator();
        while (itr.hasNext()) {
            ClassColumn.MarkType type = itr.next();
            if (type.getId() == mark_type)
                itr.remove();
        }
        for (PupilClass pupil : mLessonData.getPupils()) {
            pupil.getMarks().remove(mark_type);
        }
        mAdapterPupils.notifyDataSetChanged();
    }

    /**
     * After this event a pupil holds at most one attendance: the new one replaces all earlier
     * ones, or a null one clears them.
     */
    @Subscribe
    public void eventAttendanceChanged(EventAttendanceChanged event) {
        for (PupilClass pupil : mLessonData.getPupils()) {
            if (pupil.getId() == event.getPupilId()) {
                if (event.getAttendance() != null) {
                    pupil.getAttendances().clear();
                    pupil.getAttendances().add(event.getAttendance());
                } else {
                    pupil.getAttendances().clear();
                }
                mAdapterPupils.notifyDataSetChanged();
                break;
            }
        }
    }
    /**
     * Remarks are keyed by child id; a null remark removes that child's entry.
     */
    @Subscribe
    public void eventRemarkChanged(EventRemarkChanged event) {
        if (event.getRemark() == null) {
            mLessonData.getChildRemarks().remove(event.getChildId());
        } else {
            mLessonData.getChildRemarks().put(event.getChildId(),event.getRemark());
        }


        mAdapterPupils.notifyDataSetChanged();
    }

    /**
     * Events for another lesson are ignored, so an edit dialog opened before the lesson changed
     * cannot overwrite the new lesson's homework; the current flag picks which field is replaced.
     */
    @Subscribe
    public void eventHomeworkEdited(EventHomeworkEdited event){
        Homework homework = event.getHomework();
        if (mLessonData != null && homework != null) {
            if (mLessonData.getId() != homework.getLessonId())
                return;
            if (homework.isCurrent()) {
                mLessonData.setCurrentHomework(homework.getText());
                if (Tools.isTablet())
                    tvHomeworkCur.setText(mLessonData.getCurrentHomework());
            } else {
                mLessonData.setHomework(homework.getText());
                if (Tools.isTablet())
                    tvHomeworkNext.setText(mLessonData.getHomework());
            }
        }
    }
    /**
     * Matches the theme id against the loaded lesson id and ignores edits meant for another
     * lesson.
     */
    @Subscribe
    public void eventThemeEdited(EventThemeEdited event){
        ThemeLesson theme = event.getTheme();
        if (mLessonData != null && theme != null) {
            if (mLessonData.getId() != theme.getId()) return;
            mLessonData.setTheme(theme.getText());
            if (Tools.isTablet())
                tvLessonTheme.setText(theme.getText());
        }
    }

    private void showNoLessonsMessage() {
        showSnackbar(R.string.no_lessons_for_date);
    }

    private void showSnackbar(int resId) {
        // Resolves the string resource and shares the display path with the plain-text overload
        // used for server error messages.
        String text = getResources().getString(resId);
        displaySnack(text);
    }

    private void showSnackbar(String text) {
        displaySnack(text);
    }

    private void displaySnack(String text) {
        // Forces white text on the snackbar's text view, found through the support library's
        // snackbar_text id.
        Snackbar snackbar = Snackbar.make(mView, text, Snackbar.LENGTH_LONG);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }


    /**
     * Stores an empty list rather than null so later onResume and unhide checks repeat the
     * no-lessons message; the null lesson clears the header, list and finish button.
     */
    private void setNoLesson() {
        mLessons = new ArrayList<>();
        setCurLesson(null);
    }

    /**
     * Listener used while the group journal is open; each tap opens the matching edit dialog or
     * individual homework screen.
     */
    private AdapterJournal.OnAdapterJournalClickListener onAdapterJournalClickListener = new AdapterJournal.OnAdapterJournalClickListener() {
        @Override
        public void onCommentClick(JournalLessonData.ChildRemark childRemark, int pupilId, int lessonId) {
            DialogComment.newInstance(lessonId, pupilId, childRemark)
                    .show(getActivity().getSupportFragmentManager(), "comment");
        }

        @Override
        public void onMarksClick(int pupilId, int lessonId, HashMap<Integer, Mark> map) {
            // A daysForEdit of 0 means no limit. The lesson date is parsed as dd.MM.yyyy and
            // counted in whole days up to today: a lesson held three days ago gives 3, refused
            // when the limit is 3 and allowed when it is 4.
            int daysForEdit = permissionsManager.getAppSettings().getDaysForEditing();
            if (mCurLesson != null) {
                DateTimeFormatter formatter =
                        DateTimeFormat.forPattern("dd.MM.yyyy");
                /* Считаем, сколько дней прошло со дня проведения урока до сегодняшнего дня*/
                int actualDaysDiff = Days.daysBetween(DateTime.parse(mCurLesson.getDate(), formatter).toLocalDate(),
                        LocalDate.now()).getDays();
                Log.d(TAG_THIS, "DaysForEdit = " + daysForEdit + " ActualDaysDiff = " + actualDaysDiff);
                /*
                * Проверяем, могут ли его выставлять с учетом того, что получили из настроек
                * Для начала нужно сравнить получившееся значение с полученным из настроек
                */
                if (daysForEdit != 0 && actualDaysDiff >= daysForEdit)
                    showSnackbar(R.string.error_no_permission);
                else {
                    // The marks dialog opens only when the attendance check passes; with the
                    // restricting setting that means the pupil has no attendance yet.
                    if (attendanceAndMarkValidator != null && attendanceAndMarkValidator.validateAttendance(pupilId)) {
                        DialogMarks dialog = DialogMarks.newInstance(pupilId, lessonId, map);
                        dialog.setValidator(attendanceAndMarkValidator);
                        dialog.show(getActivity().getSupportFragmentManager(), "marks");
                    } else
                        Toast.makeText(mContext, R.string.error_put_attendance_and_mark,
                                Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onVisitClick(int pupilId, int lessonId, Attendance attendance) {
            if (mCurLesson != null){
                // The attendance dialog opens only when the mark check passes; with the
                // restricting setting that means the pupil has no marks yet.
                if (attendanceAndMarkValidator.validateMark(pupilId)) {
                DialogAttendance dialog = DialogAttendance.newInstance(lessonId, pupilId, attendance);
                dialog.setMarkValidator(attendanceAndMarkValidator);
                dialog.show(getActivity().getSupportFragmentManager(), "attendances");
                } else
                    Toast.makeText(mContext, R.string.error_put_attendance_and_mark,
                            Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onHomeworkIndClick(int pupilId) {
            if (mLessonData != null) {
                // Unlike the header action, this one uses current_lesson mode and names the tapped
                // pupil.
                BusProvider.getInstance().post(new EventOpenHomeworkIndividual(
                        FragmentHomeworkInd.Mode.current_lesson,
                        mLessonData.getId(),
                        pupilId,
                        mLessonData.getPupils(),
                        mLessonData.getIndividualHomeworks())
                );
            }
        }
    };

    /**
     * Listener installed by fillLessonData for a closed group journal; each tap only shows the
     * closed-journal message.
     */
    private AdapterJournal.OnAdapterJournalClickListener onAdapterFakeListener = new AdapterJournal.OnAdapterJournalClickListener() {
        @Override
        public void onCommentClick(JournalLessonData.ChildRemark childRemark, int pupilId, int lessonId) {
            showSnackbar(R.string.error_journal_classyear_closed);
        }

        @Override
        public void onMarksClick(int pupilId, int lessonId, HashMap<Integer, Mark> map) {
            showSnackbar(R.string.error_journal_classyear_closed);
        }

        @Override
        public void onVisitClick(int pupilId, int lessonId, Attendance attendance) {
            showSnackbar(R.string.error_journal_classyear_closed);
        }

        @Override
        public void onHomeworkIndClick(int pupilId) {
            showSnackbar(R.string.error_journal_classyear_closed);
        }
    };

    /**
     * Sends the current lesson's closed state inverted, so one request either closes or reopens
     * the lesson. The spinner runs and the button is disabled during the request; on success the
     * server's closed state is stored and the button is enabled only if the lesson is open.
     */
    private class AsyncFinishLesson extends AsyncRequest{
        public AsyncFinishLesson() {
            super(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Tools.setRefreshing(mRefreshLayout, true);
            setFinishButtonState(false);
        }

        @Override
        protected Result doInBackground(Void... params) {
            request = new RequestFinishLesson(mCurLesson.getId(), new FinishLessonJSON(!mCurLesson.isClosed()));
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            Tools.setRefreshing(mRefreshLayout, false);
            if (result != null && result.isResponseOk() && result instanceof ResultFinishLesson){
                ResultFinishLesson finishLesson = (ResultFinishLesson) result;
                mCurLesson.setClosed(finishLesson.isClosed());
                setFinishButtonState(!finishLesson.isClosed());
            }
        }
    }

    /**
     * Fetches the groups of a single day and reports whether the current lesson's group journal is
     * closed on that day.
     */
    private class AsyncGetGroup extends AsyncTask<Void,Void,Boolean> {

        private String dateFrom;
        private String dateTo;
        private ResultJournalLesson data;

        public AsyncGetGroup(Date date, ResultJournalLesson data) {
            // Locale.US keeps the yyyy-MM-dd text in ASCII digits whatever the device locale; from
            // and to are the same day.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            this.dateFrom = df.format(date);
            this.dateTo = df.format(date);
            this.data = data;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Returns false without a request when there is no current lesson or it has no
            // classyears.
            if (mCurLesson != null && mCurLesson.getDisciplineGroup().getClassyear().size() > 0) {

                RequestGroups requestGroups = new RequestGroups(dateFrom, dateTo);
                ResultGroups result = requestGroups.execute();

                ResultGroups groups = new ResultGroups();
                groups.setGroups(new ArrayList<Group>());

                // Keeps only groups with a non-zero classyear id that matches one of the lesson's
                // classyears; a failed request leaves the list empty and the result false.
                if (result != null && result.getGroups() != null) {
                    for (Group group : result.getGroups()) {
                        if (group.getClassyearId() != 0) {
                            for (Lesson.DisciplineGroup.Classyear classyear : mCurLesson.getDisciplineGroup().getClassyear()) {
                                if (classyear.getId() == group.getClassyearId())
                                    groups.getGroups().add(group);
                            }
                        }
                    }
                }

                // The first kept group with a non-empty close message marks the journal closed.
                // For example, two matching groups where only one has a close message still give
                // true.
                if (groups.getGroups().size() > 0) {
                    for (Group group : groups.getGroups()) {
                        if (group.getClose_message().length() > 0) {
                            mCurLesson.setGroupJournalClosed(true);
                            return true;
                        }
                    }
                }

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The check of a lesson that is no longer the current one is dropped.
            if (mCurLesson == null || mCurLesson.getId() != data.getData().getId())
                return;
            // Storing the flag on the lesson lets a later restore from saved state reuse it
            // without a new groups request.
            mCurLesson.setGroupJournalClosed(result);
            fillLessonData(data.getData(), result);
            super.onPostExecute(result);
        }
    }

    /**
     * Loads one lesson's details while the progress bar shows; on success the list is not filled
     * here but after AsyncGetGroup has checked the group journal.
     */
    private class AsyncOneLesson extends AsyncRequest{
        private int id;

        public AsyncOneLesson(int id){
            super(getActivity());
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
            setFinishButtonState(false);
        }

        @Override
        protected Result doInBackground(Void... params) {
            request = new RequestJournalLesson(id);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            mProgressBar.setVisibility(View.GONE);
            // The details of a lesson that is no longer the current one are dropped.
            if (result != null && result.isResponseOk() && result instanceof ResultJournalLesson
                    && mCurLesson != null && mCurLesson.getId() == id){
                ResultJournalLesson oneLesson = (ResultJournalLesson)result;
                // The group check uses the lesson's own date: a journal can be closed for some days
                // and open for others.
                Date lessonDate = DateTime.parse(mCurLesson.getDate(), DateTimeFormat.forPattern("dd.MM.yyyy")).toDate();
                // Асинхронное получение групп и результата
                new AsyncGetGroup(lessonDate, oneLesson).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Requests the lessons of one date and makes the first lesson found the current one.
     */
    private class AsyncLessons extends AsyncRequest{
        private String startDate;
        private String endDate;
        private Date date;

        private AsyncLessons(Date date){
            super(getActivity());
            this.date = date;
            // The Monday of the date's week is computed, but the request uses the date itself as
            // both bounds, so it covers a single day.
            DateTime endD = new DateTime(date);
            LocalDate end = endD.toLocalDate();
            LocalDate start = end.withDayOfWeek(DateTimeConstants.MONDAY);
            Log.d(TAG_THIS,"Joda Monday = "+start.toString()+" Joda NOW = "+end.toString());

            startDate = start.toString();
            endDate = end.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The header date is set before the request; clearing the list keeps the lessons
            // dialog closed while loading, since it needs at least one lesson.
            setHeaderDate(date);
            Tools.setRefreshing(mRefreshLayout,true);
            if(mLessons!=null)
                mLessons.clear();
        }
        @Override
        protected Result doInBackground(Void... params) {
            request = new RequestLesson(endDate,endDate);
            return super.doInBackground(params);
        }
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The lessons of a date that is no longer the chosen one are dropped.
            if (!date.equals(mDate.getTime()))
                return;
            // The spinner is stopped only for the current request; a stale one returns above and
            // leaves a newer request's spinner running.
            Tools.setRefreshing(mRefreshLayout,false);
            ResultLesson lessons = null;
            RequestError error = null;
            // The result falls into one of three cases: a lesson result, an error carrying its own
            // message, or anything else, including null, which gets the generic error.
            if (result instanceof ResultLesson)
                lessons = (ResultLesson) result;
            else if (result instanceof RequestError)
                error = (RequestError) result;

            if (lessons != null && lessons.isResponseOk()){
                // A date can come with an empty list, so the lessons are counted, not the dates.
                ArrayList<Lesson> lessonsTemp = new ArrayList<>();
                for(LessonDate ld:lessons.getLessons()){
                    for (Lesson lesson:ld.getLessons()){
                        lessonsTemp.add(lesson);
                    }
                }
                if(lessonsTemp.size()>0){
                    // The first lesson of the first date that has any becomes current, which
                    // starts its details request.
                    mLessons = new ArrayList<>(lessonsTemp);
                    setCurLesson(lessonsTemp.get(0));
                }else{
                    setNoLesson();
                    showNoLessonsMessage();
                }
            }  else if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                // The server's error message is shown as it is, and the screen is reset to the
                // no-lessons state.
                setNoLesson();
                showSnackbar(error.getMessage());
            } else {
                setNoLesson();
                showSnackbar(R.string.error_get_data);
            }
        }
    }

}
