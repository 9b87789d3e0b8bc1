/*
 * Holder for one set of app settings: roles for conducting lessons and for setting attendance, the
 * KTP check and special-marks flags, an attendance-and-mark value, and an editing window in days.
 * The SerializedName keys match the AppPermissionID names, but AppSettingsDeserializer fills this
 * class through its setters rather than by reflection.
 */
package obvevex.ru.myjournal.api.pojo.user_permissions;

import com.google.gson.annotations.SerializedName;

public class AppSettings  {



    @SerializedName("conducting_lessons")
    Role conductLessons;

    @SerializedName("is_check_ktp")
    boolean checkKTP;

    @SerializedName("enable_special_marks")
    boolean specialMarks;

    @SerializedName("set_attendance")
    Role setAttendance;

    @SerializedName("put_attendance_and_mark")
    int putAttendanceAndMark;

    @SerializedName("days_for_score_editing")
    int daysForEditing;



    public Role getConductLessons() {
        return conductLessons;
    }

    public void setConductLessons(Role conductLessons) {
        this.conductLessons = conductLessons;
    }

    public boolean isCheckKTP() {
        return checkKTP;
    }

    public void setCheckKTP(boolean checkKTP) {
        this.checkKTP = checkKTP;
    }

    public boolean isSpecialMarks() {
        return specialMarks;
    }

    public void setSpecialMarks(boolean specialMarks) {
        this.specialMarks = specialMarks;
    }

    public Role getSetAttendance() {
        return setAttendance;
    }

    public void setSetAttendance(Role setAttendance) {
        this.setAttendance = setAttendance;
    }

    public int getPutAttendanceAndMark() {
        return putAttendanceAndMark;
    }

    public void setPutAttendanceAndMark(int putAttendanceAndMark) {
        this.putAttendanceAndMark = putAttendanceAndMark;
    }

    public int getDaysForEditing() {
        return daysForEditing;
    }

    public void setDaysForEditing(int daysForEditing) {
        this.daysForEditing = daysForEditing;
    }

    /**
     * Order matters because AppSettingsDeserializer maps numbers to roles by ordinal: 0 is
     * Teacher, 1 is Classroom_Teacher and 2 is Teacher_and_Classroom_Teacher. Reordering or
     * inserting constants changes every parsed role.
     */
    public enum Role {
        Teacher, Classroom_Teacher, Teacher_and_Classroom_Teacher
    }
}
