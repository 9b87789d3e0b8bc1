/*
 * Shows a dialog to edit a lesson's theme text and saves it to the server. newInstance stores the
 * theme in the arguments, onAttach reads it into mTheme, and onViewCreated fills the field on
 * first creation and opens the keyboard. Save builds a new ThemeLesson with the same id and the
 * typed text and sends it through AsyncSetTheme. That task shows the progress bar while it runs.
 * On success it posts the theme carrying the server's text on the bus and closes the dialog.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestSetLessonTheme;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultSetLessonTheme;
import obvevex.ru.myjournal.data.ThemeLesson;
import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventThemeEdited;
import obvevex.ru.myjournal.tools.Tools;

/**
 * Диалоговое окно для редактирования темы урока
 */
public class DialogThemeEdit extends DialogBaseFragment implements View.OnClickListener {

    public static final String BUNDLE_THEME = "theme";

    /**
     * The theme passed here supplies the id used when saving, so a dialog built for saving needs a
     * non-null theme.
     */
    public static DialogThemeEdit newInstance(ThemeLesson themeLesson){
        DialogThemeEdit dialog = new DialogThemeEdit();
        Bundle b = new Bundle();
        b.putSerializable(BUNDLE_THEME, themeLesson);
        dialog.setArguments(b);
        return dialog;
    }

    private EditText editText;
    private ThemeLesson mTheme;
    private View mProgressBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mTheme = (ThemeLesson) getArguments().getSerializable(BUNDLE_THEME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_theme_edit, container, false);
        // Resizes the window for the soft keyboard rather than letting it cover the field.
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

        // After a restore the EditText keeps what was typed, so the stored theme text is copied in
        // only on first creation.
        if(savedInstanceState == null) {
            if (mTheme != null) {
                editText.setText(mTheme.getText());
            }
        }

        // Runs on every view creation, restores included.
        showKeyboard(editText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                hideKeyboard(editText);
                dismiss();
                break;
            case R.id.btn_save:
                // Unlike cancel, save does not hide the keyboard here; the success path in
                // AsyncSetTheme hides it before closing.
                saveTheme();
                break;
        }
    }

    private void saveTheme(){

        String themeText = editText.getText().toString();

        // Any text is sent, an empty one included; only the connection is checked first.
        if(Tools.isOnline(mContext)) {
            // A new object carries mTheme's id with the edited text, so mTheme itself is left
            // unchanged.
            ThemeLesson theme = new ThemeLesson(mTheme.getId(), themeText);
            new AsyncSetTheme(theme).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }

    private class AsyncSetTheme extends AsyncRequest {

        private ThemeLesson theme;

        public AsyncSetTheme(ThemeLesson theme){
            super(getActivity());
            this.theme = theme;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown for the length of the request and hidden again in onPostExecute, whatever the
            // outcome.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result doInBackground(Void... params) {
            // Assigned before the superclass method runs, and that method returns the result
            // handed to onPostExecute.
            request = new RequestSetLessonTheme(theme.getId(), theme.getText());
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            mProgressBar.setVisibility(View.GONE);

            if(result != null && result.isResponseOk() && result instanceof ResultSetLessonTheme) {
                ResultSetLessonTheme resultSetLessonTheme = ((ResultSetLessonTheme) result);
                // The text from the server replaces the typed text, so subscribers to the event
                // get the saved theme. For example, typing "Fractions" sends it, and whatever
                // getTheme() returns is what the event carries.
                theme.setText(resultSetLessonTheme.getTheme());
                BusProvider.getInstance().post(new EventThemeEdited(theme));
                Toast.makeText(mContext, R.string.success_set_lesson_theme, Toast.LENGTH_LONG).show();
                hideKeyboard(editText);
                // Allows state loss because this runs from an async callback that may arrive after
                // the state was saved.
                dismissAllowingStateLoss();
            }else{
                Toast.makeText(mContext, R.string.error_set_lesson_theme, Toast.LENGTH_LONG).show();
            }
        }
    }
}
