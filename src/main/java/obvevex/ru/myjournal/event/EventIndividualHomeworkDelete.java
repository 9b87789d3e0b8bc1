/*
 * Immutable event that carries the integer id of an individual homework to delete.
 */
package obvevex.ru.myjournal.event;

public class EventIndividualHomeworkDelete {

    private int homeworkId;

    public EventIndividualHomeworkDelete(int homeworkId) {
        this.homeworkId = homeworkId;
    }

    public int getHomeworkId() {
        return homeworkId;
    }

}
