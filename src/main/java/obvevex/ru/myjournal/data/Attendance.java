package obvevex.ru.myjournal.data;

import java.io.Serializable;

/**
 * An attendance mark. In the dictionary and in a set-attendance answer the id is the attendance
 * type; in a pupil's row (journal, lesson) the name is the type and the id is the lesson.
 */
public class Attendance implements Serializable {
    private String name;
    private int id;

    public Attendance(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
