package obvevex.ru.myjournal.api.pojo.lessons;

/**
 * Gson fills this from a discipline group's "discipline" object; the keys match the field names.
 */
public class DisciplineGroupDiscipline {
    long id;
    String name;
}
