/*
 * Shows the user's notes in a grid, loaded from the server by an AsyncTask subclass and kept
 * current by Otto events for created, edited and deleted notes. onCreateView builds the views and
 * starts the first load, and swipe-to-refresh starts another. Each new load cancels the one before
 * it. A load that succeeds replaces mData newest-first, while the @Subscribe handlers change mData
 * in place. Both paths then notify the adapter, which shares that list. A permission error
 * recognised from the server's message text disables the create button, and that state is
 * re-applied on resume and whenever the fragment is shown again.
 */
package obvevex.ru.myjournal.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterNotes;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestNotes;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultNotes;
import obvevex.ru.myjournal.api.pojo.RequestError;
import obvevex.ru.myjournal.data.Note;
import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventNoteCreated;
import obvevex.ru.myjournal.event.EventNoteDeleted;
import obvevex.ru.myjournal.event.EventNoteEdited;
import obvevex.ru.myjournal.event.EventOpenNotesEdit;
import obvevex.ru.myjournal.tools.Tools;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class FragmentNotes extends FragmentOtto implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Error texts that onPostExecute matches exactly against the server message to detect a
     * missing permission; any other wording is not treated as a permission error.
     */
    private static final String ERROR_TEXT_PERMISSION = "У вас нет прав для выполнения этих действий.";
    private static final String ERROR_TEXT_PERMISSION_VIEW = "У вас нет прав для выполнения этих действий: Просмотр в приложении Заметки.";

    private AdapterNotes mAdapter;
    /**
     * The same list instance is handed to mAdapter, so changing it and then calling
     * notifyDataSetChanged is how every change reaches the grid.
     */
    private ArrayList<Note> mData = new ArrayList<>();
    private View mProgressBar;

    /**
     * The load in progress, kept so requestNotes can cancel it before starting a new one.
     */
    private AsyncNotes asyncRequest;
    private SwipeRefreshLayout mRefreshLayout;

    private Button btnCreate;

    /**
     * Set only by onPostExecute when the server reports a permission error, and cleared at the
     * start of every result it handles; while true, the create button is disabled and its click is
     * ignored.
     */
    private boolean permissionError = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // The two layouts differ in their controls: the tablet layout has btn_logout, and the
        // small one has btn_menu.
        if (Tools.isTablet())
            view = inflater.inflate(R.layout.fragment_notes, container, false);
        else
            view = inflater.inflate(R.layout.fragment_notes_small, container, false);

        GridView list = view.findViewById(R.id.list);
        mAdapter = new AdapterNotes(getActivity(), mData);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        mRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestNotes();
            }
        });

        btnCreate = view.findViewById(R.id.btn_create_note);
        btnCreate.setOnClickListener(this);

        mProgressBar = view.findViewById(R.id.progressBar);

        if (Tools.isTablet())
            view.findViewById(R.id.btn_logout).setOnClickListener(this);
        else
            view.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
                // Casts the host activity to FragmentBase.IMainMenu, so any activity hosting the
                // phone layout must implement it or this click throws ClassCastException.
                @Override
                public void onClick(View v) {
                    ((FragmentBase.IMainMenu) getActivity()).onMainMenuClick();
                }
            });

        // Starts a load every time the view is created; if the device is offline, requestNotes
        // falls back to a Toast because getView() is still null here.
        requestNotes();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the permission toast again and re-applies the button state each time the fragment
        // resumes; btnCreate is non-null only after onCreateView has run.
        checkForPermissionError();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden)
            checkForPermissionError();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_create_note:
                // Posts a null note to open the editor for a new note, unlike onItemClick, which
                // passes the tapped note.
                if (!permissionError)
                    BusProvider.getInstance().post(new EventOpenNotesEdit(null));
                break;
            case R.id.btn_logout:
                DialogLogout.newInstance().show(getActivity().getSupportFragmentManager(), "logout");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Note note = mAdapter.getItem(i);
        BusProvider.getInstance().post(new EventOpenNotesEdit(note));
    }

    @Subscribe
    public void eventNoteDeleted(EventNoteDeleted event) {
        // Uses Iterator.remove so removing during the loop does not throw
        // ConcurrentModificationException; every note with a matching id is removed, and nothing
        // happens if none matches.
        Iterator<Note> iterator = mData.iterator();
        while (iterator.hasNext()) {
            Note note = iterator.next();
            if (event.getId() == note.getId()) {
                iterator.remove();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void eventNoteEdited(EventNoteEdited event) {
        // Copies only the text into each matching note; other fields of the edited note are not
        // applied to the list.
        for (Note note : mData) {
            if (event.getNote().getId() == note.getId()) {
                note.setText(event.getNote().getText());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void eventNoteCreated(EventNoteCreated event) {
        // Puts the new note at index 0 to match the newest-first order that a load produces.
        mData.add(0, event.getNote());
        mAdapter.notifyDataSetChanged();
    }

    private class AsyncNotes extends AsyncRequest {
        public AsyncNotes() {
            super(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result doInBackground(Void... params) {
            // Sets the inherited request field before delegating, so that the superclass's
            // doInBackground works with a notes request.
            request = new RequestNotes();

            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result response) {
            super.onPostExecute(response);

            // A result can arrive after the fragment is detached; returning early keeps it from
            // touching the views or the context.
            if (!isAdded())
                return;

            mProgressBar.setVisibility(View.GONE);
            Tools.setRefreshing(mRefreshLayout, false);

            ResultNotes result = null;
            RequestError error = null;

            if (response instanceof ResultNotes)
                result = (ResultNotes) response;
            else if (response instanceof RequestError)
                error = (RequestError) response;

            // Resetting the flag before the outcome is judged means a successful load clears an
            // earlier permission error and re-enables the button; this first check never shows the
            // toast.
            permissionError = false;
            checkForPermissionError();

            if ((result != null) && result.isResponseOk()) {
                mData.clear();

                // Reverses the server list in place, so [A, B, C] is shown as C, B, A.
                Collections.reverse(result.getNotes());

                mData.addAll(result.getNotes());
                mAdapter.notifyDataSetChanged();

            } else {
                // A non-empty error that is not a permission error is not shown to the user; only
                // a null error or an empty message, or a failed result, triggers the generic
                // toast.
                if ((error != null) && !TextUtils.isEmpty(error.getMessage())) {
                    if (error.getMessage().equals(ERROR_TEXT_PERMISSION) ||
                            (error.getMessage().equals(ERROR_TEXT_PERMISSION_VIEW))) {
                        permissionError = true;
                        checkForPermissionError();
                    }
                } else
                    Toast.makeText(FragmentNotes.this.getContext(), R.string.error_get_data, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void checkForPermissionError() {
        if (permissionError)
            Toast.makeText(getContext(), ERROR_TEXT_PERMISSION, Toast.LENGTH_LONG).show();

        // The button is enabled exactly when there is no permission error.
        btnCreate.setEnabled(!permissionError);
    }

    private void requestNotes() {
        // When offline, no request is made, existing notes stay on screen, and the refresh spinner
        // is stopped.
        if (!Tools.isOnline(getContext())) {
            // getView() is still null while onCreateView runs
            if (getView() != null)
                Snackbar.make(getView(), R.string.error_internet, Snackbar.LENGTH_LONG).show();
            else
                Toast.makeText(getContext(), R.string.error_internet, Toast.LENGTH_LONG).show();
            Tools.setRefreshing(mRefreshLayout, false);
            return;
        }

        // cancel(true) keeps a superseded task's onPostExecute from running, so only the latest
        // load fills the list.
        if (asyncRequest != null)
            asyncRequest.cancel(true);

        asyncRequest = new AsyncNotes();
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        asyncRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
