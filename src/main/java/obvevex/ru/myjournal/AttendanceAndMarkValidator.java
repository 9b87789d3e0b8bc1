/*
 * Contract for checking an attendance type code and a mark value.
 */
package obvevex.ru.myjournal;

public interface AttendanceAndMarkValidator {
    boolean validateAttendance(int attType);
    boolean validateMark(int mark);
}
