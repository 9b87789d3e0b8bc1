/*
 * Builds and caches the Retrofit client for the current server, and exposes request chains for
 * password login, the ESIA token, and app settings. The login and token chains save user data and
 * the token to Prefs, then flatMap into the permissions request, whose result goes to
 * PermissionsManager. Each chain gets its API through getApi, which rebuilds the client when the
 * URL differs from the cached one. Requests carry a Cookie or token Authorization header, read
 * when each request is sent.
 */
package obvevex.ru.myjournal.login;

import android.util.Log;

import obvevex.ru.myjournal.Prefs;
import obvevex.ru.myjournal.api.MyJournalAPI;
import obvevex.ru.myjournal.api.pojo.lessons.LessonsDeserializer;
import obvevex.ru.myjournal.api.pojo.lessons.ResultGetLessons;
import obvevex.ru.myjournal.api.pojo.login.PostLoginJson;
import obvevex.ru.myjournal.api.pojo.login.ResultLoginJson;
import obvevex.ru.myjournal.api.pojo.user_permissions.AppSettingsDeserializer;
import obvevex.ru.myjournal.api.pojo.user_permissions.ResultAppSettings;
import obvevex.ru.myjournal.api.pojo.user_permissions.ResultPermissionsJson;
import obvevex.ru.myjournal.manager.PermissionsManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class LoginUtils {
    private final String TAG_THIS = this.getClass().getSimpleName();
    /**
     * When non-empty, this is sent as the Cookie header in place of the token Authorization
     * header.
     */
    private String cookie;
    /**
     * The last client built; getRetrofit() returns it as is, so it is null until some getApi call
     * has run.
     */
    private Retrofit retrofit;


    public LoginUtils() {
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Creates a new API proxy on every call, and may rebuild the client if the URL changed.
     */
    public MyJournalAPI getApi(String url) {
        return getRetrofit(url).create(MyJournalAPI.class);
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Emits the permissions result, not the login result. On login success it stores login,
     * password, fio and token. The flatMap then requests permissions, which the interceptor
     * authorizes with the token just stored, and the permissions are handed to PermissionsManager.
     * A login error ends the chain before the permissions request.
     */
    public Observable<ResultPermissionsJson> loginRequest(final String login, final String pass, final String url) {


        return getApi(url).rxLogin(new PostLoginJson(login, pass))
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG_THIS, "LOGIN ON ERROR!");
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        Log.d(TAG_THIS, "LOGIN ON COMPLETE");
                    }
                })
                .doOnNext(new Action1<ResultLoginJson>() {
                    @Override
                    public void call(ResultLoginJson resultLoginJson) {
                        Log.d(TAG_THIS, "LOGIN ON NEXT");
                        if (resultLoginJson != null) {
                            Prefs.addPref("login", login);
                            Prefs.addPref("password", pass);
                            Prefs.addPref("fio", resultLoginJson.getUserData().getFio());
                            Prefs.addPref("token", resultLoginJson.getToken());
                        }
                    }
                })
                .flatMap(new Func1<ResultLoginJson, Observable<ResultPermissionsJson>>() {
                    @Override
                    public Observable<ResultPermissionsJson> call(ResultLoginJson resultLoginJson) {
                        // The token is written again here only when non-null, immediately before
                        // the permissions request reads it from Prefs.
                        if (resultLoginJson != null && resultLoginJson.getToken() != null)
                            Prefs.addPref("token", resultLoginJson.getToken());
                        return getApi(url).rxGetAllPermissions();
                    }
                })
                .doOnNext(new Action1<ResultPermissionsJson>() {
                    @Override
                    public void call(ResultPermissionsJson resultPermissionsJson) {
                        if (resultPermissionsJson != null && resultPermissionsJson.getPermissions() != null)
                            PermissionsManager.getInstance().setPermissions(resultPermissionsJson.getPermissions());
                    }
                });
    }

    /**
     * Same shape as loginRequest, but it sends no credentials and stores only fio and token, not
     * login or password.
     */
    public Observable<ResultPermissionsJson> tokenRequest(final String url) {
        return getApi(url).rxGetTokenEsia()
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG_THIS, "TOKEN ON ERROR!");
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        Log.d(TAG_THIS, "TOKEN ON COMPLETE");
                    }
                })
                .doOnNext(new Action1<ResultLoginJson>() {
                    @Override
                    public void call(ResultLoginJson resultLoginJson) {
                        Log.d(TAG_THIS, "TOKEN ON NEXT");
                        if (resultLoginJson != null) {
                            Prefs.addPref("fio", resultLoginJson.getUserData().getFio());
                            Prefs.addPref("token", resultLoginJson.getToken());
                        }
                    }
                }).flatMap(new Func1<ResultLoginJson, Observable<ResultPermissionsJson>>() {
                    @Override
                    public Observable<ResultPermissionsJson> call(ResultLoginJson resultLoginJson) {
                        if (resultLoginJson != null && resultLoginJson.getToken() != null)
                            Prefs.addPref("token", resultLoginJson.getToken());
                        return getApi(url).rxGetAllPermissions();
                    }
                })
                .doOnNext(new Action1<ResultPermissionsJson>() {
                    @Override
                    public void call(ResultPermissionsJson resultPermissionsJson) {
                        if (resultPermissionsJson != null && resultPermissionsJson.getPermissions() != null)
                            PermissionsManager.getInstance().setPermissions(resultPermissionsJson.getPermissions());
                    }
                });
    }

    /**
     * Passes non-null settings to PermissionsManager; the other steps only log.
     */
    public Observable<ResultAppSettings> settingsRequest(String url) {
        return getApi(url).rxGetAppSettings()
                .doOnNext(new Action1<ResultAppSettings>() {
                    @Override
                    public void call(ResultAppSettings resultAppSettings) {
                        if (resultAppSettings != null)
                            PermissionsManager.getInstance().setAppSettings(resultAppSettings);
                        Log.d(TAG_THIS, "APP SETTINGS ON NEXT!");
                    }

                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        Log.d(TAG_THIS, "APP SETTINGS ON COMPLETED!");
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG_THIS, "APP SETTINGS ON ERROR!");
                    }
                });
    }

    private Retrofit getRetrofit(String baseUrl) {
        if (retrofit == null) {
            retrofit = this.buildRetrofit(baseUrl);
        }
        HttpUrl retrofitUrl = retrofit.baseUrl();
        HttpUrl url = HttpUrl.parse(baseUrl);

        // rebuild when the server address has changed
        if (!retrofitUrl.equals(url)) {
            retrofit = this.buildRetrofit(baseUrl);
        }

        return retrofit;
    }

    /**
     * Gson uses custom deserializers for lessons and app settings, plus snake_case naming, so a
     * field userData maps to the JSON key user_data.
     */
    private Retrofit buildRetrofit(String baseUrl) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ResultGetLessons.class, new LessonsDeserializer());
        gsonBuilder.registerTypeAdapter(ResultAppSettings.class, new AppSettingsDeserializer());
        Gson gson = gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Both connecting and reading wait up to 180 seconds before failing.
        builder.connectTimeout(180, TimeUnit.SECONDS).readTimeout(180, TimeUnit.SECONDS);
        // Application interceptors run in list order: auth headers, then redirects, then BASIC
        // logging, so the log shows the request after the earlier interceptors have changed it.
        builder.interceptors().add(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Request.Builder ongoing = chain.request().newBuilder();
                // The cookie takes priority over the token. The token is read from Prefs on each
                // request, so a token saved earlier in a chain is sent by its next call as "token
                // " followed by that value.
                if (cookie != null && cookie.length() > 0) {
                    ongoing.addHeader("Cookie", cookie);
                } else if (Prefs.getPref("token").length() > 0) {
                    ongoing.addHeader("Authorization", "token " + Prefs.getPref("token"));
                }
                ongoing.addHeader("Content-Type", "application/json");
                return chain.proceed(ongoing.build());
            }
        });
        builder.interceptors().add(obvevex.ru.myjournal.api.Request.getRedirectInterceptor());
        builder.interceptors().add(loggingInterceptor);
        OkHttpClient client = builder.build();
        return new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }
}
