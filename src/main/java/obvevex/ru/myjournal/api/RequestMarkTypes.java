/*
 * Fetches the mark types set up for one scheduled lesson with a GET on /lesson_mark_type/ and
 * turns the JSON array reply into a ResultMarkTypes. execute builds the URL from the host and the
 * lesson id and reads the body only when the status check passes; otherwise it returns an empty
 * result. In both cases the status code and the ok flag are copied onto the result. parseJSON maps
 * each array element to a LessonMarkType that carries a nested ScoreType.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.LessonMarkType;
import obvevex.ru.myjournal.data.ScoreType;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestMarkTypes extends Request {

    /**
     * Sent as the schedulelesson_id query parameter without any check, so zero or a negative id
     * goes to the server unchanged.
     */
    private int schedulelessonId;

    public RequestMarkTypes(int schedulelessonId) {
        this.schedulelessonId = schedulelessonId;
    }

    @Override
    public ResultMarkTypes execute() {
        ResultMarkTypes resultMarkTypes = null;
        try {
            String url = getHost() + "/lesson_mark_type/?schedulelesson_id=" + schedulelessonId;
            Log.d(TAG_THIS, url);
            HttpURLConnection urlConnection = initURLConnection(url, Request.HTTP_METHOD.GET, null);
            // getResponseCode() sends the request and waits for the status line, so it has to run
            // before the body is read.
            int responseCode = urlConnection.getResponseCode();
            if (isResponseOk()) {
                String result = Tools.readToString(urlConnection.getInputStream());
                // An empty array "[]" gives a result holding an empty list, not null. A malformed
                // body throws JSONException, which is caught below and makes the method return
                // null.
                resultMarkTypes = parseJSON(new JSONArray(result));
            } else {
                resultMarkTypes = new ResultMarkTypes();
            }
            resultMarkTypes.setHttpResponseCode(responseCode);
            resultMarkTypes.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultMarkTypes;
    }

    private ResultMarkTypes parseJSON(JSONArray jsonArray) throws JSONException {
        ArrayList<LessonMarkType> lessonMarkTypes = new ArrayList<LessonMarkType>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            // Every key read here is required: getInt, getString and getJSONObject throw
            // JSONException if it is missing, so one bad element discards the whole reply.
            JSONObject markTypeJSONObject = jsonArray.getJSONObject(index);
            int markTypeId = markTypeJSONObject.getInt("id");
            String markTypeName = markTypeJSONObject.getString("name");
            int scheduleLesson = markTypeJSONObject.getInt("schedulelesson");
            JSONObject scoreTypeJSONObject = markTypeJSONObject.getJSONObject("scoretype");
            int scoreTypeId = scoreTypeJSONObject.getInt("id");
            String scoreTypeName = scoreTypeJSONObject.getString("name");

            ScoreType scoreType = new ScoreType(scoreTypeId, scoreTypeName);
            LessonMarkType lessonMarkType = new LessonMarkType(markTypeId, markTypeName, scheduleLesson, scoreType);
            lessonMarkTypes.add(lessonMarkType);
        }
        return new ResultMarkTypes(lessonMarkTypes);
    }

    @Override
    protected int getResponseCodeOk() {
        return HttpURLConnection.HTTP_OK;
    }
}
