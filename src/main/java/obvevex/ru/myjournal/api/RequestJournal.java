/*
 * Fetches the class journal for one group over a date range and turns the JSON reply into a
 * ResultJournal that wraps ClassesData. execute builds the GET URL, opens the connection through
 * the base class and, on success, hands the parsed body to parseJSON. A 403 reply is turned into
 * an error result by parseError, and any other non-success status yields an empty ResultJournal.
 * parseJSON reads the pupil rows, each with period marks, marks and attendances, then splits the
 * column list into lesson columns and subperiod columns. An IOException or JSONException anywhere
 * in execute makes it return null.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.Attendance;
import obvevex.ru.myjournal.data.ClassColumn;
import obvevex.ru.myjournal.data.ClassPeriodColumn;
import obvevex.ru.myjournal.data.ClassesData;
import obvevex.ru.myjournal.data.Mark;
import obvevex.ru.myjournal.data.PeriodMark;
import obvevex.ru.myjournal.data.PupilClass;
import obvevex.ru.myjournal.data.ScoreType;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestJournal extends Request{
    /**
     * The date bounds are sent as given after URL encoding, and no format check is done here.
     */
    private String dateFrom;
    private String dateTo;
    private int groupId;

    public RequestJournal(String dateFrom, String dateTo, int groupId) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.groupId = groupId;
    }

    @Override
    public Result execute() {
        ResultJournal result = null;
        try {
            // The dates are URL-encoded because they are free text, while groupId is an int and is
            // appended as is.
            String request = getHost()+"/journal/?date_from="+ URLEncoder.encode(dateFrom, "UTF-8")+"&date_to="+URLEncoder.encode(dateTo, "UTF-8")+"&group_id="+groupId;
            Log.d(TAG_THIS, request);
            HttpURLConnection connection = initURLConnection(request, HTTP_METHOD.GET, null);
            // Reading the status code sends the request and blocks until the reply headers arrive,
            // so every later step sees a finished response.
            int responseCode = connection.getResponseCode();

            if(isResponseOk()) {
                JSONObject json = new JSONObject(Tools.readToString(connection.getInputStream()));
                result = parseJSON(json);
            } else {
                // On 403 the body has to come from the error stream, because getInputStream throws
                // for error statuses. The error result returned here skips the status and ok flags
                // set below.
                if(responseCode == RESPONSE_CODE_FORBIDDEN) {
                    String errorBody = Tools.readToString(connection.getErrorStream());
                    Log.d(TAG_THIS, "Response 403! Result = " + errorBody);
                    return parseError(new JSONObject(errorBody));
                } else {
                    // Any other non-success status gives an empty result that carries only the
                    // status code and the ok flag.
                    result =  new ResultJournal();
                }
            }

            // These lines are not reached when an exception is thrown, so result stays null in
            // that case.
            result.setHttpResponseCode(responseCode);
            result.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null here means the request or the parse failed with an exception. The 403 branch has
        // already returned its own result.
        return result;
    }

    /**
     * Every required key is read with a get method, so one missing or mistyped field throws
     * JSONException. That discards the whole journal, not just the one row.
     */
    private ResultJournal parseJSON(JSONObject root) throws JSONException{
        JSONArray rows = null;
        JSONArray columns = null;
        ArrayList<PupilClass> classes = new ArrayList<>();
        ArrayList<ClassColumn> classColumns = new ArrayList<>();
        ArrayList<ClassPeriodColumn> classPeriodColumns = new ArrayList<>();

        rows = root.getJSONArray("rows");
        for(int i = 0; i < rows.length(); i++) {
            JSONObject pupil = rows.getJSONObject(i);
            int id = pupil.getInt("id");
            int index = pupil.getInt("index");
            String classyear_str = pupil.getString("classyear_str");
            String full_name = pupil.getString("full_name");
            // Period marks stay in a list in server order, one entry per subperiod mark.
            ArrayList<PeriodMark> periodMarks = new ArrayList<>();
            JSONArray periodMarksJSON = pupil.getJSONArray("period_marks");
            for(int period_mark_index = 0; period_mark_index < periodMarksJSON.length(); period_mark_index++) {
                JSONObject obj = periodMarksJSON.getJSONObject(period_mark_index);
                int scoretype_id = obj.getInt("scoretype_id");
                int subperiodtype_id = obj.getInt("subperiodtype_id");
                int subperiod_idx = obj.getInt("subperiod_idx");
                String mark = obj.getString("mark");
                periodMarks.add(new PeriodMark(scoretype_id, subperiodtype_id, subperiod_idx, mark));
            }

            // Marks are keyed by mark_type_id, so a pupil holds at most one mark per mark type. If
            // the array has two marks with type 7, the later one replaces the first.
            HashMap<Integer, Mark> marks = new HashMap<>();
            JSONArray marksJSON = pupil.getJSONArray("marks");
            for(int mark_index = 0; mark_index < marksJSON.length(); mark_index++) {
                JSONObject obj = marksJSON.getJSONObject(mark_index);
                // As in the lesson parser, a missing or null comment stays Java null.
                String comment = obj.isNull("comment") ? null : obj.getString("comment");
                int mark_type_id = obj.getInt("mark_type_id");
                int mark_id = obj.getInt("id");
                String mark_value = obj.getString("mark");
                marks.put(mark_type_id, new Mark(comment, mark_type_id, mark_id, mark_value));
            }

            // Attendances are kept as a list of attribute and lesson_id pairs in server order.
            ArrayList<Attendance> attendances = new ArrayList<>();
            JSONArray attendancesJSON = pupil.getJSONArray("attendances");
            for(int attendance_index = 0; attendance_index < attendancesJSON.length(); attendance_index++) {
                JSONObject obj = attendancesJSON.getJSONObject(attendance_index);
                String attribute = obj.getString("attribute");
                int lesson_id = obj.getInt("lesson_id");
                attendances.add(new Attendance(attribute, lesson_id));
            }

            // Pupils are appended in the order of the rows array.
            classes.add(new PupilClass(index, classyear_str, full_name, id, marks, periodMarks, attendances));
        }

        columns = root.getJSONArray("columns");
        for(int i = 0; i < columns.length(); i++){
            JSONObject columnJSON = columns.getJSONObject(i);
            // A column counts as a subperiod column only when is_subperiod_column is present and
            // true. A column where the flag is absent or false falls to the lesson-column branch
            // and must then carry teacher_id, studycall_id, theme and marktypes.
            if(columnJSON.has("is_subperiod_column") && columnJSON.getBoolean("is_subperiod_column")) {
                int score_type_id = columnJSON.getInt("scoretype_id");
                int discipline_group_id = columnJSON.getInt("discipline_group_id");
                boolean closed = columnJSON.getBoolean("closed");
                String date = columnJSON.getString("date");
                String name = columnJSON.getString("name");
                int subperiodtype_id = columnJSON.getInt("subperiodtype_id");
                int subperiod_idx = columnJSON.getInt("subperiod_idx");
                String subperiodtype_name = columnJSON.getString("subperiodtype_name");
                // Subperiod columns carry scoretype_id, subperiodtype_id and subperiod_idx, the
                // same three fields each PeriodMark on the pupil rows holds.
                classPeriodColumns.add(new ClassPeriodColumn(score_type_id, discipline_group_id, closed, date, name, subperiodtype_id, subperiod_idx, subperiodtype_name));
            } else {
                int teacher_id = columnJSON.getInt("teacher_id");
                int studycall_id = columnJSON.getInt("studycall_id");
                String theme = columnJSON.getString("theme");
                // Each mark type nests a scoretype object, which becomes a ScoreType value on the
                // MarkType.
                ArrayList<ClassColumn.MarkType> marktypes = new ArrayList<>();
                JSONArray marktypesJSON = columnJSON.getJSONArray("marktypes");
                for(int marktype_index = 0; marktype_index < marktypesJSON.length(); marktype_index++) {
                    JSONObject marktypesJSONObj = marktypesJSON.getJSONObject(marktype_index);
                    String marktypesJSONObjName = marktypesJSONObj.getString("name");
                    int markTypeId = marktypesJSONObj.getInt("id");
                    JSONObject scoretype = marktypesJSONObj.getJSONObject("scoretype");
                    int scoretype_id = scoretype.getInt("id");
                    String scoretype_name = scoretype.getString("name");
                    ScoreType scoreType = new ScoreType(scoretype_id, scoretype_name);
                    marktypes.add(new ClassColumn.MarkType(marktypesJSONObjName, markTypeId, scoreType));
                }
                int discipline_group_id = columnJSON.getInt("discipline_group_id");
                boolean closed = columnJSON.getBoolean("closed");
                String date = columnJSON.getString("date");
                int id = columnJSON.getInt("id");

                classColumns.add(new ClassColumn(teacher_id, studycall_id, theme, marktypes, discipline_group_id, closed, date, id));
            }

        }

        // Both column lists keep server order but are stored separately, so the interleaving of
        // lesson and subperiod columns in the reply is not preserved.
        return new ResultJournal(new ClassesData(classes, classColumns, classPeriodColumns));
    }

    /**
     * Reports 200 OK as the status this request expects on success.
     */
    @Override
    protected int getResponseCodeOk(){
        return HttpURLConnection.HTTP_OK;
    }
}
