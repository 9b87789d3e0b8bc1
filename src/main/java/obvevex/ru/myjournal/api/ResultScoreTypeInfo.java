package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.ScoreInfo;

/**
 * One score type's definition; null when built with the no-arg constructor.
 */
public class ResultScoreTypeInfo extends Result {

    private ScoreInfo scoreInfo;

    public ResultScoreTypeInfo() {
    }

    public ResultScoreTypeInfo(ScoreInfo scoreInfo) {
        this.scoreInfo = scoreInfo;
    }

    public ScoreInfo getScoreInfo() {
        return scoreInfo;
    }
}
