package obvevex.ru.myjournal.event;

import obvevex.ru.myjournal.data.Attendance;

/**
 * Bus event for a pupil's attendance after it was set; a null attendance means it was cleared.
 */
public class EventAttendanceChanged {

    private int pupilId;

    private Attendance attendance;

    public EventAttendanceChanged(int pupilId, Attendance attendance) {
        this.pupilId = pupilId;
        this.attendance = attendance;
    }

    public int getPupilId() {
        return pupilId;
    }

    public Attendance getAttendance() {
        return attendance;
    }
}
