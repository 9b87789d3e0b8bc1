/*
 * Result wrapping a ClassesData object with the inherited HTTP code and OK flag. The data is null
 * until set.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.ClassesData;

public class ResultJournal extends Result {

	private ClassesData data;

	public ResultJournal() {
		super();
	}

	public ResultJournal(ClassesData data) {
		super();
		this.data = data;
	}

	public ClassesData getData() {
		return this.data;
	}

	public void setData(ClassesData data) {
		this.data = data;
	}
}
