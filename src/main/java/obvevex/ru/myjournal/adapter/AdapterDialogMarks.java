/*
 * Backs a dialog list of lesson mark types, one row per type with the mark already stored for it,
 * and lets one row be selected for editing. While a row is selected, its mark cell shows a pending
 * mark instead of the stored one. The pending mark is a two-slot array: value in slot 0 and suffix
 * in slot 1. The dialog first calls setSelectedItem, which clears the pending mark. It then builds
 * the mark through applyMark and disableMark, and reads it back through the getters. Each close
 * button reports its row's type to the registered listener.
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
import obvevex.ru.myjournal.data.LessonMarkType;
import obvevex.ru.myjournal.data.Mark;
import obvevex.ru.myjournal.fragment.DialogMarks;

import java.util.HashMap;
import java.util.List;

public class AdapterDialogMarks extends ArrayAdapter<LessonMarkType> {
    private final Context context;
    private final List<LessonMarkType> list;
    /**
     * Stored marks keyed by LessonMarkType id, so a row finds its mark by its type's id and shows
     * an empty cell when none exists.
     */
    private HashMap<Integer, Mark> marks;
    /**
     * Position of the row being edited; -1 means no row is selected, so no row gets the
     * highlighted style.
     */
    private int selectedItem = -1;
    private OnChildViewsClickListener onChildViewsClickListener;

    public AdapterDialogMarks(Context context, List<LessonMarkType> list, HashMap<Integer, Mark> marks) {
        super(context, R.layout.listitem_dialog_marks, list);
        this.context = context;
        this.list = list;
        this.marks = marks;
    }

    /**
     * Pending mark for the selected row: value in slot 0, suffix in slot 1; for example "5" and
     * "-" show as "5-".
     */
    private String[] pupilMark = {"", ""};

    /**
     * One listener is shared by every close button; the row's LessonMarkType travels in the
     * button's tag set in getView, so the listener needs no position lookup.
     */
    private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LessonMarkType type = (LessonMarkType) v.getTag();
            if (onChildViewsClickListener != null) {
                onChildViewsClickListener.onRemoveMarkButtonClick(type);
            }
        }
    };

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.listitem_dialog_marks, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.mark = (TextView) view.findViewById(R.id.mark);
            viewHolder.close = (ImageView) view.findViewById(R.id.btn_close);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        LessonMarkType item = list.get(position);
        viewHolder.title.setText(item.getName());
        viewHolder.close.setTag(item);
        viewHolder.close.setOnClickListener(onCloseClickListener);
        // The stored mark is shown first and replaced below when this row is the selected one; a
        // recycled view has its text reset either way.
        Mark mark = marks.get(item.getId());
        if (mark != null) {
            viewHolder.mark.setText(mark.getMark());
        }
        else
            viewHolder.mark.setText("");

        if(position == selectedItem){
            viewHolder.title.setTextColor(Color.WHITE);
            viewHolder.mark.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.parseColor("#0788e2"));
            viewHolder.close.setImageResource(R.drawable.ic_close_circle_white);

            // Empty slots are skipped, so a value with no suffix shows just the value and an empty
            // pending mark shows an empty cell.
            StringBuilder builder = new StringBuilder();
            if (pupilMark.length > 0){
                if(pupilMark[0].length()>0)
                    builder.append(pupilMark[0]);
                if(pupilMark[1].length()>0)
                    builder.append(pupilMark[1]);
            }
            viewHolder.mark.setText(builder.toString());
        }
        else {
            viewHolder.title.setTextColor(Color.parseColor("#5b5863"));
            viewHolder.mark.setTextColor(Color.parseColor("#5b5863"));
            view.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.close.setImageResource(R.drawable.ic_close_circle_blue);
        }
        return view;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        // Selecting another row drops any pending mark so it cannot carry over to the new row.
        pupilMark[0] = "";
        pupilMark[1] = "";
        notifyDataSetChanged();
    }

    public void applyMark(int idx, String mark) {
        if (idx == DialogMarks.ValueAndSuffix.SUFFIX_TYPE) {
            pupilMark[1] = mark;
        } else {
            pupilMark[0] = mark;
        }
        notifyDataSetChanged();
    }

    /**
     * Clearing the suffix keeps the value, but clearing the value also clears the suffix, so a
     * suffix never stays without a value.
     */
    public void disableMark(int idx) {
        if (idx == DialogMarks.ValueAndSuffix.SUFFIX_TYPE)
            pupilMark[1] = "";
        else {
            pupilMark[0] = "";
            pupilMark[1] = "";
        }
        notifyDataSetChanged();
    }

    public String getFullMarkText() {
        return pupilMark[0] + pupilMark[1];
    }

    public String getMarkValue() {
        return pupilMark[0] != null ? pupilMark[0] : "";
    }

    public String getMarkSuff() {
        return pupilMark[1] != null ? pupilMark[1] : "";
    }

    /**
     * Unlike applyMark, this does not call notifyDataSetChanged, so the list shows the new values
     * only on its next redraw.
     */
    public void setTempMark(String value, String suff) {
        pupilMark[0] = value;
        pupilMark[1] = suff;
    }

    /**
     * Only a two-element array is accepted; any other length is ignored. The accepted array itself
     * becomes the pending mark.
     */
    public void setPupilMark(String[] mark) {
        if (mark.length == pupilMark.length)
            pupilMark = mark;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Needs a selected row; it looks up getItem with the current selectedItem.
     */
    public LessonMarkType getSelectedLessonMarkType(){
        return getItem(selectedItem);
    }

    public Mark getSelectedMark(){
        LessonMarkType lessonMarkType = getSelectedLessonMarkType();
        return marks.get(lessonMarkType.getId());
    }

    public void setOnChildViewsClickListener(OnChildViewsClickListener onChildViewsClickListener) {
        this.onChildViewsClickListener = onChildViewsClickListener;
    }

    static class ViewHolder {
        protected TextView title;
        protected TextView mark;
        protected ImageView close;
    }

    public interface OnChildViewsClickListener{
        void onRemoveMarkButtonClick(LessonMarkType type);
    }
}
