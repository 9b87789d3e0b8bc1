/*
 * Shows a dialog in which the user types note text and saves it to the server, creating a new note
 * when no note came in the arguments and editing the given one otherwise. newInstance puts the
 * note into the arguments, onAttach reads it back into mNote, and onViewCreated copies its text
 * into the field only on first creation. Save checks the text and the connection, then starts
 * AsyncCreate or AsyncEdit on the thread pool. Each task disables the save button while it runs.
 * On success it posts an event on the shared bus, shows a toast and closes the dialog.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestNotesCreate;
import obvevex.ru.myjournal.api.RequestNotesEdit;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultNotesCreate;
import obvevex.ru.myjournal.api.ResultNotesEdit;
import obvevex.ru.myjournal.api.pojo.RequestError;
import obvevex.ru.myjournal.data.Note;
import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventNoteCreated;
import obvevex.ru.myjournal.event.EventNoteEdited;
import obvevex.ru.myjournal.tools.Tools;

/**
 * Диалоговое окно для создания и редактирования заметки
 */
public class DialogNotesEdit extends DialogBaseFragment implements View.OnClickListener {

    public static final String BUNDLE_NOTE = "note";

    /**
     * Stores the note under BUNDLE_NOTE. Passing null gives a dialog that creates a new note,
     * because mNote is then null.
     */
    public static DialogNotesEdit newInstance(Note note){
        DialogNotesEdit dialog = new DialogNotesEdit();
        Bundle b = new Bundle();
        b.putSerializable(BUNDLE_NOTE, note);
        dialog.setArguments(b);
        return dialog;
    }

    private Note mNote;
    private EditText editText;
    private View mProgressBar;

    public DialogNotesEdit() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read here, before any view is built, so onViewCreated and the save path find mNote
        // already set, or null for a new note.
        mNote = (Note) getArguments().getSerializable(BUNDLE_NOTE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_notes_edit, container, false);
        // Lets the window be resized rather than covered when the soft keyboard opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is set once the window has its content view, which resets it to wrap content.
        updateDialogSize();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = (EditText) view.findViewById(R.id.text);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mProgressBar = view.findViewById(R.id.progressBar);
        // Only on first creation: after a restore the EditText keeps what the user typed, and
        // setText here would overwrite it with the stored note.
        if(savedInstanceState == null) {
            if (mNote != null) {
                editText.setText(mNote.getText());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // The request starts first, then the keyboard is hidden. The dialog stays open
                // until the task's result arrives, or for good if the text was refused.
                editOrCreateNote();
                hideKeyboard(editText);
                break;
            case R.id.btn_cancel:
                hideKeyboard(editText);
                dismiss();
                break;
        }
    }


    /**
     * Если mNote == null - то создает заметку, иначе редактирует
     */
    private void editOrCreateNote(){
        String newText = editText.getText().toString();

        // Only a truly empty string is refused. A text of one space has length 1 and is sent.
        if (newText.length() == 0) {
            Toast.makeText(mContext, R.string.msg_note_empty, Toast.LENGTH_LONG).show();
            return;
        }

        // For example, a dialog built with newInstance(null) and the text "Buy milk" runs
        // AsyncCreate while online. One built with a note of id 7 runs AsyncEdit(7, text).
        if(mNote == null){
            if (Tools.isOnline(mContext)) {
                // The thread pool executor lets this request run alongside other AsyncTasks
                // instead of queueing behind them on the serial executor.
                new AsyncCreate(newText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
            }
        }else {
            if (Tools.isOnline(mContext)) {
                new AsyncEdit(mNote.getId(), newText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends new text for an existing note id and handles the outcome in this dialog on the UI
     * thread.
     */
    private class AsyncEdit extends AsyncRequest {

        private int id;
        private String text;

        private AsyncEdit(int id, String text){
            super(getActivity());
            this.id = id;
            this.text = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // getView() may be null at this point, so the button is only disabled when the view
            // exists.
            if(getView() != null) {
                getView().findViewById(R.id.btn_save).setEnabled(false);
            }
        }

        @Override
        protected Result doInBackground(Void... params) {
            // The request is assigned before the superclass method runs, and that method's return
            // value becomes the result passed to onPostExecute.
            request = new RequestNotesEdit(id, text);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The dialog may have been detached while the request ran (the screen turned or
            // closed). Its toast and dismiss need it attached, so nothing more is done then.
            if (!isAdded()) return;

            if(getView() != null) {
                getView().findViewById(R.id.btn_save).setEnabled(true);
            }

            // Success needs a non-null, OK response of the edit type that carries a note. Anything
            // else, a null result included, falls through to the generic error toast.
            if (result != null && result.isResponseOk() && result instanceof ResultNotesEdit
                    && ((ResultNotesEdit) result).getNote() != null) {
                Note note = ((ResultNotesEdit) result).getNote();
                BusProvider.getInstance().post(new EventNoteEdited(note));
                Toast.makeText(mContext, R.string.msg_note_saved, Toast.LENGTH_LONG).show();
                hideKeyboard(editText);
                // Runs from an async callback, possibly after the state was saved, when a plain
                // dismiss would throw.
                dismissAllowingStateLoss();
            } else {
                Toast.makeText(mContext, R.string.msg_error_edit, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Follows the same flow as AsyncEdit but for a new note. When the result is a RequestError, it
     * can also show the server's own message.
     */
    private class AsyncCreate extends AsyncRequest {

        private String text;

        private AsyncCreate(String text){
            super(getActivity());
            this.text = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(getView() != null) {
                getView().findViewById(R.id.btn_save).setEnabled(false);
            }
        }

        @Override
        protected Result doInBackground(Void... params) {
            request = new RequestNotesCreate(text);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // As in AsyncEdit: a detached dialog has no context for the toast nor a manager to
            // dismiss from.
            if (!isAdded()) return;

            if(getView() != null) {
                getView().findViewById(R.id.btn_save).setEnabled(true);
            }

            ResultNotesCreate resultNotesCreate = null;
            RequestError requestError = null;

            // The result is split by type. A create result is checked for success, while a
            // RequestError only supplies a message to show.
            if (result instanceof ResultNotesCreate) {
                resultNotesCreate = (ResultNotesCreate) result;
            }else if(result instanceof RequestError){
                requestError = (RequestError) result;
            }

            if (resultNotesCreate != null && resultNotesCreate.isResponseOk()
                    && resultNotesCreate.getNote() != null) {

                // Once the created note is held in mNote, a further save from this instance would
                // edit that note rather than create a second one.
                mNote = resultNotesCreate.getNote();
                BusProvider.getInstance().post(new EventNoteCreated(resultNotesCreate.getNote()));
                Toast.makeText(getContext(), R.string.msg_note_created_and_saved, Toast.LENGTH_LONG).show();
                dismissAllowingStateLoss();

            } else if (requestError != null && !TextUtils.isEmpty(requestError.getMessage())) {

                // Shown only when the RequestError has a non-empty message; TextUtils.isEmpty
                // treats null as empty. Otherwise the generic toast below is shown.
                Toast.makeText(mContext, requestError.getMessage(), Toast.LENGTH_LONG).show();

            }else{
                Toast.makeText(mContext, R.string.msg_error_edit, Toast.LENGTH_LONG).show();
            }
        }
    }
}
