package obvevex.ru.myjournal.data;

/**
 * A kind of work in a lesson, marked on the given score type.
 */
public class LessonMarkType {
    private int id;
    private String name;
    // id урока (schedulelesson)
    private int lessonId;
    private ScoreType scoreType;

    public LessonMarkType(int id, String name, int lessonId, ScoreType scoreType) {
        this.id = id;
        this.name = name;
        this.lessonId = lessonId;
        this.scoreType = scoreType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ScoreType getScoreType() {
        return scoreType;
    }
}
