package obvevex.ru.myjournal.api.pojo.lessons;

/**
 * Gson fills this from a lesson's "office" object; the keys match the field names.
 */
public class LessonsElementOffice {
    String purpose;
    String location;
    long id;
    String number;
}
