/*
 * Holds a note list for an answer; getNotes returns the same list object passed to setNotes, not a
 * copy.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.Note;

import java.util.ArrayList;

/**
 * Note list; null until set.
 */
public class ResultNotes extends Result {

    private ArrayList<Note> notes;

    public ResultNotes() {
    }

    public ArrayList<Note> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<Note> notes) {
        this.notes = notes;
    }
}
