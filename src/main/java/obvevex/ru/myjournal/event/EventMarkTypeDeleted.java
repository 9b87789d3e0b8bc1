/*
 * Event that holds the id of a deleted mark type; the constructor sets the id and the setter can
 * replace it.
 */
package obvevex.ru.myjournal.event;

public class EventMarkTypeDeleted {

    private int markTypeId;

    public EventMarkTypeDeleted(int markTypeId) {
        this.markTypeId = markTypeId;
    }

    public int getMarkTypeId() {
        return markTypeId;
    }

    public void setMarkTypeId(int markTypeId) {
        this.markTypeId = markTypeId;
    }
}
