/*
 * Holds three display strings for an event participant. All are set in the constructor and there
 * are no setters, so an instance does not change after it is built.
 */
package obvevex.ru.myjournal.data;

/**
 * A pupil taking part in a school event.
 */
public class PupilEvent {
    private String fullName;
    private String schoolName;
    private String classYear;

    public PupilEvent(String fullName, String schoolName, String classYear) {
        this.fullName = fullName;
        this.schoolName = schoolName;
        this.classYear = classYear;
    }

    public String getFullName() {
        return fullName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getClassYear() {
        return classYear;
    }
}
