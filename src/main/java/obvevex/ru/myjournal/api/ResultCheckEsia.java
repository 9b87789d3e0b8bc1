package obvevex.ru.myjournal.api;

/**
 * Answer of the ESIA check: result "OK" (any case) means ESIA login is offered.
 */
public class ResultCheckEsia extends Result {

    private String result;

    public String getResult() {
        return result;
    }
}
