/*
 * Holds one pupil row of a class table: index, class-year text, full name, id, marks per column,
 * period marks and the attendance list. Collections are stored by reference as passed in.
 * getSurname takes the surname to be the first space-separated word of the full name.
 */
package obvevex.ru.myjournal.data;

import java.util.ArrayList;
import java.util.HashMap;

public class PupilClass {
    //Индекс учащегося в таблице
    private int index;

    //Класс-год учащегося
    private String classyearStr;

    //Фамилия, Имя
    private String fullName;

    //Id учащегося
    private int id;

    //оценки по колонкам
    private HashMap<Integer, Mark> marks;

    //оценки за период (с типом периода и номером периода)
    private ArrayList<PeriodMark> periodMarks;

    //колонна с пропусками
    private ArrayList<Attendance> attendances;

    public PupilClass(int index, String classyearStr, String fullName, int id, HashMap<Integer, Mark> marks, ArrayList<PeriodMark> periodMarks, ArrayList<Attendance> attendances) {
        this.index = index;
        this.classyearStr = classyearStr;
        this.fullName = fullName;
        this.id = id;
        this.marks = marks;
        this.periodMarks = periodMarks;
        this.attendances = attendances;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getClassyearStr() {
        return classyearStr;
    }

    public void setClassyearStr(String classyearStr) {
        this.classyearStr = classyearStr;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public HashMap<Integer, Mark> getMarks() {
        return marks;
    }

    public void setMarks(HashMap<Integer, Mark> marks) {
        this.marks = marks;
    }

    public ArrayList<PeriodMark> getPeriodMarks() {
        return periodMarks;
    }

    public void setPeriodMarks(ArrayList<PeriodMark> periodMarks) {
        this.periodMarks = periodMarks;
    }

    public ArrayList<Attendance> getAttendances() {
        return attendances;
    }

    public void setAttendances(ArrayList<Attendance> attendances) {
        this.attendances = attendances;
    }

    public String getSurname() {
        if (fullName != null && !fullName.isEmpty()) {
            // Splits on a single space, so Ivanov Ivan gives Ivanov. A name with a leading space
            // gives an empty first word, so the result is empty.
            String[] params = fullName.split(" ");
            // split drops trailing empty strings, so a name made only of spaces yields an empty
            // array. That case falls to the else branch, which returns those spaces unchanged.
            if (params.length > 0) {
                return params[0];
            } else
                return fullName;
        } else {
            // Null or empty names give an empty string, never null.
            return "";
        }
    }
}
