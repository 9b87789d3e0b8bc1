/*
 * Loads the teacher's groups for a date range with a GET request and maps them to Group objects.
 * The range is stored by the constructor and inserted into the query string by execute. The
 * response status decides whether the body is parsed or an empty ResultGroups is returned. In both
 * cases the status code and success flag are recorded on the result. parseJSON flattens each
 * group's nested discipline object down to its name.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.Group;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestGroups extends Request {

    private String dateFrom;
    private String dateTo;

    public RequestGroups(String dateFrom, String dateTo) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    @Override
    public ResultGroups execute() {

        ResultGroups result = null;

        try {
            // The two dates are added to the query exactly as given, in whatever format the caller
            // passed. For instance, dateFrom A and dateTo B give "/group/?date_from=A&date_to=B".
            final String urlGroups = getHost() + "/group/" + "?date_from=" + dateFrom + "&date_to=" + dateTo;
            Log.d(TAG_THIS, urlGroups);
            HttpURLConnection connection = initURLConnection(urlGroups, HTTP_METHOD.GET, null);

            // Reading the status sends the request. The body is read only if the response counts
            // as ok.
            int httpResponseCode = connection.getResponseCode();

            if (isResponseOk()) {
                // Получим данные ответа от сервера (JSON)
                String groupsJSONString = Tools.readToString(connection.getInputStream());

                final JSONArray data = new JSONArray(groupsJSONString);

                result = parseJSON(data);
            } else {
                result = new ResultGroups();
            }

            result.setHttpResponseCode(httpResponseCode);
            result.setIsResponseOk(isResponseOk());

        } catch (IOException e) {
            // Either failure returns null instead of a result with a status code.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each element must contain a discipline object with a name, plus name, item_option,
     * close_message, classyears_in_dates_display, is_ready_to_close, id and display. Only
     * classyear_id is optional. An empty array produces an empty group list. A missing required
     * key throws JSONException and drops every group.
     */
    private ResultGroups parseJSON(JSONArray data) throws JSONException {
        ResultGroups result = new ResultGroups();

        ArrayList<Group> groups = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {
            JSONObject groupData = data.getJSONObject(i);

            final JSONObject disciplineData = groupData.getJSONObject("discipline");
            String disciplineName = disciplineData.getString("name");
            // -1 marks a group with no class year, used when classyear_id is null or absent.
            int classYearId = -1;
            if (!groupData.isNull("classyear_id")) {
                classYearId = groupData.getInt("classyear_id");
            }
            final String name = groupData.getString("name");
            final String itemOption = groupData.getString("item_option");
            final String closeMessage = groupData.getString("close_message");
            final String classyearsInDatesDisplay = groupData.getString("classyears_in_dates_display");
            final boolean isReadyToClose = groupData.getBoolean("is_ready_to_close");

            final int id = groupData.getInt("id");
            final String display = groupData.getString("display");

            // Only the discipline name is kept, wrapped in a Group.Discipline.
            Group group = new Group(new Group.Discipline(disciplineName), classYearId,
                    name, itemOption, closeMessage, classyearsInDatesDisplay, isReadyToClose, id, display);
            groups.add(group);
        }

        result.setGroups(groups);

        return result;
    }

    @Override
    protected int getResponseCodeOk() {
        // 200 OK marks success.
        return HttpURLConnection.HTTP_OK;
    }
}
