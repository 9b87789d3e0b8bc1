package obvevex.ru.myjournal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.data.LessonMarkType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the lesson's kinds of work: the name, its score type and a remove button. The list is the
 * caller's own, so the caller changes it and calls notifyDataSetChanged.
 */
public class AdapterDialogWorks extends ArrayAdapter<LessonMarkType> {
    private final Context context;
    private final List<LessonMarkType> list;
    private OnChildViewsClickListener onChildViewsClickListener;

    public AdapterDialogWorks(Context context, ArrayList<LessonMarkType> list) {
        super(context, R.layout.listitem_dialog_works, list);
        this.context = context;
        this.list = list;
    }

    /**
     * One listener is shared by every row's remove button. The row's item is read from the
     * button's tag, which getView sets again on each bind.
     */
    private View.OnClickListener onRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LessonMarkType item = (LessonMarkType) v.getTag();
            if (onChildViewsClickListener != null) {
                onChildViewsClickListener.onRemoveButtonClick(item);
            }
        }
    };

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.listitem_dialog_works, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.scoreType = (TextView) view.findViewById(R.id.subtitle);
            viewHolder.remove = (ImageView) view.findViewById(R.id.btn_close);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        LessonMarkType item = list.get(position);
        viewHolder.title.setText(item.getName());
        viewHolder.scoreType.setText(item.getScoreType().getName());
        // Views are recycled, so the tag must be set again on every bind.
        viewHolder.remove.setTag(item);
        viewHolder.remove.setOnClickListener(onRemoveClickListener);
        return view;
    }

    public void setOnChildViewsClickListener(OnChildViewsClickListener onChildViewsClickListener) {
        this.onChildViewsClickListener = onChildViewsClickListener;
    }

    static class ViewHolder {
        protected TextView title;
        protected TextView scoreType;
        protected ImageView remove;
    }

    public interface OnChildViewsClickListener {
        void onRemoveButtonClick(LessonMarkType item);
    }
}
