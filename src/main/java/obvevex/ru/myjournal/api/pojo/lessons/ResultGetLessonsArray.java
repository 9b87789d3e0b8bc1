/*
 * Plain holder for a lessons list, without the Result base that ResultGetLessons extends.
 */
package obvevex.ru.myjournal.api.pojo.lessons;

import java.util.List;

public class ResultGetLessonsArray {
    List<LessonsElement> lessons;

    public List<LessonsElement> getLessons() {
        return lessons;
    }

    public void setLessons(List<LessonsElement> lessons) {
        this.lessons = lessons;
    }
}
