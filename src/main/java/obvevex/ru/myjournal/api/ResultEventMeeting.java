/*
 * Result holding a list of EventMeeting entries plus the inherited HTTP code and OK flag. The list
 * is null when built with the no-argument constructor.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.EventMeeting;

import java.util.ArrayList;

public class ResultEventMeeting extends Result {

    private ArrayList<EventMeeting> events;

    public ResultEventMeeting() {
    }

    public ResultEventMeeting(ArrayList<EventMeeting> events) {
        this.events = events;
    }

    public ArrayList<EventMeeting> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<EventMeeting> events) {
        this.events = events;
    }
}
