/*
 * Deletes one note by sending DELETE to /notes/{id}/. No body is read. The ResultNotesDelete only
 * records whether the status check passed, plus the code and flag.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

public class RequestNotesDelete extends Request {
    private int id;

    public RequestNotesDelete(int id) {

        this.id = id;
    }

    @Override
    public ResultNotesDelete execute() {
        ResultNotesDelete resultNotesDelete = null;
        try {
            // The trailing slash is part of the path. The id is not checked before use.
            String url = getHost() + "/notes/" + id + "/";
            Log.d(TAG_THIS, url);
            HttpURLConnection urlConnection = initURLConnection(url, Request.HTTP_METHOD.DELETE, null);
            int responseCode = urlConnection.getResponseCode();
            if (isResponseOk()) {
                // The boolean passed here matches the ok flag set a few lines below.
                resultNotesDelete = new ResultNotesDelete(true);
            } else {
                resultNotesDelete = new ResultNotesDelete(false);
            }
            resultNotesDelete.setHttpResponseCode(responseCode);
            resultNotesDelete.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when an IOException was caught.
        return resultNotesDelete;
    }

    @Override
    protected int getResponseCodeOk() {
        // A successful delete is expected to answer 204 No Content.
        return HttpURLConnection.HTTP_NO_CONTENT;
    }
}
