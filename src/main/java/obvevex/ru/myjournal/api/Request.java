/*
 * Holds the shared plumbing for server requests. Subclasses choose between two transports: a
 * Retrofit client built lazily by getRetrofit, or a raw HttpURLConnection from initURLConnection.
 * Both attach the stored token as an "Authorization: token ..." header. initURLConnection records
 * the HTTP status in mResponseCode, and isResponseOk compares it with the code each subclass
 * declares as success. Subclasses implement execute to perform the call and wrap the outcome in a
 * Result.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.Prefs;
import obvevex.ru.myjournal.api.pojo.RequestError;
import obvevex.ru.myjournal.api.pojo.lessons.LessonsDeserializer;
import obvevex.ru.myjournal.api.pojo.lessons.ResultGetLessons;
import obvevex.ru.myjournal.api.pojo.user_permissions.AppSettingsDeserializer;
import obvevex.ru.myjournal.api.pojo.user_permissions.ResultAppSettings;
import obvevex.ru.myjournal.tools.Tools;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class Request {
    static final int RESPONSE_CODE_UNAUTHORIZED = 401;
    static final int RESPONSE_CODE_REDIRECT = 301;
    static final int RESPONSE_CODE_FORBIDDEN = 403;

    private static final int TIMEOUT_MILLISECONDS = 30000;

    /**
     * Resolves to the concrete subclass's simple name, not "Request".
     */
    public final String TAG_THIS = this.getClass().getSimpleName();

    /**
     * Stays 0 until initURLConnection completes.
     */
    protected int mResponseCode;

    /**
     * Cached per Request instance; once it is built, later host arguments are ignored.
     */
    private Retrofit retrofit;

    // after a 301 repeats the request with the original method and body
    public static Interceptor getRedirectInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());

                // No prior response means the call went straight through without a redirect or
                // auth follow-up.
                if (response.priorResponse() == null)
                    return response;

                // OkHttp may replay a redirected POST or PATCH as a body-less GET. This rebuilds
                // the final request with the first request's method and body.
                if (response.priorResponse().code() == RESPONSE_CODE_REDIRECT) {
                    okhttp3.Request priorRequest = response.priorResponse().request();
                    okhttp3.Request newRequest = response.request().newBuilder()
                            .method(priorRequest.method(), priorRequest.body())
                            .build();
                    // Closes the discarded response so its connection is released before the new
                    // call.
                    response.close();
                    return chain.proceed(newRequest);
                } else
                    return response;

            }
        };
    }

    protected Retrofit getRetrofit(String host) {
        if (retrofit == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(ResultGetLessons.class, new LessonsDeserializer());
            builder.registerTypeAdapter(ResultAppSettings.class, new AppSettingsDeserializer());
            // Underscore naming maps camelCase fields to snake_case JSON keys; for example,
            // dateFrom becomes date_from.
            final Gson gson =
                    builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

            // BASIC logs only request and response lines, not headers, so the token is not
            // printed.
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS)
                    .readTimeout(TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // The header is added only for a non-empty stored token; anonymous
                            // calls such as login go out without it.
                            if (getToken().length() > 0)
                                return chain.proceed(chain.request().newBuilder().addHeader("Authorization", "token " + getToken()).build());
                            else
                                return chain.proceed(chain.request());
                        }
                    })
                    .addInterceptor(logging)
                    .addInterceptor(getRedirectInterceptor());

            OkHttpClient client = clientBuilder.build();

            retrofit = new Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(host)
                    .build();
        }

        return retrofit;
    }

    protected MyJournalAPI getApi(String host) {
        // Builds a new proxy on each call; only the Retrofit instance behind it is cached.
        return getRetrofit(host).create(MyJournalAPI.class);
    }

    protected String getHostWithRetrofit() {
        return Prefs.getPref("server_url");
    }

    /**
     * Used by the raw-connection transport; "my_journal" is appended directly to the stored server
     * URL.
     */
    protected String getHost() {
        return Prefs.getPref("server_url") + "my_journal";
    }

    protected String getToken() {
        return Prefs.getPref("token");
    }

    public enum HTTP_METHOD {GET, POST, PATCH, DELETE, PUT}

    /**
     * Steps must happen in this order: the method and headers must be set before the body stream
     * is opened. Writing the body and calling getResponseCode then sends the request and blocks
     * for the reply. IOExceptions are logged and rethrown, so the caller never receives a
     * half-built connection.
     */
    protected HttpURLConnection initURLConnection(String serviceUrl, HTTP_METHOD con_method, String data) throws IOException {
        URL url;
        HttpURLConnection con = null;

        try {
            url = new URL(serviceUrl);
            if (url.getProtocol().equalsIgnoreCase("https")) {
                con = (HttpsURLConnection) url.openConnection();
            } else
                con = (HttpURLConnection) url.openConnection();

            if (data != null)
                con.setDoOutput(true);

            con.setDoInput(true);
            con.setInstanceFollowRedirects(true);
            con.setRequestMethod(con_method.toString());

            setRequestProperties(con);

            if (data != null)
                con.setRequestProperty("Content-Length", "" + Integer.toString(data.getBytes(Charset.forName("UTF-8")).length));

            con.setUseCaches(false);
            con.setConnectTimeout(TIMEOUT_MILLISECONDS);
            con.setReadTimeout(TIMEOUT_MILLISECONDS);

            if (data != null) {
                DataOutputStream dataout = new DataOutputStream(con.getOutputStream());

                byte[] buf = data.getBytes("UTF-8");
                dataout.write(buf, 0, buf.length);
                dataout.flush();
                dataout.close();
            }

            con.connect();
            // Blocks until the status line arrives, then stores the code for isResponseOk.
            mResponseCode = con.getResponseCode();

        } catch (IOException e) {
            Tools.logError(e);
            throw e;
        }
        return con;
    }

    public final boolean isResponseOk() {
        return mResponseCode == getResponseCodeOk();
    }

    protected abstract int getResponseCodeOk();

    public abstract Result execute();

    /**
     * Throws JSONException when the error body has no "detail" key.
     */
    RequestError parseError(JSONObject req) throws JSONException {
        RequestError requestError = new RequestError();

        requestError.setMessage(req.getString("detail"));

        return requestError;
    }

    protected void setRequestProperties(HttpURLConnection con) {
        // Unlike the Retrofit interceptor, this always sends the header, even when the token is
        // empty.
        con.setRequestProperty("Authorization", "token " + getToken());
        con.setRequestProperty("Content-Type", "application/json");
    }
}
