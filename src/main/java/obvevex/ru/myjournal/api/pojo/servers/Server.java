package obvevex.ru.myjournal.api.pojo.servers;

/**
 * A school server: its name and base URL without the trailing slash.
 */
public class Server {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
