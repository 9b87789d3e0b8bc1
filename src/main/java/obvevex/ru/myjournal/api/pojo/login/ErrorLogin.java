package obvevex.ru.myjournal.api.pojo.login;

import java.util.List;

/**
 * Body of a failed login: {"errors": ["..."]}. errors stays null when the body could not be read.
 */
public class ErrorLogin {
    private List<String> errors;

    public List<String> getErrors() {
        return errors;
    }
}
