/*
 * Result holding a list of ScoreType entries with the inherited HTTP code and OK flag. The list is
 * null after the no-argument constructor.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.ScoreType;

import java.util.ArrayList;

public class ResultScoreTypes extends Result {

	private ArrayList<ScoreType> scoreTypes;

	public ResultScoreTypes() {
	}

	public ResultScoreTypes(ArrayList<ScoreType> scoreTypes) {
		this.scoreTypes = scoreTypes;
	}

	public ArrayList<ScoreType> getScoreTypes() {
		return scoreTypes;
	}

	public void setScoreTypes(ArrayList<ScoreType> scoreTypes) {
		this.scoreTypes = scoreTypes;
	}
}
