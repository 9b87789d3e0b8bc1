package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.Attendance;

/**
 * The pupil's attendance after the change; null means it was cleared.
 */
public class ResultSetPupilAttendance extends Result {

    private Attendance attendance;

    public ResultSetPupilAttendance() {
    }

    public Attendance getAttendance() {
        return attendance;
    }

    public void setAttendance(Attendance attendance) {
        this.attendance = attendance;
    }
}
