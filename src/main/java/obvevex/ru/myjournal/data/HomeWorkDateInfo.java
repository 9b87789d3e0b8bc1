/*
 * Holds a lesson id, its call time and date strings, and the pupils of that lesson. All values
 * come in through the constructor and there are no setters. The getters return the stored
 * references, so the pupils list can still be changed in place through getPupils.
 */
package obvevex.ru.myjournal.data;

import java.util.ArrayList;

/**
 * A later lesson of the same group on which homework can be set, with the pupils of that lesson.
 */
public class HomeWorkDateInfo {
    // id урока
    private int id;
    private String studycallTime;
    private String studycallDate;
    private ArrayList<Pupil> pupils;

    public HomeWorkDateInfo(int id, String studycallTime, String studycallDate, ArrayList<Pupil> pupils) {
        this.id = id;
        this.studycallTime = studycallTime;
        this.studycallDate = studycallDate;
        this.pupils = pupils;
    }

    public int getId() {
        return id;
    }

    public String getStudycallTime() {
        return studycallTime;
    }

    public String getStudycallDate() {
        return studycallDate;
    }

    public ArrayList<Pupil> getPupils() {
        return pupils;
    }

    /**
     * Static, so a Pupil can be built without an enclosing HomeWorkDateInfo; it pairs an id with a
     * full name.
     */
    public static class Pupil {
        private int id;
        private String fullname;

        public Pupil(int id, String fullname) {
            this.id = id;
            this.fullname = fullname;
        }

        public int getId() {
            return id;
        }

        public String getFullname() {
            return fullname;
        }
    }
}
