/*
 * Compact class list for phones. Each row shows a number, a name and one horizontally scrolling
 * strip that holds either recent marks by column or period marks, chosen by a mode flag shared by
 * all rows. One listener syncs all visible rows to a stored offset, reapplies it on binding and
 * forwards it to an optional outside listener. The per-row periodCells flag records which kind of
 * cells the strip holds, so a recycled row knows when to rebuild. Changing the mode does not
 * rebind rows by itself.
 */
package obvevex.ru.myjournal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

public class AdapterClassesSmall extends ArrayAdapter<PupilClass> implements View.OnClickListener {

    /**
     * Reports the shared scroll offset after all visible rows have been moved to it.
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(int offsetLeft, int offsetTop);
    }

    static class ViewHolder {
        protected TextView position;
        protected TextView title;
        protected ViewGroup containerMarks;
        protected HorizScrollView horizontalScrollView;
        /**
         * True when containerMarks holds period cells, false when it holds mark cells; false on a
         * new holder.
         */
        protected boolean periodCells;
    }

    private final Context context;
    private LayoutInflater inflator;
    /**
     * Shared by every row's scroll view; it syncs all visible rows first, then forwards the offset
     * to the outside listener if one is set.
     */
    private HorizScrollView.OnScrollChangedListener scrollChangedListener = new HorizScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(int offsetLeft, int offsetTop) {
            AdapterClassesSmall.this.setHorizontalScroll(offsetLeft, offsetTop);
            if (AdapterClassesSmall.this.onScrollChangedListener != null) {
                AdapterClassesSmall.this.onScrollChangedListener.onScrollChanged(offsetLeft, offsetTop);
            }
        }
    };
    /**
     * Last scroll offsets, reapplied to each row as it is bound.
     */
    private int offsetX;
    private int offsetY;
    private OnScrollChangedListener onScrollChangedListener;
    private ListView listView;
    private ClassesData mData;

    public AdapterClassesSmall(Context context, ClassesData data, ListView listView) {
        super(context, R.layout.listitem_classes_small, data.getData());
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

    /**
     * False shows recent marks and true shows period marks; getView reads it for each row.
     */
    private boolean isShowModePeriods = false;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PupilClass item = getItem(position);

        ViewHolder viewHolder;

        if (convertView == null) {

            convertView = inflator.inflate(R.layout.listitem_classes_small, null);

            viewHolder = new ViewHolder();
            viewHolder.position = (TextView) convertView.findViewById(R.id.position);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.containerMarks = (ViewGroup) convertView.findViewById(R.id.marks_container);
            viewHolder.horizontalScrollView = (HorizScrollView) convertView.findViewById(R.id.marks_horiz_scroll);

            // store the holder with the view.
            convertView.setTag(viewHolder);

        } else {
            // just use the viewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Row numbers are 1-based.
        viewHolder.position.setText(String.valueOf(position + 1));
        viewHolder.title.setText(item.getFullName());


        // Both modes fill the same containerMarks. Its cells are made again when it is empty or
        // holds the other mode's cells, so the loops below index the current mode's cells.
        if (!isShowModePeriods) {


            if (viewHolder.containerMarks.getChildCount() == 0 || viewHolder.periodCells) {
                viewHolder.containerMarks.removeAllViews();
                viewHolder.periodCells = false;

                for (int i = 0; i < mData.getColumns().size(); i++) {

                    View v = inflator.inflate(R.layout.listitem_classes_mark_item_small, null);
                    viewHolder.containerMarks.addView(v);

                }
            }

            // Each column joins the pupil's marks for its mark types with " | ", so marks 5 and 4
            // give "5 | 4"; with no match the cell is left empty.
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

        } else { // isShowModePeriods

            if (viewHolder.containerMarks.getChildCount() == 0 || !viewHolder.periodCells) {
                viewHolder.containerMarks.removeAllViews();
                viewHolder.periodCells = true;

                for (int i = 0; i < mData.getPeriodColumns().size(); i++) {

                    View v = inflator.inflate(R.layout.listitem_classes_period_item_small, null);
                    viewHolder.containerMarks.addView(v);

                }
            }

            // A period mark fills a cell only when its score type, subperiod type and subperiod
            // index all match the column; matches are joined with single spaces.
            for (int i = 0; i < mData.getPeriodColumns().size(); i++) {

                TextView tvMark = (TextView) viewHolder.containerMarks.getChildAt(i).findViewById(R.id.title);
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
                tvMark.setText(markText);

            }
        }

        // Reattaching the shared listener and applying the stored offset lines the row up with the
        // others.
        viewHolder.horizontalScrollView.setOnScrollChangedListener(scrollChangedListener);
        viewHolder.horizontalScrollView.scrollTo(offsetX, offsetY);


        return convertView;
    }

    @Override
    public void onClick(View v) {


    }


    /**
     * Stores the offset and scrolls each child currently in the list that has a marks scroll view;
     * rows bound later get the offset in getView.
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


    public boolean getModeShowPeriods() {
        return isShowModePeriods;
    }

    /**
     * Only sets the flag; rows already on screen keep their old cells until they are bound again,
     * for example after notifyDataSetChanged.
     */
    public void setModeShowPeriods(boolean modeShowPeriods) {
        this.isShowModePeriods = modeShowPeriods;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;

    }


}
