/*
 * Performs ESIA login by opening the saved server's ESIA start page in a WebView and watching its
 * navigation for the token URL. When that URL is reached with cookies, the cookies go to
 * LoginUtils, and a token request followed by a settings request runs off the main thread.
 * Completion opens the main screen, and any failure shows an error and returns to the login
 * screen. The server address read from preferences in onCreate is used both for the start page and
 * for these requests.
 */
package obvevex.ru.myjournal.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import obvevex.ru.myjournal.ActivityMain;
import obvevex.ru.myjournal.Prefs;
import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EsiaActivity extends AppCompatActivity {

    private static final String URL_ESIA_LOGIN = "auth/esia/send-authn-request";

    private final String BUNDLE_KEY_ORIENTATION_CHANGED = "orientation_changed";
    private final String TAG_THIS = getClass().getSimpleName();
    /**
     * Set to true on phones when portrait is forced. It is saved with the instance state, so a
     * recreated activity reloads the login page instead of restoring the WebView.
     */
    private boolean orientationChanged;

    private WebView webView;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarWebview;

    /**
     * Carries the cookies read from the WebView into the token and settings requests.
     */
    private LoginUtils loginUtils = new LoginUtils();

    private String host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep their orientation and leave the flag false.
        if (!Tools.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientationChanged = true;
        }

        setContentView(R.layout.activity_esia);

        host = Prefs.getPref("server_url");

        mProgressBarWebview = (ProgressBar) findViewById(R.id.progressBarWebview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        initWebView(savedInstanceState);
    }

    private void initWebView(Bundle savedInstanceState) {

        webView = (WebView) findViewById(R.id.webView);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(mWebViewClient);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new ProgressChromeClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // On API 21 and later, pages loaded over HTTPS may not pull in plain HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The WebView state is restored only when a saved state exists and the flag is false,
        // which means a tablet. On a phone the flag is true, so recreation clears cookies and
        // starts the login again.
        if (savedInstanceState != null && !savedInstanceState.getBoolean(BUNDLE_KEY_ORIENTATION_CHANGED)) {
            webView.restoreState(savedInstanceState);
        } else {

            //clear cookies
            CookieManager.getInstance().removeAllCookie();
            // The older call covers earlier versions and the newer one runs from API 21. Starting
            // clean means the cookies read at the token URL come only from this login flow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
            }

            String requestUrl = host + URL_ESIA_LOGIN + "?source=my_journal";
            Log.d("webview", "request url = " + requestUrl);

            webView.loadUrl(requestUrl);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the WebView state together with the orientation flag that initWebView reads back.
        webView.saveState(outState);
        outState.putBoolean(BUNDLE_KEY_ORIENTATION_CHANGED, orientationChanged);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the page progress bar while a load is below 100 percent and hides it once the load
     * reaches 100.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress < 100 && mProgressBarWebview.getVisibility() == ProgressBar.GONE) {
                mProgressBarWebview.setVisibility(ProgressBar.VISIBLE);
            }
            mProgressBarWebview.setProgress(newProgress);
            if (newProgress == 100) {
                mProgressBarWebview.setVisibility(ProgressBar.GONE);
            }
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d("webview", url);

            // Reaching the token URL ends the web part: its cookies go to LoginUtils, the API
            // requests start, and returning true stops the WebView from loading that page. With no
            // cookies, a short toast about cookie support appears and the page loads normally.
            // Every other URL also returns false and loads in the WebView.
            if (url.contains("/my_journal/auth/get_token_esia")) {
                String cookies = CookieManager.getInstance().getCookie(url);

                if (cookies != null && !cookies.isEmpty()) {
                    loginUtils.setCookie(cookies);
                    makeLoginRequest(host);
                    return true;
                } else {
                    Toast.makeText(EsiaActivity.this, "Включите поддержку cookies", Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        // Any certificate error cancels the load and tells the user with a long toast instead of
        // continuing.
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                       SslError error) {
            handler.cancel();
            Toast.makeText(EsiaActivity.this, R.string.notification_error_ssl_cert_invalid, Toast.LENGTH_LONG).show();
        }
    };

    private void makeLoginRequest(String host) {

        // Swaps the page progress bar for the full-screen progress bar while the requests run.
        mProgressBarWebview.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // concat starts the settings request only after the token request completes, and an error
        // in either ends the chain in onError. The work runs on a new thread, and results arrive
        // on the main thread.
        Observable.concat(
                loginUtils.tokenRequest(host),
                loginUtils.settingsRequest(host)
        )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result>() {

                    // Called only after both requests complete; the main screen then replaces this
                    // one.
                    @Override
                    public void onCompleted() {
                        Log.d(TAG_THIS, "LOGIN ESIA REQUEST ON COMPLETED!");
                        startActivity(new Intent(EsiaActivity.this, ActivityMain.class));
                        finish();
                    }

                    // A 403 shows a dialog with the exception's localized message, when one
                    // exists, plus the error body text, and its button returns to login; the
                    // return skips the shared path below. If reading the body fails, a toast
                    // appears and handling falls through. A 401 shows a login error toast, other
                    // HTTP codes show no toast, and non-HTTP failures show a data error toast.
                    // Every path except the dialog then restarts ActivityLogin and finishes.
                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG_THIS, "LOGIN ESIA REQUEST ON ERROR!");

                        if (e instanceof HttpException) {
                            HttpException he = (HttpException) e;
                            if (he.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                                try {
                                    String error = "";
                                    if (he.message() != null) {
                                        error = he.getLocalizedMessage();
                                    }
                                    ResponseBody errJSON = he.response().errorBody();

                                    error += "\nJSON: " + new String(errJSON.bytes());

                                    new AlertDialog.Builder(EsiaActivity.this)
                                            .setTitle(R.string.error_login)
                                            .setMessage(error)
                                            .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startActivity(new Intent(EsiaActivity.this, ActivityLogin.class));
                                                    finish();
                                                }
                                            }).show();

                                    return;

                                } catch (IOException e1) {
                                    Toast.makeText(EsiaActivity.this, R.string.error_esia_login403, Toast.LENGTH_LONG).show();
                                }
                            }
                            if (he.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                Toast.makeText(EsiaActivity.this, R.string.error_login, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(EsiaActivity.this, R.string.error_get_data, Toast.LENGTH_LONG).show();
                        }

                        e.printStackTrace();
                        startActivity(new Intent(EsiaActivity.this, ActivityLogin.class));
                        finish();
                    }

                    // Individual results are only logged; navigation waits for onCompleted.
                    @Override
                    public void onNext(Result result) {
                        Log.d(TAG_THIS, "LOGIN ESIA REQUEST ON NEXT!");
                    }
                });
    }

}
