package obvevex.ru.myjournal.event;

import obvevex.ru.myjournal.data.Note;

/**
 * Bus event carrying the note after it was edited.
 */
public class EventNoteEdited {

    private Note note;

    public EventNoteEdited(Note note) {
        this.note = note;
    }

    public Note getNote() {
        return note;
    }
}
