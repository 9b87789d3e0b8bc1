/*
 * Lists the pupils for the next lesson as numbered rows and lets the caller build a set of
 * selected pupil ids. Selection is tracked by id rather than position, so it still matches after
 * the pupil list is replaced. A selected row is drawn with the pressed background, white text and
 * a visible arrow. The caller reads the selection through getSelectedChildIds, changes it one id
 * at a time with toggleSelectedChildId, or swaps it with setSelectedChilds. Each change redraws
 * the list.
 */
package obvevex.ru.myjournal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.data.HomeWorkDateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер списка учеников класса на след. урок
 */
public class AdapterIndHomeworkPupilNext extends ArrayAdapter<HomeWorkDateInfo.Pupil> {
    private final Context context;
    /**
     * Not final, because setPupils swaps it. getCount, getItem and getView read this field rather
     * than the list handed to ArrayAdapter.
     */
    private List<HomeWorkDateInfo.Pupil> pupils;
    /**
     * Ids of the selected pupils. It starts empty and is never null, because setSelectedChilds
     * replaces null with a new list.
     */
    private ArrayList<Integer> selectedChildIds = new ArrayList<>();

    public AdapterIndHomeworkPupilNext(Context context, List<HomeWorkDateInfo.Pupil> pupils) {
        super(context, R.layout.listitem_ind_homework_pupil, pupils);
        this.context = context;
        this.pupils = pupils;
    }

    @Override
    public int getCount() {
        return pupils.size();
    }

    @Override
    public HomeWorkDateInfo.Pupil getItem(int position) {
        return pupils.get(position);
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

        HomeWorkDateInfo.Pupil rowData = pupils.get(position);

        viewHolder.number.setText(String.valueOf(position + 1));
        viewHolder.title.setText(rowData.getFullname());
        //выделяем выбранное поле
        if (selectedChildIds.contains(rowData.getId())) {
            if (position == getCount() - 1) {
                rowView.setBackgroundResource(R.drawable.bg_ind_homework_last_pressed);
            } else {
                rowView.setBackgroundResource(R.drawable.bg_ind_homework_middle_pressed);
            }
            viewHolder.number.setTextColor(Color.WHITE);
            viewHolder.title.setTextColor(Color.WHITE);
            viewHolder.arrow.setImageResource(R.drawable.ic_arrow_hw_white);
            viewHolder.arrow.setVisibility(View.VISIBLE);
        } else {
            if (position == getCount() - 1) {
                rowView.setBackgroundResource(R.drawable.bg_ind_homework_last);
            } else {
                rowView.setBackgroundResource(R.drawable.bg_ind_homework_middle);
            }
            viewHolder.number.setTextColor(Color.parseColor("#5b5863"));
            viewHolder.title.setTextColor(Color.parseColor("#5b5863"));
            viewHolder.arrow.setImageResource(R.drawable.ic_arrow_hw_black);
            viewHolder.arrow.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    /**
     * Returns the live list itself, so later toggles are visible to the caller and changes the
     * caller makes alter the selection.
     */
    public ArrayList<Integer> getSelectedChildIds() {
        return selectedChildIds;
    }

    /**
     * Stores the given list itself. Later toggles therefore also change the caller's list.
     */
    public void setSelectedChilds(ArrayList<Integer> selectedChilds) {
        if (selectedChilds == null) {
            selectedChilds = new ArrayList<>();
        }
        this.selectedChildIds = selectedChilds;
        notifyDataSetChanged();
    }

    /**
     * pupils must not be null, because its size is logged before the redraw.
     */
    public void setPupils(ArrayList<HomeWorkDateInfo.Pupil> pupils) {
        this.pupils = pupils;
        Log.d("IndHomeWork", "Pupils in adapter size = " + pupils.size());
        notifyDataSetChanged();
    }

    public void toggleSelectedChildId(int id) {
        if (selectedChildIds.contains(id)) {
            // Cast to Integer so that remove deletes the value id rather than the element at index
            // id.
            selectedChildIds.remove((Integer) id);
        } else {
            selectedChildIds.add(id);
        }
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        super.clear();
        setSelectedChilds(null);
    }

    static class ViewHolder {
        protected TextView number;
        protected TextView title;
        protected ImageView arrow;
    }
}
