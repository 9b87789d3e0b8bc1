/*
 * Screen for creating or editing one individual homework: the user types a description and picks
 * pupils from the lesson's pupil list, then the text and the selected pupil ids are sent to the
 * server in a background task. newInstance packs the mode, the lesson's HomeWorkDateInfo and, for
 * editing, the existing homework into the arguments as JSON. onCreate unpacks them and
 * onCreateView fills the form from them. Saving validates the form, then starts the edit task or
 * the create task according to the mode. A successful task reports the homework id through the
 * optional listener and closes the screen by back navigation.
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
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterIndHomeworkPupilNext;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestIndividualHomeworkCreate;
import obvevex.ru.myjournal.api.RequestIndividualHomeworkEdit;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultIndividualHomeworkCreate;
import obvevex.ru.myjournal.api.pojo.lessons.ResultIndividualHomework;
import obvevex.ru.myjournal.data.HomeWorkDateInfo;
import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.tools.Tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FragmentIHWeditPhone extends FragmentOtto implements View.OnClickListener {
    /**
     * Chooses the button label, the starting form contents and which server request a save sends.
     */
    public enum Mode {
        Create,
        Edit,
    }
    protected Mode mMode;
    private static final String BUNDLE_MODE = "mode";
    private static final String BUNDLE_CURRENT_HOMEWORKDATEINFO = "current_homework_date_info";
    protected HomeWorkDateInfo mCurrentHomeworkDateInfo;
    private static final String BUNDLE_EDITED_HOMEWORK= "edited_homework";
    protected JournalLessonData.IndividualHomework mEditedHomework;
    private EditText etHomeworkComment;
    private Button btnAddHomework;
    /**
     * One shared static instance serializes the arguments in newInstance and parses them back in
     * onCreate.
     */
    private static Gson gson = new Gson();
    protected Context mContext;
    private AdapterIndHomeworkPupilNext mAdapterPupils;
    private ArrayList<HomeWorkDateInfo.Pupil> mPupils;
    private View mProgress;

    protected OnIHWeditPhoneListener onIHWeditPhoneListener;

    /**
     * Objects are stored as JSON strings rather than directly, so onCreate must parse them with
     * the same types. The edited homework is optional in the Bundle, but Edit mode expects it to
     * be non-null because onCreateView and saveIndividualHomework read it without a check.
     */
    public static FragmentIHWeditPhone newInstance(Mode mode, HomeWorkDateInfo hwi, JournalLessonData.IndividualHomework edited){
        FragmentIHWeditPhone frag=new FragmentIHWeditPhone();
        Bundle args=new Bundle();
        args.putSerializable(BUNDLE_MODE,mode);
        args.putString(BUNDLE_CURRENT_HOMEWORKDATEINFO,gson.toJson(hwi));
        if (edited != null)
            args.putString(BUNDLE_EDITED_HOMEWORK,gson.toJson(edited));
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMode = (Mode)getArguments().getSerializable(BUNDLE_MODE);
        // The anonymous TypeToken subclass gives Gson the target type to build.
        mCurrentHomeworkDateInfo = gson.fromJson(getArguments().getString(BUNDLE_CURRENT_HOMEWORKDATEINFO), new TypeToken<HomeWorkDateInfo>(){}.getType());
        // A missing key yields null here, which is how Create mode ends up with no edited
        // homework.
        String data = getArguments().getString(BUNDLE_EDITED_HOMEWORK);
        if (data != null)
            mEditedHomework = gson.fromJson(data, new TypeToken<JournalLessonData.IndividualHomework>(){}.getType());
        else
            mEditedHomework = null;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework_ind_next_edit_small, container, false);

        view.findViewById(R.id.btn_back).setOnClickListener(this);

        btnAddHomework = (Button)view.findViewById(R.id.btn_save);
        btnAddHomework.setOnClickListener(this);
        btnAddHomework.setText(mMode == Mode.Create ? R.string.btn_add : R.string.btn_save);

        etHomeworkComment = (EditText)view.findViewById(R.id.homework_comment);

        mPupils = new ArrayList<>();
        // The adapter gets its own list holding the lesson's pupils, so it doesn't share the list
        // object inside mCurrentHomeworkDateInfo.
        mPupils.addAll(mCurrentHomeworkDateInfo.getPupils());

        mAdapterPupils = new AdapterIndHomeworkPupilNext(mContext, mPupils);
        ListView listPupils = (ListView)view.findViewById(R.id.list_pupils);
        listPupils.setAdapter(mAdapterPupils);
        listPupils.setOnItemClickListener(onPupilsClickListener);

        mProgress = view.findViewById(R.id.progressBar);

        // In Edit mode the pupils already assigned to the homework start selected and the
        // description is prefilled; Create passes no selection and leaves the text empty.
        switch (mMode) {
            case Edit:
                mAdapterPupils.setSelectedChilds(mEditedHomework.getChilds());
                etHomeworkComment.setText(mEditedHomework.getDescription());
                btnAddHomework.setText(R.string.btn_save);
                break;

            case Create:
                mAdapterPupils.setSelectedChilds(null);
                btnAddHomework.setText(R.string.btn_add);
                break;
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                dismiss();
                break;

            case R.id.btn_save:
                saveIndividualHomework();
                break;
        }
    }

    private void dismiss(){
        hideKeyboard(etHomeworkComment);
        // Closing goes through the activity's back handling, so the host decides what back
        // navigation does.
        getActivity().onBackPressed();
    }

    public void setOnIHWeditPhoneListener(OnIHWeditPhoneListener listener){
        onIHWeditPhoneListener = listener;
    }

    /**
     * Tapping a row toggles that pupil's id in the adapter's selection, and the adapter's selected
     * ids are what a save sends.
     */
    private AdapterView.OnItemClickListener onPupilsClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideKeyboard(etHomeworkComment);

            HomeWorkDateInfo.Pupil pupil = mAdapterPupils.getItem(position);
            mAdapterPupils.toggleSelectedChildId(pupil.getId());
        }
    };

    /**
     * The checks run in order and each failure stops the save: an empty description shows a field
     * error, no selected pupils shows a toast, and no connection shows a toast. The text is not
     * trimmed, so a description of only spaces passes the first check.
     */
    private void saveIndividualHomework(){
        hideKeyboard(etHomeworkComment);

        if (etHomeworkComment.getText().toString().isEmpty())
        {
            etHomeworkComment.setError(mContext.getResources().getString(R.string.necessary_field));
            return;
        }
        else{
            // Clears an error left over from an earlier failed attempt.
            etHomeworkComment.setError(null);
        }

        String homeworkText = etHomeworkComment.getText().toString();

        ArrayList<Integer> childIds = mAdapterPupils.getSelectedChildIds();
        if (childIds.size() == 0)
        {
            Toast.makeText(mContext, R.string.error_choose_childs, Toast.LENGTH_LONG).show();
            return;
        }

        if (Tools.isOnline(mContext)==false)
        {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
            return;
        }

        switch (mMode){
            case Edit:
                // Edit sends the homework's own id, while Create sends the id from
                // HomeWorkDateInfo as the lesson id.
                int id = mEditedHomework.getId();
                // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead
                // of queuing behind them on the default serial executor.
                new AsyncEditIndividualHomework(id, homeworkText, childIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case Create:
                // id was declared in the Edit case, and a local declared in a switch block stays
                // in scope for the later cases, so here it is only assigned.
                id = mCurrentHomeworkDateInfo.getId();
                new AsyncCreateHomework(id, homeworkText, childIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    /**
     * Sends the changed description and pupil ids for an existing homework and, on success, closes
     * the form.
     */
    private class AsyncEditIndividualHomework extends AsyncRequest {
        private int homeworkId;
        private String description;
        private ArrayList<Integer> childIds;


        public AsyncEditIndividualHomework(int homeworkId, String description, ArrayList<Integer> childIds) {
            super(getActivity());
            this.homeworkId = homeworkId;
            this.description = description;
            this.childIds = childIds;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgress.setVisibility(View.VISIBLE);
            // INVISIBLE hides the save button so it can't be tapped again during the request,
            // while keeping its place in the layout.
            btnAddHomework.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Result doInBackground(Void... params) {
            // The request is stored in the field before the base doInBackground is called, so that
            // call works with this edit request and its result is returned.
            request = new RequestIndividualHomeworkEdit(homeworkId, description, childIds);

            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            // The task can finish after the fragment has left its activity, for example when the
            // user went back, and then the view updates and the callback are skipped.
            if (isAdded() == false) return;

            mProgress.setVisibility(View.GONE);
            btnAddHomework.setVisibility(View.VISIBLE);

            // Success needs a non-null result with an ok response and the expected result type;
            // anything else shows a generic data error and keeps the form open.
            if (result != null && result.isResponseOk() && result instanceof ResultIndividualHomework) {
                ResultIndividualHomework res = (ResultIndividualHomework)result;

                if (onIHWeditPhoneListener != null)
                {
                    onIHWeditPhoneListener.onIHWeditPhoneSave(res.getId());
                }

                dismiss();
            }
            else
            {
                Toast.makeText(mContext, R.string.error_get_data, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Follows the same flow as the edit task, but creates a new homework for the lesson and reads
     * the new id from the homework nested in the response.
     */
    private class AsyncCreateHomework extends AsyncRequest {
        private int lessonId;
        private String description;
        private ArrayList<Integer> childIds;

        public AsyncCreateHomework(int lessonId, String description, ArrayList<Integer> childIds) {
            super(getActivity());
            this.lessonId = lessonId;
            this.description = description;
            this.childIds = childIds;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgress.setVisibility(View.VISIBLE);
            btnAddHomework.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Result doInBackground(Void... params) {
            request = new RequestIndividualHomeworkCreate(lessonId, description, childIds);

            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            if (isAdded() == false) return;

            mProgress.setVisibility(View.GONE);
            btnAddHomework.setVisibility(View.VISIBLE);

            if (result != null && result.isResponseOk() && result instanceof ResultIndividualHomeworkCreate) {
                ResultIndividualHomeworkCreate res = (ResultIndividualHomeworkCreate)result;

                // An ok response without a homework object counts as a failed creation with its
                // own message, and the form stays open.
                if (res.getIndividualHomework() != null)
                {
                    if (onIHWeditPhoneListener != null)
                    {
                        onIHWeditPhoneListener.onIHWeditPhoneSave(res.getIndividualHomework().getId());
                    }

                    dismiss();
                }
                else
                {
                    Toast.makeText(mContext, R.string.error_create_individual_homework, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // Logs the HTTP code, or "null" when no result came back.
                Log.d("IDZ","------------- ERROR CODE: " + (result != null ? String.valueOf(result.getHttpResponseCode()) : "null"));
                Toast.makeText(mContext, R.string.error_get_data, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Implemented by the host to receive the id of a homework after a successful create or edit.
     */
    public interface OnIHWeditPhoneListener{
        void onIHWeditPhoneSave(int homeworkId);
    }
}
