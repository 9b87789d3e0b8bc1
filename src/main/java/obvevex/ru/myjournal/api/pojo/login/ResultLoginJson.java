/*
 * Gson holder for the login response, extending Result with a lessons list, a token and user data
 * read from user_data. Fields are public and are also exposed through getters and setters, so both
 * routes reach the same values.
 */
package obvevex.ru.myjournal.api.pojo.login;

import obvevex.ru.myjournal.api.Result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultLoginJson extends Result {

    /**
     * LoginLessons declares no fields, so each entry deserializes to an empty object.
     */
    public List<LoginLessons> lessons;
    public String token;

    @SerializedName("user_data")
    public LoginUserData userData;

    public List<LoginLessons> getLessons() {
        return lessons;
    }

    public void setLessons(List<LoginLessons> lessons) {
        this.lessons = lessons;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public LoginUserData getUserData() {
        return userData;
    }

    public void setUserData(LoginUserData userData) {
        this.userData = userData;
    }
}
