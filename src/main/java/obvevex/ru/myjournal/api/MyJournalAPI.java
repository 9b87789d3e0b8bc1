/*
 * Declares the server's REST endpoints for Retrofit. Relative paths resolve against the base URL
 * that Request builds from the stored server address. Login, settings, permissions and the ESIA
 * check return RxJava Observables. Lessons, homework, finishing a lesson and the server list
 * return Call objects that are run explicitly.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.api.pojo.lessons.FinishLessonJSON;
import obvevex.ru.myjournal.api.pojo.lessons.PostHomeworkJson;
import obvevex.ru.myjournal.api.pojo.lessons.PostIndividualHomeworkJson;
import obvevex.ru.myjournal.api.pojo.lessons.ResultFinishLesson;
import obvevex.ru.myjournal.api.pojo.lessons.ResultGetLessons;
import obvevex.ru.myjournal.api.pojo.lessons.ResultHomework;
import obvevex.ru.myjournal.api.pojo.lessons.ResultIndividualHomework;
import obvevex.ru.myjournal.api.pojo.login.PostLoginJson;
import obvevex.ru.myjournal.api.pojo.login.ResultLoginJson;
import obvevex.ru.myjournal.api.pojo.servers.ResultGetServers;
import obvevex.ru.myjournal.api.pojo.user_permissions.ResultAppSettings;
import obvevex.ru.myjournal.api.pojo.user_permissions.ResultPermissionsJson;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface MyJournalAPI {
    /**
     * Every path that uses this prefix is relative, so it is appended to the configured server
     * URL.
     */
    String prefix = "my_journal/";

    @POST(prefix + "auth/get_token/")
    Observable<ResultLoginJson> rxLogin(@Body PostLoginJson login);

    @GET(prefix + "auth/get_token_esia/")
    Observable<ResultLoginJson> rxGetTokenEsia();

    @GET(prefix + "app_settings/")
    Observable<ResultAppSettings> rxGetAppSettings();

    @GET(prefix + "user/get_all_permissions")
    Observable<ResultPermissionsJson> rxGetAllPermissions();

    /**
     * Omits the prefix, so this path sits under a different root on the same host.
     */
    @GET("rest/esia/my_journal")
    Observable<ResultCheckEsia> rxCheckEsia();

    @GET(prefix + "lesson/")
    public Call<ResultGetLessons> getLessons(@Query("date_from") String dateFrom, @Query("date_to") String dateTo);

    @PATCH(prefix + "lesson/{id}/")
    public Call<ResultHomework> editHomework(@Path("id") long id, @Body PostHomeworkJson post);

    @PATCH(prefix + "individual_home_works/{id}/")
    public Call<ResultIndividualHomework> editIndividualHomework(@Path("id") long id, @Body PostIndividualHomeworkJson post);

    /**
     * Uses the same PATCH endpoint as editHomework, but sends a different body and maps the reply
     * to a different result type.
     */
    @PATCH(prefix + "lesson/{id}/")
    public Call<ResultFinishLesson> finishLesson(@Path("id") long id, @Body FinishLessonJSON finishLessonJSON);

    /**
     * Has no prefix or trailing slash, so it resolves directly under the base URL.
     */
    @GET("my_journal")
    public Call<ResultGetServers> getServers();
}
