package obvevex.ru.myjournal.api;

/**
 * The theme the server stored for a lesson; theme is null when built with the no-arg constructor.
 */
public class ResultSetLessonTheme extends Result {

    private int lessonId;
    private String theme;

    public ResultSetLessonTheme() {
    }

    public ResultSetLessonTheme(int lessonId, String theme) {
        this.lessonId = lessonId;
        this.theme = theme;
    }

    public String getTheme() {
        return theme;
    }
}
