/*
 * Loads one lesson by id and parses the reply into a ResultJournalLesson that holds
 * JournalLessonData. That data covers the lesson header fields, the lesson's mark types, remarks
 * per pupil, the pupil rows with their marks and the individual homework assignments. execute
 * sends a GET to the lesson path, parses the body on success and otherwise returns an empty result
 * with the status code. Unlike the journal and lesson-list requests, it has no separate 403
 * handling. An IOException or JSONException leaves execute returning null.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.Attendance;
import obvevex.ru.myjournal.data.ClassColumn;
import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.data.Mark;
import obvevex.ru.myjournal.data.PeriodMark;
import obvevex.ru.myjournal.data.PupilClass;
import obvevex.ru.myjournal.data.ScoreType;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestJournalLesson extends Request{
    /**
     * The lesson id is appended to the path as a plain int, so it needs no encoding.
     */
    private int id;

    @Override
    public ResultJournalLesson execute() {
        ResultJournalLesson result = null;
        try {
            String request = getHost()+"/lesson/"+id;
            Log.d(TAG_THIS, request);
            HttpURLConnection connection = initURLConnection(request, HTTP_METHOD.GET, null);
            int responseCode = connection.getResponseCode();

            if(isResponseOk()) {
                JSONObject json = new JSONObject(Tools.readToString(connection.getInputStream()));
                result = parseJSON(json);
            } else {
                // Every non-success status, 403 included, ends up here with an empty result.
                result =  new ResultJournalLesson();
            }

            // These lines are skipped when an exception is thrown, and execute then returns null.
            result.setHttpResponseCode(responseCode);
            result.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public RequestJournalLesson(int id) {
        this.id = id;
    }

    /**
     * The local id read from the reply shadows the field, so JournalLessonData and each remark
     * carry the id the server returned.
     */
    private ResultJournalLesson parseJSON(JSONObject root) throws JSONException{
        int id = root.getInt("id");
        boolean closed = root.getBoolean("closed");
        String date = root.getString("date");
        String homework = root.getString("homework");
        String theme = root.getString("theme");

        // schedule_lesson_type must be present as an object. If it is missing, getJSONObject
        // throws and the whole parse is aborted.
        JSONObject scheduleLessonTypeJSON = root.getJSONObject("schedule_lesson_type");
        int factor = scheduleLessonTypeJSON.getInt("factor");
        int scheduleLessonTypeid = scheduleLessonTypeJSON.getInt("id");
        String name = scheduleLessonTypeJSON.getString("name");

        // Mark types are parsed the same way as the lesson columns in the journal request,
        // producing ClassColumn.MarkType values with a nested ScoreType.
        ArrayList<ClassColumn.MarkType> marktypes = new ArrayList<>();
        JSONArray marktypesJSON = root.getJSONArray("marktypes");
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

        // Remarks are keyed by schoolchild_id, so only one remark per pupil survives, and a later
        // entry for the same child replaces the earlier one. Each remark is also tagged with this
        // lesson's id.
        HashMap<Integer, JournalLessonData.ChildRemark> childsRemarks = new HashMap<>();
        JSONArray childsRemarksJSON = root.getJSONArray("childs_remarks");
        for(int child_remark_index = 0; child_remark_index < childsRemarksJSON.length(); child_remark_index++) {
            JSONObject child_remarkJSON = childsRemarksJSON.getJSONObject(child_remark_index);
            int child_remark_id = child_remarkJSON.getInt("id");
            int schoolchild_id = child_remarkJSON.getInt("schoolchild_id");
            String remark = child_remarkJSON.getString("text");
            childsRemarks.put(schoolchild_id, new JournalLessonData.ChildRemark(child_remark_id, schoolchild_id, remark, id));
        }

        // Pupil rows are parsed exactly as in the journal request: a list of period marks, marks
        // keyed by mark type, and attendances.
        ArrayList<PupilClass> pupils = new ArrayList<>();
        JSONArray journal_rowsJSON = root.getJSONArray("journal_rows");
        for(int i = 0; i < journal_rowsJSON.length(); i++) {
            JSONObject pupil = journal_rowsJSON.getJSONObject(i);
            int pupil_id = pupil.getInt("id");
            int index = pupil.getInt("index");
            String classyear_str = pupil.getString("classyear_str");
            String full_name = pupil.getString("full_name");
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
            // As in the journal, a second mark of the same type for one pupil replaces the first.
            HashMap<Integer, Mark> marks = new HashMap<>();
            JSONArray marksJSON = pupil.getJSONArray("marks");
            for(int mark_index = 0; mark_index < marksJSON.length(); mark_index++) {
                JSONObject obj = marksJSON.getJSONObject(mark_index);
                String comment = null;
                if(!obj.isNull("comment")) comment = obj.getString("comment");
                int mark_type_id = obj.getInt("mark_type_id");
                int mark_id = obj.getInt("id");
                String mark_value = obj.getString("mark");
                marks.put(mark_type_id, new Mark(comment, mark_type_id, mark_id, mark_value));
            }
            ArrayList<Attendance> attendances = new ArrayList<>();
            JSONArray attendancesJSON = pupil.getJSONArray("attendances");
            for(int attendance_index = 0; attendance_index < attendancesJSON.length(); attendance_index++) {
                JSONObject obj = attendancesJSON.getJSONObject(attendance_index);
                String attribute = obj.getString("attribute");
                int lesson_id = obj.getInt("lesson_id");
                attendances.add(new Attendance(attribute, lesson_id));
            }
            pupils.add(new PupilClass(index, classyear_str, full_name, pupil_id, marks, periodMarks, attendances));
        }

        // current_homework is required and is read separately from the homework field near the
        // top.
        String current_homework = root.getString("current_homework");
        ArrayList<JournalLessonData.IndividualHomework> individualHomeworks = new ArrayList<>();

        // The individual_homeworks array is itself required, since it is read outside the
        // per-entry try. Only failures inside a single entry are absorbed.
        JSONArray individualHomeworksJSON = root.getJSONArray("individual_homeworks");
        for(int i = 0; i < individualHomeworksJSON.length(); i++) {
            try {
                JSONObject individual_homeworkJSON = individualHomeworksJSON.getJSONObject(i);
                int ihId = individual_homeworkJSON.getInt("id");
                String ih_description = individual_homeworkJSON.getString("description");
                ArrayList<Integer> ih_childs = new ArrayList<>();
                // childs is a flat array of ints, copied in order into ih_childs.
                JSONArray ih_childs_JSON = individual_homeworkJSON.getJSONArray("childs");
                for (int j = 0; j < ih_childs_JSON.length(); j++) {
                    ih_childs.add(ih_childs_JSON.getInt(j));
                }
                individualHomeworks.add(new JournalLessonData.IndividualHomework(ihId, ih_description, ih_childs));
            } catch(JSONException ex) { /* malformed entries are skipped */ }
        }

        // Skipped homework entries just leave the list shorter. For example, three entries where
        // one lacks a description give two IndividualHomework items.
        return new ResultJournalLesson(new JournalLessonData(id, closed, date, homework, theme, marktypes, childsRemarks, pupils, current_homework, individualHomeworks));
    }

    /**
     * Reports 200 OK as the status this request expects on success.
     */
    @Override
    protected int getResponseCodeOk(){
        return HttpURLConnection.HTTP_OK;
    }
}
