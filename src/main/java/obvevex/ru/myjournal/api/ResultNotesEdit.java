/*
 * Result of editing a note. It holds the Note with the inherited code and OK flag.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.Note;

public class ResultNotesEdit extends Result {

	private Note note;

	public ResultNotesEdit(){
		super();
	}

	public ResultNotesEdit(Note note){
		this.note = note;
	}

	public Note getNote() {
		return this.note;
	}

	public void setNote(Note note) {
		this.note = note;
	}
}
