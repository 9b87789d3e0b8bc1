package obvevex.ru.myjournal.api.pojo.lessons;

import obvevex.ru.myjournal.api.Result;

import java.util.List;

/**
 * Answer of an individual homework edit: {"id", "description", "children": [{"schoolchild"}]}.
 */
public class ResultIndividualHomework extends Result {
    private int id;
    private String description;
    private List<Children> children;

    public ResultIndividualHomework() {
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public List<Children> getChildren() {
        return children;
    }

    /**
     * Static, unlike PostIndividualHomeworkJson.Children, so that Gson can build it.
     */
    public static class Children {
        private int schoolchild;

        public int getSchoolchild() {
            return schoolchild;
        }
    }
}
