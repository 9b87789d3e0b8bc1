/*
 * Fills a dialog list with groups: each row shows a group's display text in the discipline field
 * and its name in the group field. Views are recycled through a ViewHolder stored in the view's
 * tag.
 */
package obvevex.ru.myjournal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.data.Group;

import java.util.ArrayList;
import java.util.List;

public class AdapterGroups extends ArrayAdapter<Group> {
    private final Context context;
    private final List<Group> list;
    private LayoutInflater inflator;

    public AdapterGroups(Context context, ArrayList<Group> list) {
        super(context, R.layout.listitem_dialog_groups, list);
        this.context = context;
        this.list = list;
        inflator = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Group item = getItem(position);
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view; otherwise the cached holder
        // avoids repeated findViewById lookups.
        if (view == null) {
            view = inflator.inflate(R.layout.listitem_dialog_groups, null);
            viewHolder = new ViewHolder();
            viewHolder.discipline = (TextView) view.findViewById(R.id.discipline);
            viewHolder.group = (TextView) view.findViewById(R.id.group);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both fields are set on every call, so a recycled row never keeps the previous group's
        // text.
        viewHolder.discipline.setText(item.getDisplay());
        viewHolder.group.setText(item.getName());

        return view;
    }

    static class ViewHolder {
        protected TextView discipline;
        protected TextView group;
    }
}
