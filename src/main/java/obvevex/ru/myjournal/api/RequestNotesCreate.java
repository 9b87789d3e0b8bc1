/*
 * Creates a note by POSTing {"text", "created"} to /notes/ and parses the created note from the
 * reply. The created field is filled on the device with the current date. Success is declared as
 * 201 Created rather than 200. As with the note list, a 403 is answered with parseError on the
 * error stream, and other failures give an empty ResultNotesCreate.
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

public class RequestNotesCreate extends Request {
    private String text;

    public RequestNotesCreate(String text) {
        this.text = text;
    }

    @Override
    public Result execute() {
        ResultNotesCreate resultNotesCreate = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("text", text);
            // The pattern gives the day and month as two digits and a four-digit year, separated
            // by dots. Locale.US keeps ASCII digits whatever the device locale. The time zone is
            // the device default.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
            String output = dateFormat.format(Calendar.getInstance().getTime());
            jsonObject.put("created", output);


            String data = jsonObject.toString();

            String url = getHost() + "/notes/";

            HttpURLConnection urlConnection = initURLConnection(url, Request.HTTP_METHOD.POST, data);
            // Logged after initURLConnection, so nothing is printed if setting up the connection
            // throws.
            Log.d(TAG_THIS, url + System.getProperty("line.separator") + jsonObject.toString());
            int responseCode = urlConnection.getResponseCode();
            if (isResponseOk()) {
                String result = Tools.readToString(urlConnection.getInputStream());
                resultNotesCreate = parseJSON(new JSONObject(result));
            } else if (responseCode == RESPONSE_CODE_FORBIDDEN) {
                // Error bodies come from getErrorStream(), because the input stream is not used
                // for error statuses.
                String result = Tools.readToString(urlConnection.getErrorStream());
                Log.d(TAG_THIS, "Response 403! Result = " + result);
                // Returns without setting the status code or ok flag on the parsed error.
                return parseError(new JSONObject(result));
            } else {
                resultNotesCreate = new ResultNotesCreate();
            }
            resultNotesCreate.setHttpResponseCode(responseCode);
            resultNotesCreate.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when an IOException or JSONException was caught.
        return resultNotesCreate;
    }

    private ResultNotesCreate parseJSON(JSONObject jsonObject) throws JSONException {
        ResultNotesCreate resultNotesCreate = new ResultNotesCreate();
        // The created value is read from the reply, so the note holds whatever the server stored,
        // not the local date that was sent.
        int id = jsonObject.getInt("id");
        String created = jsonObject.getString("created");
        String text = jsonObject.getString("text");
        Note note = new Note(id, created, text);
        resultNotesCreate.setNote(note);
        return resultNotesCreate;
    }

    @Override
    protected int getResponseCodeOk() {
        // 201 Created is the success status for this POST.
        return HttpURLConnection.HTTP_CREATED;
    }
}
