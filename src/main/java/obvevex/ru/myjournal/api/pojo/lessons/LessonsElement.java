/*
 * Gson holder for one lesson from the lessons response: its discipline group, begin and end times,
 * index, closed flag, office, date and id. Snake-case keys are mapped through SerializedName and
 * the rest by field name. Times and date stay raw strings, so any parsing happens in callers.
 */
package obvevex.ru.myjournal.api.pojo.lessons;

import com.google.gson.annotations.SerializedName;

public class LessonsElement {
    /**
     * Nested object, parsed with the field mappings of LessonElementDisciplineGroup.
     */
    @SerializedName("discipline_group")
    LessonElementDisciplineGroup disciplineGroup;

    /**
     * Stored as the text received; no format is checked.
     */
    @SerializedName("time_end")
    String timeEnd;

    @SerializedName("time_begin")
    String timeBegin;

    /**
     * Binds by exact field name, as do the fields below; a missing key leaves 0, false or null.
     */
    int index;
    boolean closed;
    LessonsElementOffice office;
    String date;
    long id;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public LessonsElementOffice getOffice() {
        return office;
    }

    public void setOffice(LessonsElementOffice office) {
        this.office = office;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }




    public String getTimeBegin() {
        return timeBegin;
    }

    public void setTimeBegin(String timeBegin) {
        this.timeBegin = timeBegin;
    }




    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }



    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public LessonElementDisciplineGroup getDisciplineGroup() {
        return disciplineGroup;
    }

    public void setDisciplineGroup(LessonElementDisciplineGroup disciplineGroup) {
        this.disciplineGroup = disciplineGroup;
    }


    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }
}
