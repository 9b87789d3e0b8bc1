/*
 * Gson holder for the discipline group nested in a lesson: a default flag read from is_default,
 * the discipline, the class years it covers, an id and a name. Plain getters and setters expose
 * each field without checks or copies, so a returned list is the same object Gson filled in.
 */
package obvevex.ru.myjournal.api.pojo.lessons;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LessonElementDisciplineGroup  {

    @SerializedName("is_default")
    boolean isDefault;

    DisciplineGroupDiscipline discipline;
    List<ClassyearElement> classyear;
    long id;

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public DisciplineGroupDiscipline getDiscipline() {
        return discipline;
    }

    public void setDiscipline(DisciplineGroupDiscipline discipline) {
        this.discipline = discipline;
    }

    public List<ClassyearElement> getClassyear() {
        return classyear;
    }

    public void setClassyear(List<ClassyearElement> classyear) {
        this.classyear = classyear;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Declared after its accessors, but Gson binds fields by name, so its position does not
     * matter.
     */
    String name;
}
