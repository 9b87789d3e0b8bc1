/*
 * Shows one cell per day of a schedule. Each cell has a weekday-and-date header, with today
 * highlighted, and a scrollable column of lesson rows. getView sizes and titles the cell, and
 * fillLessons rebuilds its lesson rows from scratch. A touch listener on each inner ScrollView
 * tells the enclosing GridView to stop intercepting touches while that column has content to
 * scroll. This lets the column scroll vertically inside the grid.
 */
package obvevex.ru.myjournal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.data.Lesson;
import obvevex.ru.myjournal.data.LessonDate;
import obvevex.ru.myjournal.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class AdapterSchedule extends ArrayAdapter<LessonDate> {
    private final transient Context context;
    private final transient List<LessonDate> list;
    private transient LayoutInflater inflator;
    private transient GridView gridView;

    public AdapterSchedule(Context context, ArrayList<LessonDate> list, GridView gridView) {
        super(context, R.layout.listitem_schedule, list);
        this.context = context;
        this.list = list;
        this.gridView = gridView;
        this.inflator = LayoutInflater.from(this.context);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        LessonDate item = getItem(position);

        // Recycled cells keep their holder in the view tag, so lookups by id run only once per
        // inflated cell.
        if (view == null) {
            view = inflator.inflate(R.layout.listitem_schedule, null);

            holder = new ViewHolder();

            holder.title = view.findViewById(R.id.title);
            holder.lessonContainer = view.findViewById(R.id.lessonContainer);
            holder.scrollView = view.findViewById(R.id.scrollView);

            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        if (Tools.isTablet()) {
            // Tablet cells are a third of the parent's width minus 2 dp; the same rule gives the
            // notes grid its three-column layout.
            int h = (int) ((parent.getMeasuredWidth() - Tools.dpToPx(2)) / 3f);

            if (view.getLayoutParams() != null)
                view.getLayoutParams().height = h;
            else
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        } else
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // item.getDate() must match dd.MM.yyyy; Joda's parse throws IllegalArgumentException
        // otherwise.
        LocalDate date = LocalDate.parse(item.getDate(), DateTimeFormat.forPattern("dd.MM.yyyy"));
        // Compared with the device's current date in the default time zone.
        boolean isToday = date.equals(new LocalDate());
        // Joda returns the day name in the default locale, which may be lowercase. Only its first
        // character is upper-cased, so "monday" becomes "Monday".
        String dayOfWeek =
                Character.toUpperCase(date.dayOfWeek().getAsText().charAt(0)) +
                        date.dayOfWeek().getAsText().substring(1);
        String title = dayOfWeek + " " + item.getDate();

        holder.title.setText(title);

        // Both branches set both colours, so a recycled cell never keeps the today colouring.
        if (isToday) {
            holder.title.setBackgroundColor(Color.parseColor("#0788e2"));
            holder.title.setTextColor(Color.WHITE);
        } else {
            holder.title.setBackgroundColor(Color.parseColor("#ecefe9"));
            holder.title.setTextColor(Color.parseColor("#4d4d4d"));
        }

        // Runs on every bind, so the cost grows with the number of lessons per day.
        fillLessons(item, holder.lessonContainer);
        holder.scrollView.setOnTouchListener(onScrollViewTouchListener);

        return view;
    }

    // keeps the grid from stealing touches while the inner scroll view can scroll
    private View.OnTouchListener onScrollViewTouchListener = new View.OnTouchListener() {
        // Returning true consumes the event after it has been forwarded to the ScrollView by hand
        // below.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final ScrollView scrollView = (ScrollView) v;

            // Actions other than DOWN and UP, including MOVE, leave the disallow flag as it was.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (canScroll(scrollView))
                        gridView.requestDisallowInterceptTouchEvent(true);

                    break;

                case MotionEvent.ACTION_UP:
                    gridView.requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // Passes the event on so the ScrollView still scrolls even though the listener
            // consumes it.
            v.onTouchEvent(event);

            return true;
        }
    };

    /**
     * The column can scroll only when its single child is taller than the viewport without
     * padding. For example, a height of 300 with padding 10 and 10 and a child of 290 gives 300 <
     * 310, so it is true. No child means false.
     */
    private boolean canScroll(ScrollView scrollView) {
        View child = scrollView.getChildAt(0);

        if (child != null) {
            int childHeight = child.getHeight();

            return scrollView.getHeight() < childHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
        }

        return false;
    }

    static class ViewHolder {
        protected TextView title;
        protected ViewGroup lessonContainer;
        protected ScrollView scrollView;
    }

    private void fillLessons(LessonDate lessonDate, ViewGroup container) {
        // Recycled containers still hold the previous day's rows, so they are cleared before
        // refilling.
        container.removeAllViews();

        for (int j = 0; j < lessonDate.getLessons().size(); j++) {

            Lesson lesson = lessonDate.getLessons().get(j);
            View view = inflator.inflate(R.layout.listitem_lesson, null);

            TextView num = view.findViewById(R.id.num);
            TextView time = view.findViewById(R.id.time);
            TextView discipline = view.findViewById(R.id.discipline);
            TextView aud = view.findViewById(R.id.aud);

            num.setText(String.valueOf(lesson.getIndex()));
            // Lesson times arrive as HH:mm:ss and are shown as an HH:mm-HH:mm range.
            time.setText(Tools.reformatDate("HH:mm:ss", "HH:mm", lesson.getTimeBegin()) + "-" +
                    Tools.reformatDate("HH:mm:ss", "HH:mm", lesson.getTimeEnd()));

            StringBuilder disciplineGroup = new StringBuilder();
            disciplineGroup.append(lesson.getDisciplineGroup().getDiscipline().getName()).append(" / ");

            // Only the first class year is shown; a null first entry leaves just the discipline
            // name and the separator.
            if (lesson.getDisciplineGroup().getClassyear().get(0) != null) {
                Lesson.DisciplineGroup.Classyear classyear = lesson.getDisciplineGroup().getClassyear().get(0);
                disciplineGroup.append(classyear.getLevelIndex());

                // The letter is added only when it is non-empty and not the literal text "null".
                // For example, level 5 with letter A gives "Name / 5 A", and letter "null" gives
                // "Name / 5".
                if (classyear.getLetter() != null && classyear.getLetter().length() > 0 && !classyear.getLetter().equals("null"))
                    disciplineGroup.append(" ").append(classyear.getLetter());
            }

            discipline.setText(disciplineGroup.toString());
            aud.setText(String.valueOf(lesson.getOffice().getNumber()));

            container.addView(view);
        }
    }
}
