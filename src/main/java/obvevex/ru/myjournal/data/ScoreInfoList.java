package obvevex.ru.myjournal.data;

import java.util.ArrayList;

public class ScoreInfoList extends ScoreInfo {
    private ArrayList<ScoreValue> values;

    /**
     * suffixes go to ScoreInfo; values are kept here as a separate list.
     */
    public ScoreInfoList(EKind kind, int id, String name, ArrayList<ScoreValue> suffixes, ArrayList<ScoreValue> values) {
        super(kind, id, name, suffixes);
        this.values = values;
    }

    public ArrayList<ScoreValue> getValues() {
        return values;
    }

    public void setValues(ArrayList<ScoreValue> values) {
        this.values = values;
    }
}
