/*
 * Drives the login screen from Prefs and network results. On load it sends the user straight to
 * the main screen when login, password and token are all stored; otherwise it prefills the region
 * and login fields. A login runs the login-and-permissions chain and then the app-settings request
 * from LoginUtils, and turns the outcome into LOADING, SUCCESS or ERROR view states. Choosing a
 * server stores its name and URL, cancels any ESIA check in flight or pending retry, and starts a
 * fresh check. That check's result is kept in the esia_login pref and shown through
 * setEsiaVisible.
 */
package obvevex.ru.myjournal.login;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import obvevex.ru.myjournal.Prefs;
import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultCheckEsia;
import obvevex.ru.myjournal.api.pojo.login.ErrorLogin;
import obvevex.ru.myjournal.api.pojo.servers.Server;
import obvevex.ru.myjournal.fragment.DialogServers;
import obvevex.ru.myjournal.tools.ErrorUtils;

import java.net.HttpURLConnection;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginPresenter extends MvpBasePresenter<LoginView> implements DialogServers.OnServerChangeListener {

    private final String TAG_THIS = this.getClass().getSimpleName();
    /**
     * One LoginUtils serves both the login chain and the ESIA check, so they share its cached
     * Retrofit; its getRetrofit() is also used to parse HTTP error bodies.
     */
    private LoginUtils loginUtils = new LoginUtils();
    /**
     * Once true, makeRequestCheckEsia returns at once. It becomes true after a completed check, a
     * 404, or when no server URL is stored, and only onServerChanged resets it.
     */
    private boolean esiaChecked = false;

    /**
     * Holds the running ESIA check so it can be unsubscribed before a new one starts or when the
     * server changes.
     */
    private Subscription esiaSubscription = null;
    /**
     * The handler and runnable are set only after a failed check schedules a retry, and stay set
     * until cancelRequestCheckEsia clears them.
     */
    private Handler handlerCheckEsiaRetry;
    private Runnable runCheckEsiaRetry;

    public LoginPresenter() {
    }

    /**
     * Does nothing without an attached view; makeRequest sets LOADING again itself, so the state
     * is the same either way.
     */
    public void loginRequest(String login, String password, String url) {
        if (getView() == null || !isViewAttached()) {
            return;
        }
        getView().setLoginState(ActivityLogin.LOGIN_STATES.LOADING);

        makeRequest(login, password, url);
    }

    public void loadLoginData() {
        if (getView() == null || !isViewAttached()) {
            return;
        }

        // Entry decision: go straight to the main screen on stored credentials, otherwise show the
        // form with remembered values.
        if (isLoggedIn()) {
            getView().startMainActivity();
        } else {
            fillFields();
        }
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty, so all three prefs must hold text. For
     * example, login and password stored but token "" gives false.
     */
    private boolean isLoggedIn() {
        String login = Prefs.getPref("login");
        String password = Prefs.getPref("password");
        String token = Prefs.getPref("token");

        return !(TextUtils.isEmpty(login) || TextUtils.isEmpty(password) || TextUtils.isEmpty(token));
    }

    private void fillFields() {
        String server_url = Prefs.getPref("server_url"),
                server_name = Prefs.getPref("server_name");

        // The region button is filled only when both name and URL are stored; the login field
        // below is always set, even to an empty or null pref.
        if (server_name != null && server_name.length() > 0 && server_url != null && server_url.length() > 0) {
            getView().setViewElementsText(R.id.btn_region, Prefs.getPref("server_name"));
        }

        getView().setViewElementsText(R.id.login, Prefs.getPref("login"));
    }

    @Override
    public void onServerChanged(Server server) {
        // No attached view means the choice is ignored and nothing is stored.
        if (getView() == null || !isViewAttached()) {
            return;
        }

        String serverUrl;

        serverUrl = server.getUrl() + '/';

        Prefs.addPref("server_name", server.getName());
        Prefs.addPref("server_url", serverUrl);

        getView().setViewElementsText(R.id.btn_region, server.getName());
        // Cancelling first stops a check for the previous server from completing later, setting
        // esiaChecked and showing its stale result. The flag must be false again before
        // makeRequestCheckEsia, or that call would return immediately.
        cancelRequestCheckEsia();
        esiaChecked = false;
        // Clears the previous server's ESIA answer and hides the control until the new check
        // completes.
        Prefs.addPrefBoolean("esia_login", false);
        getView().setEsiaVisible(false);
        makeRequestCheckEsia();
        Log.d(TAG_THIS, "onServerChanged! url = " + Prefs.getPref("server_url"));
    }

    private void makeRequest(final String login, final String password, final String url) {
        if (getView() == null || !isViewAttached()) {
            return;
        }

        getView().setLoginState(ActivityLogin.LOGIN_STATES.LOADING);
        // concat subscribes to settingsRequest only after loginRequest completes, so settings are
        // fetched with the token login just stored. If login fails, settings are never requested
        // and onError fires once.
        Observable<Result> login_settings = Observable.concat(loginUtils.loginRequest(login, password, url), loginUtils.settingsRequest(url));
        login_settings
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result>() {
                    // Reached only after both requests complete without error.
                    @Override
                    public void onCompleted() {
                        Log.d(TAG_THIS, "TOTAL REQUEST ON COMPLETED!");
                        if (getView() != null && isViewAttached()) {
                            getView().setLoginState(ActivityLogin.LOGIN_STATES.SUCCESS);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG_THIS, "TOTAL REQUEST ON ERROR!");
                        if (getView() == null || !isViewAttached()) {
                            return;
                        }
                        // A 502 shows the technical-works message. Other HTTP errors have their
                        // body parsed with the same Retrofit's converters and show the first
                        // message; if that list is empty, no message is shown but the ERROR state
                        // is still set. Any non-HTTP failure, such as a timeout, shows the generic
                        // login error.
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            if (httpException.code() == HttpURLConnection.HTTP_BAD_GATEWAY) {
                                getView().loginError(R.string.http_error_502_technical_works);
                            } else {
                                ErrorLogin error = ErrorUtils.parseLoginError(httpException.response(), loginUtils.getRetrofit());
                                if (error.getErrors() != null && error.getErrors().size() > 0) {
                                    getView().loginError(error.getErrors().get(0));
                                }
                            }
                        } else {
                            e.printStackTrace();
                            getView().loginError(R.string.error_login);
                        }
                        getView().setLoginState(ActivityLogin.LOGIN_STATES.ERROR);

                    }

                    // Values are ignored here; LoginUtils consumes them through its doOnNext side
                    // effects.
                    @Override
                    public void onNext(Result result) {
                        Log.d(TAG_THIS, "TOTAL REQUEST ON NEXT!");
                    }
                });

    }

    public void makeRequestCheckEsia() {
        if (esiaChecked) {
            return;
        }
        Log.e(this.getClass().getSimpleName(), "------- makeRequestCheckEsia --------");
        // Drops any earlier check so only one subscription is ever kept in the field.
        if (esiaSubscription != null) {
            if (!esiaSubscription.isUnsubscribed()) {
                esiaSubscription.unsubscribe();
            }
            esiaSubscription = null;
        }
        String url = Prefs.getPref("server_url");
        // Without a stored server URL there is nothing to ask, so the check is marked done and the
        // ESIA control keeps its current visibility.
        if (url != null && url.length() > 0) {
            esiaSubscription = requestCheckEsia(url);
        } else {
            esiaChecked = true;
        }
    }

    /**
     * Stops both a running check and a scheduled retry; when neither is pending it only logs.
     */
    public void cancelRequestCheckEsia() {
        Log.e(this.getClass().getSimpleName(), "------- cancelRequestCheckEsia --------");
        if (esiaSubscription != null) {
            if (!esiaSubscription.isUnsubscribed()) {
                esiaSubscription.unsubscribe();
            }
            esiaSubscription = null;
        }
        if (handlerCheckEsiaRetry != null) {
            handlerCheckEsiaRetry.removeCallbacks(runCheckEsiaRetry);
            handlerCheckEsiaRetry = null;
            runCheckEsiaRetry = null;
            Log.e(this.getClass().getSimpleName(), "------- cancelRequestCheckEsia CANCELED --------");

        }
    }

    /**
     * The doOnNext step comes before observeOn and writes the pref on the worker thread;
     * onCompleted on the main thread reads it back for the view. Only a result of "OK", in any
     * letter case, makes the control visible; null or any other text stores false.
     */
    private Subscription requestCheckEsia(String url) {
        return loginUtils.getApi(url).rxCheckEsia()
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG_THIS, "CHECK ESIA ON ERROR!");
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        Log.d(TAG_THIS, "CHECK ESIA ON COMPLETE");
                    }
                })
                .doOnNext(new Action1<ResultCheckEsia>() {
                    @Override
                    public void call(ResultCheckEsia resultCheckEsia) {
                        Log.d(TAG_THIS, "CHECK ESIA ON NEXT");
                        boolean esiaVisible = false;
                        if (resultCheckEsia != null) {
                            String result = resultCheckEsia.getResult();
                            if (result != null && result.length() > 0 && result.equalsIgnoreCase("OK")) {
                                esiaVisible = true;
                            }
                        }

                        Prefs.addPrefBoolean("esia_login", esiaVisible);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG_THIS, "CHECK ESIA REQUEST ON COMPLETED!");
                        if (getView() != null && isViewAttached()) {
                            getView().setEsiaVisible(Prefs.getBooleanPref("esia_login"));
                        }
                        esiaChecked = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG_THIS, "CHECK ESIA REQUEST ON ERROR!");

                        // A 404 is final: the check counts as done, with no retry, and the control
                        // stays hidden. Any other error posts a retry after 10000 ms on a Handler
                        // created here on the main thread. Retries repeat until a check completes,
                        // a 404 arrives, or cancelRequestCheckEsia runs.
                        if (e instanceof HttpException && ((HttpException) e).code() == HttpURLConnection.HTTP_NOT_FOUND) {
                            esiaChecked = true;
                        } else {
                            e.printStackTrace();
                            // retry the check after a delay
                            handlerCheckEsiaRetry = new Handler();
                            runCheckEsiaRetry = new Runnable() {
                                @Override
                                public void run() {
                                    makeRequestCheckEsia();
                                }
                            };

                            handlerCheckEsiaRetry.postDelayed(runCheckEsiaRetry, 10000);
                        }
                    }

                    @Override
                    public void onNext(Result result) {
                        Log.d(TAG_THIS, "CHECK ESIA REQUEST ON NEXT!");
                    }
                });
    }
}
