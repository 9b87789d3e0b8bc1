package obvevex.ru.myjournal.data;

import java.util.ArrayList;

/**
 * One lesson column of a group's journal table, with the kinds of work given in that lesson.
 */
public class ClassColumn {
    private int teacherId;
    private int studycallId;
    private String theme;
    private ArrayList<MarkType> markTypes;
    private int disciplineGroupId;
    private boolean closed;
    // dd.MM.yyyy
    private String date;
    // id урока
    private int id;

    public ClassColumn(int teacherId, int studycallId, String theme, ArrayList<MarkType> markTypes, int disciplineGroupId, boolean closed, String date, int id) {
        this.teacherId = teacherId;
        this.studycallId = studycallId;
        this.theme = theme;
        this.markTypes = markTypes;
        this.disciplineGroupId = disciplineGroupId;
        this.closed = closed;
        this.date = date;
        this.id = id;
    }

    public ArrayList<MarkType> getMarkTypes() {
        return markTypes;
    }

    public String getDate() {
        return date;
    }

    /**
     * A kind of work in the lesson; its id keys the pupils' marks.
     */
    public static class MarkType {
        private String name;
        private int id;
        private ScoreType scoreType;

        public MarkType(String name, int id, ScoreType scoreType) {
            this.name = name;
            this.id = id;
            this.scoreType = scoreType;
        }

        public int getId() {
            return id;
        }
    }
}
