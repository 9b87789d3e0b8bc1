/*
 * Updates a note with a PUT of {"text", "created"} to /notes/{id}/ and parses the updated note
 * from the JSON reply. A failed status gives an empty ResultNotesEdit. There is no separate 403
 * branch here, unlike the list and create requests, so a 403 is treated like any other failure.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.Note;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestNotesEdit extends Request {

    private int id;
    private String text;

    public RequestNotesEdit(int id, String text) {
        this.id = id;
        this.text = text;
    }

    @Override
    public ResultNotesEdit execute() {
        ResultNotesEdit resultNotesEdit = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("text", text);
            // The created field is rebuilt from today's device date on each edit, with the same
            // pattern as note creation.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
            String output = dateFormat.format(Calendar.getInstance().getTime());
            jsonObject.put("created", output);

            String data = jsonObject.toString();
            String url = getHost() + "/notes/" + id + "/";
            Log.d(TAG_THIS, url + System.getProperty("line.separator") + jsonObject.toString());
            HttpURLConnection urlConnection = initURLConnection(url, Request.HTTP_METHOD.PUT, data);
            int responseCode = urlConnection.getResponseCode();
            if (isResponseOk()) {
                String result = Tools.readToString(urlConnection.getInputStream());
                // The returned Note uses the id, created and text echoed by the server. This id is
                // a local that shadows the field.
                resultNotesEdit = parseJSON(new JSONObject(result));
            } else {
                resultNotesEdit = new ResultNotesEdit();
            }
            resultNotesEdit.setHttpResponseCode(responseCode);
            resultNotesEdit.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when an IOException or JSONException was caught.
        return resultNotesEdit;
    }

    private ResultNotesEdit parseJSON(JSONObject jsonObject) throws JSONException {
        ResultNotesEdit resultNotesEdit = new ResultNotesEdit();
        int id = jsonObject.getInt("id");
        String created = jsonObject.getString("created");
        String text = jsonObject.getString("text");
        Note note = new Note(id, created, text);
        resultNotesEdit.setNote(note);
        return resultNotesEdit;
    }

    @Override
    protected int getResponseCodeOk() {
        return HttpURLConnection.HTTP_OK;
    }
}
