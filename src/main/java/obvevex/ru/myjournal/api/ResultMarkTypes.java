/*
 * Result holding a list of LessonMarkType entries with the inherited HTTP code and OK flag. The
 * list stays null when the no-argument constructor is used and nothing is set.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.LessonMarkType;

import java.util.ArrayList;

public class ResultMarkTypes extends Result {

	private ArrayList<LessonMarkType> lessonMarkTypes;

	public ResultMarkTypes() {
	}

	public ResultMarkTypes(ArrayList<LessonMarkType> lessonMarkTypes) {
		this.lessonMarkTypes = lessonMarkTypes;
	}

	public ArrayList<LessonMarkType> getLessonMarkTypes() {
		return lessonMarkTypes;
	}

	public void setLessonMarkTypes(ArrayList<LessonMarkType> lessonMarkTypes) {
		this.lessonMarkTypes = lessonMarkTypes;
	}
}
