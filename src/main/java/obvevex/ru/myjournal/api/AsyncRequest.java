/*
 * Runs a Request off the UI thread. A subclass must assign request before super.doInBackground
 * runs, since that call executes it. A 401 triggers one re-login with the credentials stored in
 * Prefs and then a single retry. A failed re-login or missing credentials logs the user out. The
 * activity reference is cleared in onPostExecute, so subclasses must read it before calling super
 * there.
 */
package obvevex.ru.myjournal.api;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import obvevex.ru.myjournal.Prefs;
import obvevex.ru.myjournal.login.LoginUtils;
import obvevex.ru.myjournal.tools.Tools;

import rx.Observable;
import rx.schedulers.Schedulers;

public abstract class AsyncRequest extends AsyncTask<Void, Void, Result> {
    protected Request request;
    protected Activity activity;
    private LoginUtils loginUtils = new LoginUtils();

    public AsyncRequest(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Result doInBackground(Void... params) {
        // A null or finishing activity skips the request entirely and yields a null result.
        if (activity != null && !activity.isFinishing()) {
            Result result = request.execute();

            boolean authOk = true;

            // on 401 log in again with the stored credentials and repeat the request once
            if (result != null && result.getHttpResponseCode() == Request.RESPONSE_CODE_UNAUTHORIZED) {
                if (activity != null) {
                    String login = Prefs.getPref("login");
                    String password = Prefs.getPref("password");
                    String serverUrl = Prefs.getPref("server_url");

                    // Any missing stored value makes re-login impossible, so the user is logged
                    // out and the 401 result is returned.
                    if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password) || TextUtils.isEmpty(serverUrl))
                        Tools.logout(activity);
                    else {
                        authOk = reauthorize(login, password, serverUrl);
                        // The retry happens once; a second 401 is returned as is without further
                        // login attempts.
                        if (authOk) result = request.execute();
                    }
                } else return result;
            }

            if (!authOk)
                Tools.logout(activity);

            return result;
        }
        return null;
    }

    /**
     * Chains the login call and the settings call, then blocks this worker thread until the first
     * item arrives. Any error, or an empty stream, is logged and reported as false.
     */
    private boolean reauthorize(String login, String password, String serverUrl) {
        Observable loginCall = loginUtils.loginRequest(login, password, serverUrl);
        Observable settingsCall = loginUtils.settingsRequest(serverUrl);

        try {
            Observable.concat(loginCall, settingsCall)
                    .subscribeOn(Schedulers.newThread())
                    .toBlocking()
                    .first();
        } catch (Exception e) {
            Tools.logError(e);
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        activity = null;
    }
}
