/*
 * Gson holder wrapping a list of class-year entries under the key classyear.
 */
package obvevex.ru.myjournal.api.pojo.lessons;

import java.util.List;

public class DisciplineGroupClassyear {
    List<ClassyearElement> classyear;
}
