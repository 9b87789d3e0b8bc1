/*
 * Loads the homework dates for one lesson and shows the pupils and individual homeworks of the
 * selected date. From the form, the user can create a new individual homework or edit an existing
 * one. The first date from AsyncGetHomeWorkDates becomes current through
 * setCurrentHomeworkDateInfo, which starts AsyncHomeworks, whose result fills the homework list
 * through setIndHomeworks. Another date arrives as an EventHomeWorkDateSelected through the Otto
 * subscriber, and deletions arrive as EventIndividualHomeworkDelete. mMode and mEditedHomework
 * decide whether the add button creates or saves an edit, and a successful edit returns the screen
 * to Create. The lists, the selection and the mode are saved as Gson JSON strings and rebuilt in a
 * fixed order on re-creation.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterIndHomeworkNext;
import obvevex.ru.myjournal.adapter.AdapterIndHomeworkPupilNext;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestHomeWorkDates;
import obvevex.ru.myjournal.api.RequestIndividualHomeworkCreate;
import obvevex.ru.myjournal.api.RequestIndividualHomeworkEdit;
import obvevex.ru.myjournal.api.RequestJournalLesson;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultHomeWorkDates;
import obvevex.ru.myjournal.api.ResultIndividualHomeworkCreate;
import obvevex.ru.myjournal.api.ResultJournalLesson;
import obvevex.ru.myjournal.api.pojo.lessons.ResultIndividualHomework;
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

/**
 * Acts as the click listener for both the lesson-time button and the add/save button, and tells
 * them apart by view id in onClick.
 */
public class FragmentHomeworkIndNext extends FragmentOtto implements View.OnClickListener {

    /**
     * Create posts a new homework for the current date; Edit sends the changed description and
     * pupils for mEditedHomework.
     */
    public static enum Mode {
        Create, Edit
    }

    /**
     * One shared instance turns lists and objects into JSON strings so they can travel in a
     * Bundle.
     */
    private static Gson gson = new Gson();

    /**
     * Read from the fragment arguments and used only by the dates request.
     */
    private int mLessonId;
    /**
     * Stays null until dates are loaded or restored; onClick and createIndividualHomework both
     * check it for null or empty.
     */
    private ArrayList<HomeWorkDateInfo> mHomeworDateInfos;
    /**
     * Backs the pupil adapter and is refilled in place with clear and addAll, so the adapter keeps
     * the same list reference.
     */
    private ArrayList<HomeWorkDateInfo.Pupil> mPupils;
    /**
     * Backs the homework adapter and is changed in place by the load, create, edit and delete
     * paths, each followed by notifyDataSetChanged.
     */
    private ArrayList<JournalLessonData.IndividualHomework> mHomeworks;
    /**
     * Its id is sent when creating a homework and is used to drop answers from AsyncHomeworks that
     * belong to another date.
     */
    private HomeWorkDateInfo mCurrentHomeworkDateInfo;

    private AdapterIndHomeworkPupilNext mAdapterPupils;
    private AdapterIndHomeworkNext mAdapterHomeworks;

    private TextView tvLessontime;
    private EditText etHomeworkComment;
    private View mProgress;
    private View btnLessonTime;
    private Button btnAddHomework;
    private View mProgressAddHomework;

    // создание действия и его редактирование
    private Mode mMode;

    // редактируемое действие
    private JournalLessonData.IndividualHomework mEditedHomework;

    /**
     * Set in onAttach and used for adapters, toasts and resource lookups.
     */
    private Context mContext;

    private static final String BUNDLE_LESSON_ID = "lesson_id";

    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_EDITED_HOMEWORK = "edited_homework";
    private static final String EXTRA_HOMEWORKS = "homeworks";
    private static final String EXTRA_HOMEWORKDATEINFOS = "homework_date_infos";
    private static final String EXTRA_CURRENT_HOMEWORKDATEINFO = "current_homework_date_info";
    private static final String EXTRA_SELECTED_PUPILS = "selected_pupils";


