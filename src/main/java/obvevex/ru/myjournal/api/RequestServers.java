/*
 * Asks a server-list endpoint for the available servers through the client returned by getApi,
 * instead of the HttpURLConnection path the other requests use. The debug flag chooses which
 * BuildConfig URL is used as the host.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.BuildConfig;
import obvevex.ru.myjournal.api.pojo.servers.ResultGetServers;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.net.HttpURLConnection;

public class RequestServers extends Request {
    private final boolean debug;

    public RequestServers(boolean debug) {
        this.debug = debug;
    }

    @Override
    public Result execute() {
        try {
            String host;
            if (debug) {
                host = BuildConfig.REQUEST_SERVERS_URL_DEBUG;
            } else {
                host = BuildConfig.REQUEST_SERVERS_URL;
            }

            // The call runs synchronously on the calling thread. body() can be null, and in that
            // case null is returned.
            ResultGetServers result = getApi(host).getServers().execute().body();

            if (result != null) {
                // Only the ok flag is set. The HTTP status code is not recorded on this result.
                result.setIsResponseOk(true);
            }
            return result;
        } catch (IOException e) {
            // The IOException is reported to Crashlytics instead of being printed, and the caller
            // receives null.
            Crashlytics.logException(e);
            return null;
        }
    }

    @Override
    protected int getResponseCodeOk() {
        return HttpURLConnection.HTTP_OK;
    }
}
