package obvevex.ru.myjournal.event;

import obvevex.ru.myjournal.data.Note;

/**
 * Bus event carrying the note to open in the edit dialog; null opens it to create a new one.
 */
public class EventOpenNotesEdit {

    private Note note;

    public EventOpenNotesEdit(Note note) {
        this.note = note;
    }

    public Note getNote() {
        return note;
    }
}
