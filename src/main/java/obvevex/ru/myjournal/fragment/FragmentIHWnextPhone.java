/*
 * Shows the individual homework of one lesson on a phone, one lesson date at a time. On a fresh
 * start it loads the lesson's dates, selects the first one and then loads that date's homework.
 * The date list, the current date and the homework list are saved to the instance state as Gson
 * JSON and restored without any network call. The edit screen opens on top of this fragment and
 * reports saves back through a listener, which reloads the list. Date changes and deletions arrive
 * as Otto bus events.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterIndHomeworkNext;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestHomeWorkDates;
import obvevex.ru.myjournal.api.RequestJournalLesson;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultHomeWorkDates;
import obvevex.ru.myjournal.api.ResultJournalLesson;
import obvevex.ru.myjournal.data.HomeWorkDateInfo;
import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.event.EventHomeWorkDateSelected;
import obvevex.ru.myjournal.event.EventIndividualHomeworkDelete;
import obvevex.ru.myjournal.tools.Tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentIHWnextPhone extends FragmentOtto implements View.OnClickListener {

    private static final String BUNDLE_LESSON_ID = "lesson_id";

    private static final String EXTRA_HOMEWORKDATEINFOS = "homework_date_infos";
    private static final String EXTRA_CURRENT_HOMEWORKDATEINFO = "current_homework_date_info";
    private static final String EXTRA_HOMEWORKS = "homeworks";

    private static Gson gson = new Gson();

    private TextView tvLessontime;

    protected Context mContext;
    protected int mLessonId;

    /**
     * Null until the date request succeeds or state is restored. An empty or null list makes the
     * lesson-time button retry the request instead of opening the dialog.
     */
    private ArrayList<HomeWorkDateInfo> mHomeworDateInfos;
    private HomeWorkDateInfo mCurrentHomeworkDateInfo;
    /**
     * Pupils of the current date, copied in from the date info. They reach the adapter only in
     * setIndHomeworks.
     */
    private ArrayList<HomeWorkDateInfo.Pupil> mPupils;
    /**
     * The adapter is given this same list instance, so changes are made in place (clear, addAll,
     * remove) and followed by notifyDataSetChanged rather than by swapping in a new list.
     */
    private ArrayList<JournalLessonData.IndividualHomework> mHomeworks;

    private AdapterIndHomeworkNext mAdapterHomeworks;

    private View mProgress;

    public FragmentIHWnextPhone() {
    }

    public static FragmentIHWnextPhone newInstance(int lessonId) {
        FragmentIHWnextPhone fragment = new FragmentIHWnextPhone();

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_LESSON_ID, lessonId);
        fragment.setArguments(bundle);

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
        Bundle args = getArguments();

        mLessonId = args.getInt(BUNDLE_LESSON_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_homework_ind_next_small, container, false);

        layout.findViewById(R.id.btn_back).setOnClickListener(this);
        layout.findViewById(R.id.btnLessonTime).setOnClickListener(this);
        View btnAdd = layout.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);

        // These lists and the adapter must exist before restoreData or a request result calls
        // setCurrentHomeworkDateInfo or setIndHomeworks, because both write to them.
        mPupils = new ArrayList<>();
        mHomeworks = new ArrayList<>();

        ListView lstHomeworks = (ListView)layout.findViewById(R.id.list_homeworks);
        mAdapterHomeworks = new AdapterIndHomeworkNext(mContext, mHomeworks);
        lstHomeworks.setAdapter(mAdapterHomeworks);
        mAdapterHomeworks.setOnButtonsClickListener(onHomeworksButtonsClickListener);

        tvLessontime = (TextView)layout.findViewById(R.id.lesson_time);
        mProgress = layout.findViewById(R.id.progressBar);

        // After recreation the data comes back from the saved JSON, so no request is made. A fresh
        // fragment starts with the dates request instead.
        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        } else {
            makeRequestHomeWorkDates();
        }

        return layout;
    }

    /**
     * Order matters: the current date is set first because setIndHomeworks hands
     * mCurrentHomeworkDateInfo and mPupils to the adapter, and setCurrentHomeworkDateInfo clears
     * mHomeworks. Passing false stops setCurrentHomeworkDateInfo from requesting homework again. A
     * field that was null when saved is written as JSON null and read back as null, which the null
     * checks cover.
     */
    private void restoreData(Bundle savedInstanceState) {
        String json = savedInstanceState.getString(EXTRA_HOMEWORKDATEINFOS);
        mHomeworDateInfos = gson.fromJson(json, new TypeToken<ArrayList<HomeWorkDateInfo>>(){}.getType());

        json = savedInstanceState.getString(EXTRA_CURRENT_HOMEWORKDATEINFO);
        HomeWorkDateInfo hwd = gson.fromJson(json, new TypeToken<HomeWorkDateInfo>(){}.getType());
        if (hwd != null) {
            setCurrentHomeworkDateInfo(hwd, false);
        }

        json = savedInstanceState.getString(EXTRA_HOMEWORKS);
        ArrayList<JournalLessonData.IndividualHomework> ihws = gson.fromJson(json, new TypeToken<ArrayList<JournalLessonData.IndividualHomework>>(){}.getType());
        if (ihws != null) {
            setIndHomeworks(ihws);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_HOMEWORKDATEINFOS, gson.toJson(mHomeworDateInfos));
        outState.putString(EXTRA_CURRENT_HOMEWORKDATEINFO, gson.toJson(mCurrentHomeworkDateInfo));
        outState.putString(EXTRA_HOMEWORKS, gson.toJson(mHomeworks));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btnLessonTime:
                // With no dates loaded, for example after an offline start or an empty answer,
                // this button retries the date request.
                if (mHomeworDateInfos == null || mHomeworDateInfos.size() <= 0) {
                    makeRequestHomeWorkDates();
                } else {
                    DialogHomeworkLessonTimes dialogTimes = DialogHomeworkLessonTimes.newInstance(mHomeworDateInfos);
                    dialogTimes.show(getChildFragmentManager(), "dialog_homework_lesson_times");
                }
                break;
            case R.id.btn_add:
                createIndividualHomework();
                break;
        }
    }

    /**
     * Clears the homework list at once, so the previous date's entries are not shown while the new
     * request runs. With makeHomeworksRequest false, the caller fills the list itself, as
     * restoreData does.
     */
    private void setCurrentHomeworkDateInfo(HomeWorkDateInfo homeWorkDateInfo, boolean makeHomeworksRequest) {
        mCurrentHomeworkDateInfo = homeWorkDateInfo;
        tvLessontime.setText(homeWorkDateInfo.getStudycallDate() + '\n' + homeWorkDateInfo.getStudycallTime());
        mPupils.clear();
        mPupils.addAll(homeWorkDateInfo.getPupils());

        mHomeworks.clear();
        mAdapterHomeworks.notifyDataSetChanged();

        if (makeHomeworksRequest)
            makeRequestHomeworks(homeWorkDateInfo.getId());
    }

    private void setIndHomeworks(ArrayList<JournalLessonData.IndividualHomework> individualHomeworks) {
        mHomeworks.clear();
        mAdapterHomeworks.setPupils(mPupils);
        mAdapterHomeworks.setDateInfo(mCurrentHomeworkDateInfo);
        mHomeworks.addAll(individualHomeworks);
        mAdapterHomeworks.notifyDataSetChanged();
    }

    /**
     * The edit screen is built from the current date info, so nothing opens until a date has been
     * selected.
     */
    private void createIndividualHomework() {
        if (mCurrentHomeworkDateInfo == null || mHomeworDateInfos == null || mHomeworDateInfos.size() == 0)
            return;
        createOrEditHomework(FragmentIHWeditPhone.Mode.Create, null);
    }

    private void createOrEditHomework(FragmentIHWeditPhone.Mode mode, JournalLessonData.IndividualHomework indHomework) {
        FragmentIHWeditPhone fragment = FragmentIHWeditPhone.newInstance(mode, mCurrentHomeworkDateInfo, indHomework);
        fragment.setOnIHWeditPhoneListener(onIHWeditPhoneListener);

        // The edit fragment is added to the same container that holds this fragment's view. That
        // needs getView() to be non-null. Adding it to the back stack lets Back remove it and show
        // this list again.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        int layoutId = ((ViewGroup)getView().getParent()).getId();
        ft.add(layoutId, fragment, "IHWeditPhone");
        ft.addToBackStack("IHWeditPhone");
        ft.commit();
    }

    //region ==== Otto Subscribe Section ====
    @Subscribe
    public void eventHomeworkDateSelected(EventHomeWorkDateSelected event) {
        setCurrentHomeworkDateInfo(event.getHomeWorkDateInfo(), true);
    }

    @Subscribe
    public void eventIndividualHomeworkDelete(EventIndividualHomeworkDelete event) {
        Iterator<JournalLessonData.IndividualHomework> it = mHomeworks.iterator();
        while (it.hasNext()) {
            JournalLessonData.IndividualHomework ihw = it.next();
            if (ihw.getId() == event.getHomeworkId()) {
                it.remove();
                break;
            }
        }
        mAdapterHomeworks.notifyDataSetChanged();
    }
    //endregion


    //region ==== Request Section ====
    private void makeRequestHomeworks(int lessonId) {
        AsyncHomeworks asyncHomeworks = new AsyncHomeworks(lessonId);
        // The parallel executor lets this run alongside the date request. When several homework
        // requests overlap, only the answer for the date shown fills the list.
        asyncHomeworks.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void makeRequestHomeWorkDates() {
        // When offline, no task starts. Only a toast is shown, and the lesson-time button can
        // retry later.
        if (Tools.isOnline(mContext)) {
            AsyncGetHomeWorkDates asyncGetHomeWorkDates = new AsyncGetHomeWorkDates();
            asyncGetHomeWorkDates.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the lesson journal data for one date id and shows its individual homework list if that
     * date is still current.
     */
    private class AsyncHomeworks extends AsyncRequest {

        private int lessonId;

        public AsyncHomeworks(int lessonId) {
            super(getActivity());
            this.lessonId = lessonId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result doInBackground(Void... params) {
            // The inherited request is set before handing over to AsyncRequest.doInBackground,
            // which runs on the background thread.
            request = new RequestJournalLesson(lessonId);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The fragment may have been detached by the time the task ends. Its views and context
            // must not be touched then, so the progress bar is left as it is. An answer for a date
            // no longer shown is dropped too; the shown date's own request ends the progress.
            if (!isAdded() || lessonId != mCurrentHomeworkDateInfo.getId()) return;

            mProgress.setVisibility(View.GONE);

            // A failed or non-matching result keeps the list empty, because
            // setCurrentHomeworkDateInfo already cleared it, and no error is shown.
            if (result != null && result.isResponseOk() && (result instanceof ResultJournalLesson)) {
                ArrayList<JournalLessonData.IndividualHomework> individualHomeworks = ((ResultJournalLesson)result).getData().getIndividualHomeworks();
                setIndHomeworks(individualHomeworks);
            }
        }
    }

    private class AsyncGetHomeWorkDates extends AsyncRequest {
        public AsyncGetHomeWorkDates() {
            super(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result doInBackground(Void... params) {
            request = new RequestHomeWorkDates(mLessonId);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Unlike the homework task there is no date check here, since only one dates request
            // is made per attempt.
            if (!isAdded()) return;

            mProgress.setVisibility(View.GONE);

            if (result != null && result.isResponseOk() && result instanceof ResultHomeWorkDates) {
                ResultHomeWorkDates resultHomeWorkDates = (ResultHomeWorkDates)result;
                // An empty list is stored too. No date is selected then, so the lesson-time button
                // will request again.
                mHomeworDateInfos = resultHomeWorkDates.getData();
                if (resultHomeWorkDates.getData().size() > 0) {
                    HomeWorkDateInfo dateInfo = resultHomeWorkDates.getData().get(0);
                    // Picks the first date the server returns, and passing true chains the
                    // homework request for it.
                    setCurrentHomeworkDateInfo(dateInfo, true);
                }
            } else {
                // The log shows the HTTP code, or "null" when there is no result object at all.
                Log.d("IDZ", "------------- ERROR CODE: " + (result != null ? String.valueOf(result.getHttpResponseCode()) : "null"));
                Toast.makeText(mContext, R.string.error_get_data, Toast.LENGTH_LONG).show();
            }
        }
    }
    //endregion

    //region ==== Listeners Section ====
    private AdapterIndHomeworkNext.OnButtonsClickListener onHomeworksButtonsClickListener = new AdapterIndHomeworkNext.OnButtonsClickListener() {
        @Override
        public void onEditButtonClick(JournalLessonData.IndividualHomework homework) {
            createOrEditHomework(FragmentIHWeditPhone.Mode.Edit, homework);
        }

        @Override
        public void onDeleteButtonClick(JournalLessonData.IndividualHomework homework) {
            // Only a dialog is shown here. The list changes only when
            // eventIndividualHomeworkDelete receives the matching id.
            DialogDeleteIndHomework dialogDeleteIndHomework = DialogDeleteIndHomework.newInstance(homework);
            dialogDeleteIndHomework.show(getChildFragmentManager(), "dial");
        }
    };

    private FragmentIHWeditPhone.OnIHWeditPhoneListener onIHWeditPhoneListener = new FragmentIHWeditPhone.OnIHWeditPhoneListener() {
        @Override
        public void onIHWeditPhoneSave(int homeworkId) {
            // The id is not read. Any save reloads the homeworks of the current date.
            if (mCurrentHomeworkDateInfo != null)
                makeRequestHomeworks(mCurrentHomeworkDateInfo.getId());
        }
    };
    //endregion
}
