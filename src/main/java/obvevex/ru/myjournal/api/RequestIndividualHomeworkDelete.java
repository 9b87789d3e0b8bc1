/*
 * Deletes one individual homework task by id with a DELETE to /individual_home_works/{id}/.
 * Success is 204 No Content. No body is read on either outcome; the result carries only the status
 * code and success flag. An IOException makes execute return null.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

public class RequestIndividualHomeworkDelete extends Request {

    private int id;

    public RequestIndividualHomeworkDelete(int id) {
        this.id = id;
    }

    @Override
    public ResultIndividualHomeworkDelete execute() {

        ResultIndividualHomeworkDelete result = null;

        try {
            // For id 15 the path is "/individual_home_works/15/", including the trailing slash.
            final String urlIndividualHomeworkDelete = getHost() + "/individual_home_works/" + id + "/";
            Log.d(TAG_THIS, urlIndividualHomeworkDelete);
            HttpURLConnection connection = initURLConnection(urlIndividualHomeworkDelete, HTTP_METHOD.DELETE, null);

            // The status read sends the DELETE request.
            int httpResponseCode = connection.getResponseCode();

            if (isResponseOk()) {
                result = new ResultIndividualHomeworkDelete();
            } else {
                result = new ResultIndividualHomeworkDelete();
            }

            result.setHttpResponseCode(httpResponseCode);
            result.setIsResponseOk(isResponseOk());

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected int getResponseCodeOk() {
        // A successful delete returns 204, so a 200 would not count as ok.
        return HttpURLConnection.HTTP_NO_CONTENT;
    }
}
