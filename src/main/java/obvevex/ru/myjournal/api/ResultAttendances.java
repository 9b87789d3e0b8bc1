/*
 * Result of an attendance-types request. It carries the list of Attendance entries next to the
 * inherited HTTP code and OK flag. The list is null after the no-argument constructor.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.Attendance;

import java.util.ArrayList;

public class ResultAttendances extends Result {

	private ArrayList<Attendance> attendanceTypes;

	public ResultAttendances() {
	}

	public ResultAttendances(ArrayList<Attendance> attendanceTypes) {
		this.attendanceTypes = attendanceTypes;
	}

	public ArrayList<Attendance> getAttendanceTypes() {
		return attendanceTypes;
	}

	public void setAttendanceTypes(ArrayList<Attendance> attendanceTypes) {
		this.attendanceTypes = attendanceTypes;
	}
}
