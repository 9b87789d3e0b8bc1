/*
 * Binds each PupilClass in ClassesData to a row with its number, name, a horizontally scrolling
 * strip of recent marks and a collapsible strip of period marks. All rows act as one table: the
 * shared scroll listener stores each row's offset in offsetX/offsetY, pushes it to every visible
 * row and reapplies it when a row is bound, so the strips scroll together. The collapsed flag is
 * shared too; tapping any row's collapse area flips it, rebinds every row and informs the optional
 * collapse listener. Mark and period cells are indexed by the column lists of ClassesData.
 */
package obvevex.ru.myjournal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.data.ClassColumn;
import obvevex.ru.myjournal.data.ClassPeriodColumn;
import obvevex.ru.myjournal.data.ClassesData;
import obvevex.ru.myjournal.data.Mark;
import obvevex.ru.myjournal.data.PeriodMark;
import obvevex.ru.myjournal.data.PupilClass;
import obvevex.ru.myjournal.view.HorizScrollView;

public class AdapterClasses extends ArrayAdapter<PupilClass> implements View.OnClickListener {

    // View lookup cache
    static class ViewHolder {
        protected TextView position;
        protected TextView title;
        protected ViewGroup containerMarks;
        protected HorizScrollView horizontalScrollView;
        protected View collapseArea;
        protected ViewGroup containerPeriods;
        protected ImageView arrow;
    }

    /**
     * Reports the shared scroll offset to the owner after all visible rows have been moved to it.
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(int offsetLeft, int offsetTop);
    }

    /**
     * Receives the new collapsed value after each toggle, once notifyDataSetChanged has been
     * called.
     */
    public interface OnCollapseListener {
        void onCollapsedStateChanged(boolean isCollapsed);
    }

