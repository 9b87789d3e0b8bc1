/*
 * Shows one week of lessons for a chosen date in a grid. makeRequest turns mDate into a seven-day
 * range that starts at Tools.getMonday(mDate), formats it as yyyy-MM-dd, and runs AsyncLoad.
 * AsyncLoad empties the list before loading and appends the server's lessons afterwards. Picking a
 * date in DialogCalendar comes back through onDatePicked, which updates the label and reloads. The
 * lesson list and the date are saved in the instance bundle as JSON and epoch milliseconds, so a
 * recreated view shows them without a new request unless the restored list is empty.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterSchedule;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestLesson;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultLesson;
import obvevex.ru.myjournal.api.pojo.RequestError;
import obvevex.ru.myjournal.data.LessonDate;
import obvevex.ru.myjournal.tools.Tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentSchedule extends FragmentOtto implements AdapterView.OnItemClickListener,
        View.OnClickListener, DialogCalendar.OnDatePickedListener {

    private static final String EXTRA_LESSON_DATA = "lesson_data";
    private static final String EXTRA_DATE = "date";

    /**
     * One shared Gson instance serialises mData into the saved-state bundle and reads it back.
     */
    private static Gson gson = new Gson();

    /**
     * The activity from onAttach, used for the adapter, the online check and the offline toast.
     */
    private Context context;
    private ArrayList<LessonDate> mData;
    private AdapterSchedule mAdapter;
    private TextView tvDate;
    /**
     * The selected date; onSaveInstanceState and makeRequest both read it, so setDate must run in
     * onCreateView before either can be called.
     */
    private Calendar mDate;
    private View mProgressBar;

    private AsyncLoad asyncRequest;
    private SwipeRefreshLayout mRefreshLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        if (Tools.isTablet())
            view = inflater.inflate(R.layout.fragment_schedule, container, false);
        else
            view = inflater.inflate(R.layout.fragment_schedule_small, container, false);

        // A fresh list is created for each view and handed to the adapter, so later clear and
        // addAll calls reach the grid.
        mData = new ArrayList<>();

        GridView list = view.findViewById(R.id.list);
        mAdapter = new AdapterSchedule(context, mData, list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        mRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeRequest();
            }
        });

        if (Tools.isTablet())
            view.findViewById(R.id.btn_logout).setOnClickListener(this);
        else
            view.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FragmentBase.IMainMenu) getActivity()).onMainMenuClick();
                }
            });

        view.findViewById(R.id.btn_date).setOnClickListener(this);

        tvDate = view.findViewById(R.id.date);
        mProgressBar = view.findViewById(R.id.progressBar);

        if (savedInstanceState != null) {
            String json = savedInstanceState.getString(EXTRA_LESSON_DATA);
            // The TypeToken keeps the generic element type, so Gson builds LessonDate objects; a
            // missing key yields null, and that case is skipped below.
            ArrayList<LessonDate> data = gson.fromJson(json, new TypeToken<ArrayList<LessonDate>>() {
            }.getType());
            if (data != null) {
                mData.clear();
                mData.addAll(data);
                mAdapter.notifyDataSetChanged();
            }

            Calendar date = Calendar.getInstance();
            // Bundle.getLong returns 0 when the key is absent, which would give the epoch; both
            // keys are always written together in onSaveInstanceState.
            date.setTime(new Date(savedInstanceState.getLong(EXTRA_DATE)));
            setDate(date);

        } else
            setDate(Calendar.getInstance());

        // Reloads only on a fresh start or when the restored list is empty; for example, a
        // restored week with five lessons is shown without using the network.
        if (savedInstanceState == null || mData.size() == 0)
            makeRequest();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(EXTRA_DATE, mDate.getTime().getTime());
        // The whole lesson list goes into the bundle as a single JSON string.
        outState.putString(EXTRA_LESSON_DATA, gson.toJson(mData));

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // A load still running would fill views that are gone; the next view starts its own.
        if (asyncRequest != null)
            asyncRequest.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_date:
                showCalendar();
                break;
            case R.id.btn_logout:
                DialogLogout.newInstance().show(getActivity().getSupportFragmentManager(), "Dialog_Logout");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        LessonDate lesson = mAdapter.getItem(i);
    }

    protected void showCalendar() {
        DialogCalendar calendar = DialogCalendar.newInstance(mDate);
        // Makes this fragment the dialog's target, the route by which the picked date can come
        // back to onDatePicked.
        calendar.setTargetFragment(this, 0);
        calendar.show(getActivity().getSupportFragmentManager(), "calendar");
    }

    @Override
    public void onDatePicked(int request, Calendar date) {
        setDate(date);
        makeRequest();
    }

    private class AsyncLoad extends AsyncRequest {

        private String startDate;
        private String endDate;

        private AsyncLoad(String startDate, String endDate) {
            super(getActivity());

            this.startDate = startDate;
            this.endDate = endDate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressBar.setVisibility(View.VISIBLE);

            // Runs on the UI thread before the load, so the grid is empty while loading and stays
            // empty if the load fails.
            mData.clear();
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected Result doInBackground(Void... params) {
            request = new RequestLesson(startDate, endDate);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result response) {
            super.onPostExecute(response);

            mProgressBar.setVisibility(View.GONE);
            Tools.setRefreshing(mRefreshLayout, false);

            ResultLesson result = null;
            RequestError error = null;

            if (response instanceof ResultLesson)
                result = (ResultLesson) response;
            else if (response instanceof RequestError)
                error = (RequestError) response;

            if ((result != null) && result.isResponseOk()) {
                // A null or empty lesson list produces a toast instead of an error, and the grid
                // stays cleared.
                if ((result.getLessons() == null) || result.getLessons().isEmpty())
                    Toast.makeText(getContext(), R.string.no_lessons_for_date, Toast.LENGTH_LONG).show();
                else {
                    mData.addAll(result.getLessons());
                    mAdapter.notifyDataSetChanged();
                }

            } else {
                // A non-empty server error message is shown verbatim; otherwise the generic error
                // string is shown.
                if ((error != null) && !TextUtils.isEmpty(error.getMessage()))
                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getContext(), R.string.error_get_data, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void makeRequest() {
        if (!Tools.isOnline(context)) {
            // When offline, no request is made and the current list is kept.
            Toast.makeText(context, R.string.error_internet, Toast.LENGTH_LONG).show();
            Tools.setRefreshing(mRefreshLayout, false);
            return;
        }

        Calendar startDate = Tools.getMonday(mDate);
        // Cloning keeps startDate unchanged while six days are added to the copy, so for a Monday
        // start the range ends on the following Sunday.
        Calendar endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.DAY_OF_YEAR, 6);

        // Locale.US makes the request dates use ASCII digits whatever the device locale is.
        SimpleDateFormat formatRequest = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String firstDate = formatRequest.format(startDate.getTime());
        String lastDate = formatRequest.format(endDate.getTime());

        // Cancelling the earlier load keeps its results from being appended to the new week's
        // list.
        if (asyncRequest != null)
            asyncRequest.cancel(true);

        asyncRequest = new AsyncLoad(firstDate, lastDate);
        asyncRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setDate(Calendar date) {
        mDate = date;
        // The label uses the device's default locale, so month abbreviations follow the user's
        // language; tvDate must already be found, which is why setDate is called only after
        // findViewById.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        String text = format.format(date.getTime());
        tvDate.setText(text);
    }
}
