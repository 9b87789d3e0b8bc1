/*
 * Request body carrying only a closed flag, written under the JSON key closed. The no-argument
 * constructor lets Gson read it back.
 */
package obvevex.ru.myjournal.api.pojo.lessons;

import com.google.gson.annotations.SerializedName;

public class FinishLessonJSON {

    @SerializedName("closed")
    boolean closed;

    public FinishLessonJSON(boolean closed) {
        this.closed = closed;
    }

    public FinishLessonJSON() {
    }

    public boolean isClosed() {

        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }
}
