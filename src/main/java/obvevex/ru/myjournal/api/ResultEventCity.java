/*
 * Result holding a list of EventCity entries plus the inherited HTTP code and OK flag. The list
 * stays null unless given to the constructor or set later.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.EventCity;

import java.util.ArrayList;

public class ResultEventCity extends Result {

    private ArrayList<EventCity> events;

    public ResultEventCity() {
    }

    public ResultEventCity(ArrayList<EventCity> events) {
        this.events = events;
    }

    public ArrayList<EventCity> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<EventCity> events) {
        this.events = events;
    }
}
