/*
 * Gathers everything loaded for one lesson in a single object: its state, date, theme, both
 * homework texts, its kinds of work, the pupils' rows, remarks keyed by pupil, and individual
 * homework. Only homework, theme and currentHomework have setters, so only these fields can be
 * replaced after construction. The lists and the map are returned as the same objects, so anyone
 * holding them can change their contents in place.
 */
package obvevex.ru.myjournal.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full detail of one lesson: mark types, pupils' rows, remarks, homework and individual homework.
 */
public class JournalLessonData {
    // id урока
    private int id;
    private boolean closed;
    private String date;
    // задание к следующему уроку
    private String homework;
    private String theme;
    /**
     * Uses ClassColumn's MarkType, so kinds of work here share the shape of journal columns,
     * including the id that keys the pupils' marks.
     */
    private ArrayList<ClassColumn.MarkType> markTypes;
    // ключ - id учащегося
    private HashMap<Integer, ChildRemark> childRemarks;
    private ArrayList<PupilClass> pupils;
    // задание, заданное на этот урок
    private String currentHomework;
    private ArrayList<IndividualHomework> individualHomeworks;

    /**
     * Stores each argument as given, with no copying and no null checks; the lists and the map are
     * kept by reference.
     */
    public JournalLessonData(int id, boolean closed, String date, String homework, String theme,
                             ArrayList<ClassColumn.MarkType> markTypes,
                             HashMap<Integer, ChildRemark> childRemarks,
                             ArrayList<PupilClass> pupils, String currentHomework,
                             ArrayList<IndividualHomework> individualHomeworks) {
        this.id = id;
        this.closed = closed;
        this.date = date;
        this.homework = homework;
        this.theme = theme;
        this.markTypes = markTypes;
        this.childRemarks = childRemarks;
        this.pupils = pupils;
        this.currentHomework = currentHomework;
        this.individualHomeworks = individualHomeworks;
    }

    public int getId() {
        return id;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getHomework() {
        return homework;
    }

    /**
     * This setter and the ones for theme and currentHomework only assign the field; they check
     * nothing, so a null is stored as is.
     */
    public void setHomework(String homework) {
        this.homework = homework;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public ArrayList<ClassColumn.MarkType> getMarkTypes() {
        return markTypes;
    }

    public HashMap<Integer, ChildRemark> getChildRemarks() {
        return childRemarks;
    }

    public ArrayList<PupilClass> getPupils() {
        return pupils;
    }

    public String getCurrentHomework() {
        return currentHomework;
    }

    public void setCurrentHomework(String currentHomework) {
        this.currentHomework = currentHomework;
    }

    public ArrayList<IndividualHomework> getIndividualHomeworks() {
        return individualHomeworks;
    }

    /**
     * Homework for some pupils of the lesson; childs holds their ids.
     */
    public static class IndividualHomework {
        private int id;
        private String description;
        /**
         * Ids of the pupils who get this homework; duplicates are not checked here.
         */
        private ArrayList<Integer> childs;

        public IndividualHomework(int id, String description, ArrayList<Integer> childs) {
            this.id = id;
            this.description = description;
            this.childs = childs;
        }

        public int getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public ArrayList<Integer> getChilds() {
            return childs;
        }
    }

    /**
     * A remark on one pupil in one lesson.
     */
    public static class ChildRemark implements Serializable {
        /**
         * Only id and text have getters; schoolchildId and lessonId are stored but not exposed by
         * this class.
         */
        private int id;
        private int schoolchildId;
        private String text;
        private int lessonId;

        public ChildRemark(int id, int schoolchildId, String text, int lessonId) {
            this.id = id;
            this.schoolchildId = schoolchildId;
            this.text = text;
            this.lessonId = lessonId;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }
}
