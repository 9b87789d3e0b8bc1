/*
 * Shows each Attendance from a caller-supplied list as a single text row holding its name. getView
 * reuses the row the list view hands back when scrolling, and keeps that row's title view in a
 * ViewHolder stored as the row's tag, so findViewById runs only once per inflated row.
 */
package obvevex.ru.myjournal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.data.Attendance;

import java.util.ArrayList;

/**
 * Lists the attendance types, one name per row. The list is the caller's own, so the caller
 * fills it and calls notifyDataSetChanged.
 */
public class AdapterDialogAttendances extends ArrayAdapter<Attendance> {
    private LayoutInflater inflator;

    public AdapterDialogAttendances(Context context, ArrayList<Attendance> list) {
        super(context, R.layout.listitem_dialog_attendances, list);
        inflator = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Attendance item = getItem(position);
        ViewHolder viewHolder;
        if (view == null) {
            // With a null parent the layout's root attributes are not applied as layout params,
            // and the list view assigns its own.
            view = inflator.inflate(R.layout.listitem_dialog_attendances, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(viewHolder);

        } else {
            // A recycled row carries the ViewHolder it was tagged with when this adapter inflated
            // it.
            viewHolder = (ViewHolder) view.getTag();
        }

        // The item is not null-checked, so every entry of the list must be a non-null Attendance.
        viewHolder.title.setText(item.getName());

        return view;
    }

    static class ViewHolder {
        protected TextView title;
    }
}
