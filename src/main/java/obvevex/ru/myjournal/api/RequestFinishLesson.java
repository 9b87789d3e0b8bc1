/*
 * Sends the finish-lesson request through the Retrofit API and returns its body as a Result. The
 * call runs synchronously on the calling thread. A null body or an IOException makes execute
 * return null.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.api.pojo.lessons.FinishLessonJSON;
import obvevex.ru.myjournal.api.pojo.lessons.ResultFinishLesson;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Response;

public class RequestFinishLesson extends Request {

    /**
     * Stored as long although the constructor takes an int; the int widens on assignment.
     */
    private final long id;
    private final FinishLessonJSON json;

    public RequestFinishLesson(int id, FinishLessonJSON json) {
        this.id = id;
        this.json = json;
    }

    @Override
    @Deprecated
    public Result execute() {
        final Call<ResultFinishLesson> resultCall = getApi(getHostWithRetrofit()).finishLesson(id, json);
        try {
            // Retrofit's execute blocks until the response arrives.
            final Response<ResultFinishLesson> response = resultCall.execute();
            final ResultFinishLesson result = response.body();
            // For a non-2xx status, Retrofit's body() is null, so no result is returned.
            if (result != null) {
                result.setIsResponseOk(true);
            }
            return result;
        } catch (IOException e) {
            // The exception is reported to Crashlytics and the caller receives null.
            Crashlytics.logException(e);
            return null;
        }
    }

    @Override
    protected int getResponseCodeOk() {
        return HttpURLConnection.HTTP_OK;
    }
}
