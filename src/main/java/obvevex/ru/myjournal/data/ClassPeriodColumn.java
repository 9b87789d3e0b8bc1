/*
 * Holds the data of one period column in a class journal table, such as a term or half-year
 * column: its scale and subperiod-type ids, column number, date, name and closed flag. The
 * constructor stores each argument as given with no checks. Every field has a public getter and
 * setter, so any part can be changed after construction.
 */
package obvevex.ru.myjournal.data;

public class ClassPeriodColumn {
    //id шкалы
    private int scoretypeId;

    //id дня дисциплины
    private int disciplineGroupId;

    //признак закрытия колонки
    private boolean closed;

    //дата под колонкой
    private String dateIDD;

    //название колонки Подуровень.Тип подуровня, напр. 1 четверть, Полугодие 1
    private String name;

    //id Типа подуровня
    private int subperiodtypeId;

    //Номер колонки
    private int subperiodIdx;

    //тип подуровня
    private String subperiodtypeNAME;

    public ClassPeriodColumn(int scoretypeId,
    int disciplineGroupId,
    boolean closed,
    String date,
    String name,
    int subperiodtypeId,
    int subperiodIdx
    , String subperiodtypeName) {
        this.scoretypeId = scoretypeId;
        this.disciplineGroupId = disciplineGroupId;
        this.closed = closed;
        // The constructor's date argument is stored in dateIDD, which getDate and setDate read and
        // write; no accessor uses the field's own name.
        this.dateIDD = date;
        this.name = name;
        this.subperiodtypeId = subperiodtypeId;
        this.subperiodIdx = subperiodIdx;
        // The last constructor argument, subperiodtypeName, fills subperiodtypeNAME, which
        // getSubperiodtypeName and setSubperiodtypeName expose.
        this.subperiodtypeNAME = subperiodtypeName;
    }

    public int getScoretypeId() {
        return scoretypeId;
    }

    public void setScoretypeId(int scoretypeId) {
        this.scoretypeId = scoretypeId;
    }

    public int getDisciplineGroupId() {
        return disciplineGroupId;
    }

    public void setDisciplineGroupId(int disciplineGroupId) {
        this.disciplineGroupId = disciplineGroupId;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Only flips the flag; nothing here stops other fields of a closed column from being changed.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public String getDate() {
        return dateIDD;
    }

    public void setDate(String date) {
        this.dateIDD = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSubperiodtypeId() {
        return subperiodtypeId;
    }

    public void setSubperiodtypeId(int subperiodtypeId) {
        this.subperiodtypeId = subperiodtypeId;
    }

    public int getSubperiodIdx() {
        return subperiodIdx;
    }

    public void setSubperiodIdx(int subperiodIdx) {
        this.subperiodIdx = subperiodIdx;
    }

    public String getSubperiodtypeName() {
        return subperiodtypeNAME;
    }

    public void setSubperiodtypeName(String subperiodType) {
        this.subperiodtypeNAME = subperiodType;
    }
}
