/*
 * Loads the city event list with a GET request and maps each JSON element to an EventCity. execute
 * reads the status and, only on success, reads the body as a JSON array for parseJSON. Any other
 * status gets an empty ResultEventCity. The status code and success flag are then set on whichever
 * result was built.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.EventCity;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestEventCity extends Request {

    @Override
    public ResultEventCity execute() {

        ResultEventCity result = null;

        try {
            final String urlEventCity = getHost() + "/events/city/";
            Log.d(TAG_THIS, urlEventCity);
            HttpURLConnection connection = initURLConnection(urlEventCity, HTTP_METHOD.GET, null);

            // The status is fetched first, which sends the request. On a non-success status the
            // body stream is never read.
            int httpResponseCode = connection.getResponseCode();

            if (isResponseOk()) {
                // Получим данные ответа от сервера (JSON)
                String eventsJSONString = Tools.readToString(connection.getInputStream());

                final JSONArray data = new JSONArray(eventsJSONString);

                result = parseJSON(data);
            } else {
                result = new ResultEventCity();
            }

            result.setHttpResponseCode(httpResponseCode);
            result.setIsResponseOk(isResponseOk());

        } catch (IOException e) {
            // Both catch blocks only print the trace. result stays null here, so callers must
            // handle a null return as well as a not-ok result.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads eight required keys from each element with getInt or getString. If any key is absent,
     * parsing stops with JSONException and no partial list is kept. An empty array yields a result
     * whose event list is empty.
     */
    private ResultEventCity parseJSON(JSONArray data) throws JSONException {

        ResultEventCity result = new ResultEventCity();

        ArrayList<EventCity> eventList = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {

            JSONObject EventData = data.getJSONObject(i);

            int id = EventData.getInt("id");
            String dateBegin = EventData.getString("date_begin");
            String dateEnd = EventData.getString("date_end");
            String timeStart = EventData.getString("time_start");
            String place =  EventData.getString("place");
            String organizer =  EventData.getString("organizer");
            String description =  EventData.getString("description");
            String nameEvent =  EventData.getString("name");

            // The argument order differs from the key order read above: id comes first and the
            // "name" value is passed last, as nameEvent.
            EventCity event = new EventCity(id, dateBegin, dateEnd, timeStart, place, organizer, description, nameEvent);
            eventList.add(event);
        }

        result.setEvents(eventList);

        return result;
    }

    @Override
    protected int getResponseCodeOk() {
        // Success for this GET is 200 OK.
        return HttpURLConnection.HTTP_OK;
    }
}
