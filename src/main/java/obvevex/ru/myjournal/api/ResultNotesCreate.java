package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.Note;

public class ResultNotesCreate extends Result {

	/**
	 * Holds the created Note; getNote and setNote use this field.
	 */
	private Note node;

	public ResultNotesCreate(){
		super();
	}

	public ResultNotesCreate(Note node){
		this.node = node;
	}

	public Note getNote() {
		return this.node;
	}

	public void setNote(Note node) {
		this.node = node;
	}
}