    private final Context context;
    private LayoutInflater inflator;
    private boolean isCollapsed;
    private OnCollapseListener onCollapseListener;
    /**
     * One listener instance is set on every row's scroll view; a scroll in any row first syncs all
     * visible rows, then forwards the offset to the outside listener if one is set.
     */
    private HorizScrollView.OnScrollChangedListener scrollChangedListener = new HorizScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(int offsetLeft, int offsetTop) {
            AdapterClasses.this.setHorizontalScroll(offsetLeft, offsetTop);
            if (AdapterClasses.this.onScrollChangedListener != null) {
                AdapterClasses.this.onScrollChangedListener.onScrollChanged(offsetLeft, offsetTop);
            }
        }
    };
    /**
     * Last scroll offsets, applied to rows as they are bound so that new or recycled rows match
     * the rest.
     */
    private int offsetX;
    private int offsetY;
    private OnScrollChangedListener onScrollChangedListener;
    private ListView listView;
    private ClassesData mData;

    public AdapterClasses(Context context, ClassesData data, ListView listView) {
        super(context, R.layout.listitem_classes, data.getData());
        this.context = context;
        this.inflator = LayoutInflater.from(context);
        this.listView = listView;
        mData = data;
    }

    /**
     * Read from mData, so the count and items follow its current list.
     */
    @Override
    public int getCount() {
        return mData.getData().size();
    }

    @Override
    public PupilClass getItem(int i) {
        return mData.getData().get(i);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PupilClass item = getItem(position);

        ViewHolder viewHolder;

        if (convertView == null) {

            convertView = inflator.inflate(R.layout.listitem_classes, null);

            viewHolder = new ViewHolder();
            viewHolder.position = (TextView) convertView.findViewById(R.id.position);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.containerMarks = (ViewGroup) convertView.findViewById(R.id.marks_container);
            viewHolder.horizontalScrollView = (HorizScrollView) convertView.findViewById(R.id.marks_horiz_scroll);
            viewHolder.collapseArea = convertView.findViewById(R.id.collapse_area);
            viewHolder.containerPeriods = (ViewGroup) convertView.findViewById(R.id.periods_container);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.collapse_arrow);

            // store the holder with the view.
            convertView.setTag(viewHolder);

        } else {
            // just use the viewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Row numbers are 1-based.
        viewHolder.position.setText(String.valueOf(position + 1));
        viewHolder.title.setText(item.getFullName());


        // ОЦЕНКИ ЗА ПОСЛЕДНИЕ ДНИ
        if (viewHolder.containerMarks.getChildCount() == 0) {

            // Cells are inflated only while the container is empty, one per column, so a recycled
            // row keeps the cells from its first binding and the loop below fills them by index.
            for (int i = 0; i < mData.getColumns().size(); i++) {

                View v = inflator.inflate(R.layout.listitem_classes_mark_item, null);
                viewHolder.containerMarks.addView(v);

            }
        }

        // A column can group several mark types; the pupil's marks for those types are joined with
        // " | " in type order. For example, types A and B with marks 5 and 4 give "5 | 4", and a
        // column with no matching mark shows an empty cell.
        for (int i = 0; i < mData.getColumns().size(); i++) {

            TextView tvMark = (TextView) viewHolder.containerMarks.getChildAt(i).findViewById(R.id.title);
            ClassColumn tmpCol = mData.getColumns().get(i);

            String markText = "";
            for (int j = 0; j < tmpCol.getMarkTypes().size(); j++) {

                ClassColumn.MarkType tmpMarkType = tmpCol.getMarkTypes().get(j);

                if (item.getMarks().containsKey(tmpMarkType.getId())) {

                    Mark mark = item.getMarks().get(tmpMarkType.getId());
                    if (markText.length() != 0) {
                        markText += " | ";
                    }
                    markText += mark.getMark();

                }
            }
            tvMark.setText(markText);

        }

        // Reattaching the shared listener and scrolling to the stored offset lines a recycled row
        // up with the others.
        viewHolder.horizontalScrollView.setOnScrollChangedListener(scrollChangedListener);
        viewHolder.horizontalScrollView.scrollTo(offsetX, offsetY);


        // ЛЕТОЧКА / ОКНОШКИ ДЛЯ ПЕРИОДИЧЕСКИХ ОЦЕНОК
        viewHolder.collapseArea.setOnClickListener(AdapterClasses.this);

        // Period cells are built the same way, one per period column, only when the container is
        // empty.
        if (viewHolder.containerPeriods.getChildCount() == 0) {
            for (int i = 0; i < mData.getPeriodColumns().size(); i++) {
                View v = inflator.inflate(R.layout.listitem_classes_period_item, null);
                viewHolder.containerPeriods.addView(v);
            }
        }

        // A period mark belongs in a column only when its score type, subperiod type and subperiod
        // index all match; matches are joined with single spaces, so 4 and 5 give "4 5".
        for (int i = 0; i < mData.getPeriodColumns().size(); i++) {
            TextView tvPeriodMark = (TextView) viewHolder.containerPeriods.getChildAt(i).findViewById(R.id.title);
            ClassPeriodColumn tmpCol = mData.getPeriodColumns().get(i);

            String markText = "";
            for (int j = 0; j < item.getPeriodMarks().size(); j++) {

                PeriodMark mark = item.getPeriodMarks().get(j);

                if (mark.getScoreTypeId() == tmpCol.getScoretypeId() &&
                        mark.getSubperiodTypeId() == tmpCol.getSubperiodtypeId() &&
                        mark.getSubperiodIdx() == tmpCol.getSubperiodIdx()) {
                    if (markText.length() != 0) {
                        markText += " ";
                    }
                    markText += mark.getMark();
                }
            }
            tvPeriodMark.setText(markText);

        }


        // One flag controls every row: collapsed hides the period strip and leaves the arrow
        // unturned, and expanded shows the strip and turns the arrow 180 degrees about its
        // vertical axis.
        if (isCollapsed) {

            viewHolder.containerPeriods.setVisibility(View.GONE);
            viewHolder.arrow.setRotationY(0);

        } else {

            viewHolder.containerPeriods.setVisibility(View.VISIBLE);
            viewHolder.arrow.setRotationY(180);
        }

        // The arrow shows only on rows 0, 3, 6 and so on; other rows hide it.
        if (position % 3 == 0) {

            viewHolder.arrow.setVisibility(View.VISIBLE);
        } else {

            viewHolder.arrow.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

        // Only the collapse area is handled; clicks from other views do nothing.
        switch (v.getId()) {

            case R.id.collapse_area:
                reverseCollapsedState();
                break;
        }
    }

    /**
     * Flips the shared flag, rebinds all rows through notifyDataSetChanged, then passes the new
     * value to the listener.
     */
    public void reverseCollapsedState() {
        isCollapsed = !isCollapsed;
        notifyDataSetChanged();
        if (onCollapseListener != null) {
            onCollapseListener.onCollapsedStateChanged(isCollapsed);
        }
    }


    public boolean isCollapsed() {
        return isCollapsed;
    }

    /**
     * Stores the offset and scrolls every child currently in the list; children without a marks
     * scroll view are skipped. Rows that come on screen later pick the offset up in getView.
     */
    public void setHorizontalScroll(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // прокручиваем listview, синхронизируем позиции
        for (int i = 0; i < listView.getChildCount(); i++) {
            HorizScrollView horizontalScrollView = (HorizScrollView) listView.getChildAt(i).findViewById(R.id.marks_horiz_scroll);
            if (horizontalScrollView != null)
                horizontalScrollView.scrollTo(this.offsetX, this.offsetY);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;

    }

    public void setOnCollapseListener(OnCollapseListener onCollapseListener) {
        this.onCollapseListener = onCollapseListener;
    }
}
