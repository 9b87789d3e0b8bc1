package obvevex.ru.myjournal.api.pojo;

import obvevex.ru.myjournal.api.Result;

/**
 * The "detail" text of a 403 answer. The HTTP code and ok flag are left unset.
 */
public class RequestError extends Result {

    private String message;

    public RequestError() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
