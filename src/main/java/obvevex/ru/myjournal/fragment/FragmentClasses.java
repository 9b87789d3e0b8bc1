/*
 * Shows a class journal for one group over a chosen date range, with a wide table layout on
 * tablets and a compact one on phones. Picking a date, picking a group or swiping to refresh runs
 * makeRequestJournal, which starts an AsyncLoad; its result goes through fillData, which rebuilds
 * the list adapter and then the column headers. The marks header and the list rows are
 * scroll-linked in both directions through listeners. The group, the date range, the loaded data
 * and the tablet collapsed flag are written to the saved-state Bundle and restored in
 * onCreateView.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterClasses;
import obvevex.ru.myjournal.adapter.AdapterClassesSmall;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestJournal;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultJournal;
import obvevex.ru.myjournal.api.pojo.RequestError;
import obvevex.ru.myjournal.data.ClassColumn;
import obvevex.ru.myjournal.data.ClassPeriodColumn;
import obvevex.ru.myjournal.data.ClassesData;
import obvevex.ru.myjournal.data.Group;
import obvevex.ru.myjournal.event.EventGroupSelected;
import obvevex.ru.myjournal.tools.Tools;
import obvevex.ru.myjournal.view.HorizScrollView;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FragmentClasses extends FragmentOtto implements View.OnClickListener, DialogCalendar.OnDatePickedListener{
    private final String TAG_THIS = getClass().getSimpleName();

    /**
     * Set in onAttach from the hosting activity; used for toasts, header inflation and adapter
     * construction, so it is valid only while attached.
     */
    private Context mContext;
    private ListView mListView;
    /**
     * Only one of the two adapters is ever built, chosen by Tools.isTablet(); the other stays null
     * for the fragment's whole life.
     */
    private AdapterClasses mAdapterPupils;
    private AdapterClassesSmall mAdapterSmallPupils;
    /**
     * The last data shown; it is serialized to JSON on save and reused when the phone layout
     * switches between marks and periods.
     */
    private ClassesData mData;
    private HorizScrollView marksHorizontal;
    private SwipeRefreshLayout mRefreshLayout;
    private ViewGroup headerMarksContainer, headerPeriodsContainer;

    private TextView tvTitle, tvSubtitle, tvClass;
    private TextView tvDateStartDay, tvDateEndDay, tvDateStartMonth, tvDateEndMonth, tvDateStartYear, tvDateEndYear;
    private TextView tvDateStart, tvDateEnd;

    private View mProgress;

    private Group mGroup;
    /**
     * Assigned only through setDate. Both branches of onCreateView set them, which
     * onSaveInstanceState, the date buttons and AsyncLoad all rely on.
     */
    private Calendar mDateFrom, mDateTo;

    /**
     * Holds the latest load so that a new request can cancel the previous one.
     */
    private AsyncLoad asyncRequest;

    /**
     * Shared by all instances; it turns ClassesData into the JSON string stored in the saved state
     * and back.
     */
    private static Gson gson = new Gson();

    private final static String EXTRA_DATE_FROM = "date_from";
    private final static String EXTRA_DATE_TO = "date_to";
    private final static String EXTRA_GROUP = "group";
    private final static String EXTRA_DATA = "classes_data";
    private final static String EXTRA_IS_COLLAPSED = "collapsed";

    /**
     * Request codes passed to the calendar dialog as its target request code and compared again in
     * onDatePicked to tell the start date from the end date.
     */
    private int REQUEST_DATE_START = 100;
    private int REQUEST_DATE_END = 101;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The two layouts hold different views, so every later lookup and call that is specific to
        // one layout checks the same Tools.isTablet() flag.
        if(Tools.isTablet())
            view = inflater.inflate(R.layout.fragment_classes, container, false);
        else
            view = inflater.inflate(R.layout.fragment_classes_small, container, false);

        mProgress = view.findViewById(R.id.progressBar);

        view.findViewById(R.id.btn_date_start).setOnClickListener(this);
        view.findViewById(R.id.btn_date_end).setOnClickListener(this);
        view.findViewById(R.id.btn_curGroup).setOnClickListener(this);

        tvTitle = (TextView) view.findViewById(R.id.title);
        tvSubtitle = (TextView) view.findViewById(R.id.subtitle);
        tvClass = (TextView) view.findViewById(R.id.curGroup);

        headerMarksContainer = (ViewGroup) view.findViewById(R.id.scroll_marks_header);
        marksHorizontal = (HorizScrollView) view.findViewById(R.id.scroll_marks_header_horizotalscroll);
        mListView = (ListView) view.findViewById(R.id.scroll_pupil);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        mRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));

        // A swipe only starts a load; the spinner is stopped again in makeRequestJournal on
        // failure or in AsyncLoad.onPostExecute.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                makeRequestJournal();
            }
        });

        if(Tools.isTablet()){
            view.findViewById(R.id.btn_logout).setOnClickListener(this);

            tvDateStartDay = (TextView) view.findViewById(R.id.date_start_day);
            tvDateStartMonth = (TextView) view.findViewById(R.id.date_start_month);
            tvDateStartYear = (TextView) view.findViewById(R.id.date_start_year);

            tvDateEndDay = (TextView) view.findViewById(R.id.date_end_day);
            tvDateEndMonth = (TextView) view.findViewById(R.id.date_end_month);
            tvDateEndYear = (TextView) view.findViewById(R.id.date_end_year);

            // When the header row is scrolled by hand, the same offset is pushed into the adapter
            // so the row contents follow; fillData wires the reverse direction.
            marksHorizontal.setOnScrollChangedListener(new HorizScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int x, int y) {
                    mAdapterPupils.setHorizontalScroll(x, y);
                }
            });
            headerPeriodsContainer = (ViewGroup) view.findViewById(R.id.periods_header_container);
        } else {
            view.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                ((FragmentBase.IMainMenu)getActivity()).onMainMenuClick();
                }
            });
            tvDateStart = (TextView) view.findViewById(R.id.date_start);
            tvDateEnd = (TextView) view.findViewById(R.id.date_end);

            view.findViewById(R.id.btn_change_mode).setOnClickListener(this);

            marksHorizontal.setOnScrollChangedListener(new HorizScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int x, int y) {
                    mAdapterSmallPupils.setHorizontalScroll(x, y);
                }
            });
        }

        // On restore, the data is drawn first so the adapter exists before the collapsed flag is
        // applied below.
        if(savedInstanceState != null){
            // восстанавливаем данные журнала
            String strData = savedInstanceState.getString(EXTRA_DATA);
            // A null result, for example from a null JSON string when nothing had been loaded,
            // skips drawing and leaves the list empty.
            ClassesData data = gson.fromJson(strData, ClassesData.class);
            if(data != null)
                fillData(data);

            // восстанавливаем даты
            Calendar dateStart = Calendar.getInstance();
            dateStart.setTime(new Date(savedInstanceState.getLong(EXTRA_DATE_FROM)));
            setDate(dateStart, R.id.btn_date_start);

            Calendar dateEnd = Calendar.getInstance();
            dateEnd.setTime(new Date(savedInstanceState.getLong(EXTRA_DATE_TO)));
            setDate(dateEnd, R.id.btn_date_end);

            // The saved group may be null if none was picked; setSelectedGroup then clears the
            // title texts.
            setSelectedGroup((Group) savedInstanceState.getSerializable(EXTRA_GROUP));

            if(Tools.isTablet()){
                if(mAdapterPupils != null){
                    // fillData starts a fresh adapter uncollapsed because no adapter existed
                    // before it, so the saved flag is applied by reversing the state only when the
                    // two differ.
                    boolean isCollapsed = savedInstanceState.getBoolean(EXTRA_IS_COLLAPSED);
                    if( isCollapsed != mAdapterPupils.isCollapsed())
                        mAdapterPupils.reverseCollapsedState();
                }
            }

        }
        else
        {
            // Calendar.add rolls the month and year as needed, so the default range is the past
            // seven days ending today.
            Calendar dateStart = Calendar.getInstance();
            dateStart.add(Calendar.DAY_OF_MONTH, -7);
            setDate(dateStart, R.id.btn_date_start);

            setDate(Calendar.getInstance(), R.id.btn_date_end);
        }


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(EXTRA_GROUP, mGroup);
        outState.putString(EXTRA_DATA, gson.toJson(mData));
        outState.putLong(EXTRA_DATE_FROM, mDateFrom.getTime().getTime());
        outState.putLong(EXTRA_DATE_TO, mDateTo.getTime().getTime());
        if(Tools.isTablet())
            outState.putBoolean(EXTRA_IS_COLLAPSED, mAdapterPupils != null ? mAdapterPupils.isCollapsed() : false);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_logout:
                DialogLogout.newInstance().show(getActivity().getSupportFragmentManager(), "logout");
                break;
            case R.id.btn_date_start:
                // The dialog starts at the current start date; its result returns through
                // onDatePicked with this request code.
                DialogCalendar calendarStart = DialogCalendar.newInstance(mDateFrom);
                calendarStart.setTargetFragment(this, REQUEST_DATE_START);
                calendarStart.show(getActivity().getSupportFragmentManager(), "calendarStart");
                break;
            case R.id.btn_date_end:
                DialogCalendar calendarEnd = DialogCalendar.newInstance(mDateTo);
                calendarEnd.setTargetFragment(this, REQUEST_DATE_END);
                calendarEnd.show(getActivity().getSupportFragmentManager(), "calendarEnd");
                break;
            case R.id.btn_curGroup:
                // The group picker gets the current range as yyyy-MM-dd strings; the chosen group
                // comes back as an EventGroupSelected.
                String dateFrom = Tools.formatDate("yyyy-MM-dd", mDateFrom.getTime());
                String dateTo = Tools.formatDate("yyyy-MM-dd", mDateTo.getTime());
                DialogGroups.newInstance(dateFrom, dateTo).show(getActivity().getSupportFragmentManager(), "groups");
                break;
            case R.id.btn_change_mode:
                // Toggling on the old adapter matters: fillData reads the mode back from that
                // adapter and passes it to the new one, and fillHeader then builds the matching
                // header.
                if(mAdapterSmallPupils != null && mData != null){
                    boolean isShowPeriods = mAdapterSmallPupils.getModeShowPeriods();
                    mAdapterSmallPupils.setModeShowPeriods(!isShowPeriods);
                    fillData(mData);
                }
                break;
        }
    }

    // обработка диалогов выбора календаря
    @Override
    public void onDatePicked(int requestCode, Calendar date) {
        // Each date change reloads at once; the start date is not checked against the end date.
        if( requestCode == REQUEST_DATE_START){
            setDate(date, R.id.btn_date_start);
            makeRequestJournal();
        } else if( requestCode == REQUEST_DATE_END) {
            setDate(date, R.id.btn_date_end);
            makeRequestJournal();
        }
    }

    /**
     * No group gives an error toast and no load; the spinner is turned off here because no
     * AsyncLoad will run to do it.
     */
    private void makeRequestJournal(){
        if(mGroup == null){
            Toast.makeText(mContext, R.string.error_enter_group, Toast.LENGTH_LONG).show();
            Tools.setRefreshing(mRefreshLayout, false);
        }
        else if(Tools.isOnline(mContext)) {
            // Cancelling with AsyncTask keeps the older task's onPostExecute from running, so a
            // slow earlier response cannot replace newer data.
            if( asyncRequest != null)
                asyncRequest.cancel(true);
            asyncRequest = new AsyncLoad();
            // The thread pool executor lets this load run alongside other AsyncTasks instead of
            // queuing behind them on the serial executor.
            asyncRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
            Tools.setRefreshing(mRefreshLayout, false);
        }
    }

    /**
     * One header cell is added per column, in list order, so the header lines up with the
     * adapter's cells; old cells are removed first because this runs on every reload.
     */
    private void fillHeader(ArrayList<ClassColumn> columns, ArrayList<ClassPeriodColumn> periods){
        if(Tools.isTablet()){
            // выставляем заголовок таблицы с оценками
            headerMarksContainer.removeAllViews();
            for(int i = 0; i < columns.size(); i++){
                View header = View.inflate(mContext, R.layout.listitem_classes_mark_header, null);
                TextView title = (TextView) header.findViewById(R.id.title);
                // Dates are given as dd.MM.yyyy and cut to dd.MM, dropping the year to keep the
                // cell narrow.
                String shortenedTime = Tools.reformatString("dd.MM.yyyy", "dd.MM", columns.get(i).getDate());
                title.setText(shortenedTime);
                headerMarksContainer.addView(header);
            }
            // выставляем заголовок таблицы с периодами
            headerPeriodsContainer.removeAllViews();
            for(int i = 0; i < periods.size(); i++){
                View header = View.inflate(mContext, R.layout.listitem_classes_periods_header, null);
                TextView title = (TextView) header.findViewById(R.id.title);
                String headerPeriodTitle = reformatHeaderTitleToSmaller(periods.get(i));
                title.setText(headerPeriodTitle);
                headerPeriodsContainer.addView(header);
            }
        }
        else {
            headerMarksContainer.removeAllViews();
            // The phone layout has a single header container, which shows either marks or periods
            // to match the adapter's mode.
            if( !mAdapterSmallPupils.getModeShowPeriods())
            {
                // выставляем заголовок таблицы с оценками
                for(int i = 0; i < columns.size(); i++){
                    View header = View.inflate(mContext, R.layout.listitem_classes_mark_header, null);
                    TextView title = (TextView) header.findViewById(R.id.title);
                    String shortenedTime = Tools.reformatString("dd.MM.yyyy", "dd.MM", columns.get(i).getDate());
                    title.setText(shortenedTime);
                    headerMarksContainer.addView(header);
                }
            } else {
                // выставляем заголовок таблицы с периодами
                for(int i = 0; i < periods.size(); i++){
                    View header = View.inflate(mContext, R.layout.listitem_classes_periods_header, null);
                    TextView title = (TextView) header.findViewById(R.id.title);
                    String headerPeriodTitle = reformatHeaderTitleToSmaller(periods.get(i));
                    title.setText(headerPeriodTitle);
                    headerMarksContainer.addView(header);
                }
            }
        }
    }

    /**
     * Builds a short label from a period name. A name starting with a digit, such as "1" with
     * subtype "Quarter", gives "1 Q"; with no subtype, the first three characters are kept when
     * there are at least three, otherwise the first character plus a fixed suffix. A name starting
     * with a letter gives just that letter, and any other name is kept unchanged.
     */
    private String reformatHeaderTitleToSmaller(ClassPeriodColumn column){
        String subPeriodName = column.getSubperiodtypeName();
        String periodName = column.getName();

        String title = periodName;

        // charAt(0) expects a non-empty period name.
        final char firstChar = periodName.charAt(0);
        if( Character.isDigit(firstChar)){
            if(!TextUtils.isEmpty(subPeriodName))
                title = String.format( "%s %s", periodName.charAt(0), subPeriodName.charAt(0));
            else {
                if( periodName.length() >= 3)
                    title = periodName.substring(0, 3);
                else
                    title = String.format("%s Ч", periodName.charAt(0));
            }
        }
        else if( Character.isLetter(firstChar)){
            title = String.valueOf(firstChar);
        }
        return title;
    }

    /**
     * Stores the calendar object itself, so later changes to it by the caller also change the
     * range; the id decides whether it is the start or the end date.
     */
    private void setDate(Calendar calendar, int id){
        if( id == R.id.btn_date_start){
            mDateFrom = calendar;
            if(Tools.isTablet()){
                tvDateStartDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                // Calendar.MONTH counts from zero, so one is added to show the usual month number,
                // for example 2 is shown as 3.
                tvDateStartMonth.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1));
                tvDateStartYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
            }
            else{
                // The phone layout shows the date with a short month name in the default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                String tempDate = sdf.format( calendar.getTime());
                tvDateStart.setText(tempDate);
            }
        } else if( id == R.id.btn_date_end){
            mDateTo = calendar;
            if(Tools.isTablet()){
                tvDateEndDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                tvDateEndMonth.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1));
                tvDateEndYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
            }
            else{
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                String tempDate = sdf.format( calendar.getTime());
                tvDateEnd.setText(tempDate);
            }
        }
    }

    /**
     * Builds a new adapter for each data set rather than updating the old one, so any state of the
     * old adapter that must survive is read before it is replaced.
     */
    private void fillData(ClassesData data){
        mData = data;
        if (Tools.isTablet()){
            // Read the collapsed state from the old adapter, so the rows stay as the periods
            // header was left.
            boolean isCollapsed = (mAdapterPupils != null && mAdapterPupils.isCollapsed());
            mAdapterPupils = new AdapterClasses(mContext, mData, mListView);
            mListView.setAdapter(mAdapterPupils);
            // The reverse half of the scroll link: scrolling a row moves the header to the same
            // offset.
            mAdapterPupils.setOnScrollChangedListener(new AdapterClasses.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int x, int y) {
                    marksHorizontal.scrollTo(x, y);
                }
            });
            mAdapterPupils.setOnCollapseListener(new AdapterClasses.OnCollapseListener() {
                @Override
                public void onCollapsedStateChanged(boolean isCollapsed) {
                    // Hiding the periods header when rows collapse keeps the header and the row
                    // cells at the same width.
                    headerPeriodsContainer.setVisibility(isCollapsed ? View.GONE : View.VISIBLE);
                }
            });
            // The new adapter starts uncollapsed, so it is reversed only if the old one was
            // collapsed.
            if (isCollapsed)
                mAdapterPupils.reverseCollapsedState();
            mAdapterPupils.notifyDataSetChanged();
        }
        else {
            boolean showPeriods = (mAdapterSmallPupils != null && mAdapterSmallPupils.getModeShowPeriods());

            mAdapterSmallPupils = new AdapterClassesSmall(mContext, mData, mListView);
            mListView.setAdapter(mAdapterSmallPupils);

            mAdapterSmallPupils.setOnScrollChangedListener(new AdapterClassesSmall.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int x, int y) {
                    marksHorizontal.scrollTo(x, y);
                }
            });

            mAdapterSmallPupils.setModeShowPeriods(showPeriods);
            mAdapterSmallPupils.notifyDataSetChanged();
        }

        // Headers are built last, after the phone adapter has its mode set, because fillHeader
        // reads that mode.
        fillHeader(mData.getColumns(), mData.getPeriodColumns());
    }

    @Subscribe
    public void eventGroupSelected(EventGroupSelected event) {
        setSelectedGroup(event.getGroup());
        makeRequestJournal();
    }

    /**
     * A null group clears all three texts and makes makeRequestJournal refuse to load.
     */
    private void setSelectedGroup(Group group){
        mGroup = group;
        if( group == null){
            tvClass.setText("");
            tvTitle.setText("");
            tvSubtitle.setText("");
        }
        else {
            tvClass.setText(group.getClassyearsInDatesDisplay());
            tvTitle.setText(group.getDiscipline().getName());
            tvSubtitle.setText(group.getName());
        }
    }

    private void setProgress(boolean isEnabled){
        if(isEnabled)
            mProgress.setVisibility(View.VISIBLE);
        else
            mProgress.setVisibility(View.GONE);

    }

    /**
     * A one-off load for the current group and date range; makeRequestJournal creates a new
     * instance each time.
     */
    private class AsyncLoad extends AsyncRequest {

        public AsyncLoad(){
            super(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Result doInBackground(Void... params) {
            // Reads the fragment's fields on the background thread as they are when the task runs,
            // not as they were when it was created.
            String dateFrom = Tools.formatDate("yyyy-MM-dd", mDateFrom.getTime());
            String dateTo = Tools.formatDate("yyyy-MM-dd", mDateTo.getTime());
            // The request is stored in the inherited field before super.doInBackground runs.
            request = new RequestJournal(dateFrom, dateTo, mGroup.getId());
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The fragment may have been detached while loading, so its views and context are not
            // touched then.
            if( !isAdded())
                return;

            setProgress(false);
            Tools.setRefreshing(mRefreshLayout, false);
            ResultJournal journalResult = null;
            RequestError responseErrorResult = null;

            // A null or unexpected result type leaves both values null and falls through to the
            // generic error toast.
            if(result instanceof  ResultJournal)
                journalResult = (ResultJournal) result;
            else if(result instanceof RequestError)
                responseErrorResult = (RequestError) result;

            if (journalResult != null && journalResult.isResponseOk()) {
                fillData(journalResult.getData());
            } else if (responseErrorResult != null && !TextUtils.isEmpty(responseErrorResult.getMessage())) {
                Toast.makeText(mContext, responseErrorResult.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, R.string.error_get_data, Toast.LENGTH_LONG).show();
            }
        }
    }

}
