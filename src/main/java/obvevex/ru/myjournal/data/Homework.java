/*
 * Serializable record of one homework text tied to a lesson id, with a flag for whether it is the
 * current assignment.
 */
package obvevex.ru.myjournal.data;

import java.io.Serializable;

/**
 * Домашнее задание
 */
public class Homework implements Serializable {

    // Id урока
    private int lessonId;

    // Признак текущего задания
    private boolean isCurrent;

    // Текст
    private String text;

    public Homework(int lessonId, boolean isCurrent, String text) {

        this.lessonId = lessonId;
        this.isCurrent = isCurrent;
        this.text = text;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    /**
     * The setter is named setIsCurrent while the getter is isCurrent(), so code that looks for
     * setCurrent will not find it.
     */
    public void setIsCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
