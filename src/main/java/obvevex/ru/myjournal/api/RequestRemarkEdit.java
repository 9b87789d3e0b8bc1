/*
 * Edits an existing pupil remark with a PUT of {"text", "pupil_id", "lesson_id"} to
 * /journal/pupil_remark/{remarkId}/ and parses the reply into a ChildRemark. The reply has the
 * same shape as the one for remark creation. Unlike creation, no schoolchild_id key is sent.
 * Success is 200 OK.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRemarkEdit extends Request {
    private int remarkId;
    private String text;
    private int pupilId;
    private int lessonId;

    /**
     * The parameter order differs from the field order: remark id, pupil id, lesson id, then text.
     */
    public RequestRemarkEdit(int remarkId, int pupilId, int lessonId, String text) {
        this.remarkId = remarkId;
        this.text = text;
        this.pupilId = pupilId;
        this.lessonId = lessonId;
    }

    @Override
    public ResultRemarkEdit execute() {
        ResultRemarkEdit resultRemarkEdit = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("text", text);
            jsonObject.put("pupil_id", pupilId);
            jsonObject.put("lesson_id", lessonId);
            String data = jsonObject.toString();
            // remarkId appears only in the path. The body carries the pupil and lesson ids, which
            // can move the remark if they differ from the stored ones.
            String url = getHost() + "/journal/pupil_remark/" + remarkId + "/";
            Log.d(TAG_THIS, url + System.getProperty("line.separator") + jsonObject.toString());
            HttpURLConnection urlConnection = initURLConnection(url, Request.HTTP_METHOD.PUT, data);
            int responseCode = urlConnection.getResponseCode();
            // A non-success status skips parsing and returns an empty ResultRemarkEdit carrying
            // only the code and flag.
            if (isResponseOk()) {
                String result = Tools.readToString(urlConnection.getInputStream());
                resultRemarkEdit = parseJSON(new JSONObject(result));
            } else {
                resultRemarkEdit = new ResultRemarkEdit();
            }
            resultRemarkEdit.setHttpResponseCode(responseCode);
            resultRemarkEdit.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when an IOException or JSONException was caught.
        return resultRemarkEdit;
    }

    private ResultRemarkEdit parseJSON(JSONObject jsonObject) throws JSONException {
        // All four keys are required. The ChildRemark is built from the server's echo rather than
        // from the values that were sent.
        int pupilRemarkId = jsonObject.getInt("pupil_remark_id");
        int pupilId = jsonObject.getInt("pupil_id");
        int lessonId = jsonObject.getInt("lesson_id");
        String text = jsonObject.getString("text");
        JournalLessonData.ChildRemark childRemark = new JournalLessonData.ChildRemark(pupilRemarkId, pupilId, text, lessonId);

        return new ResultRemarkEdit(childRemark);
    }

    @Override
    protected int getResponseCodeOk() {
        return HttpURLConnection.HTTP_OK;
    }
}
