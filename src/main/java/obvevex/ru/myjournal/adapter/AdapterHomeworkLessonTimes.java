/*
 * Fills a dialog list with homework lesson slots, one row per HomeWorkDateInfo. Each row is a
 * single line built from its date and time. Rows are recycled through a ViewHolder kept in the
 * view's tag.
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

import java.util.ArrayList;
import java.util.List;

public class AdapterHomeworkLessonTimes extends ArrayAdapter<HomeWorkDateInfo> {
    private final Context context;
    private final List<HomeWorkDateInfo> list;
    private LayoutInflater inflator;

    public AdapterHomeworkLessonTimes(Context context, ArrayList<HomeWorkDateInfo> list) {
        super(context, R.layout.listitem_dialog_homework_lesson_times, list);
        this.context = context;
        this.list = list;
        inflator = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        HomeWorkDateInfo item = getItem(position);
        ViewHolder viewHolder;
        if (view == null) {
            view = inflator.inflate(R.layout.listitem_dialog_homework_lesson_times, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Shown as "date / time"; the text is rewritten on every call, so a recycled row never
        // keeps the previous slot.
        viewHolder.title.setText(item.getStudycallDate() + " / " + item.getStudycallTime());

        return view;
    }

    static class ViewHolder {
        protected TextView title;
    }
}
