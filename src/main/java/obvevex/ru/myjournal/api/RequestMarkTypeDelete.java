/*
 * Deletes one mark type by id with an HTTP DELETE and reports only the status, reading no body.
 * Success is 204 No Content, and an IOException makes execute return null.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

public class RequestMarkTypeDelete extends Request {
    private int markTypeId;
    public RequestMarkTypeDelete(int markTypeId) {
        this.markTypeId = markTypeId;
    }

    @Override
    public ResultMarkTypeDelete execute() {
        ResultMarkTypeDelete result = null;
        try {
            // The id goes into the path followed by a trailing slash.
            String request = getHost()+"/lesson_mark_type/"+markTypeId+"/";
            Log.d(TAG_THIS, request);
            HttpURLConnection connection = initURLConnection(request, HTTP_METHOD.DELETE, null);
            int responseCode = connection.getResponseCode();

            // Both branches build the same empty result, so callers must check the status code or
            // the ok flag to know whether the delete happened.
            if(isResponseOk()) {
                result = new ResultMarkTypeDelete();
            } else {
                result =  new ResultMarkTypeDelete();
            }
            result.setHttpResponseCode(responseCode);
            result.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            // Only IOException is caught here, and result then stays null.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected int getResponseCodeOk(){
        return HttpURLConnection.HTTP_NO_CONTENT;
    }
}
