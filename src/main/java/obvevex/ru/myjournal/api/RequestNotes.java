/*
 * Loads all notes with a GET on /notes/ and turns the JSON array reply into a ResultNotes holding
 * Note objects. A 403 reply is handled on its own path: the error stream is read and handed to
 * parseError, and that result is returned directly. Any other non-success status gives an empty
 * ResultNotes that carries the code and the ok flag.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.Note;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestNotes extends Request {
    public RequestNotes() {
    }

    @Override
    public Result execute() {
        ResultNotes resultNotes = null;
        try {
            String url = getHost() + "/notes/";
            Log.d(TAG_THIS, url);
            HttpURLConnection urlConnection = initURLConnection(url, Request.HTTP_METHOD.GET, null);

            int responseCode = urlConnection.getResponseCode();

            if (isResponseOk()) {
                String result = Tools.readToString(urlConnection.getInputStream());
                resultNotes = parseJSON(new JSONArray(result));
            } else if (responseCode == RESPONSE_CODE_FORBIDDEN) {
                String result = Tools.readToString(urlConnection.getErrorStream());
                Log.d(TAG_THIS, "Response 403! Result = " + result);
                // Returns early, so the status code and ok flag set below are not applied to this
                // result. If the error body is not valid JSON, the JSONException is caught and the
                // method returns null.
                return parseError(new JSONObject(result));
            } else {
                resultNotes = new ResultNotes();
            }
            resultNotes.setHttpResponseCode(responseCode);
            resultNotes.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when an IOException or JSONException was caught.
        return resultNotes;
    }

    private ResultNotes parseJSON(JSONArray jsonArray) throws JSONException {
        ResultNotes resultNotes = new ResultNotes();
        ArrayList<Note> notes = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            // The id, created and text keys are all required; one element missing a key throws and
            // the whole list is lost.
            JSONObject noteJSONObject = jsonArray.getJSONObject(index);
            int id = noteJSONObject.getInt("id");
            String created = noteJSONObject.getString("created");
            String text = noteJSONObject.getString("text");
            Note note = new Note(id, created, text);
            notes.add(note);
        }
        resultNotes.setNotes(notes);
        return resultNotes;
    }

    @Override
    protected int getResponseCodeOk() {
        return HttpURLConnection.HTTP_OK;
    }
}
