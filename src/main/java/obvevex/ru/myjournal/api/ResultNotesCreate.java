/*
 * Result of creating a note. It holds the Note with the inherited code and OK flag.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.Note;

public class ResultNotesCreate extends Result {

	private Note note;

	public ResultNotesCreate(){
		super();
	}

	public ResultNotesCreate(Note note){
		this.note = note;
	}

	public Note getNote() {
		return this.note;
	}

	public void setNote(Note note) {
		this.note = note;
	}
}
