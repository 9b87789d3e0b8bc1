/*
 * Gets the homework dates for one schedule lesson with a GET request and turns them into
 * HomeWorkDateInfo entries. Each entry carries the pupils it applies to. The lesson id from the
 * constructor becomes the schedule_lesson_id query parameter. Parsing happens only when the
 * response is ok; any other status yields an empty ResultHomeWorkDates. The status code and
 * success flag are added before the result is returned.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.HomeWorkDateInfo;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHomeWorkDates extends Request {

    private int lessonId;

    public RequestHomeWorkDates(int lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public ResultHomeWorkDates execute() {

        ResultHomeWorkDates result = null;

        try {
            // For lessonId 42 the query ends in "?schedule_lesson_id=42".
            final String urlHomeworkDates = getHost() + "/user/journal/home_work_dates/" + "?schedule_lesson_id=" + lessonId;
            Log.d(TAG_THIS, urlHomeworkDates);
            HttpURLConnection connection = initURLConnection(urlHomeworkDates, HTTP_METHOD.GET, null);

            // The status read sends the request and must precede the success check.
            int httpResponseCode = connection.getResponseCode();

            if (isResponseOk()) {
                // Получим данные ответа от сервера (JSON)
                String JSONString = Tools.readToString(connection.getInputStream());

                final JSONArray data = new JSONArray(JSONString);

                result = parseJSON(data);
            } else {
                result = new ResultHomeWorkDates();
            }

            result.setHttpResponseCode(httpResponseCode);
            result.setIsResponseOk(isResponseOk());

        } catch (IOException e) {
            // These handlers print the trace only, so execute returns null on any network or JSON
            // error.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each element gives an id, a studycall_time, a studycall_date and a nested pupils array of id
     * and fullname pairs. An empty top-level array yields an empty list. A date with an empty
     * pupils array still gets an entry with no pupils.
     */
    private ResultHomeWorkDates parseJSON(JSONArray data) throws JSONException {

        ResultHomeWorkDates result = new ResultHomeWorkDates();

        ArrayList<HomeWorkDateInfo> datesInfo = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {

            JSONObject dateData = data.getJSONObject(i);

            int id = dateData.getInt("id");
            String studycall_time = dateData.getString("studycall_time");
            String studycall_date = dateData.getString("studycall_date");

            final JSONArray dataPupils = dateData.getJSONArray("pupils");
            ArrayList<HomeWorkDateInfo.Pupil> pupils = new ArrayList<>();

            // Pupils keep the server's order. A missing id or fullname on any pupil aborts the
            // whole parse.
            for (int j = 0; j < dataPupils.length(); j++) {
                JSONObject pupilData = dataPupils.getJSONObject(j);

                int pupilId = pupilData.getInt("id");
                String fullname = pupilData.getString("fullname");
                HomeWorkDateInfo.Pupil pupil = new HomeWorkDateInfo.Pupil(pupilId, fullname);
                pupils.add(pupil);
            }

            HomeWorkDateInfo dateInfo = new HomeWorkDateInfo(id, studycall_time, studycall_date, pupils);
            datesInfo.add(dateInfo);
        }

        result.setData(datesInfo);

        return result;
    }

    @Override
    protected int getResponseCodeOk() {
        // Success is 200 OK.
        return HttpURLConnection.HTTP_OK;
    }
}
