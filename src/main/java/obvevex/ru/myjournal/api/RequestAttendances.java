/*
 * Fetches the attendance attribute dictionary with a GET request and turns it into a
 * ResultAttendances. execute opens the connection and reads the status. Only on success does it
 * read the body as a JSON array and pass it to parseJSON; otherwise it builds an empty result.
 * Either way it stores the status code and success flag on the result before returning it.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.Attendance;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestAttendances extends Request {

    @Override
    public ResultAttendances execute() {

        ResultAttendances result = null;

        try {
            final String urlAttendanceAttributes = getHost() + "/dicts/attendance_attributes/";
            Log.d(TAG_THIS, urlAttendanceAttributes);
            HttpURLConnection connection = initURLConnection(urlAttendanceAttributes, HTTP_METHOD.GET, null);

            // Asking for the status makes HttpURLConnection send the request, so this comes before
            // any check or body read.
            int httpResponseCode = connection.getResponseCode();

            if (isResponseOk()) {
                // Получим данные ответа от сервера (JSON)
                String attendancesJSONString = Tools.readToString(connection.getInputStream());

                final JSONArray data = new JSONArray(attendancesJSONString);

                result = parseJSON(data);
            } else {
                result = new ResultAttendances();
            }

            result.setHttpResponseCode(httpResponseCode);
            result.setIsResponseOk(isResponseOk());

        } catch (IOException e) {
            // Any IOException or JSONException is raised before result is assigned, so the caller
            // gets null rather than a result carrying a status.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Turns each element's id and name into an Attendance and keeps the server's order. An empty
     * array gives an empty list. An element missing either key throws JSONException, and execute
     * then drops the whole list.
     */
    private ResultAttendances parseJSON(JSONArray data) throws JSONException {

        ResultAttendances result = new ResultAttendances();

        ArrayList<Attendance> attendanceTypes = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {

            JSONObject attendanceData = data.getJSONObject(i);

            int id = attendanceData.getInt("id");
            String name = attendanceData.getString("name");

            Attendance attendance = new Attendance(name, id);
            attendanceTypes.add(attendance);
        }

        result.setAttendanceTypes(attendanceTypes);

        return result;
    }

    @Override
    protected int getResponseCodeOk() {
        // This request counts 200 OK as success.
        return HttpURLConnection.HTTP_OK;
    }
}
