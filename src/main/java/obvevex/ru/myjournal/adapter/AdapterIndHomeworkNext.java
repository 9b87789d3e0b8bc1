/*
 * Binds the individual homework assignments for the next lesson to list rows. Each row shows the
 * description, the date and time from the shared date info, and the full names of the assigned
 * pupils. Pupils and date info arrive through setters; until they are set, the names and time
 * fields render empty. Each row's delete and edit buttons carry that row's homework as their tag
 * and share one click listener, which forwards to the registered callback. One homework id can be
 * marked as being edited, and its row gets a distinct background.
 */
package obvevex.ru.myjournal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.data.HomeWorkDateInfo;
import obvevex.ru.myjournal.data.JournalLessonData;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер списка ДЗ на след. урок
 */
public class AdapterIndHomeworkNext extends ArrayAdapter<JournalLessonData.IndividualHomework> {
    private final Context context;
    private ArrayList<HomeWorkDateInfo.Pupil> pupils;
    private HomeWorkDateInfo dateInfo;
    private final List<JournalLessonData.IndividualHomework> list;
    private AdapterIndHomeworkNext.OnButtonsClickListener onButtonsClickListener;
    /**
     * Shared by both buttons of every row. The homework comes from the button's tag set in
     * getView, and the view id decides between delete and edit. Clicks are dropped while no
     * callback is registered.
     */
    private View.OnClickListener onViewsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JournalLessonData.IndividualHomework data = (JournalLessonData.IndividualHomework) v.getTag();
            switch (v.getId()) {
                case R.id.btn_delete:
                    if (onButtonsClickListener != null) {
                        onButtonsClickListener.onDeleteButtonClick(data);
                    }
                    break;
                case R.id.btn_edit:
                    if (onButtonsClickListener != null) {
                        onButtonsClickListener.onEditButtonClick(data);
                    }
                    break;
            }
        }
    };
    /**
     * Id of the homework whose row is drawn with the edited background. -1 is the starting value
     * and marks no row unless some homework actually has id -1.
     */
    private int editedHomeworkId = -1;

    /**
     * Keeps the same list it hands to ArrayAdapter, so the overridden getCount and getItem read
     * the caller's list directly.
     */
    public AdapterIndHomeworkNext(Context context, List<JournalLessonData.IndividualHomework> list) {
        super(context, R.layout.listitem_ind_homework_next_lesson, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ViewHolder viewHolder;
        // Inflates the row and caches its child views only when there is no row to recycle.
        // Recycled rows reuse the holder stored in their tag.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.listitem_ind_homework_next_lesson, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.time = (TextView) rowView.findViewById(R.id.time);
            viewHolder.surnames = (TextView) rowView.findViewById(R.id.surnames);
            viewHolder.btnDelete = rowView.findViewById(R.id.btn_delete);
            viewHolder.btnEdit = rowView.findViewById(R.id.btn_edit);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        JournalLessonData.IndividualHomework rowData = list.get(position);

        viewHolder.title.setText(rowData.getDescription());
        viewHolder.time.setText(getDateString());
        viewHolder.surnames.setText(getSurnames(rowData.getChilds()));
        // Tags and listeners are set on every bind because a recycled row's buttons would
        // otherwise still point at the homework shown there before.
        viewHolder.btnDelete.setTag(rowData);
        viewHolder.btnDelete.setOnClickListener(onViewsClickListener);
        viewHolder.btnEdit.setTag(rowData);
        viewHolder.btnEdit.setOnClickListener(onViewsClickListener);

        // Both branches set a background so that a recycled row that was highlighted does not keep
        // the edited look.
        if (editedHomeworkId == rowData.getId()) {
            rowView.setBackgroundResource(R.drawable.bg_ind_homework_next_lesson_edited);
        } else {
            rowView.setBackgroundResource(R.drawable.bg_ind_homework_next_lesson);
        }

        return rowView;
    }

    /**
     * Joins study call date and time with " / ". Returns an empty string until setDateInfo is
     * given a value.
     */
    private String getDateString() {
        if (dateInfo == null) {
            return "";
        }

        return dateInfo.getStudycallDate() + " / " + dateInfo.getStudycallTime();
    }

    /**
     * Names follow the order of childs, not of pupils, and are separated by ", ". Ids with no
     * matching pupil add nothing. Example: childs [3, 7] with pupils 7 = B and 3 = A gives "A, B".
     */
    private String getSurnames(ArrayList<Integer> childs) {
        if (pupils == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (Integer childId : childs) {
            for (HomeWorkDateInfo.Pupil pupil : pupils) {
                if (childId == pupil.getId()) {
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(pupil.getFullname());
                }
            }
        }

        return sb.toString();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public JournalLessonData.IndividualHomework getItem(int position) {
        return list.get(position);
    }

    public void setPupils(ArrayList<HomeWorkDateInfo.Pupil> pupils) {
        this.pupils = pupils;
    }

    public void setDateInfo(HomeWorkDateInfo dateInfo) {
        this.dateInfo = dateInfo;
    }

    public void setOnButtonsClickListener(AdapterIndHomeworkNext.OnButtonsClickListener onButtonsClickListener) {
        this.onButtonsClickListener = onButtonsClickListener;
    }

    /**
     * Redraws the whole list so that both the previously edited row and the new one change
     * background.
     */
    public void setEditedHomeworkId(int id) {
        editedHomeworkId = id;
        notifyDataSetChanged();
    }

    public int getEditedHomeworkId() {
        return editedHomeworkId;
    }

    static class ViewHolder {
        protected TextView title;
        protected TextView time;
        protected TextView surnames;
        protected View btnEdit;
        protected View btnDelete;
    }

    public interface OnButtonsClickListener {
        void onEditButtonClick(JournalLessonData.IndividualHomework data);

        void onDeleteButtonClick(JournalLessonData.IndividualHomework data);
    }
}
