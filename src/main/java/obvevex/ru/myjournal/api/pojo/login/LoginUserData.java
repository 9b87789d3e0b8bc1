package obvevex.ru.myjournal.api.pojo.login;

/**
 * The "user_data" object of the login answer.
 */
public class LoginUserData {
    private String fio;

    public String getFio() {
        return fio;
    }
}
