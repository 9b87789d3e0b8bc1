/*
 * Holds a lesson id with its theme text, both Serializable; the id is fixed at construction, while
 * setText replaces the text on the same object.
 */
package obvevex.ru.myjournal.data;

import java.io.Serializable;

/**
 * A lesson's theme; id is the lesson id.
 */
public class ThemeLesson implements Serializable {
    private int id;
    private String text;

    public ThemeLesson(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
