package obvevex.ru.myjournal.event;

import obvevex.ru.myjournal.data.Note;

/**
 * Bus event carrying the note after it was created.
 */
public class EventNoteCreated {

    private Note note;

    public EventNoteCreated(Note note) {
        this.note = note;
    }

    public Note getNote() {
        return note;
    }
}
