/*
 * Shows each ScoreType from a caller-supplied list as a single text row holding its name. getView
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
import obvevex.ru.myjournal.data.ScoreType;

import java.util.ArrayList;

/**
 * Lists the score types, one name per row. The list is the caller's own, so the caller fills it
 * and calls notifyDataSetChanged.
 */
public class AdapterDialogScoreTypes extends ArrayAdapter<ScoreType> {
    private LayoutInflater inflator;

    public AdapterDialogScoreTypes(Context context, ArrayList<ScoreType> list) {
        super(context, R.layout.listitem_dialog_scoretypes, list);
        inflator = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ScoreType item = getItem(position);
        ViewHolder viewHolder;
        if (view == null) {
            // With a null parent the layout's root attributes are not applied as layout params,
            // and the list view assigns its own.
            view = inflator.inflate(R.layout.listitem_dialog_scoretypes, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(viewHolder);

        } else {
            // A recycled row carries the ViewHolder it was tagged with when this adapter inflated
            // it.
            viewHolder = (ViewHolder) view.getTag();
        }

        // The item is not null-checked, so every entry of the list must be a non-null ScoreType.
        viewHolder.title.setText(item.getName());

        return view;
    }

    static class ViewHolder {
        protected TextView title;
    }
}
