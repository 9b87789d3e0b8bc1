/*
 * Result holding a list of EventSchool entries plus the inherited HTTP code and OK flag. The list
 * is null until passed in or set.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.EventSchool;

import java.util.ArrayList;

public class ResultEventSchool extends Result {

    private ArrayList<EventSchool> events;

    public ResultEventSchool() {
    }

    public ResultEventSchool(ArrayList<EventSchool> events) {
        this.events = events;
    }

    public ArrayList<EventSchool> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<EventSchool> events) {
        this.events = events;
    }
}
