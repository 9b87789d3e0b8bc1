/*
 * Holds a score type's id and name, both set only in the constructor and read through getters; the
 * class is Serializable.
 */
package obvevex.ru.myjournal.data;

import java.io.Serializable;

/**
 * Шкала оценивания: id and name only.
 */
public class ScoreType implements Serializable {
    private int id;
    private String name;

    public ScoreType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
