/*
 * Carries the credentials as a request body; both values are set once in the constructor and have
 * no getters.
 */
package obvevex.ru.myjournal.api.pojo.login;

/**
 * Login request body: {"login": ..., "password": ...}.
 */
public class PostLoginJson {
    private String login;
    private String password;

    public PostLoginJson(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
