/*
 * Downloads school events with a GET request and builds ResultEventSchool objects. Each event
 * carries its participating pupils and its judges. execute reads the status and, only on success,
 * parses the body as a JSON array. Any other status gets an empty result. parseJSON reformats the
 * begin and end timestamps for display and walks two nested arrays per event. The status code and
 * success flag are set on the result in both branches.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.EventSchool;
import obvevex.ru.myjournal.data.Judge;
import obvevex.ru.myjournal.data.PupilEvent;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestEventSchool extends Request {

    @Override
    public ResultEventSchool execute() {

        ResultEventSchool result = null;

        try {
            final String urlEventSchool = getHost() + "/events/school/";
            Log.d(TAG_THIS, urlEventSchool);
            HttpURLConnection connection = initURLConnection(urlEventSchool, HTTP_METHOD.GET, null);

            // Fetching the status sends the request before the success check.
            int httpResponseCode = connection.getResponseCode();

            if (isResponseOk()) {
                // Получим данные ответа от сервера (JSON)
                String eventsJSONString = Tools.readToString(connection.getInputStream());

                final JSONArray data = new JSONArray(eventsJSONString);

                result = parseJSON(data);
            } else {
                result = new ResultEventSchool();
            }

            result.setHttpResponseCode(httpResponseCode);
            result.setIsResponseOk(isResponseOk());

        } catch (IOException e) {
            // Network and JSON failures both leave result null, and null is what execute returns.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds one EventSchool per element. Scalar fields are read first, then the dates are
     * converted, then the event_pupils and event_judges arrays are turned into lists. An empty
     * top-level array yields an empty event list. A missing required key anywhere, including
     * inside the nested arrays, aborts the whole parse with JSONException.
     */
    private ResultEventSchool parseJSON(JSONArray data) throws JSONException {

        ResultEventSchool result = new ResultEventSchool();

        ArrayList<EventSchool> eventList = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {

            JSONObject EventData = data.getJSONObject(i);

            int id = EventData.getInt("id");
            String name = EventData.getString("name");
            String directionName = EventData.getString("direction_name");
            String organizer =  EventData.getString("organizer");
            String school_name =  EventData.getString("school_name");
            String place =  EventData.getString("place");
            // The server value is passed with the input pattern yyyy-MM-dd'T'HH:mm:ss and the
            // output pattern dd.MM.yyyy HH:mm, so the display string has no seconds. date_begin is
            // read without a null check.
            String dateTimeBegin = Tools.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy HH:mm", EventData.getString("date_begin"));
            // The empty string is the value kept when the server sends date_end as JSON null.
            String dateTimeEnd = "";

            // isNull covers both an absent key and an explicit null, so only a real end timestamp
            // is reformatted.
            if (!EventData.isNull("date_end")) {
                dateTimeEnd = Tools.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy HH:mm", EventData.getString("date_end"));
            }

            ArrayList<PupilEvent> pupilList = new ArrayList<>();
            final JSONArray dataPupils = EventData.getJSONArray("event_pupils");

            // Each pupil contributes fullname, school_name and class_year. An empty event_pupils
            // array gives the event an empty pupil list.
            for (int j = 0; j < dataPupils.length(); j++) {
                JSONObject PupilData = dataPupils.getJSONObject(j);

                String fullname = PupilData.getString("fullname");
                String school = PupilData.getString("school_name");
                String class_year = PupilData.getString("class_year");

                PupilEvent pupil = new PupilEvent(fullname, school, class_year);

                pupilList.add(pupil);
            }

            ArrayList<Judge> judgeList = new ArrayList<>();
            final JSONArray dataJudges = EventData.getJSONArray("event_judges");

            // Judges are read with organization before fullname, matching the Judge constructor's
            // parameter order.
            for (int k = 0; k < dataJudges.length(); k++) {
                JSONObject JudgeData = dataJudges.getJSONObject(k);

                String organization = JudgeData.getString("organization");
                String fullname = JudgeData.getString("fullname");

                Judge judge = new Judge(organization, fullname);

                judgeList.add(judge);
            }

            EventSchool event = new EventSchool(id, name, directionName, organizer, school_name, place, dateTimeBegin, dateTimeEnd, pupilList, judgeList);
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
