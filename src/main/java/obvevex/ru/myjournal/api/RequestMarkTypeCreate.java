/*
 * Creates a mark type for a lesson by POSTing its name, lesson id and score type id. The server's
 * echo of the new record is parsed into a LessonMarkType. Success is a 201 Created reply, and any
 * other status yields an empty ResultMarkTypeCreate with only the status code. An IOException or
 * JSONException yields null.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.LessonMarkType;
import obvevex.ru.myjournal.data.ScoreType;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMarkTypeCreate extends Request {
    private String name;
    private int lessonId;
    private int scoreTypeId;

    /**
     * The constructor takes its arguments in the order score type, lesson, name, which differs
     * from the order of the fields.
     */
    public RequestMarkTypeCreate(int scoreTypeId, int lessonId, String name) {
        this.name = name;
        this.lessonId = lessonId;
        this.scoreTypeId = scoreTypeId;
    }

    @Override
    public ResultMarkTypeCreate execute() {
        ResultMarkTypeCreate result = null;
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            // The lesson and the score type are sent as bare ids under the keys schedulelesson and
            // scoretype.
            json.put("schedulelesson", lessonId);
            json.put("scoretype", scoreTypeId);
            // The factor is always sent as 1.0, and callers cannot choose it.
            json.put("factor", 1.0);

            String request = getHost()+"/lesson_mark_type/";
            Log.d(TAG_THIS, request + System.getProperty("line.separator") + "json = " + json.toString());
            HttpURLConnection connection = initURLConnection(request, HTTP_METHOD.POST, json.toString());
            int responseCode = connection.getResponseCode();

            if(isResponseOk()) {
                JSONObject inJson = new JSONObject(Tools.readToString(connection.getInputStream()));
                result = parseJSON(inJson);
            } else {
                result =  new ResultMarkTypeCreate();
            }
            result.setHttpResponseCode(responseCode);
            result.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The reply nests scoretype as an object with an id and a name, even though the request sent
     * only the id.
     */
    private ResultMarkTypeCreate parseJSON(JSONObject root) throws JSONException {
        int id = root.getInt("id");
        String name = root.getString("name");
        int lesson_id = root.getInt("schedulelesson");
        JSONObject scoretype = root.getJSONObject("scoretype");
        int scoretype_id = scoretype.getInt("id");
        String scoretype_name = scoretype.getString("name");
        LessonMarkType lessonMarkType = new LessonMarkType(id, name, lesson_id, new ScoreType(scoretype_id, scoretype_name));
        
        return new ResultMarkTypeCreate(lessonMarkType);
    }

    /**
     * Creation counts as successful only on 201 Created.
     */
    @Override
    protected int getResponseCodeOk(){
        return HttpURLConnection.HTTP_CREATED;
    }
}
