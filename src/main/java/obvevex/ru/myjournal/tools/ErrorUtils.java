package obvevex.ru.myjournal.tools;

import obvevex.ru.myjournal.api.pojo.login.ErrorLogin;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ErrorUtils {

    /**
     * Reads a failed login's error body with the login Retrofit's converter. Never returns null:
     * an unreadable body gives an ErrorLogin without errors.
     */
    public static ErrorLogin parseLoginError(Response<?> response, Retrofit retrofit) {
        Converter<ResponseBody, ErrorLogin> converter =
                retrofit.responseBodyConverter(ErrorLogin.class, new Annotation[0]);

        ErrorLogin error = null;
        try {
            error = converter.convert(response.errorBody());
        } catch (Exception e) {
            Tools.logError(e);
        }

        return error != null ? error : new ErrorLogin();
    }
}
