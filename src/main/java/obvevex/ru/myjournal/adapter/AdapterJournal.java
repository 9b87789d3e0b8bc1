/*
 * Draws one journal row per pupil of a lesson. Each row shows the pupil's index and name, the
 * marks, the attendance and a remark, plus an icon when the pupil is in an individual homework.
 * Row count and items are read from the lesson data on each call. The cell size is chosen once
 * from whether the device is a tablet, and it picks both the layout and how empty cells look. Each
 * clickable cell carries a small tag object built during binding with the pupil id, lesson id and
 * current value. Four shared click listeners unpack these tags and forward them to the single
 * registered callback. Empty cells still get a tag, with a null value, so their clicks reach the
 * callback too.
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
import obvevex.ru.myjournal.data.Attendance;
import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.data.Mark;
import obvevex.ru.myjournal.data.PupilClass;
import obvevex.ru.myjournal.tools.Tools;

import java.util.HashMap;

public class AdapterJournal extends ArrayAdapter<PupilClass> {
    private final Context context;
    private JournalLessonData mData;
    private LayoutInflater inflator;
    private AdapterJournal.OnAdapterJournalClickListener onAdapterJournalClickListener;
    /**
     * Passes on the remark, plus the child and lesson ids, taken from the CommentData tag. The
     * remark is null for a pupil who has none.
     */
    private View.OnClickListener onCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentData data = (CommentData) v.getTag();

            if (onAdapterJournalClickListener != null) {
                onAdapterJournalClickListener.onCommentClick(data.getRemark(),
                        data.getChildId(), data.getLessonId());
            }
        }
    };
    private View.OnClickListener onMarksClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MarkData data = (MarkData) v.getTag();

            if (onAdapterJournalClickListener != null) {
                onAdapterJournalClickListener.onMarksClick(data.getPupilId(), data.getLessonId(),
                        data.getMarks());
            }
        }
    };
    private View.OnClickListener onVisitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VisitData data = (VisitData) v.getTag();

            if (onAdapterJournalClickListener != null) {
                onAdapterJournalClickListener.onVisitClick(data.getPupilId(), data.getLessonId(),
                        data.getAttendance());
            }
        }
    };
    private View.OnClickListener onHomeworkIndClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The homework cell's tag is the pupil id, boxed as an Integer when getView set it.
            int childId = (Integer) v.getTag();

            if (onAdapterJournalClickListener != null) {
                onAdapterJournalClickListener.onHomeworkIndClick(childId);
            }
        }
    };
    /**
     * Fixed in the constructor from the same check that picks the layout, so every recycled row
     * matches what this flag says.
     */
    private boolean isBigCell;

    public AdapterJournal(Context context, JournalLessonData data) {
        // Passes the lesson's pupil list to ArrayAdapter, while the overridden getCount and
        // getItem read mData on each call instead.
        super(context, (Tools.isTablet() ? R.layout.listitem_journal : R.layout.listitem_journal_small), data.getPupils());
        isBigCell = Tools.isTablet();
        this.context = context;
        inflator = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.getPupils().size();
    }

    @Override
    public PupilClass getItem(int position) {
        return mData.getPupils().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PupilClass pc = getItem(position);
        View rowView = convertView;

        AdapterJournal.ViewHolder viewHolder;
        if (rowView == null) {
            rowView = inflator.inflate(isBigCell ? R.layout.listitem_journal : R.layout.listitem_journal_small, null);
            viewHolder = new AdapterJournal.ViewHolder();
            viewHolder.position = (TextView) rowView.findViewById(R.id.position);
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.visit = (TextView) rowView.findViewById(R.id.visit);
            viewHolder.mark = (TextView) rowView.findViewById(R.id.mark);
            viewHolder.homeworkContainer = rowView.findViewById(R.id.homework);
            viewHolder.homeworkIcon = (ImageView) rowView.findViewById(R.id.ic_homework);
            viewHolder.comment = (TextView) rowView.findViewById(R.id.comment);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (AdapterJournal.ViewHolder) rowView.getTag();
        }

        viewHolder.position.setText(String.valueOf(pc.getIndex()));
        viewHolder.title.setText(pc.getFullName());

        //Отображаем оценки
        String marks = "";
        // Each mark is followed by a space, so marks 5 and 4 give "5 4 ". The order follows the
        // iteration of the map's values.
        for (Mark m : pc.getMarks().values()) {
            marks += m.getMark() + " ";
        }
        //Подбираем цвет текста оценок
        if (!isBigCell) {
            if (marks.length() > 0) {
                viewHolder.mark.setTextColor(Color.BLACK);
            } else {
                marks = parent.getResources().getString(R.string.journal_mark);
                viewHolder.mark.setTextColor(Color.WHITE);
            }
        }
        //Отображаем оценки
        viewHolder.mark.setTag(new MarkData(pc.getId(), mData.getId(), pc.getMarks()));
        viewHolder.mark.setText(marks);
        viewHolder.mark.setOnClickListener(onMarksClickListener);

        //Отображаем иконку действующего ДЗ
        viewHolder.homeworkIcon.setVisibility(View.GONE);
        for (int i = 0; i < mData.getIndividualHomeworks().size(); i++) {
            JournalLessonData.IndividualHomework hw = mData.getIndividualHomeworks().get(i);

            for (int j = 0; j < hw.getChilds().size(); j++) {
                if (hw.getChilds().get(j) == pc.getId()) {
                    viewHolder.homeworkIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        viewHolder.homeworkContainer.setOnClickListener(onHomeworkIndClickListener);
        viewHolder.homeworkContainer.setTag(pc.getId());

        //Отображаем комментарий
        //Добавляем на textview обработчик щелчка
        viewHolder.comment.setOnClickListener(onCommentClickListener);

        // Looked up by pupil id in the lesson's remark map. On small cells a present remark is
        // drawn in white, and a missing one shows a light grey placeholder.
        if (mData.getChildRemarks().containsKey(pc.getId())) {
            JournalLessonData.ChildRemark remark = mData.getChildRemarks().get(pc.getId());
            viewHolder.comment.setText(remark.getText());
            CommentData dataTag = new CommentData(remark, pc.getId(), mData.getId());
            viewHolder.comment.setTag(dataTag);
            if (!isBigCell) {
                viewHolder.comment.setTextColor(Color.WHITE);
            }
        } else {
            //если комментария нет, то поле должно отображаться "прозрачным"
            if (isBigCell) {
                viewHolder.comment.setText("");
            } else {
                //для маленьких ячеек отображаем надпись
                viewHolder.comment.setText(parent.getResources().getString(R.string.lesson_comment));
                viewHolder.comment.setTextColor(Color.LTGRAY);
            }
            CommentData dataTag = new CommentData(null, pc.getId(), mData.getId());
            viewHolder.comment.setTag(dataTag);
        }

        //В ячейке посещения ОДНО значение. Присутствие или одна из причин отсутствия
        viewHolder.visit.setOnClickListener(onVisitClickListener);
        // Only the first attendance entry is shown and put in the tag. Any further entries are not
        // used here.
        if (pc.getAttendances().size() > 0) {
            Attendance att = pc.getAttendances().get(0);
            viewHolder.visit.setText(att.getName());
            if (!isBigCell) {
                viewHolder.visit.setTextColor(Color.WHITE);
            }
            VisitData dataTag = new VisitData(pc.getId(), mData.getId(), att);
            viewHolder.visit.setTag(dataTag);
        } else {
            //если посещения нет, то поле должно отображаться "прозрачным"
            if (isBigCell) {
                viewHolder.visit.setText("");
            } else {
                //для маленьких ячеек отображаем надпись
                viewHolder.visit.setText(parent.getResources().getString(R.string.journal_visit));
                viewHolder.visit.setTextColor(Color.LTGRAY);
            }
            VisitData dataTag = new VisitData(pc.getId(), mData.getId(), null);
            viewHolder.visit.setTag(dataTag);
        }

        return rowView;
    }

    public void setOnAdapterJournalClickListener(AdapterJournal.OnAdapterJournalClickListener onAdapterJournalClickListener) {
        this.onAdapterJournalClickListener = onAdapterJournalClickListener;
    }

    private static class VisitData {
        private int pupilId;
        private int lessonId;
        private Attendance attendance;

        public VisitData(int pupilId, int lessonId, Attendance attendance) {
            this.pupilId = pupilId;
            this.lessonId = lessonId;
            this.attendance = attendance;
        }

        public int getPupilId() {
            return pupilId;
        }

        public int getLessonId() {
            return lessonId;
        }

        public Attendance getAttendance() {
            return attendance;
        }
    }

    private static class MarkData {
        private int pupilId;
        private HashMap<Integer, Mark> marks;
        private int lessonId;

        public MarkData(int pupilId, int lessonId, HashMap<Integer, Mark> marks) {
            this.pupilId = pupilId;
            this.marks = marks;
            this.lessonId = lessonId;
        }

        public int getPupilId() {
            return pupilId;
        }

        public HashMap<Integer, Mark> getMarks() {
            return marks;
        }

        public int getLessonId() {
            return lessonId;
        }
    }

    private static class CommentData {
        private JournalLessonData.ChildRemark remark;
        private int childId;
        private int lessonId;

        public CommentData(JournalLessonData.ChildRemark remark, int childId, int lessonId) {
            this.remark = remark;
            this.childId = childId;
            this.lessonId = lessonId;
        }

        public JournalLessonData.ChildRemark getRemark() {
            return remark;
        }

        public int getChildId() {
            return childId;
        }

        public int getLessonId() {
            return lessonId;
        }
    }


    static class ViewHolder {
        protected TextView position;
        protected TextView title;
        protected TextView visit;
        protected TextView mark;
        protected View homeworkContainer;
        protected ImageView homeworkIcon;
        protected TextView comment;
    }

    public interface OnAdapterJournalClickListener {
        void onCommentClick(JournalLessonData.ChildRemark remark, int childId, int lessonId);

        void onVisitClick(int pupilId, int lessonId, Attendance attendance);

        void onMarksClick(int pupilId, int lessonId, HashMap<Integer, Mark> marks);

        void onHomeworkIndClick(int pupilId);
    }
}
