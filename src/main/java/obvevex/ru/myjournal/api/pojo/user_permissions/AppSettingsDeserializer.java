/*
 * Custom Gson deserializer that reads a JSON array of settings objects into a ResultAppSettings.
 * For each object it looks up every key by the name of an AppPermissionID constant and copies the
 * value through an AppSettings setter. The two role numbers become Role constants by ordinal.
 */
package obvevex.ru.myjournal.api.pojo.user_permissions;

import obvevex.ru.myjournal.api.pojo.user_permissions.PermissionTypes.AppPermissionID;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppSettingsDeserializer implements JsonDeserializer<ResultAppSettings> {
    private final String TAG_THIS = this.getClass().getSimpleName();
    @Override
    public ResultAppSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // The root must be an array; an object throws here.
        JsonArray array = json.getAsJsonArray();

        List<AppSettings> appSettingses = new ArrayList<>();
        for (int i = 0; i < array.size(); i++){

        JsonObject object = array.get(i).getAsJsonObject();
        AppSettings appSettings = new AppSettings();
        // If a key is missing, object.get returns null and the following getAs call throws, so all
        // six keys are required.
        appSettings.setCheckKTP(object.get(AppPermissionID.is_check_ktp.name()).getAsBoolean());
        // The number indexes Role.values(): 2 gives Teacher_and_Classroom_Teacher, while 3 or a
        // negative value throws ArrayIndexOutOfBoundsException.
        appSettings.setConductLessons(AppSettings.Role.values()[object.get(AppPermissionID.conducting_lessons.name()).getAsInt()]);
        appSettings.setDaysForEditing(object.get(AppPermissionID.days_for_score_editing.name()).getAsInt());
        appSettings.setPutAttendanceAndMark(object.get(AppPermissionID.put_attendance_and_mark.name()).getAsInt());
        appSettings.setSpecialMarks(object.get(AppPermissionID.enable_special_marks.name()).getAsBoolean());
        appSettings.setSetAttendance(AppSettings.Role.values()[object.get(AppPermissionID.set_attendance.name()).getAsInt()]);

            appSettingses.add(appSettings);
        }
        // An empty array yields a result with an empty list rather than null.
        return new ResultAppSettings(appSettingses);
    }
}
