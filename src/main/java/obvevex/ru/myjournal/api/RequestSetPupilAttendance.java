/*
 * Sends one pupil's attendance mark for a lesson to the server and turns the reply into a result
 * object. execute builds a JSON body with a single attendance entry, sends it by PUT to the
 * lesson's path under getHost(), and on a reply the base class accepts as OK reads it through
 * parseJSON. The attendance types given to the constructor are used only while parsing, to find
 * the name for the id the server sends back.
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

public class RequestSetPupilAttendance extends Request {

	private int pupilId;
	private int lessonId;
	/**
	 * Null means no attendance attribute. It is sent as a JSON null, not left out.
	 */
	private Integer attendanceId;
	/**
	 * Lookup list that parseJSON uses to recover the name for the id returned by the server.
	 */
	private ArrayList<Attendance> attendanceTypes;

	public RequestSetPupilAttendance(
			int pupilId, int lessonId, Integer attendanceId,
			ArrayList<Attendance> attendanceTypes
	){
		this.pupilId = pupilId;
		this.lessonId = lessonId;
		this.attendanceId = attendanceId;
		this.attendanceTypes = attendanceTypes;
	}

	@Override
	protected int getResponseCodeOk() {
		// The expected success code for this PUT is 200.
		return HttpURLConnection.HTTP_OK; // 200 !!!
	}

	@Override
	public ResultSetPupilAttendance execute(){

		ResultSetPupilAttendance result = null;
		
		try {

			// Формируем тело запроса
			JSONObject body = new JSONObject();

			JSONArray attendanceArray = new JSONArray();
			JSONObject attendanceJSON = new JSONObject();

			attendanceJSON.put("schoolchild_id", pupilId);
			// A null id is written as JSONObject.NULL so the "attribute" key is still present with
			// a JSON null value; org.json's put with a plain null would remove the key instead.
			if(attendanceId == null){
				attendanceJSON.put("attribute", JSONObject.NULL);
			}else{
				attendanceJSON.put("attribute", attendanceId);
			}

			attendanceArray.put(attendanceJSON);

			// For pupil 1234 with attribute 56 the body is
			// {"attendance":[{"schoolchild_id":1234,"attribute":56}]}.
			body.put("attendance", attendanceArray);

			String bodyText = body.toString();

			// Адресс запроса
			String ctx = "/lesson/" + lessonId + "/";

			// Логируем
			String url = getHost() + ctx;
			Log.d(TAG_THIS, url + System.getProperty("line.separator") + body.toString());

			// Отправляем PUT/HTTP запрос и получаем ответ
			HttpURLConnection urlConnection = initURLConnection(url, HTTP_METHOD.PUT, bodyText);
			int responseCode = urlConnection.getResponseCode(); // читаем код ответа

			// Проверяем валидность ответа
			if (isResponseOk()) {

				// Читаем ответ
				String responseData = Tools.readToString(urlConnection.getInputStream());

				// Парсим JSON
				JSONObject jsonData = new JSONObject(responseData);

				result = parseJSON(jsonData);
			} else {
				// A reply that is not OK still yields an empty result, so the caller gets the HTTP
				// code and the OK flag with no attendance.
				result = new ResultSetPupilAttendance();
			}

			result.setHttpResponseCode(responseCode);
			result.setIsResponseOk(isResponseOk());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Stays null when an IOException or JSONException was caught, because result is assigned
		// only after the request and parsing finish.
		return result;
	}

	// Parse JSON
	private ResultSetPupilAttendance parseJSON(JSONObject jsonData) throws JSONException {
		ResultSetPupilAttendance resultAttendance = new ResultSetPupilAttendance();

		/*
		{
			"attendance": [
			{
				"schoolchild_id": 1234,
				"attribute": 56
			}
			]
		}
		*/

		JSONArray attendanceJSONArray = jsonData.getJSONArray("attendance");

		// Only the first array element is read. An empty array or a JSON null attribute takes the
		// else branch.
		if(attendanceJSONArray.length() > 0 && !attendanceJSONArray.getJSONObject(0).isNull("attribute")) {
			int responseAttendanceId = attendanceJSONArray.getJSONObject(0).getInt("attribute");

			// Every type is checked. If no type has the returned id, attendance is never set; if
			// several share it, the last match is kept.
			for(Attendance attendance : attendanceTypes){
				if(attendance.getId() == responseAttendanceId){
					resultAttendance.setAttendance(
						new Attendance(attendance.getName(), responseAttendanceId)
					);
				}
			}

		}else{
			// An empty array, or a null attribute, sets attendance to null.
			resultAttendance.setAttendance(null);
		}

		return resultAttendance;
	}
}
