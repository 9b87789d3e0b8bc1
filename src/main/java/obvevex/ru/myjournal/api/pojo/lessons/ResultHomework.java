package obvevex.ru.myjournal.api.pojo.lessons;

import obvevex.ru.myjournal.api.Result;

/**
 * Answer of a homework edit; the same two fields as PostHomeworkJson.
 */
public class ResultHomework extends Result {
    private String current_homework;
    private String homework;

    public ResultHomework() {
    }

    public String getCurrent_homework() {
        return current_homework;
    }

    public String getHomework() {
        return homework;
    }
}
