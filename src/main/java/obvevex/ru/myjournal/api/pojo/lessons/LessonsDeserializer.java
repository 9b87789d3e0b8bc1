/*
 * Custom Gson deserializer that turns a JSON object whose values are arrays of lessons into one
 * ResultGetLessons. Each member's key is ignored. Every array is gathered first, and then each
 * element is handed back to Gson as a LessonsElement, so the result is ordered by the object's
 * keys and then by array position.
 */
package obvevex.ru.myjournal.api.pojo.lessons;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LessonsDeserializer implements JsonDeserializer<ResultGetLessons> {
    private final String TAG_THIS = this.getClass().getSimpleName();
    @Override
    public ResultGetLessons deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The root must be a JSON object; an array or primitive throws here.
        JsonObject jsonObject = json.getAsJsonObject();

        List<JsonArray> jsonArrayList = new ArrayList<>();

        List<LessonsElement> list = new ArrayList<>();
        // A value that is not an array makes getAsJsonArray throw, which aborts the whole parse.
        for (Map.Entry<String, JsonElement> element: jsonObject.entrySet()){


            jsonArrayList.add(
                    element.getValue().getAsJsonArray()
            );
        }
        for (JsonArray jsonArray : jsonArrayList){
            for (int i = 0; i < jsonArray.size(); i++){
                // Delegating to the context applies the same Gson field mappings and adapters; for
                // example {"a":[x,y],"b":[z]} yields [x,y,z].
                LessonsElement lessonsElement = context.deserialize(jsonArray.get(i), LessonsElement.class);

                list.add(lessonsElement);
            }
        }

        ResultGetLessons result = new ResultGetLessons();
        result.setLessons(list);
        return result;
    }
}