    /**
     * The lesson id goes into the arguments Bundle, so it is still there when the system
     * re-creates the fragment.
     */
    public static FragmentHomeworkIndNext newInstance(int lessonId) {
        FragmentHomeworkIndNext fragment = new FragmentHomeworkIndNext();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_LESSON_ID, lessonId);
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework_ind_next, container, false);

        // The lists are created empty for each new view; restoreData or setCurrentHomeworkDateInfo
        // fills them later.
        mPupils = new ArrayList<>();
        ListView listPupils = (ListView) view.findViewById(R.id.list_pupils);
        mAdapterPupils = new AdapterIndHomeworkPupilNext(mContext, mPupils);
        listPupils.setAdapter(mAdapterPupils);
        listPupils.setOnItemClickListener(onPupilsClickListener);


        mHomeworks = new ArrayList<>();
        ListView listHomeworks = (ListView) view.findViewById(R.id.list_homeworks);
        mAdapterHomeworks = new AdapterIndHomeworkNext(mContext, mHomeworks);
        listHomeworks.setAdapter(mAdapterHomeworks);
        mAdapterHomeworks.setOnButtonsClickListener(onHomeworksButtonsClickListener);


        tvLessontime = (TextView) view.findViewById(R.id.lesson_time);

        etHomeworkComment = (EditText) view.findViewById(R.id.homework_comment);

        mProgress = view.findViewById(R.id.progressBar);

        btnLessonTime = view.findViewById(R.id.btnLessonTime);
        btnLessonTime.setOnClickListener(this);

        btnAddHomework = (Button) view.findViewById(R.id.btn_add);
        btnAddHomework.setOnClickListener(this);

        mProgressAddHomework = view.findViewById(R.id.progressBarAddHomework);

        // A saved state is rebuilt without a network call; a fresh view starts in Create mode and
        // fetches the dates.
        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        } else {
            // setMode runs after every view is found, because it changes the adapters and both
            // buttons.
            setMode(Mode.Create, null);
            makeRequestHomeWorkDates();
        }

        return view;
    }

    /**
     * Order matters. setCurrentHomeworkDateInfo clears the pupil and homework lists, so it runs
     * before selections and homeworks are applied. setIndHomeworks hands the current pupils and
     * date to the adapter. setMode resets the selection, so the saved one is applied last.
     */
    @SuppressWarnings("unchecked")
    private void restoreData(Bundle savedInstanceState) {
        // востновление списка дат
        mHomeworDateInfos = gson.fromJson(savedInstanceState.getString(EXTRA_HOMEWORKDATEINFOS),
                    new TypeToken<ArrayList<HomeWorkDateInfo>>() {}.getType());

        // отображение текущей
        HomeWorkDateInfo dateInfo = gson.fromJson(savedInstanceState.getString(EXTRA_CURRENT_HOMEWORKDATEINFO),
                new TypeToken<HomeWorkDateInfo>() {}.getType());

        // Null when no date was current at save time, because Gson writes a null field as the JSON
        // null and reads it back as null.
        if (dateInfo != null) {
            setCurrentHomeworkDateInfo(dateInfo, false);
        }

        // индивидуальные задания
        ArrayList<JournalLessonData.IndividualHomework> individualHomeworks = gson.fromJson(savedInstanceState.getString(EXTRA_HOMEWORKS),
                new TypeToken<ArrayList<JournalLessonData.IndividualHomework>>() {}.getType());

        // The homeworks are set only after the current date, since setCurrentHomeworkDateInfo
        // clears the homework list.
        if (individualHomeworks != null) {
            setIndHomeworks(individualHomeworks);
        }

        // редактируемое действие
        JournalLessonData.IndividualHomework editedHomework = gson.fromJson(savedInstanceState.getString(EXTRA_EDITED_HOMEWORK),
                new TypeToken<JournalLessonData.IndividualHomework>() {}.getType());

        // The mode was saved with putSerializable, which an enum supports directly.
        Mode mode = (Mode) savedInstanceState.getSerializable(EXTRA_MODE);
        setMode(mode, editedHomework);

        // выбранные ученики
        ArrayList<Integer> pupilsIds = gson.fromJson(savedInstanceState.getString(EXTRA_SELECTED_PUPILS),
                new TypeToken<ArrayList<Integer>>() {}.getType());

        // Applied after setMode because Create mode clears the selection.
        if (pupilsIds != null) {
            mAdapterPupils.setSelectedChilds(pupilsIds);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // список дат
        outState.putString(EXTRA_HOMEWORKDATEINFOS, gson.toJson(mHomeworDateInfos));

        // текущая дата
        outState.putString(EXTRA_CURRENT_HOMEWORKDATEINFO, gson.toJson(mCurrentHomeworkDateInfo));

        // выбранные (checked)
        outState.putString(EXTRA_SELECTED_PUPILS, gson.toJson(mAdapterPupils.getSelectedChildIds()));

        // индивидуальные домашние действия
        outState.putString(EXTRA_HOMEWORKS, gson.toJson(mHomeworks));

        // редактируемое действие
        outState.putString(EXTRA_EDITED_HOMEWORK, gson.toJson(mEditedHomework));

        outState.putSerializable(EXTRA_MODE, mMode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLessonTime:
                // With dates loaded, the dialog lets the user pick one. Otherwise the click
                // retries the dates request. In Edit mode the button is not clickable, so the date
                // cannot change during an edit.
                if (mHomeworDateInfos != null && mHomeworDateInfos.size() > 0) {
                    DialogHomeworkLessonTimes dialog = DialogHomeworkLessonTimes.newInstance(mHomeworDateInfos);
                    dialog.show(getChildFragmentManager(), "dialog_homework_lesson_times");
                } else {
                    makeRequestHomeWorkDates();
                }
                break;

            case R.id.btn_add:
                createIndividualHomework();
                break;
        }
    }

    private void setCurrentHomeworkDateInfo(HomeWorkDateInfo homeWorkDateInfo, boolean load) {
        mCurrentHomeworkDateInfo = homeWorkDateInfo;

        // For example, a date of 12.03 and a time of 9:00 show as "12.03 / 9:00".
        tvLessontime.setText(homeWorkDateInfo.getStudycallDate() + " / " + homeWorkDateInfo.getStudycallTime());

        mPupils.clear();
        // The pupil list always follows the current date, so the selectable pupils change with the
        // date.
        mPupils.addAll(homeWorkDateInfo.getPupils());
        mAdapterPupils.setPupils(mPupils);

        // The previous date's homeworks are cleared at once, so they are not shown while the new
        // ones load.
        mHomeworks.clear();
        mAdapterHomeworks.notifyDataSetChanged();

        // load is false on restore, because the homeworks then come from the Bundle instead of the
        // server.
        if (load) {
            makeRequestHomeworks(homeWorkDateInfo.getId());
        }
    }

    /**
     * The adapter gets the current pupils and date before the rows are added, so each row can be
     * drawn against them.
     */
    private void setIndHomeworks(ArrayList<JournalLessonData.IndividualHomework> individualHomeworks) {
        mHomeworks.clear();
        mAdapterHomeworks.setPupils(mPupils);
        mAdapterHomeworks.setDateInfo(mCurrentHomeworkDateInfo);
        mHomeworks.addAll(individualHomeworks);
        mAdapterHomeworks.notifyDataSetChanged();
    }

    // создание нового или обновление существующего
    private void createIndividualHomework() {
        // Nothing happens until at least one date is loaded and one is current.
        if (mCurrentHomeworkDateInfo == null || mHomeworDateInfos == null || mHomeworDateInfos.size() == 0) {
            return;
        }

        // An empty description marks the field with an error and stops; text made only of spaces
        // is not empty and passes.
        if (etHomeworkComment.getText().toString().isEmpty()) {
            etHomeworkComment.setError(mContext.getResources().getString(R.string.necessary_field));
            return;
        }
        etHomeworkComment.setError(null);

        String description = etHomeworkComment.getText().toString();
        ArrayList<Integer> childIds = mAdapterPupils.getSelectedChildIds();

        // At least one pupil must be checked, otherwise a toast is shown and no request is sent.
        if (childIds.size() == 0) {
            Toast.makeText(mContext, R.string.error_choose_childs, Toast.LENGTH_LONG).show();
            return;
        }

        // Offline, only a toast appears. Online, Create sends the current date id and Edit sends
        // the edited homework's id, each with the same description and pupil ids.
        if (Tools.isOnline(mContext)) {
            switch (mMode) {
                case Create:
                    int homeworkDateId = mCurrentHomeworkDateInfo.getId();
                    new AsyncCreateHomework(homeworkDateId, description, childIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case Edit:
                    int homeworkId = mEditedHomework.getId();
                    new AsyncEditIndividualHomework(homeworkId, description, childIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Задаем режим работы (обычный или редактирование)
     * @param mode режим работы
     * @param homework редактируемое ИД
     */
    public void setMode(Mode mode, JournalLessonData.IndividualHomework homework) {
        mMode = mode;
        // Null in Create mode; Edit mode reads its id, pupils and description.
        mEditedHomework = homework;

        switch (mMode) {
            case Create:
                // Create clears the checked pupils, removes the edited-row marker with -1 and
                // unlocks the date button; the description text is left as it was.
                mAdapterPupils.setSelectedChilds(null);
                mAdapterHomeworks.setEditedHomeworkId(-1);
                btnLessonTime.setClickable(true);
                btnAddHomework.setText(R.string.btn_add);
                break;
            case Edit:
                // Edit checks the homework's pupils, marks its row, loads its description into the
                // field, locks the date button and relabels the add button as save.
                mAdapterPupils.setSelectedChilds(mEditedHomework.getChilds());
                mAdapterHomeworks.setEditedHomeworkId(mEditedHomework.getId());
                etHomeworkComment.setText(mEditedHomework.getDescription());
                btnLessonTime.setClickable(false);
                btnAddHomework.setText(R.string.btn_save);
                break;
        }
    }

    /**
     * Обработчик нажатия на ученика
     */

    private AdapterView.OnItemClickListener onPupilsClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each tap flips that pupil's checked state by pupil id, not by row position.
            HomeWorkDateInfo.Pupil pupil = mAdapterPupils.getItem(position);
            mAdapterPupils.toggleSelectedChildId(pupil.getId());
        }
    };

    /**
     * Обработчик нажатий на кнопки (удалить, редактировать ид)
     */

    private AdapterIndHomeworkNext.OnButtonsClickListener onHomeworksButtonsClickListener = new AdapterIndHomeworkNext.OnButtonsClickListener() {

        @Override
        public void onDeleteButtonClick(JournalLessonData.IndividualHomework individualHomework) {
            // Only asks for confirmation here; the row is removed later, when
            // EventIndividualHomeworkDelete arrives.
            DialogDeleteIndHomework dialogDelete = DialogDeleteIndHomework.newInstance(individualHomework);
            dialogDelete.show(getChildFragmentManager(), "dial");
        }

        @Override
        public void onEditButtonClick(JournalLessonData.IndividualHomework individualHomework) {
            // A copy: the pupil adapter toggles the edited homework's own list, and the row must
            // keep its saved pupils until the change is saved.
            setMode(Mode.Edit, new JournalLessonData.IndividualHomework(individualHomework.getId(),
                    individualHomework.getDescription(), new ArrayList<>(individualHomework.getChilds())));
        }
    };


    // выбор даты

    @SuppressWarnings("unused")
    @Subscribe public void eventHomeworkDateSelected(EventHomeWorkDateSelected event) {
        // load is true, so choosing a date also fetches that date's homeworks.
        setCurrentHomeworkDateInfo(event.getHomeWorkDateInfo(), true);
    }

    // удаление (обновление при удаленном ид из списка)

    @SuppressWarnings("unused")
    @Subscribe public void eventIndividualHomeworkDelete(EventIndividualHomeworkDelete event) {
        // Removes only the first row with the deleted id, then stops.
        Iterator<JournalLessonData.IndividualHomework> iterator = mHomeworks.iterator();
        while(iterator.hasNext()) {
            JournalLessonData.IndividualHomework homework = iterator.next();
            if(homework.getId() == event.getHomeworkId()) {
                iterator.remove();
                break;
            }
        }

        mAdapterHomeworks.notifyDataSetChanged();

        // If the deleted homework was the one being edited, the form returns to Create so it no
        // longer refers to a deleted homework.
        if (mMode == Mode.Edit && event.getHomeworkId() == mEditedHomework.getId()) {
            setMode(Mode.Create, null);
        }
    }


    // запросы на сервер

    //Получение текущего списка индивидуальных домашних заданий
    private void makeRequestHomeworks(int id) {
        // Unlike the dates request, this call does not check the connection first.
        new AsyncHomeworks(id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //Получение списка дат
    private void makeRequestHomeWorkDates() {
        if (Tools.isOnline(mContext)) {
            new AsyncGetHomeWorkDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }


    //редактирование ИД
    private class AsyncEditIndividualHomework extends AsyncRequest {

        private int homeworkId;
        private String description;
        private ArrayList<Integer> childIds;

        public AsyncEditIndividualHomework(int id, String description, ArrayList<Integer> childIds) {
            super(getActivity());
            this.homeworkId = id;
            this.description = description;
            this.childIds = childIds;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar replaces the button while the request runs; an invisible button
            // takes no clicks, so the form cannot be sent twice.
            mProgressAddHomework.setVisibility(View.VISIBLE);
            btnAddHomework.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Result doInBackground(Void... params) {
            // The request is placed on the inherited field before the call is handed to the base
            // implementation, which returns the Result.
            request = new RequestIndividualHomeworkEdit(homeworkId, description, childIds);
            return super.doInBackground(params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            // If the fragment is no longer attached, the views are not touched.
            if(!isAdded()) {
                return;
            }

            mProgressAddHomework.setVisibility(View.GONE);
            btnAddHomework.setVisibility(View.VISIBLE);

            // On failure a toast is shown and Edit mode stays on, so the user can try again.
            if(result == null || !result.isResponseOk() || !(result instanceof ResultIndividualHomework)) {
                Toast.makeText(mContext, R.string.error_get_data, Toast.LENGTH_LONG).show();
                return;
            }

            ResultIndividualHomework iResult = (ResultIndividualHomework) result;
            // The server answer lists child entries, and their schoolchild values rebuild the
            // pupil id list for the row.
            ArrayList<Integer> selectedChilds = new ArrayList<>();
            for (int i = 0; i < iResult.getChildren().size(); i++) {
                selectedChilds.add(iResult.getChildren().get(i).getSchoolchild());
            }

            JournalLessonData.IndividualHomework savedIndHomework = new JournalLessonData.IndividualHomework(
                    iResult.getId(), iResult.getDescription(), selectedChilds);

            // заменяем в списке
            for(int i = 0; i < mHomeworks.size(); i++) {
                if (mHomeworks.get(i).getId() ==  savedIndHomework.getId()) {
                    mHomeworks.set(i, savedIndHomework);
                    break;
                }
            }

            mAdapterHomeworks.notifyDataSetChanged();
            // A successful save ends the edit: the selection is cleared, the row marker goes and
            // the date button unlocks.
            setMode(Mode.Create, null);
        }
    }

    //создание ИД
    private class AsyncCreateHomework extends AsyncRequest {

        /**
         * Holds the homework date id that createIndividualHomework passes in, not mLessonId.
         */
        private int lessonId;
        private String description;
        private ArrayList<Integer> childIds;

        public AsyncCreateHomework(int id, String description, ArrayList<Integer> childIds) {
            super(getActivity());
            this.lessonId = id;
            this.description = description;
            this.childIds = childIds;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressAddHomework.setVisibility(View.VISIBLE);
            btnAddHomework.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Result doInBackground(Void... params) {
            request = new RequestIndividualHomeworkCreate(lessonId, description, childIds);
            return super.doInBackground(params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            if(!isAdded()) {
                return;
            }

            mProgressAddHomework.setVisibility(View.GONE);
            btnAddHomework.setVisibility(View.VISIBLE);

            // Logs the HTTP code when a response exists, then shows the same error toast as the
            // other requests.
            if(result == null || !result.isResponseOk() || !(result instanceof ResultIndividualHomeworkCreate)) {
                if (result != null) {
                    Log.d("IDZ", "------------- ERROR CODE: "+ String.valueOf(result.getHttpResponseCode()));
                }
                Toast.makeText(mContext, R.string.error_get_data, Toast.LENGTH_LONG).show();
                return;
            }

            JournalLessonData.IndividualHomework createdIndHomework = ((ResultIndividualHomeworkCreate)result).getIndividualHomework();

            // The new homework is added at the end of the list. Create mode stays on, and the
            // description and checked pupils are kept.
            if (createdIndHomework != null) {
                mHomeworks.add(createdIndHomework);
                mAdapterHomeworks.notifyDataSetChanged();
            } else {
                Toast.makeText(mContext, R.string.error_create_individual_homework, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class AsyncHomeworks extends AsyncRequest {

        /**
         * Holds the homework date id; onPostExecute compares it with the current date.
         */
        private int lessonId;

        public AsyncHomeworks(int id) {
            super(getActivity());
            this.lessonId = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result doInBackground(Void... params) {
            request = new RequestJournalLesson(lessonId);
            return super.doInBackground(params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            // An answer for a date no longer shown is dropped; the shown date's request hides the
            // progress.
            if(!isAdded() || lessonId != mCurrentHomeworkDateInfo.getId()) {
                return;
            }

            mProgress.setVisibility(View.GONE);

            if(result == null || !result.isResponseOk()) {
                return;
            }

            // The answer's individual homeworks replace the list through setIndHomeworks.
            if(result instanceof ResultJournalLesson) {
                ArrayList<JournalLessonData.IndividualHomework>  individualHomeworks = ((ResultJournalLesson) result).getData().getIndividualHomeworks();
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
            // Uses the lesson id from the arguments, so a retry from the lesson-time button sends
            // the same request.
            request = new RequestHomeWorkDates(mLessonId);
            return super.doInBackground(params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            if(!isAdded()) {
                return;
            }

            mProgress.setVisibility(View.GONE);

            if(result == null || !result.isResponseOk() || !(result instanceof ResultHomeWorkDates)) {
                if (result != null) {
                    Log.d("IDZ", "------------- ERROR CODE: "+ String.valueOf(result.getHttpResponseCode()));
                }
                Toast.makeText(mContext, R.string.error_get_data, Toast.LENGTH_LONG).show();
                return;
            }


            ResultHomeWorkDates resultHomeWorkDates = (ResultHomeWorkDates) result;
            // A new answer replaces any earlier list of dates.
            mHomeworDateInfos = resultHomeWorkDates.getData();

            // The first date becomes current automatically; with an empty list no date is current,
            // so the add button does nothing.
            if (resultHomeWorkDates.getData().size() > 0) {
                HomeWorkDateInfo dateInfo = resultHomeWorkDates.getData().get(0);
                setCurrentHomeworkDateInfo(dateInfo, true);
            }
        }
    }

}
