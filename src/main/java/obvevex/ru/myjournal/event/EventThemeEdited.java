/*
 * Event that wraps one ThemeLesson reference, set by the constructor and replaceable with the
 * setter.
 */
package obvevex.ru.myjournal.event;

import obvevex.ru.myjournal.data.ThemeLesson;

public class EventThemeEdited {

    private ThemeLesson theme;

    public EventThemeEdited(ThemeLesson theme) {
        this.theme = theme;
    }

    public ThemeLesson getTheme() {
        return theme;
    }

    public void setTheme(ThemeLesson theme) {
        this.theme = theme;
    }

}
