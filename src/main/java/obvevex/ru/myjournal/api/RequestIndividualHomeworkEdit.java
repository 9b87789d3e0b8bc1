package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.api.pojo.lessons.PostIndividualHomeworkJson;
import obvevex.ru.myjournal.api.pojo.lessons.ResultIndividualHomework;

import com.crashlytics.android.Crashlytics;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import retrofit2.Response;

/**
 * Updates an existing individual homework task through the Retrofit API. It sends the new
 * description and the list of child ids for the task named by taskId. A successful response's body
 * is returned; otherwise an empty ResultIndividualHomework is returned. Either way the result
 * carries the actual status code and the expected 200.
 */
public class RequestIndividualHomeworkEdit extends Request {

    private int taskId;
    private String description;
    private ArrayList<Integer> childIds;

    public RequestIndividualHomeworkEdit(int taskId, String description, ArrayList<Integer> childIds) {
        this.taskId = taskId;
        this.description = description;
        this.childIds = childIds;
    }

    @Override
    public ResultIndividualHomework execute() {

        ResultIndividualHomework result = null;

        try {
            // The description and child ids are handed to PostIndividualHomeworkJson as they are.
            PostIndividualHomeworkJson json = new PostIndividualHomeworkJson(description, childIds);
            // This synchronous call blocks the calling thread until the server responds.
            Response<ResultIndividualHomework> response = getApi(getHostWithRetrofit()).editIndividualHomework(taskId, json).execute();

            result = response.isSuccessful() ? response.body() : new ResultIndividualHomework();
            result.setHttpResponseCode(response.code(), getResponseCodeOk());
        } catch (Exception e) {
            // Any exception, from the call or from setting the status on the result, is logged to
            // Crashlytics, and execute returns null.
            Crashlytics.logException(e);
        }

        return result;
    }

    @Override
    protected int getResponseCodeOk() {
        return HttpURLConnection.HTTP_OK;
    }
}
