/*
 * Lists notes in a grid or list and lets the user delete them from the server. getView binds each
 * note's formatted creation date and text, and tags the row's delete button with the note. A click
 * reads that tag, checks connectivity, and starts an AsyncDelete on the thread pool. On success,
 * AsyncDelete posts an EventNoteDeleted with the note id on the shared bus and shows a toast. The
 * adapter does not remove the item from its own list.
 */
package obvevex.ru.myjournal.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestNotesDelete;
import obvevex.ru.myjournal.api.ResultNotesDelete;
import obvevex.ru.myjournal.data.Note;
import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventNoteDeleted;
import obvevex.ru.myjournal.tools.Tools;

import java.util.ArrayList;

public class AdapterNotes extends ArrayAdapter<Note> {

    private final Activity activity;
    private LayoutInflater inflator;

    public AdapterNotes(Activity activity, ArrayList<Note> list) {
        super(activity, R.layout.listitem_note, list);
        this.activity = activity;
        inflator = LayoutInflater.from(this.activity);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        Note item = getItem(position);

        // Row 0 is always inflated fresh and given a new holder. Every other position reuses the
        // recycled view and the holder stored in its tag.
        if (view == null || position == 0) {
            view = inflator.inflate(R.layout.listitem_note, null);
            holder = new ViewHolder();

            holder.title = view.findViewById(R.id.title);
            holder.text = view.findViewById(R.id.text);
            holder.btnDelete = view.findViewById(R.id.btn_delete);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        if (Tools.isTablet()) {
            // On tablets each row is a third of the parent's width minus a 2 dp margin, so rows
            // form squares in a three-column grid. For example, a parent 1204 px wide with
            // dpToPx(2) = 4 gives h = 1200 / 3 = 400.
            int h = (int) ((parent.getMeasuredWidth() - Tools.dpToPx(2)) / 3f);

            if (view.getLayoutParams() != null)
                view.getLayoutParams().height = h;
            else
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));

        } else
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Converts the server timestamp pattern into a day.month.year string for the title.
        String date = Tools.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy", item.getCreatedDate());

        holder.title.setText("Заметка от " + date);
        holder.text.setText(item.getText());
        // One listener is shared by all rows, and the note comes from the button's tag. Resetting
        // the tag on every bind keeps a recycled button pointing at the note now shown.
        holder.btnDelete.setOnClickListener(onDeleteClickListener);
        holder.btnDelete.setTag(item);

        return view;
    }

    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Note note = (Note) v.getTag();
            deleteNote(note);
        }
    };

    static class ViewHolder {
        protected TextView title;
        protected TextView text;
        private View btnDelete;
    }

    private void deleteNote(Note note) {
        if (Tools.isOnline(activity))
            new AsyncDelete(activity, note.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            Toast.makeText(activity, R.string.error_internet, Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the inherited request only inside doInBackground, just before super runs it on the
     * worker thread.
     */
    private class AsyncDelete extends AsyncRequest {

        private int id;

        private AsyncDelete(Activity activity, int id) {
            super(activity);
            this.id = id;
        }

        @Override
        protected obvevex.ru.myjournal.api.Result doInBackground(Void... params) {
            request = new RequestNotesDelete(id);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(obvevex.ru.myjournal.api.Result result) {
            super.onPostExecute(result);

            // the inherited activity field is cleared by super.onPostExecute, so the adapter's one is used
            if (result == null || !result.isResponseOk())
                Toast.makeText(AdapterNotes.this.activity, R.string.error_note_delete, Toast.LENGTH_LONG).show();
            else {
                // A successful response that is not a ResultNotesDelete produces no toast and no
                // event.
                if (result instanceof ResultNotesDelete) {
                    if (((ResultNotesDelete) result).isSuccess()) {
                        // Subscribers learn the deleted id from this event; the adapter's data is
                        // left as it is.
                        BusProvider.getInstance().post(new EventNoteDeleted(id));
                        Toast.makeText(AdapterNotes.this.activity, R.string.msg_note_deleted, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(AdapterNotes.this.activity, R.string.error_note_delete, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
