/*
 * Sends one mark for one pupil in one lesson to the server and reads back the mark it stored.
 * execute puts the pupil, mark type, mark text and comment into a single-entry "marks" array,
 * sends it by PUT to the lesson's path under getHost(), and on an OK reply passes the parsed JSON
 * to parseJSON. The HTTP code and OK flag are set on the result after parsing, so they appear on
 * both parsed and empty results.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.Mark;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSetPupilMark extends Request {

	private int pupilId;
	private int lessonId;
	private int markTypeId;
	private String mark;
	private String comment;

	public RequestSetPupilMark(
			int pupilId, int lessonId, int markTypeId, String mark, String comment
	){
		this.pupilId = pupilId;
		this.lessonId = lessonId;
		this.markTypeId = markTypeId;
		this.mark = mark;
		this.comment = comment;
	}

	@Override
	protected int getResponseCodeOk() {
		return HttpURLConnection.HTTP_OK; // 200 !!!
	}

	@Override
	public ResultSetPupilMark execute(){

		ResultSetPupilMark result = null;
		
		try {

			// Формируем тело запроса
			JSONObject body = new JSONObject();

			JSONArray marksArray = new JSONArray();
			JSONObject marksJSON = new JSONObject();

			marksJSON.put("schoolchild_id", pupilId);
			marksJSON.put("marktype_id", markTypeId);

			// A null mark and an empty string are both sent as JSON null. The comment is only
			// checked for null, so an empty comment is sent as "".
			if(this.mark != null && this.mark.length() > 0){
				marksJSON.put("mark", this.mark);
			}else{
				marksJSON.put("mark", JSONObject.NULL);
			}

			if(comment != null){
				marksJSON.put("comment", comment);
			}else{
				marksJSON.put("comment", JSONObject.NULL);
			}

			marksArray.put(marksJSON);

			// For pupil 1234, type 1922, mark "3+" and comment "M", the body holds a "marks" array
			// with one object carrying exactly those four values.
			body.put("marks", marksArray);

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
				// A reply that is not OK yields a result whose mark is null.
				result = new ResultSetPupilMark();
			}

			result.setHttpResponseCode(responseCode);
			result.setIsResponseOk(isResponseOk());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Null when an IOException or JSONException was caught, since result is assigned only
		// after the request and parsing succeed.
		return result;
	}

	// Parse JSON
	private ResultSetPupilMark parseJSON(JSONObject jsonData) throws JSONException {

		/*
		{
			"marks": [
				{
					"schoolchild_id": 1234,
				 	"mark": "3+",
				 	"comment": "M",
				 	"marktype_id": 1922
				}
			]
		}
		*/

		Mark mark = null;

		JSONArray marksJSONArray = jsonData.getJSONArray("marks");

		// Only the first entry is read; an empty array, or a null mark, yields a result whose mark
		// is null.
		if(marksJSONArray.length() > 0 && !marksJSONArray.getJSONObject(0).isNull("mark")) {
			JSONObject markJSONObject = marksJSONArray.getJSONObject(0);

			// The mark type comes from the reply, not from the markTypeId field used in the
			// request.
			int markTypeId = markJSONObject.getInt("marktype_id");

			String markComment = null;
			// A missing or JSON null comment leaves markComment null, not the string "null".
			if(!markJSONObject.isNull("comment")){
				markComment = markJSONObject.getString("comment");
			}

			String markString = markJSONObject.getString("mark");

			mark = new Mark(markComment, markTypeId, -1, markString);

		}

		ResultSetPupilMark result = new ResultSetPupilMark(mark);
		// toString prints "Mark is NULL!" when no mark was parsed.
		Log.d(TAG_THIS, "ResultSetPupilMark = " + result.toString());

		return result;
	}
}
