package obvevex.ru.myjournal.event;

import obvevex.ru.myjournal.data.Group;

/**
 * Bus event carrying the group picked in the groups dialog.
 */
public class EventGroupSelected {

    private Group group;

    public EventGroupSelected(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }
}
