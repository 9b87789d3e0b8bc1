package obvevex.ru.myjournal.event;

import obvevex.ru.myjournal.data.Homework;

/**
 * Bus event carrying the homework after it was saved.
 */
public class EventHomeworkEdited {

    private Homework homework;

    public EventHomeworkEdited(Homework homework) {
        this.homework = homework;
    }

    public Homework getHomework() {
        return homework;
    }
}
