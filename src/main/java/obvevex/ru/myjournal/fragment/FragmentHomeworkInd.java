/*
 * Hosts two tabs, current lesson and next lesson, with a container below them where a child
 * fragment shows the matching homework view. newInstance packs the lesson id, pupil id, pupil
 * list, individual homeworks and starting Mode into the arguments, storing the two lists as Gson
 * JSON strings, and onCreate unpacks them. Each tab's tag is the name of a Mode constant, so
 * TabManager turns a tab change back into a Mode and showFragment replaces the child in
 * fragment_container. On a fresh start, the tab and the child are chosen from the argument Mode
 * before the tab listener is attached.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.data.PupilClass;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentHomeworkInd extends Fragment implements View.OnClickListener, DialogCalendar.OnDatePickedListener {
    private static final String BUNDLE_LESSON_ID = "lesson_id";
    private static final String BUNDLE_PUPIL_ID = "pupil_id";
    private static final String BUNDLE_PUPILS = "pupils";
    private static final String BUNDLE_INDIVIDUAL_HOMEWORKS = "homeworks";
    private static final String BUNDLE_MODE = "mode";
    /**
     * Shared by all instances to turn the two lists into JSON strings and back, so they travel in
     * the argument Bundle as plain strings.
     */
    private static Gson gson = new Gson();
    private final String EXTRA_TAB = "tab";
    private Context mContext;
    private ArrayList<PupilClass> mPupils;
    private int mLessonId, mPupilId;
    private ArrayList<JournalLessonData.IndividualHomework> mHomeworks;
    private Calendar mDate;
    private Mode mMode;
    private TextView tvDate;
    private TabHost tabs;
    private TabManager tabManager = new TabManager();

    /**
     * The Mode is stored as a Serializable enum and is read back in onCreate with a cast.
     */
    public static FragmentHomeworkInd newInstance(Mode mode, int lesson_id, int pupil_id,
                                              ArrayList<PupilClass> pupils,
                                              ArrayList<JournalLessonData.IndividualHomework> homeworks) {
        FragmentHomeworkInd fragment = new FragmentHomeworkInd();
        Bundle args = new Bundle();
        args.putString(BUNDLE_PUPILS, gson.toJson(pupils));
        args.putInt(BUNDLE_LESSON_ID, lesson_id);
        args.putInt(BUNDLE_PUPIL_ID, pupil_id);
        args.putString(BUNDLE_INDIVIDUAL_HOMEWORKS, gson.toJson(homeworks));
        args.putSerializable(BUNDLE_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLessonId = getArguments().getInt(BUNDLE_LESSON_ID);
        mPupilId = getArguments().getInt(BUNDLE_PUPIL_ID);
        // The TypeToken gives Gson the full generic list type, which the erased ArrayList class
        // cannot carry, so elements come back as PupilClass rather than generic maps.
        mPupils = gson.<ArrayList<PupilClass>>fromJson(getArguments().getString(BUNDLE_PUPILS),
                new TypeToken<ArrayList<PupilClass>>() {}.getType());
        mHomeworks = gson.<ArrayList<JournalLessonData.IndividualHomework>>fromJson(getArguments().getString(BUNDLE_INDIVIDUAL_HOMEWORKS),
                new TypeToken<ArrayList<JournalLessonData.IndividualHomework>>() {}.getType());
        mMode = (Mode)getArguments().getSerializable(BUNDLE_MODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework_ind, container, false);

        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
        view.findViewById(R.id.btn_date).setOnClickListener(this);

        tvDate = (TextView)view.findViewById(R.id.date);

        tabs = (TabHost)view.findViewById(R.id.tabhost);
        tabManager.initTabs(tabs);

        // On restore, only the saved tab is reselected, because the child fragment manager brings
        // back the child that was showing, so showFragment is not called.
        if (savedInstanceState != null) {
            String tabTag = savedInstanceState.getString(EXTRA_TAB);
            if (tabTag != null)
                tabs.setCurrentTabByTag(tabTag);
        } else {
            // The tab is selected before the listener is attached, so this does not trigger
            // onTabChanged, and showFragment is called here once instead.
            tabs.setCurrentTabByTag(mMode.toString());
            showFragment(mMode);
        }
        tabs.setOnTabChangedListener(tabManager);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved tag is a Mode name such as next_lesson and is read back in onCreateView.
        outState.putString(EXTRA_TAB, tabs.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_date:
                showCalendar();
                break;
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_logout:
                DialogLogout.newInstance().show(getActivity().getSupportFragmentManager(), "logout");
                break;
        }
    }

    /**
     * The dialog reports back to this fragment through setTargetFragment and the
     * OnDatePickedListener callback.
     */
    protected void showCalendar() {
        DialogCalendar dialog = DialogCalendar.newInstance(mDate);
        dialog.setTargetFragment(this, 0);
        dialog.show(getActivity().getSupportFragmentManager(), "calendar");
    }

    @Override
    public void onDatePicked(int id, Calendar date) {
        Log.e("", date.toString());
    }

    /**
     * The constant names also serve as tab tags and are parsed by Mode.valueOf in onTabChanged, so
     * renaming a constant changes both.
     */
    public enum Mode {
        current_lesson,
        next_lesson
    }

    /**
     * Each call replaces whatever child is in fragment_container: current_lesson gets the full
     * pupil and homework data, while next_lesson gets only the lesson id.
     */
    private void showFragment(Mode mode) {
        Fragment fr = null;
        switch (mode) {
            case current_lesson:
                fr = FragmentHomeworkIndCur.newInstance(mLessonId, mPupilId, mPupils, mHomeworks);
                break;
            case next_lesson:
                fr = FragmentHomeworkIndNext.newInstance(mLessonId);
                break;
            default:
                break;
        }

        android.support.v4.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fr);
        ft.commit();
    }

    /**
     * Serves as the content factory for every tab and also as the listener that swaps child
     * fragments when the tab changes.
     */
    private class TabManager implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {

        private final int TAB_CUR_LESSON = 0,
                TAB_NEXT_LESSON = 1;

        /**
         * setup must run before any tab is added, as TabHost requires when it is taken from a
         * layout.
         */
        public void initTabs(TabHost tabs) {
            tabs.setup();

            // setShowDividers exists from API 11 and setDividerPadding from API 14.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                tabs.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                tabs.getTabWidget().setDividerPadding(0);

            // Until a tag is set, the first tab added, current lesson, is the current tab.
            tabs.addTab(createTabSpec(TAB_CUR_LESSON, Mode.current_lesson.toString(), R.string.tab_cur_lesson));
            tabs.addTab(createTabSpec(TAB_NEXT_LESSON, Mode.next_lesson.toString(), R.string.tab_next_lesson));
        }

        public TabHost.TabSpec createTabSpec(int position, String name, int title) {
            TabHost.TabSpec spec = tabs.newTabSpec(name);
            spec.setContent(this);
            spec.setIndicator(createIndicator(title));
            return spec;
        }

        public View createIndicator(int title) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.tab_ind_homework, null);
            TextView text = (TextView)view.findViewById(R.id.title);
            text.setText(title);
            return view;
        }

        /**
         * Returns an empty placeholder, since the visible content comes from the child fragment in
         * fragment_container.
         */
        @Override
        public View createTabContent(String tag) {
            return new View(mContext);
        }

        @Override
        public void onTabChanged(String tabId) {
            // A null or empty tag is ignored; any other tag must be a Mode name, or valueOf throws
            // IllegalArgumentException.
            if (tabId == null || tabId.length() <= 0)
                return;
            Mode mode = Mode.valueOf(tabId);
            showFragment(mode);
        }
    }
}
