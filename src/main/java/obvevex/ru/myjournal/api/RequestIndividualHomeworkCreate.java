/*
 * Creates an individual homework task for selected pupils by POSTing a JSON object built from the
 * constructor's lesson id, description and child ids. Success is 201 Created. On success the
 * echoed object is parsed into a JournalLessonData.IndividualHomework wrapped in
 * ResultIndividualHomeworkCreate. On any other status an empty result is returned. Both paths
 * record the status code and success flag.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestIndividualHomeworkCreate extends Request {

    private int lessonId;
    private String description;
    private ArrayList<Integer> childIds;

    public RequestIndividualHomeworkCreate(int lessonId, String description, ArrayList<Integer> childIds) {
        this.lessonId = lessonId;
        this.description = description;
        this.childIds = childIds;
    }

    @Override
    public ResultIndividualHomeworkCreate execute() {

        ResultIndividualHomeworkCreate result = null;

        try {

            // The body has the shape {"schedulelesson": lessonId, "description": description,
            // "children": [{"schoolchild": id}, …]}.
            JSONObject data = new JSONObject();

            data.put("schedulelesson", lessonId);
            data.put("description", description);

            final JSONArray list = new JSONArray();

            // childIds must not be null: the for-each would throw a NullPointerException, which
            // neither catch handles. An empty list sends an empty children array. For example, ids
            // 3 and 7 become [{"schoolchild":3},{"schoolchild":7}].
            for (Integer childId : childIds) {
                final JSONObject child = new JSONObject();
                child.put("schoolchild", childId);
                list.put(child);
            }

            data.put("children", list);
            final String body = data.toString();

            final String urlIndividualHomeworkCreate = getHost() + "/individual_home_works/";
            // The request body is logged together with the URL, separated by the platform line
            // separator.
            Log.d(TAG_THIS, urlIndividualHomeworkCreate + System.getProperty("line.separator") + data.toString());
            HttpURLConnection connection = initURLConnection(urlIndividualHomeworkCreate, HTTP_METHOD.POST, body);

            // Reading the status sends the POST with the body passed to initURLConnection.
            int httpResponseCode = connection.getResponseCode();

            if (isResponseOk()) {
                // Получим данные ответа от сервера (JSON)
                String JSONObjectString = Tools.readToString(connection.getInputStream());

                final JSONObject answer = new JSONObject(JSONObjectString);

                result = parseJSON(answer);
            } else {
                result = new ResultIndividualHomeworkCreate();
            }

            result.setHttpResponseCode(httpResponseCode);
            result.setIsResponseOk(isResponseOk());

        } catch (IOException e) {
            // On an IOException or JSONException, execute returns null.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads id, schedulelesson, description and the children array from the created object. Only
     * each child's schoolchild id goes into the pupil list, in server order. schedulelesson is
     * read but not passed on.
     */
    private ResultIndividualHomeworkCreate parseJSON(JSONObject data) throws JSONException {

        int id = data.getInt("id");
        int schedulelesson = data.getInt("schedulelesson");
        String description = data.getString("description");

        ArrayList<Integer> pupilsIDs = new ArrayList<>();
        final JSONArray childrenData = data.getJSONArray("children");

        for (int j = 0; j < childrenData.length(); j++) {
            JSONObject pupilData = childrenData.getJSONObject(j);
            int schoolchild = pupilData.getInt("schoolchild");
            String fullname = pupilData.getString("fullname");
            pupilsIDs.add(schoolchild);
        }

        JournalLessonData.IndividualHomework individualHomework = new JournalLessonData.IndividualHomework(id, description, pupilsIDs);

        return new ResultIndividualHomeworkCreate(individualHomework);
    }

    @Override
    protected int getResponseCodeOk() {
        // Creation counts as successful only on 201 Created, not 200.
        return HttpURLConnection.HTTP_CREATED;
    }
}
