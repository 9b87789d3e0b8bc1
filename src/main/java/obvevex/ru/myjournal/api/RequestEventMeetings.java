/*
 * Retrieves meeting events with a GET request and builds a ResultEventMeeting from the JSON array.
 * The flow matches the other list requests: read the status, parse the body only on success,
 * otherwise return an empty result. Both paths record the status code and success flag. Each
 * meeting carries its own list of class years, taken from a nested array.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.EventMeeting;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestEventMeetings extends Request {

    @Override
    public ResultEventMeeting execute() {

        ResultEventMeeting result = null;

        try {
            final String urlEventMeetings = getHost() + "/events/meetings/";
            Log.d(TAG_THIS, urlEventMeetings);
            HttpURLConnection connection = initURLConnection(urlEventMeetings, HTTP_METHOD.GET, null);

            // Reading the status triggers the request. The body is only read in the success branch
            // below.
            int httpResponseCode = connection.getResponseCode();

            if (isResponseOk()) {
                // Получим данные ответа от сервера (JSON)
                String eventsJSONString = Tools.readToString(connection.getInputStream());

                final JSONArray data = new JSONArray(eventsJSONString);

                result = parseJSON(data);
            } else {
                result = new ResultEventMeeting();
            }

            result.setHttpResponseCode(httpResponseCode);
            result.setIsResponseOk(isResponseOk());

        } catch (IOException e) {
            // On an IOException or JSONException the method returns null, not an empty result.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * For each element it reads id, date, time, time_end and place_display, then copies the nested
     * class_years array. For example, a meeting whose class_years holds two entries produces an
     * EventMeeting with a two-string list. A missing key or a non-array class_years throws
     * JSONException and discards everything parsed so far.
     */
    private ResultEventMeeting parseJSON(JSONArray data) throws JSONException {

        ResultEventMeeting result = new ResultEventMeeting();

        ArrayList<EventMeeting> eventList = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {

            JSONObject EventData = data.getJSONObject(i);

            int id = EventData.getInt("id");
            String date = EventData.getString("date");
            String time = EventData.getString("time");
            String timeEnd = EventData.getString("time_end");
            String placeDisplay =  EventData.getString("place_display");
            final JSONArray dataClassYears = EventData.getJSONArray("class_years");
            ArrayList<String> class_years = new ArrayList<>();

            // Each entry is taken with getString, so the list holds strings in the server's order.
            // An empty array leaves class_years empty.
            for (int j = 0; j < dataClassYears.length(); j++) {
                class_years.add(dataClassYears.getString(j));
            }

            EventMeeting event = new EventMeeting(id, date, time, timeEnd, placeDisplay, class_years);
            eventList.add(event);
        }

        result.setEvents(eventList);

        return result;
    }

    @Override
    protected int getResponseCodeOk() {
        // 200 OK is the success status here.
        return HttpURLConnection.HTTP_OK;
    }
}
