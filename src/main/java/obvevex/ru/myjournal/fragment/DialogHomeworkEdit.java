/*
 * Shows one homework's text in a dialog, where the user can edit it and save it to the server, or
 * only read it. The homework comes in through the fragment arguments and is read back in onAttach.
 * onViewCreated fills the EditText and decides whether Save is offered. Save copies the edited
 * text into the homework, checks the connection and runs AsyncEdit on the thread pool. AsyncEdit's
 * onPostExecute applies the server's text, posts EventHomeworkEdited on the bus and closes the
 * dialog, or shows an error toast.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestHomeworkEdit;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.pojo.lessons.ResultHomework;
import obvevex.ru.myjournal.data.Homework;
import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventHomeworkEdited;
import obvevex.ru.myjournal.tools.Tools;

public class DialogHomeworkEdit extends DialogBaseFragment implements View.OnClickListener {
    public static final String BUNDLE_HOMEWORK = "homework";
    private Homework homework;
    private View mProgressBar;

    /**
     * The homework is stored as a Serializable in the arguments, which the framework keeps when
     * the fragment is recreated.
     */
    public static DialogHomeworkEdit newInstance(Homework homework) {
        DialogHomeworkEdit dialog = new DialogHomeworkEdit();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_HOMEWORK, homework);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read here so the field is set before onViewCreated uses it; getArguments() is non-null
        // because newInstance always sets arguments.
        homework = (Homework) getArguments().getSerializable(BUNDLE_HOMEWORK);
    }

    private EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_homework_edit, container, false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is set once the window has its content view, which resets it to wrap content.
        updateDialogSize();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editText = (EditText) view.findViewById(R.id.text);
        mProgressBar = view.findViewById(R.id.progressBar);

        // On this early return neither button gets a click listener.
        if (homework == null || homework.getText() == null)
            return;

        Button buttonSave = (Button) view.findViewById(R.id.btn_save);
        Button buttonCancel = (Button) view.findViewById(R.id.btn_cancel);
        buttonCancel.setOnClickListener(this);

        // The current homework is shown read-only
        boolean editable = !homework.isCurrent();

        // The text is only set on first creation. After recreation the EditText restores its own
        // text, so the user's unsaved edits are not replaced by the stored text; focusability is
        // not restored, so it is set each time.
        editText.setFocusable(editable);
        if (savedInstanceState == null) {
            editText.setText(homework.getText());
        }

        if (editable) {
            buttonSave.setVisibility(View.VISIBLE);
            buttonSave.setOnClickListener(this);
            buttonCancel.setText(R.string.msg_cancel);

            // Only the editable case opens the keyboard, so the Cancel path below hides it again
            // before closing.
            showKeyboard(editText);
        } else {
            buttonSave.setVisibility(View.GONE);
            buttonSave.setOnClickListener(null);
            buttonCancel.setText(R.string.msg_close);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                hideKeyboard(editText);
                dismiss();
                break;
            case R.id.btn_save:
                editOrCreate();
                break;
        }
    }

    private void editOrCreate() {
        // The edited text is written into the homework before the connectivity check, so the
        // object holds it even when offline and nothing is sent.
        homework.setText(editText.getText().toString());
        if (Tools.isOnline(mContext)) {
            // THREAD_POOL_EXECUTOR runs the task in parallel instead of on the serial default
            // executor.
            new AsyncEdit(homework).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the edited homework in the background through AsyncRequest and applies the reply on
     * the UI thread.
     */
    private class AsyncEdit extends AsyncRequest {
        private Homework homework;

        private AsyncEdit(Homework homework) {
            super(DialogHomeworkEdit.this.getActivity());
            this.homework = homework;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result doInBackground(Void... params) {
            // The request is stored in the inherited field just before the superclass's
            // doInBackground runs.
            this.request = new RequestHomeworkEdit(homework);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The progress bar is hidden on success and on failure alike.
            mProgressBar.setVisibility(View.GONE);
            boolean ok = false;
            // Success needs a non-null result that reports OK and is a ResultHomework; any other
            // outcome leaves ok false and ends in the error toast.
            if (result != null && result.isResponseOk() && result instanceof ResultHomework) {
                ok = true;
                String text;
                if (homework.isCurrent())
                    text = ((ResultHomework) result).getCurrent_homework();
                else
                    text = ((ResultHomework) result).getHomework();
                // If non-empty text was sent and the server returned no text, the save counts as
                // failed. Otherwise the server's text wins (none for a cleared homework stays
                // empty), listeners are notified and the dialog closes.
                if (!homework.getText().isEmpty() && text == null)
                    ok = false;
                else {
                    homework.setText(text == null ? "" : text);
                    BusProvider.getInstance().post(new EventHomeworkEdited(homework));
                    hideKeyboard(editText);
                    // dismissAllowingStateLoss is used because the reply can arrive after the
                    // activity has saved its state, when plain dismiss would throw.
                    dismissAllowingStateLoss();
                }
            }
            if (!ok) {
                Toast.makeText(mContext, R.string.msg_error_edit, Toast.LENGTH_LONG).show();
            }
        }

    }
}
