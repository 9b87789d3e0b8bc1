package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.Note;

public class ResultNotesEdit extends Result {

	/**
	 * Holds the edited Note, read through getNote and setNote.
	 */
	private Note node;

	public ResultNotesEdit(){
		super();
	}

	public ResultNotesEdit(Note node){
		this.node = node;
	}

	public Note getNote() {
		return this.node;
	}

	public void setNote(Note node) {
		this.node = node;
	}
}
