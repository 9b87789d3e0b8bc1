/*
 * Sets a lesson's theme with a PUT of {"theme": theme} to /lesson/{lessonId}/. The theme the
 * server returns is paired with the requested lesson id in a ResultSetLessonTheme. A failed status
 * gives an empty result carrying the code and flag. Success is 200 OK.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSetLessonTheme extends Request {
    private int lessonId;
    private String theme;

    public RequestSetLessonTheme(int lessonId, String theme) {
        this.lessonId = lessonId;
        this.theme = theme;
    }

    @Override
    public ResultSetLessonTheme execute() {
        ResultSetLessonTheme resultSetLessonTheme = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null theme sends an empty
            // object "{}".
            jsonObject.put("theme", theme);
            String data = jsonObject.toString();
            String url = getHost() + "/lesson/" + lessonId + "/";
            Log.d(TAG_THIS, "host = " + url);
            HttpURLConnection urlConnection = initURLConnection(url, Request.HTTP_METHOD.PUT, data);

            // getResponseCode() sends the PUT, body included, before the status is checked.
            int responseCode = urlConnection.getResponseCode();
            if (isResponseOk()) {
                String result = Tools.readToString(urlConnection.getInputStream());
                resultSetLessonTheme = parseJSON(new JSONObject(result));
            } else {
                resultSetLessonTheme = new ResultSetLessonTheme();
            }
            resultSetLessonTheme.setHttpResponseCode(responseCode);
            resultSetLessonTheme.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when an IOException or JSONException was caught.
        return resultSetLessonTheme;
    }

    private ResultSetLessonTheme parseJSON(JSONObject jsonObject) throws JSONException {
        // Only theme is read from the reply. The lesson id comes from this request's field, not
        // from the server.
        String theme = jsonObject.getString("theme");
        return new ResultSetLessonTheme(lessonId, theme);
    }

    @Override
    protected int getResponseCodeOk() {
        return HttpURLConnection.HTTP_OK;
    }
}
