/*
 * Contract the login presenter drives: navigation, error messages, loading state, field text and
 * ESIA control visibility.
 */
package obvevex.ru.myjournal.login;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface LoginView extends MvpView {
    void startMainActivity();

    void loginError(int string_res);

    void loginError(String error);

    void setLoginState(ActivityLogin.LOGIN_STATES state);

    void setViewElementsText(int viewId, String text);

    void setEsiaVisible(boolean visible);
}
