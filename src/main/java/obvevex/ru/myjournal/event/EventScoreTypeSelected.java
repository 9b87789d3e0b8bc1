package obvevex.ru.myjournal.event;

import obvevex.ru.myjournal.data.ScoreType;

/**
 * Bus event carrying the score type picked in the score types dialog.
 */
public class EventScoreTypeSelected {

    private ScoreType scoreType;

    public EventScoreTypeSelected(ScoreType scoreType) {
        this.scoreType = scoreType;
    }

    public ScoreType getScoreType() {
        return scoreType;
    }
}
