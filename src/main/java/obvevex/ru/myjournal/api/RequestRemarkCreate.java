/*
 * Adds a remark for one pupil on one lesson by POSTing JSON to /journal/pupil_remark/. The 201
 * reply is parsed into a JournalLessonData.ChildRemark. A non-201 status gives an empty
 * ResultRemarkCreate that carries only the code and flag.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRemarkCreate extends Request {
    private String text;
    private int pupilId;
    private int lessonId;

    public RequestRemarkCreate(int pupilId, int lessonId, String text) {
        this.pupilId = pupilId;
        this.lessonId = lessonId;
        this.text = text;
    }

    @Override
    public ResultRemarkCreate execute() {
        ResultRemarkCreate resultRemarkCreate = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("text", text);
            jsonObject.put("pupil_id", pupilId);
            // The same pupil id is sent under both the pupil_id and schoolchild_id keys.
            jsonObject.put("schoolchild_id", pupilId);
            jsonObject.put("lesson_id", lessonId);
            String data = jsonObject.toString();
            String url = getHost() + "/journal/pupil_remark/";
            Log.d(TAG_THIS, url + System.getProperty("line.separator") + jsonObject.toString());
            HttpURLConnection urlConnection = initURLConnection(url, Request.HTTP_METHOD.POST, data);
            // getResponseCode() performs the POST, including writing the body, before the status
            // is checked.
            int responseCode = urlConnection.getResponseCode();
            if (isResponseOk()) {
                String result = Tools.readToString(urlConnection.getInputStream());
                resultRemarkCreate = parseJSON(new JSONObject(result));
            } else {
                resultRemarkCreate = new ResultRemarkCreate();
            }
            resultRemarkCreate.setHttpResponseCode(responseCode);
            resultRemarkCreate.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when an IOException or JSONException was caught.
        return resultRemarkCreate;
    }

    private ResultRemarkCreate parseJSON(JSONObject jsonObject) throws JSONException {
        // The reply has to contain pupil_remark_id, pupil_id, lesson_id and text. A missing key
        // throws, and execute then returns null.
        int pupilRemarkId = jsonObject.getInt("pupil_remark_id");
        int pupilId = jsonObject.getInt("pupil_id");
        int lessonId = jsonObject.getInt("lesson_id");
        String text = jsonObject.getString("text");
        // The constructor argument order is remark id, pupil id, text, lesson id, which differs
        // from the order the keys are read in.
        JournalLessonData.ChildRemark childRemark = new JournalLessonData.ChildRemark(pupilRemarkId, pupilId, text, lessonId);

        return new ResultRemarkCreate(childRemark);
    }

    @Override
    protected int getResponseCodeOk() {
        return HttpURLConnection.HTTP_CREATED;
    }
}
