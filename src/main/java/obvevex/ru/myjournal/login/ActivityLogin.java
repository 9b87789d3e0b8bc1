/*
 * Runs the login screen as the view half of an MVP pair. The presenter fills fields through
 * setViewElementsText, reports progress through setLoginState and switches the ESIA path on or off
 * through setEsiaVisible. This activity checks input and passes clicks back to the presenter. A
 * password login checks the fields and the saved server, then calls presenter.loginRequest:
 * success opens the main screen, and an error shakes the form and unlocks it. ESIA login hands off
 * to EsiaActivity once a server is saved, and a triple tap on the title opens a dialog that
 * toggles the app-wide debug mode used by the server picker.
 */
package obvevex.ru.myjournal.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import obvevex.ru.myjournal.ActivityMain;
import obvevex.ru.myjournal.App;
import obvevex.ru.myjournal.Prefs;
import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.fragment.DialogDebugMode;
import obvevex.ru.myjournal.fragment.DialogServers;
import obvevex.ru.myjournal.tools.Tools;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;
import com.hkm.ui.processbutton.iml.ActionProcessButton;

public class ActivityLogin extends MvpActivity<LoginView, LoginPresenter>
        implements View.OnClickListener, LoginView, DialogDebugMode.DialogDebugModeCallback {

    private static final String DEBUG_DIALOG_TAG = "debug_dialog";
    private final String TAG_THIS = getClass().getSimpleName();
    private EditText mLogin, mPassword;
    private Button btnRegion;
    private ActionProcessButton btnEnter;
    private ActionProcessButton btnEsia;
    private RelativeLayout btnRegionContainer;
    private LinearLayout loginInputWindow;
    private LinearLayout login_esia_line;
    private LinearLayout login_enter_line;
    /**
     * Last debug dialog shown, kept so a new triple tap does not open a second copy while one is
     * still visible.
     */
    private DialogDebugMode debugDialog;

    /**
     * Mosby calls this to get the presenter it stores in the presenter field used throughout the
     * activity.
     */
    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are locked to landscape and phones to portrait, so this screen never rotates.
        if (Tools.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_login);

        mLogin = (EditText) findViewById(R.id.login);
        mPassword = (EditText) findViewById(R.id.password);

        btnRegionContainer = (RelativeLayout) findViewById(R.id.btn_region_container);
        btnRegionContainer.setOnClickListener(this);

        login_enter_line = (LinearLayout) findViewById(R.id.login_enter_line);

        btnEnter = (ActionProcessButton) findViewById(R.id.btn_enter);
        // Both process buttons run in endless progress mode and register this activity as the
        // listener for their normal, process and error states before being built.
        btnEnter.setMode(ActionProcessButton.Mode.ENDLESS);
        btnEnter.setOnProcessState(this);
        btnEnter.setOnErrorClickState(this);
        btnEnter.setOnClickNormalState(this)
                .build();

        login_esia_line = (LinearLayout) findViewById(R.id.login_esia_line);

        btnEsia = (ActionProcessButton) findViewById(R.id.btn_esia);
        btnEsia.setMode(ActionProcessButton.Mode.ENDLESS);
        btnEsia.setOnProcessState(this);
        btnEsia.setOnErrorClickState(this);
        btnEsia.setOnClickNormalState(this)
                .build();

        loginInputWindow = (LinearLayout) findViewById(R.id.login_input_window);

        btnRegion = (Button) findViewById(R.id.btn_region);
        btnRegion.setOnClickListener(this);

        // Asks the presenter for stored login data, which comes back through setViewElementsText,
        // so all the views above must already be found.
        presenter.loadLoginData();

        findViewById(R.id.login_title).setOnTouchListener(new View.OnTouchListener() {
            // MultiTap logic: a triple tap on the title opens the debug dialog
            int numberOfTaps = 0;
            // Release time of the last counted tap.
            long lastTapTimeMs = 0;
            // Press time of the current touch, used to tell a quick tap from a long hold.
            long touchDownMs = 0;
            Handler handler = new Handler();

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        touchDownMs = System.currentTimeMillis();
                        break;

                    case MotionEvent.ACTION_UP:

                        handler.removeCallbacksAndMessages(null);

                        // A hold longer than five tap timeouts counts as a press, not a tap, and
                        // wipes the count; with a 100 ms tap timeout, holding for 600 ms resets
                        // the sequence.
                        if (isPressGesture(touchDownMs)) {
                            numberOfTaps = 0;
                            lastTapTimeMs = 0;
                            break;
                        }

                        // A tap adds to the count only if it follows the previous one within the
                        // double tap timeout; otherwise a new run starts at one. With a 300 ms
                        // timeout, releases at 0, 200 and 450 ms reach three, while a 350 ms gap
                        // drops the count back to one.
                        if (isAnotherTap(numberOfTaps, lastTapTimeMs)) {
                            numberOfTaps++;
                        } else {
                            numberOfTaps = 1;
                        }

                        lastTapTimeMs = System.currentTimeMillis();

                        // On the third tap the dialog opens and the count restarts, so a fourth
                        // tap begins a new sequence.
                        if (numberOfTaps == 3) {
                            showDebugDialog();
                            numberOfTaps = 0;
                        }

                        // The listener returns true and so consumes the event, which is why
                        // performClick is called here to still deliver a click to the title.
                        v.performClick();
                }

                return true;
            }
        });
    }

    private boolean isPressGesture(long touchDownMs) {
        // Measured from the press time recorded on ACTION_DOWN against five times the platform tap
        // timeout.
        return System.currentTimeMillis() - touchDownMs > ViewConfiguration.getTapTimeout() * 5;
    }

    private boolean isAnotherTap(int numberOfTaps, long lastTapTimeMs) {
        return numberOfTaps > 0
                && System.currentTimeMillis() - lastTapTimeMs < ViewConfiguration.getDoubleTapTimeout();
    }

    private void showDebugDialog() {
        // Returns early while an earlier dialog is still on screen; a dismissed one is simply
        // replaced.
        if (debugDialog != null && debugDialog.isVisible()) return;

        debugDialog = new DialogDebugMode();
        debugDialog.show(getSupportFragmentManager(), DEBUG_DIALOG_TAG);
    }

    /**
     * Called back by the debug dialog. Only a match with the fixed password does anything, and
     * each match flips App.debugMode, so entering it twice returns to production mode. A toast
     * reports the new mode, and wrong input is silently ignored.
     */
    @Override
    public void onDebugPasswordEntered(String password) {
        if (!password.equals("1q2w3e$R")) return;

        App.getInstance().debugMode = !App.getInstance().debugMode;
        if (App.getInstance().debugMode) {
            Toast.makeText(this, getString(R.string.mode_changed_to_debug), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.mode_changed_to_prod), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The presenter's ESIA check runs only while the screen is in front: it starts on every resume
     * and is cancelled on pause and again on destroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        presenter.cancelRequestCheckEsia();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.makeRequestCheckEsia();
    }

    @Override
    protected void onDestroy() {
        presenter.cancelRequestCheckEsia();
        super.onDestroy();
    }

    /**
     * The presenter picks the target view by resource id; any id other than these five is ignored.
     */
    @Override
    public void setViewElementsText(int viewId, String text) {
        switch (viewId) {
            case R.id.login:
                mLogin.setText(text);
                break;
            case R.id.password:
                mPassword.setText(text);
                break;
            case R.id.btn_region:
                btnRegion.setText(text);
                break;
            case R.id.btn_enter:
                btnEnter.setText(text);
                break;
            case R.id.btn_esia:
                btnEsia.setText(text);
                break;
        }
    }

    /**
     * Checks login and password first, then the server saved in preferences. The first failure
     * goes through loginError, which also puts the form in the error state with a shake and a
     * toast.
     */
    private boolean validateInput(String serverUrl, String serverName) {

        if (mLogin.getText().length() <= 0 || mPassword.getText().length() <= 0) {
            loginError(R.string.error_empty_login_pass);
            return false;
        }

        if (serverUrl.length() <= 0 || serverName.length() <= 0) {
            loginError(R.string.error_no_server_chosen);
            return false;
        }

        return true;
    }

    /**
     * Receives clicks from the region row, the region button and both process buttons. Password
     * login reads the server chosen earlier from preferences, not from a field, and sends a
     * request only when validateInput passes.
     */
    @Override
    public void onClick(View v) {
        String serverUrl;
        String serverName;

        switch (v.getId()) {

            case R.id.btn_enter:

                String login = mLogin.getText().toString();
                String password = mPassword.getText().toString();
                serverUrl = Prefs.getPref("server_url");
                serverName = Prefs.getPref("server_name");

                if (validateInput(serverUrl, serverName)) {
                    presenter.loginRequest(login, password, serverUrl);
                }

                break;

            case R.id.btn_esia:

                startEsiaActivity();
                break;

            // The region row and the region button both open the same server picker.
            case R.id.btn_region_container:

                showDialogServers();
                break;
            case R.id.btn_region:

                showDialogServers();
                break;
            // Any other id is only logged by its resource name.
            default:
                Log.d(TAG_THIS, "CLICKED ON SOME ITEM ID = " + getResources().getResourceName(v.getId()));
        }
    }

    /**
     * Debug mode is fixed when the dialog is created, and the chosen server is delivered to the
     * presenter.
     */
    private void showDialogServers() {
        DialogServers dialog = DialogServers.newInstance(App.getInstance().debugMode);
        dialog.setServerChangeListener(presenter);
        dialog.show(getSupportFragmentManager(), "server_dialog");
    }

    /**
     * ESIA login also needs a saved server; without one it shakes the form and shows a toast
     * instead of leaving. On success this activity finishes, so EsiaActivity opens a fresh login
     * screen if it fails.
     */
    private void startEsiaActivity() {
        String serverUrl = Prefs.getPref("server_url");
        String serverName = Prefs.getPref("server_name");

        if (serverUrl.length() <= 0 || serverName.length() <= 0) {
            errorShake();
            Toast.makeText(this, R.string.error_no_server_chosen, Toast.LENGTH_LONG).show();
            return;
        }

        startActivity(new Intent(this, EsiaActivity.class));
        finish();
    }

    /**
     * When ESIA is allowed, the password row is hidden and the ESIA row and button are shown, and
     * the reverse otherwise, so only one login path is visible.
     */
    @Override
    public void setEsiaVisible(boolean isEsiaAllowed) {
        login_enter_line.setVisibility(isEsiaAllowed ? View.GONE : View.VISIBLE);
        login_esia_line.setVisibility(isEsiaAllowed ? View.VISIBLE : View.GONE);
        btnEsia.setVisibility(isEsiaAllowed ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears old field errors, then checks login, password and country in that order. Only the
     * first null or empty value is marked, and the method then returns false.
     */
    private boolean isInputOk(String login, String password, String country) {

        mLogin.setError(null);
        mPassword.setError(null);
        btnRegion.setError(null);
        mLogin.setError(null);
        mPassword.setError(null);
        btnRegion.setError(null);

        if (login == null || login.length() == 0) {
            mLogin.setError(getString(R.string.error_empty_field));
            return false;
        }

        if (password == null || password.length() == 0) {
            mPassword.setError(getString(R.string.error_empty_field));
            return false;
        }

        if (country == null || country.length() == 0) {
            btnRegion.setError(getString(R.string.error_empty_field));
            return false;
        }

        return true;
    }

    @Override
    public void startMainActivity() {
        startActivity(new Intent(this, ActivityMain.class));
        finish();
    }

    /**
     * Maps each login state onto the enter button's progress and the input lock. LOADING locks
     * input and sets progress to 1, SUCCESS sets 100, and ERROR shakes the form, unlocks input and
     * sets the value -2.
     */
    @Override
    public void setLoginState(LOGIN_STATES loginState) {

        switch (loginState) {

            case LOADING:
                setUserInputState(false);

                btnEnter.setProgress(1);
                break;

            case SUCCESS:
                btnEnter.setProgress(100);

                // The main screen opens from a runnable posted 20 ms later, so the full progress
                // is set before this activity finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startMainActivity();
                    }
                }, 20);
                break;

            case ERROR:
                errorShake();
                setUserInputState(true);
                btnEnter.setProgress(-2);
                break;
        }
    }

    /**
     * Locks or unlocks both fields and all three buttons together, so nothing can be edited or
     * sent again while a request is loading.
     */
    private void setUserInputState(boolean isEnabled) {
        btnEnter.setEnabled(isEnabled);
        btnRegion.setEnabled(isEnabled);
        mLogin.setEnabled(isEnabled);
        mPassword.setEnabled(isEnabled);
        btnEsia.setEnabled(isEnabled);
    }

    /**
     * Both overloads put the form in the error state before the long toast, so every reported
     * error also shakes the form and unlocks input.
     */
    @Override
    public void loginError(String msg) {
        setLoginState(LOGIN_STATES.ERROR);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void loginError(int stringId) {
        setLoginState(LOGIN_STATES.ERROR);
        Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
    }

    /**
     * Plays the shake animation on the input block; the null check makes this do nothing if that
     * view was not found in the layout.
     */
    private void errorShake() {
        if (loginInputWindow != null) {
            Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
            loginInputWindow.startAnimation(animShake);
        }
    }

    /**
     * States the presenter moves the screen through via setLoginState.
     */
    public enum LOGIN_STATES {
        LOADING, SUCCESS, ERROR
    }

}
