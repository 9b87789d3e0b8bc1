/*
 * Shows a dialog that lists attendance types from the server and lets the user set or clear one
 * pupil's attendance for one lesson. newInstance packs the lesson id, pupil id and current
 * Attendance into arguments, which onAttach reads back. onCreateView builds the list and restores
 * a saved list from JSON, or else starts AsyncAttendances to load it. Tapping a row runs
 * AsyncAttendancesSet with that type's id if the validator allows it, and the remove button runs
 * it with null. On success, the server's attendance is posted on the shared bus as
 * EventAttendanceChanged and the dialog closes.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import obvevex.ru.myjournal.AttendanceAndMarkValidator;
import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterDialogAttendances;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestAttendances;
import obvevex.ru.myjournal.api.RequestSetPupilAttendance;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultAttendances;
import obvevex.ru.myjournal.api.ResultSetPupilAttendance;
import obvevex.ru.myjournal.data.Attendance;
import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventAttendanceChanged;
import obvevex.ru.myjournal.tools.Tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class DialogAttendance extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String BUNDLE_PUPIL_ID = "pupil_id";
    public static final String BUNDLE_LESSON_ID = "lesson_id";
    public static final String BUNDLE_ATTENDANCE = "attendance";

    /**
     * Key under which the loaded attendance list is saved as a JSON string in the instance state.
     */
    public final static String EXTRA_ATTENDANCES = "attendances";

    private Context mContext;

    private Gson gson = new Gson();

    private int mLessonId;

    /**
     * The pupil's current attendance, taken from the arguments; null means none is set, and then
     * the remove button only dismisses the dialog.
     */
    private Attendance mAttendance;

    private AdapterDialogAttendances mAdapter;

    /**
     * Backing list shared with mAdapter and sent with each set request; it is changed in place so
     * the adapter keeps seeing the same list.
     */
    private ArrayList<Attendance> mAttendances;

    private View mView;

    private int mPupilId;

    /**
     * The progress bar and the remove button swap visibility while a request runs, so the remove
     * button cannot be pressed during a request.
     */
    private View mProgress, btnRemoveAttendance;

    /**
     * onItemClick calls this without checking it, so it must be set through setMarkValidator
     * before the user can tap a row.
     */
    private AttendanceAndMarkValidator markValidator;

    /**
     * The Attendance travels as a Serializable argument, so it is kept along with the other
     * arguments when the fragment is recreated; pass null when the pupil has no attendance yet.
     */
    public static DialogAttendance newInstance(int lessonId, int pupilId, Attendance attendance) {
        DialogAttendance dialog = new DialogAttendance();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_LESSON_ID, lessonId);
        args.putInt(BUNDLE_PUPIL_ID, pupilId);
        args.putSerializable(BUNDLE_ATTENDANCE, attendance);
        dialog.setArguments(args);
        return dialog;
    }

    public void setMarkValidator(AttendanceAndMarkValidator markValidator) {
        this.markValidator = markValidator;
    }

    /**
     * Arguments are read here, before any view callback needs them; the Activity also serves as
     * the context for toasts, the adapter and the online check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        mPupilId = getArguments().getInt(BUNDLE_PUPIL_ID);
        mLessonId = getArguments().getInt(BUNDLE_LESSON_ID);
        mAttendance = (Attendance) getArguments().getSerializable(BUNDLE_ATTENDANCE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.DialogNoTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_attendance, container, false);
        getDialog().setCanceledOnTouchOutside(true);
        mProgress = mView.findViewById(R.id.progressBar);

        mAttendances = new ArrayList<>();
        ListView list = (ListView) mView.findViewById(R.id.listView);
        mAdapter = new AdapterDialogAttendances(mContext, mAttendances);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        btnRemoveAttendance = mView.findViewById(R.id.btn_remove_attendance);
        btnRemoveAttendance.setOnClickListener(this);

        // On recreation the list comes back from the JSON written in onSaveInstanceState; the
        // TypeToken keeps the generic element type that Gson needs to rebuild Attendance objects.
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString(EXTRA_ATTENDANCES);
            ArrayList<Attendance> attendances = gson.fromJson(json, new TypeToken<ArrayList<Attendance>>() {
            }.getType());
            mAttendances.addAll(attendances);
            mAdapter.notifyDataSetChanged();
        }

        // Fetch when there is no saved state, or when the saved list was empty because no load had
        // completed yet; a restored non-empty list avoids another network round trip.
        if (savedInstanceState == null || mAttendances.size() == 0)
            makeRequest();

        // Window sizing waits for the first layout pass. The listener removes itself, so
        // initWindowParams runs only once. Before Jelly Bean only the deprecated removal method
        // exists.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else
                    mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                initWindowParams();
            }
        });

        return mView;
    }

    /**
     * Centers the dialog, sets a light dim of 0.1 behind it, and fixes its width at 300 dp in
     * pixels while the height wraps the content.
     */
    private void initWindowParams() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.1f;
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setLayout(Tools.dpToPx(300), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_remove_attendance) {
            // With no current attendance there is nothing to clear, so the dialog just closes;
            // otherwise a null id asks the server to clear the attendance.
            if (mAttendance == null) dismiss();
            else makeRequestSetAttendance(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the list as JSON lets a recreated dialog show it again without refetching.
        String json = gson.toJson(mAttendances);
        outState.putString(EXTRA_ATTENDANCES, json);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Attendance attendance = mAdapter.getItem(pos);
        // The validator decides from the pupil id whether an attendance may be set; if it refuses,
        // a toast explains and no request is sent.
        if (markValidator.validateMark(mPupilId)) makeRequestSetAttendance(attendance.getId());
        else
            Toast.makeText(mContext, R.string.error_put_attendance_and_mark, Toast.LENGTH_LONG).show();
    }

    /**
     * The task runs on THREAD_POOL_EXECUTOR, so it is not queued behind other AsyncTasks on the
     * default serial executor; when offline, only a toast is shown.
     */
    private void makeRequest() {
        if (Tools.isOnline(mContext))
            new AsyncAttendances().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
    }

    /**
     * attendanceId is nullable: null clears the pupil's attendance, and a value sets that
     * attendance type.
     */
    private void makeRequestSetAttendance(Integer attendanceId) {
        if (Tools.isOnline(mContext))
            new AsyncAttendancesSet(attendanceId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
    }

    private void setProgress(boolean isProgress) {
        if (isProgress) {
            mProgress.setVisibility(View.VISIBLE);
            btnRemoveAttendance.setVisibility(View.INVISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
            btnRemoveAttendance.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the chosen attendance id together with the loaded list for this pupil and lesson. The
     * request is built in doInBackground and stored in the inherited request field before
     * super.doInBackground produces the Result.
     */
    private class AsyncAttendancesSet extends AsyncRequest {

        private Integer attendanceId;

        public AsyncAttendancesSet(Integer attendanceId) {
            super(getActivity());
            this.attendanceId = attendanceId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Result doInBackground(Void... params) {
            this.request = new RequestSetPupilAttendance(mPupilId, mLessonId, attendanceId, mAttendances);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The task can finish after the dialog is gone, so the method stops once the fragment
            // is no longer attached and leaves the views and context alone.
            if (!isAdded()) return;

            setProgress(false);
            // Success needs a non-null result, an OK response and the expected result type.
            // Anything else shows the error toast and keeps the dialog open, so the user can pick
            // again.
            if (result != null && result.isResponseOk() && result instanceof ResultSetPupilAttendance) {
                ResultSetPupilAttendance resultSetAttendance = (ResultSetPupilAttendance) result;
                // Subscribers on the shared bus receive the pupil id and the attendance returned
                // by the server, not the row that was tapped.
                BusProvider.getInstance().post(new EventAttendanceChanged(mPupilId, resultSetAttendance.getAttendance()));
                Toast.makeText(mContext, R.string.success_set_attendances, Toast.LENGTH_LONG).show();
                // This callback can arrive after the activity has saved its state, and a plain
                // dismiss would throw there; dismissAllowingStateLoss does not.
                dismissAllowingStateLoss();
            } else {
                Toast.makeText(mContext, R.string.error_set_attendances, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the attendance types shown as rows; the request takes no pupil or lesson, so the list
     * is the same for every pupil.
     */
    private class AsyncAttendances extends AsyncRequest {

        public AsyncAttendances() {
            super(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Result doInBackground(Void... params) {
            this.request = new RequestAttendances();
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (!isAdded()) return;

            setProgress(false);
            if (result != null && result.isResponseOk() && result instanceof ResultAttendances) {
                ResultAttendances resultAttendances = (ResultAttendances) result;
                // Clearing first means a repeated load replaces the entries instead of duplicating
                // them.
                mAttendances.clear();
                mAttendances.addAll(resultAttendances.getAttendanceTypes());
                mAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(mContext, R.string.error_get_attendances, Toast.LENGTH_LONG).show();
            }
        }
    }

}
