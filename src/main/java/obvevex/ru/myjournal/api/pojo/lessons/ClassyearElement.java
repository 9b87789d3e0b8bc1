/*
 * Gson data holder for one class-year entry: level index, id and letter.
 */
package obvevex.ru.myjournal.api.pojo.lessons;

import com.google.gson.annotations.SerializedName;

public class ClassyearElement {
    @SerializedName("level_index")
    int levelIndex;

    long id;
    String letter;
}
