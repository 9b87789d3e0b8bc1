/*
 * Event that carries a JournalLessonData.ChildRemark together with the lesson id and child id it
 * belongs to; the constructor sets all three, and each can be replaced through a setter.
 */
package obvevex.ru.myjournal.event;

import obvevex.ru.myjournal.data.JournalLessonData;

public class EventRemarkChanged {

    private JournalLessonData.ChildRemark remark;

    private int lessonId;

    private int childId;

    /**
     * The remark is kept by reference, so later edits to that object are seen by anyone holding
     * this event; the two ids are plain int copies.
     */
    public EventRemarkChanged(JournalLessonData.ChildRemark remark,
                              int lessonId,
                              int childId) {
        this.remark = remark;
        this.lessonId = lessonId;
        this.childId = childId;
    }

    public JournalLessonData.ChildRemark getRemark() {
        return remark;
    }

    public void setRemark(JournalLessonData.ChildRemark remark) {
        this.remark = remark;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getChildId() {
        return childId;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }
}
