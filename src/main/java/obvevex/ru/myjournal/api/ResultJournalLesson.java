/*
 * Result wrapping a JournalLessonData object with the inherited HTTP code and OK flag. The data is
 * null when built empty.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.JournalLessonData;

public class ResultJournalLesson extends Result {

	private JournalLessonData data;

	public ResultJournalLesson() {
		super();
	}

	public ResultJournalLesson(JournalLessonData data) {
		super();
		this.data = data;
	}

	public JournalLessonData getData() {
		return this.data;
	}

	public void setData(JournalLessonData data) {
		this.data = data;
	}
}
