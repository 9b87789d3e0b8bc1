/*
 * Request body with two homework strings. The snake-case field names are the JSON keys when Gson
 * serializes it, so renaming a field changes what is sent.
 */
package obvevex.ru.myjournal.api.pojo.lessons;

public class PostHomeworkJson {
    private String current_homework;
    private String homework;

    public PostHomeworkJson() {
    }

    public PostHomeworkJson(String current_homework, String homework) {
        this.current_homework = current_homework;
        this.homework = homework;
    }

    public String getCurrent_homework() {
        return current_homework;
    }

    public void setCurrent_homework(String current_homework) {
        this.current_homework = current_homework;
    }

    public String getHomework() {
        return homework;
    }

    public void setHomework(String homework) {
        this.homework = homework;
    }
}
