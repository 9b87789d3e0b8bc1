/*
 * Immutable event that carries only the integer id of a note.
 */
package obvevex.ru.myjournal.event;

public class EventNoteDeleted {

    private int id;

    public EventNoteDeleted(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
