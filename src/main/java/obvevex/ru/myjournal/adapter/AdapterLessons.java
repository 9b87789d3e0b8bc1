/*
 * Binds lessons to rows of a lesson list, each with a heading such as "5 урок 1 А", the discipline
 * name and the lesson name. Rows are recycled through a cached view holder.
 */
package obvevex.ru.myjournal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.data.Lesson;

import java.util.ArrayList;
import java.util.List;

public class AdapterLessons extends ArrayAdapter<Lesson> {
    private final Context context;
    private final List<Lesson> list;
    private LayoutInflater inflator;

    public AdapterLessons(Context context, ArrayList<Lesson> list) {
        super(context, R.layout.listitem_dialog_lessons, list);
        this.context = context;
        this.list = list;
        inflator = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem reads the list handed to ArrayAdapter, which is the same list kept in the list
        // field.
        Lesson lesson = getItem(position);
        View rowView = convertView;
        final ViewHolder viewHolder;
        if (rowView == null) {
            rowView = inflator.inflate(R.layout.listitem_dialog_lessons, null);
            viewHolder = new ViewHolder();
            viewHolder.lessonNum = (TextView) rowView.findViewById(R.id.lessonNum);
            viewHolder.discipline = (TextView) rowView.findViewById(R.id.discipline);
            viewHolder.group = (TextView) rowView.findViewById(R.id.group);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Lesson.DisciplineGroup dg = lesson.getDisciplineGroup();
        // Only the first class year of the discipline group is used, so the group must contain at
        // least one.
        Lesson.DisciplineGroup.Classyear classyear = dg.getClassyear().get(0);

        //Формируем строчку типа 5 урок 1А
        StringBuilder lessonText = new StringBuilder();
        lessonText.append(lesson.getIndex()).append(" урок ").append(classyear.getLevelIndex());
        // A letter that is null or the literal text "null" is left out. Lesson 5 at level 1 with
        // no letter therefore gives "5 урок 1".
        if ((classyear.getLetter() != null) && (!classyear.getLetter().equals("null"))) {
            lessonText.append(" ").append(classyear.getLetter());
        }
        viewHolder.lessonNum.setText(lessonText.toString());
        //формируем дисциплину
        viewHolder.discipline.setText(dg.getDiscipline().getName());
        //Формируем номер класса
        viewHolder.group.setText(lesson.getName());

        // The lesson with this one id gets a red background. Every other row is set transparent,
        // so a recycled row does not keep the red.
        if (lesson.getId() == 17615073) {
            rowView.setBackgroundColor(Color.RED);
        } else {
            rowView.setBackgroundColor(Color.TRANSPARENT);
        }

        return rowView;
    }

    static class ViewHolder {
        protected TextView lessonNum;
        protected TextView discipline;
        protected TextView group;
    }
}
