/*
 * Result subtype holding the flattened lesson list that LessonsDeserializer builds and sets
 * through setLessons.
 */
package obvevex.ru.myjournal.api.pojo.lessons;

import obvevex.ru.myjournal.api.Result;

import java.util.List;

public class ResultGetLessons extends Result{
    List<LessonsElement> lessons;

    public List<LessonsElement> getLessons() {
        return lessons;
    }

    public void setLessons(List<LessonsElement> lessons) {
        this.lessons = lessons;
    }
}
