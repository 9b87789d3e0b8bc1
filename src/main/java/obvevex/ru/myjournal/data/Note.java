/*
 * Holds one note's id, its creation time string and its text. Only the text can change after
 * construction, through setText.
 */
package obvevex.ru.myjournal.data;

import java.io.Serializable;

/**
 * A teacher's note; created is the server's yyyy-MM-dd'T'HH:mm:ss time.
 */
public class Note implements Serializable {
    private int id;
    private String created;
    private String text;

    public Note(int id, String created, String text) {
        this.id = id;
        this.created = created;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the raw created string unparsed; any date handling is left to the caller.
     */
    public String getCreatedDate() {
        return created;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
