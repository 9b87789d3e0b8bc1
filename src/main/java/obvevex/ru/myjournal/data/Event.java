package obvevex.ru.myjournal.data;

/**
 * Base of EventCity, EventMeeting and EventSchool; event_type is public and can also be set directly.
 */
public class Event {
    public int event_type; // тип события

    public int getEvent_type() {
        return event_type;
    }

    public void setEvent_type(int event_type) {
        this.event_type = event_type;
    }
}
