package obvevex.ru.myjournal.api.pojo.lessons;

import obvevex.ru.myjournal.api.Result;

/**
 * Answer of closing or reopening a lesson: {"closed": ...}, the lesson's state afterwards.
 */
public class ResultFinishLesson extends Result {

    private boolean closed;

    public ResultFinishLesson() {
    }

    public boolean isClosed() {
        return closed;
    }
}
