package obvevex.ru.myjournal.data;

import java.util.ArrayList;

/**
 * One day of the schedule: its date (dd.MM.yyyy) and its lessons.
 */
public class LessonDate {
    private String date;
    private ArrayList<Lesson> lessons;

    public LessonDate(String date, ArrayList<Lesson> lessons) {
        this.date = date;
        this.lessons = lessons;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<Lesson> getLessons() {
        return lessons;
    }
}
