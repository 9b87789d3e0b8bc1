/*
 * Holds a group list for an answer; getGroups returns the same list object passed to setGroups,
 * not a copy.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.Group;

import java.util.ArrayList;

/**
 * Group list; null until set.
 */
public class ResultGroups extends Result {

    private ArrayList<Group> groups;

    public ResultGroups() {
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }
}
