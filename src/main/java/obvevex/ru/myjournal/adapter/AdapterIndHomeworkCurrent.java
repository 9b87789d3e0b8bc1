/*
 * Shows only the individual homeworks assigned to one pupil, filtering the full list on the fly.
 * getCount counts the homeworks whose child ids contain the selected pupil id. getItem walks the
 * list again to the nth such homework. Changing the pupil through setSelectedPupilId triggers a
 * redraw with the new filter.
 */
package obvevex.ru.myjournal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.data.JournalLessonData;

import java.util.List;

public class AdapterIndHomeworkCurrent extends ArrayAdapter<JournalLessonData.IndividualHomework> {
    private final Context context;
    private final List<JournalLessonData.IndividualHomework> list;
    /**
     * Pupil whose homeworks are listed; it starts at 0, and a negative id shows an empty list.
     */
    private int selectedPupilId;

    public AdapterIndHomeworkCurrent(Context context, List<JournalLessonData.IndividualHomework> list) {
        super(context, R.layout.listitem_ind_homework_current_lesson, list);
        this.context = context;
        this.list = list;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.listitem_ind_homework_current_lesson, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        JournalLessonData.IndividualHomework item = getItem(position);
        viewHolder.title.setText(item.getDescription());

        return view;
    }

    /**
     * Each homework counts once even if the pupil id appears in its children more than once,
     * thanks to the break. With A for {3}, B for {5} and C for {3, 5}, pupil 3 gives 2.
     */
    @Override
    public int getCount() {
        if (selectedPupilId < 0)
            return 0;

        int count = 0;
        for (JournalLessonData.IndividualHomework homework : list) {
            List<Integer> childs = homework.getChilds();
            for (Integer child : childs) {
                if (child == selectedPupilId) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Position counts only matching homeworks: with the list above and pupil 3, position 1 returns
     * C. A position past the last match returns null.
     */
    @Override
    public JournalLessonData.IndividualHomework getItem(int position) {
        int count = 0;
        for (JournalLessonData.IndividualHomework homework : list) {
            boolean isAllowByPupilId = false;
            List<Integer> childs = homework.getChilds();
            for (Integer child : childs) {
                if (child == selectedPupilId) {
                    isAllowByPupilId = true;
                    break;
                }
            }
            if (!isAllowByPupilId)
                continue;

            if (count == position)
                return homework;

            count++;
        }
        return null;
    }

    public void setSelectedPupilId(int selectedPupilId) {
        this.selectedPupilId = selectedPupilId;
        notifyDataSetChanged();
    }

    public int getSelectedPupilId() {
        return selectedPupilId;
    }

    static class ViewHolder {
        protected TextView title;
    }

}
