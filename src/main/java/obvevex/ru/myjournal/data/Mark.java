package obvevex.ru.myjournal.data;

import java.io.Serializable;

/**
 * A pupil's mark for one kind of work. The comment may be null; the id is -1 for a mark read
 * back from a set-mark answer.
 */
public class Mark implements Serializable {
    private String comment;
    private int markTypeId;
    private int id;
    private String mark;

    public Mark(String comment, int markTypeId, int id, String mark) {
        this.comment = comment;
        this.markTypeId = markTypeId;
        this.id = id;
        this.mark = mark;
    }

    public String getComment() {
        return comment;
    }

    public int getMarkTypeId() {
        return markTypeId;
    }

    public int getId() {
        return id;
    }

    public String getMark() {
        return mark;
    }
}
