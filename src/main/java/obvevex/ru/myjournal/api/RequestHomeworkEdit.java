package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.api.pojo.lessons.PostHomeworkJson;
import obvevex.ru.myjournal.api.pojo.lessons.ResultHomework;
import obvevex.ru.myjournal.data.Homework;

import com.crashlytics.android.Crashlytics;

import java.net.HttpURLConnection;

import retrofit2.Response;

/**
 * Saves a lesson's homework text through the Retrofit API. The text is written to one of two JSON
 * fields depending on whether the homework is current. A successful response's body becomes the
 * result; otherwise a fresh ResultHomework is used. The result is then given the response code
 * together with this request's success code.
 */
public class RequestHomeworkEdit extends Request {

    private Homework homework;

    public RequestHomeworkEdit(Homework homework) {
        this.homework = homework;
    }

    @Override
    public ResultHomework execute() {

        ResultHomework result = null;
        try {
            // Only one of the two text fields is set on any request, so the other stays at the
            // PostHomeworkJson default.
            PostHomeworkJson json = new PostHomeworkJson();

            // текущее задание и домашнее задание передаются в разных полях
            if (homework.isCurrent()) {
                json.setCurrent_homework(homework.getText());
            } else {
                json.setHomework(homework.getText());
            }
            // This is a synchronous Retrofit call, so execute blocks until the server answers.
            Response<ResultHomework> response = getApi(getHostWithRetrofit()).editHomework(homework.getLessonId(), json).execute();

            result = response.isSuccessful() ? response.body() : new ResultHomework();
            // The expected code, 200 OK, is passed alongside the actual code.
            result.setHttpResponseCode(response.code(), getResponseCodeOk());
        } catch (Exception e) {
            // Any exception, from the call or from handling the response, is logged to Crashlytics
            // and leaves result null.
            Crashlytics.logException(e);
        }

        return result;
    }

    @Override
    protected int getResponseCodeOk() {
        return HttpURLConnection.HTTP_OK;
    }
}
