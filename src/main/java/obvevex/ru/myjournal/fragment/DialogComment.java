/*
 * Shows a dialog in which a remark on one pupil for one lesson is created, edited or deleted.
 * newInstance packs the lesson id, pupil id and the existing remark (null for a new one) into the
 * arguments; onAttach reads them, and saved state can replace the remark after recreation. Save
 * chooses create or edit depending on whether a remark exists, and Delete uses the existing
 * remark's id; each action passes a connectivity check and then runs an AsyncRequest subclass. On
 * success the result is posted as EventRemarkChanged on the bus and the dialog closes; on failure
 * a toast appears and the dialog stays open.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestRemarkCreate;
import obvevex.ru.myjournal.api.RequestRemarkDelete;
import obvevex.ru.myjournal.api.RequestRemarkEdit;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultRemarkCreate;
import obvevex.ru.myjournal.api.ResultRemarkDelete;
import obvevex.ru.myjournal.api.ResultRemarkEdit;
import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventRemarkChanged;
import obvevex.ru.myjournal.tools.Tools;

public class DialogComment extends DialogBaseFragment implements View.OnClickListener{

    public static final String EXTRA_REMARK = "remark";
    public static final String BUNDLE_LESSON_ID = "lesson_id";
    public static final String BUNDLE_PUPIL_ID = "pupil_id";
    public static final String BUNDLE_REMARK = "remark";


    /**
     * A null remark puts the dialog in create mode; the remark travels as a Serializable, so
     * ChildRemark has to stay serializable.
     */
    public static DialogComment newInstance(int lessonId, int pupilId, JournalLessonData.ChildRemark remark) {
        DialogComment f = new DialogComment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_REMARK, remark);
        args.putInt(BUNDLE_LESSON_ID, lessonId);
        args.putInt(BUNDLE_PUPIL_ID, pupilId);
        f.setArguments(args);
        return f;
    }

    private View mProgress;
    private View mView;
    private Button btnSave;
    private Button btnDelete;
    private EditText editText;

    private int mPupilId;
    private int mLessonId;
    private JournalLessonData.ChildRemark mRemark;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments are read again on every attach; onCreateView runs later, so a remark
        // restored from saved state there takes precedence over this one.
        mRemark = (JournalLessonData.ChildRemark) getArguments().getSerializable(BUNDLE_REMARK);
        mPupilId = getArguments().getInt(BUNDLE_PUPIL_ID);
        mLessonId = getArguments().getInt(BUNDLE_LESSON_ID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(),
                R.style.WideDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_comment, container, false);

        // A tap outside does not close the dialog, so typed text cannot be dropped that way; only
        // Cancel or a successful request closes it.
        getDialog().setCanceledOnTouchOutside(false);

        // After recreation the saved remark replaces the one from the arguments, so create or edit
        // mode follows the state at save time.
        if (savedInstanceState != null) {
            mRemark = (JournalLessonData.ChildRemark) savedInstanceState.getSerializable(BUNDLE_REMARK);
        }

        return mView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgress = mView.findViewById(R.id.progressBar);
        mView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        btnSave = (Button) mView.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        btnDelete = (Button) mView.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);
        editText = (EditText) mView.findViewById(R.id.text);
        // The watcher is attached before the setText below, so filling the field fires
        // onTextChanged and hides Delete; the visibility lines after setText must stay after it,
        // or the delete button would be hidden on open.
        editText.addTextChangedListener(mTextWatcher);

        // An existing remark opens with only Delete visible, and any edit swaps it for Save
        // through mTextWatcher; without a remark only Save is shown.
        if (mRemark != null) {
            editText.setText(mRemark.getText());
            btnSave.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnSave.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(BUNDLE_REMARK, mRemark);
        super.onSaveInstanceState(outState);
    }

    /**
     * Any change to the text, even one character, hides Delete and shows Save, so the remark can
     * either be deleted as it stands or saved in changed form, never both from the same screen
     * state.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            btnDelete.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                hideKeyboard(editText);
                dismiss();
                break;
            case R.id.btn_save:
                onSaveBtnClick();
                break;
            case R.id.btn_delete:
                makeRequestDelete();
                break;
        }
    }

    private void onSaveBtnClick() {
        String text = editText.getText().toString();
        // Only a zero-length string is rejected; text made only of spaces is still sent.
        if (text.isEmpty()) {
            Toast.makeText(mContext, R.string.error_empty_comment, Toast.LENGTH_LONG).show();
        } else {
            // mRemark decides between create and edit; it is null only when the dialog was opened
            // or restored without a remark.
            if (mRemark == null) {
                makeRequestCreate(text);
            } else {
                makeRequestEdit(text);
            }
        }
    }

    /**
     * Each request method checks connectivity first; when offline it only shows a toast and leaves
     * the dialog open.
     */
    private void makeRequestCreate(String text) {
        if (Tools.isOnline(mContext)) {
            new AsyncCreate(text)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }

    private void makeRequestEdit(String text) {
        if (Tools.isOnline(mContext)) {
            new AsyncEdit(mRemark.getId(), text)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }

    private void makeRequestDelete() {
        if (Tools.isOnline(mContext)) {
            // Delete is visible only when mRemark was non-null in onViewCreated, and any edit
            // hides it, so this getId() call is reached only with a remark.
            new AsyncDelete(mRemark.getId())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Disabling both buttons while a request runs keeps a second tap from starting a duplicate
     * request; enable=false restores them once a result arrives.
     */
    private void setProgress(boolean enable) {
        if (enable) {
            mProgress.setVisibility(View.VISIBLE);
            btnDelete.setEnabled(false);
            btnSave.setEnabled(false);
        } else {
            mProgress.setVisibility(View.GONE);
            btnDelete.setEnabled(true);
            btnSave.setEnabled(true);
        }
    }

    private class AsyncCreate extends AsyncRequest {

        private String text;

        public AsyncCreate(String text) {
            super(getActivity());
            this.text = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Result doInBackground(Void... params) {
            // The request is built on the background thread and stored in the inherited request
            // field, and the Result comes from the superclass doInBackground.
            request = new RequestRemarkCreate(mPupilId, mLessonId, text);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            // onPostExecute runs on the main thread, possibly after the dialog was dismissed;
            // returning early avoids touching views and context of a fragment that is no longer
            // added.
            if (!isAdded()) {
                return;
            }

            setProgress(false);

            // Success needs a non-null result, an OK response and the create-specific result type;
            // anything else, including null, ends in the error toast with the dialog still open.
            if (result != null && result.isResponseOk() &&
                    result instanceof ResultRemarkCreate) {
                ResultRemarkCreate resultRemarkCreate = ((ResultRemarkCreate) result);
                DialogComment.this.setRemark(mRemark);
                // Listeners receive the remark returned by the server together with the lesson and
                // pupil ids.
                BusProvider.getInstance().post(new EventRemarkChanged(resultRemarkCreate.getRemark(),
                        mLessonId, mPupilId));
                Toast.makeText(mContext, R.string.success_add_comment,
                        Toast.LENGTH_LONG).show();
                hideKeyboard(editText);
                // dismissAllowingStateLoss is used because the response can arrive after the host
                // saved its state, when plain dismiss would throw an IllegalStateException.
                dismissAllowingStateLoss();
            } else {
                Toast.makeText(mContext, R.string.error_add_comment, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class AsyncEdit extends AsyncRequest {

        private int remarkId;
        private String text;

        public AsyncEdit(int remarkId, String text) {
            super(getActivity());
            this.remarkId = remarkId;
            this.text = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Result doInBackground(Void... params) {
            // Edit sends the existing remark's id together with the pupil, the lesson and the new
            // text.
            request = new RequestRemarkEdit(remarkId, mPupilId, mLessonId, text);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            if (!isAdded()) {
                return;
            }

            setProgress(false);
            if (result != null && result.isResponseOk() &&
                    result instanceof ResultRemarkEdit) {
                DialogComment.this.setRemark(mRemark);
                ResultRemarkEdit resultRemarkEdit = ((ResultRemarkEdit) result);
                BusProvider.getInstance().post(new EventRemarkChanged(resultRemarkEdit.getRemark(),
                        mLessonId, mPupilId));
                Toast.makeText(mContext, R.string.success_add_comment,
                        Toast.LENGTH_LONG).show();
                dismissAllowingStateLoss();
            } else {
                Toast.makeText(mContext, R.string.error_add_comment, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class AsyncDelete extends AsyncRequest {

        private int remarkId;

        public AsyncDelete(int remarkId) {
            super(getActivity());
            this.remarkId = remarkId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Result doInBackground(Void... params) {
            // Delete needs only the remark id.
            request = new RequestRemarkDelete(remarkId);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            if (!isAdded()) {
                return;
            }

            setProgress(false);
            if (result != null && result.isResponseOk() &&
                    result instanceof ResultRemarkDelete) {
                Toast.makeText(mContext, R.string.success_delete_comment,
                        Toast.LENGTH_LONG).show();
                // The event carries null instead of a remark, so a deletion is reported through
                // the same event type used for create and edit.
                BusProvider.getInstance().post(new EventRemarkChanged(null, mLessonId, mPupilId));
                hideKeyboard(editText);
                dismissAllowingStateLoss();
            } else {
                Toast.makeText(mContext, R.string.error_delete_comment, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Replaces the remark that onSaveInstanceState persists and that decides between create and
     * edit on the next save.
     */
    private void setRemark(JournalLessonData.ChildRemark remark) {
        mRemark = remark;
    }
}
