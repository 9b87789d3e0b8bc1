/*
 * Shows the pupils of a class as numbered rows. At most one position is highlighted as selected,
 * and an arrow marks every pupil assigned to at least one of the given individual homeworks. The
 * selection is kept by position, not by pupil id, and changing it redraws the list. The homework
 * list is held by reference, so changes made to it later appear at the next redraw.
 */
package obvevex.ru.myjournal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.data.PupilClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер списка учеников класса
 */
public class AdapterIndHomeworkPupilCur extends ArrayAdapter<PupilClass> {
    private final Context context;
    private final List<PupilClass> list;
    private ArrayList<JournalLessonData.IndividualHomework> mHomeworks;
    /**
     * Position of the highlighted row. -1, the starting value, matches no row.
     */
    private int selectedItem = -1;

    public AdapterIndHomeworkPupilCur(Context context, List<PupilClass> list, ArrayList<JournalLessonData.IndividualHomework> homeworks) {
        super(context, R.layout.listitem_ind_homework_pupil, list);
        this.context = context;
        this.list = list;
        mHomeworks = homeworks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ViewHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.listitem_ind_homework_pupil, null);
            viewHolder = new ViewHolder();
            viewHolder.number = (TextView) rowView.findViewById(R.id.ind_homework_pupil_number);
            viewHolder.title = (TextView) rowView.findViewById(R.id.ind_homework_pupil_title);
            viewHolder.arrow = (ImageView) rowView.findViewById(R.id.ind_homework_pupil_arrow);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        PupilClass rowData = list.get(position);
        boolean isSelectedItem = position == selectedItem;

        // Numbers are 1-based positions, so position 0 shows "1".
        viewHolder.number.setText("" + (position + 1));
        viewHolder.title.setText(rowData.getFullName());
        //выделяем выбранное поле
        if (isSelectedItem) {
            // The last row uses its own background variant, whether or not it is selected. The
            // count comes from ArrayAdapter over the list given to the constructor.
            if (position == getCount() - 1) {
                rowView.setBackgroundResource(R.drawable.bg_ind_homework_last_pressed);
            } else {
                rowView.setBackgroundResource(R.drawable.bg_ind_homework_middle_pressed);
            }
            viewHolder.number.setTextColor(Color.WHITE);
            viewHolder.title.setTextColor(Color.WHITE);
            viewHolder.arrow.setImageResource(R.drawable.ic_arrow_hw_white);
        } else {
            if (position == getCount() - 1) {
                rowView.setBackgroundResource(R.drawable.bg_ind_homework_last);
            } else {
                rowView.setBackgroundResource(R.drawable.bg_ind_homework_middle);
            }
            // Colours and the arrow image are set in both branches so that a recycled row loses
            // the white styling of an earlier selection.
            viewHolder.number.setTextColor(Color.parseColor("#5b5863"));
            viewHolder.title.setTextColor(Color.parseColor("#5b5863"));
            viewHolder.arrow.setImageResource(R.drawable.ic_arrow_hw_black);
        }
        // The arrow is hidden first and then shown if any homework's childs contain this pupil's
        // id. Without this reset, a recycled row could keep the arrow of the pupil it showed
        // before.
        viewHolder.arrow.setVisibility(View.INVISIBLE);
        //отображаем стрелочку, если ученик выделен хотя бы в одном ДЗ
        for (int i = 0; i < mHomeworks.size(); i++) {
            if (mHomeworks.get(i).getChilds().contains(rowData.getId())) {
                viewHolder.arrow.setVisibility(View.VISIBLE);
            }
        }

        return rowView;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Redraws so that the old and new selected rows both restyle.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        protected TextView number;
        protected TextView title;
        protected ImageView arrow;
    }
}
