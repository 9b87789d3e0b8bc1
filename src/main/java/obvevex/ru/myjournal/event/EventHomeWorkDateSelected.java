/*
 * Mutable event that carries the HomeWorkDateInfo of a selected homework date; its getter and
 * setter read and replace that single reference.
 */
package obvevex.ru.myjournal.event;

import obvevex.ru.myjournal.data.HomeWorkDateInfo;

public class EventHomeWorkDateSelected {

    private HomeWorkDateInfo homeWorkDateInfo;

    public EventHomeWorkDateSelected(HomeWorkDateInfo homeWorkDateInfo) {
        this.homeWorkDateInfo = homeWorkDateInfo;
    }

    public HomeWorkDateInfo getHomeWorkDateInfo() {
        return homeWorkDateInfo;
    }

    public void setHomeWorkDateInfo(HomeWorkDateInfo homeWorkDateInfo) {
        this.homeWorkDateInfo = homeWorkDateInfo;
    }
}
