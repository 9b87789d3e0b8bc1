/*
 * Fetches the lesson schedule between two dates and returns it as a list of LessonDate groups
 * sorted by day. The reply is a JSON object whose keys are day strings and whose array values list
 * that day's lessons. parseJSON turns each such array into a LessonDate and skips values that are
 * not arrays. Holiday entries keep only the date and the flag, while normal lessons build nested
 * Office, DisciplineGroup, Discipline and Classyear objects. execute handles errors as the journal
 * request does: a 403 goes to parseError, other failures give an empty ResultLesson, and
 * exceptions give null.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.Lesson;
import obvevex.ru.myjournal.data.LessonDate;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestLesson extends Request{
    private String dateFrom;
    private String dateTo;

    public RequestLesson(String dateFrom, String dateTo) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    @Override
    public Result execute() {
        ResultLesson result = null;
        try {
            // Both dates are URL-encoded before they go into the query string.
            String request = getHost()+"/lesson/?date_from="+ URLEncoder.encode(dateFrom, "UTF-8")+"&date_to="+URLEncoder.encode(dateTo, "UTF-8");
            Log.d(TAG_THIS, "request host = " + request);
            HttpURLConnection connection = initURLConnection(request, HTTP_METHOD.GET, null);
            int responseCode = connection.getResponseCode();

            if(isResponseOk()) {
                JSONObject json = new JSONObject(Tools.readToString(connection.getInputStream()));
                result = parseJSON(json);
            } else {
                // The 403 body is read from the error stream and returned as parseError's result,
                // without the status fields set below.
                if(responseCode == RESPONSE_CODE_FORBIDDEN) {
                    String errorBody = Tools.readToString(connection.getErrorStream());
                    Log.d(TAG_THIS, "Response 403! Result = " + errorBody);
                    return parseError(new JSONObject(errorBody));
                } else {
                    result =  new ResultLesson();
                }
            }
            result.setHttpResponseCode(responseCode);
            result.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The ResultLesson is created empty here and filled through setLessons, not through a
     * constructor.
     */
    private ResultLesson parseJSON(JSONObject jsonObject) throws JSONException{
        ResultLesson result = new ResultLesson();

        ArrayList<LessonDate> dates = new ArrayList<>();

        // A JSONObject's key order is not defined, so days are collected in whatever order the
        // keys come and are sorted afterwards.
        Iterator<String> keys = jsonObject.keys();
        while(keys.hasNext()) {
            String objectKey = keys.next();
            Object json = jsonObject.get(objectKey);

            // Only array values count as days. A scalar or object at the top level is ignored and
            // yields no LessonDate.
            if(!(json instanceof JSONArray)){
                continue;
            }

            ArrayList<Lesson> lessons = new ArrayList<>();
            JSONArray rootLessons = (JSONArray)json;
            for(int i = 0; i < rootLessons.length(); i++) {
                JSONObject lessonJSON = rootLessons.getJSONObject(i);
                String date = lessonJSON.getString("date");
                // optBoolean returns false when is_holiday is missing, so an entry without the
                // flag is read as a normal lesson and must carry every field below.
                boolean is_holiday = lessonJSON.optBoolean("is_holiday");
                if(is_holiday)
                    lessons.add(new Lesson(is_holiday, date));
                else {
                    // A single missing field in a normal lesson throws JSONException and aborts
                    // the whole schedule.
                    int index = lessonJSON.getInt("index");
                    JSONObject office = lessonJSON.getJSONObject("office");
                    String purpose = office.getString("purpose");
                    String location = office.getString("location");
                    int officeId = office.getInt("id");
                    String number = office.getString("number");
                    boolean closed = lessonJSON.getBoolean("closed");
                    String time_begin = lessonJSON.getString("time_begin");
                    int lessonId = lessonJSON.getInt("id");
                    JSONObject discipline_group = lessonJSON.getJSONObject("discipline_group");
                    boolean is_default = discipline_group.getBoolean("is_default");
                    // groupName and discipline_group_name both read the same name key, so the two
                    // Lesson arguments hold the same string.
                    String groupName = discipline_group.getString("name");
                    JSONObject discipline = discipline_group.getJSONObject("discipline");
                    int discipline_id = discipline.getInt("id");
                    String discipline_name = discipline.getString("name");
                    JSONArray classyear = discipline_group.getJSONArray("classyear");
                    ArrayList<Lesson.DisciplineGroup.Classyear> classyears = new ArrayList<>();
                    // Class years keep the order of the classyear array.
                    for (int classyear_index = 0; classyear_index < classyear.length(); classyear_index++) {
                        JSONObject classyearJSON = classyear.getJSONObject(classyear_index);
                        int level_index = classyearJSON.getInt("level_index");
                        int classyear_id = classyearJSON.getInt("id");
                        String letter = classyearJSON.getString("letter");
                        classyears.add(new Lesson.DisciplineGroup.Classyear(level_index, classyear_id, letter));
                    }
                    int discipline_group_id = discipline_group.getInt("id");
                    String discipline_group_name = discipline_group.getString("name");
                    String time_end = lessonJSON.getString("time_end");

                    Lesson lesson = new Lesson(
                            is_holiday,
                            index,
                            new Lesson.Office(
                                    purpose,
                                    location,
                                    officeId,
                                    number
                            ),
                            closed,
                            time_begin,
                            date,
                            lessonId,
                            new Lesson.DisciplineGroup(
                                    is_default,
                                    new Lesson.DisciplineGroup.Discipline(
                                            discipline_id,
                                            discipline_name
                                    ),
                                    classyears,
                                    discipline_group_id,
                                    discipline_group_name
                            ),
                            time_end,
                            groupName
                    );
                    lessons.add(lesson);
                }
            }


            // The object key itself becomes the LessonDate date string, which the comparator later
            // parses.
            dates.add(new LessonDate(objectKey, lessons));
        }
        // The sort compares parsed dates, not text. Compared as text, day 02 of a later month
        // would come before day 10 of an earlier month.
        Collections.sort(dates, new LessonDateComparator());

        result.setLessons(dates);
        return result;
    }

    /**
     * Reports 200 OK as the status this request expects on success.
     */
    @Override
    protected int getResponseCodeOk(){
        return HttpURLConnection.HTTP_OK;
    }

    /**
     * Each call parses both keys with the dd.MM.yyyy pattern. If either key fails to parse, the
     * pair compares as equal, so the sort still finishes but such days have no defined position.
     */
    private class LessonDateComparator implements Comparator<LessonDate> {
        @Override
        public int compare(LessonDate o1, LessonDate o2) {
            try {
                return new SimpleDateFormat("dd.MM.yyyy").parse(o1.getDate()).compareTo(new SimpleDateFormat("dd.MM.yyyy").parse(o2.getDate()));
            } catch (ParseException e) {
                Log.e("LessonDateComparator", "Sorting error. Date format changed");
                return 0;
            }
        }
    }
}
