/*
 * Event that carries a pupil id, a mark type id and a Mark object; the pupil id and the mark can
 * be replaced through setters, while the mark type id is fixed by the constructor.
 */
package obvevex.ru.myjournal.event;

import obvevex.ru.myjournal.data.Mark;

public class EventMarkChanged {

    private int pupilId;

    private int markTypeId;

    private Mark mark;

    public EventMarkChanged(int pupilId, int markTypeId, Mark mark) {
        this.pupilId = pupilId;
        this.markTypeId = markTypeId;
        this.mark = mark;
    }

    public int getPupilId() {
        return pupilId;
    }

    public void setPupilId(int pupilId) {
        this.pupilId = pupilId;
    }

    public Mark getMark() {
        return mark;
    }

    public void setMark(Mark mark) {
        this.mark = mark;
    }

    public int getMarkTypeId() {
        return markTypeId;
    }
}
