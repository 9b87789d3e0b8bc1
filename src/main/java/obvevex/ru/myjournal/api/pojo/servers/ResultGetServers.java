/*
 * Wraps the answer's server list; there is no setter, so servers stays null unless deserialization
 * fills it.
 */
package obvevex.ru.myjournal.api.pojo.servers;

import obvevex.ru.myjournal.api.Result;

import java.util.List;

/**
 * The server list: {"servers": [{"name", "url"}]}.
 */
public class ResultGetServers extends Result {
    private List<Server> servers;

    public ResultGetServers() {
    }

    public List<Server> getServers() {
        return servers;
    }
}
