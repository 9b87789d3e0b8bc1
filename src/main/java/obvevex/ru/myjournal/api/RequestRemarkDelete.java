/*
 * Deletes a pupil remark with DELETE /journal/pupil_remark/{id}/. It returns a ResultRemarkDelete
 * whose only content is the status code and the ok flag.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

public class RequestRemarkDelete extends Request {

    private int remark_id;

    public RequestRemarkDelete(int remark_id) {
        this.remark_id = remark_id;
    }

    @Override
    public ResultRemarkDelete execute() {
        ResultRemarkDelete resultRemarkDelete = null;
        try {
            String url = getHost() + "/journal/pupil_remark/" + remark_id + "/";
            Log.d(TAG_THIS, url);
            HttpURLConnection urlConnection = initURLConnection(url, Request.HTTP_METHOD.DELETE, null);
            int responseCode = urlConnection.getResponseCode();
            // Both branches build the same empty object, so callers can tell success from failure
            // only by the flag and code set below.
            if (isResponseOk()) {
                resultRemarkDelete = new ResultRemarkDelete();
            } else {
                resultRemarkDelete = new ResultRemarkDelete();
            }
            resultRemarkDelete.setHttpResponseCode(responseCode);
            resultRemarkDelete.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when an IOException was caught.
        return resultRemarkDelete;
    }

    @Override
    protected int getResponseCodeOk() {
        // A successful delete is expected to answer 204 No Content.
        return HttpURLConnection.HTTP_NO_CONTENT;
    }
}
