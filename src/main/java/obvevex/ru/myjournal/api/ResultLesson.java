/*
 * Result holding a list of LessonDate entries with the inherited HTTP code and OK flag. The list
 * is null after the no-argument constructor.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.LessonDate;

import java.util.ArrayList;

public class ResultLesson extends Result {

	private ArrayList<LessonDate> lessons;

	public ResultLesson() {
	}

	public ResultLesson(ArrayList<LessonDate> lessons) {
		this.lessons = lessons;
	}

	public ArrayList<LessonDate> getLessons() {
		return lessons;
	}

	public void setLessons(ArrayList<LessonDate> lessons) {
		this.lessons = lessons;
	}
}
