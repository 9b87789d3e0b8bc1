package obvevex.ru.myjournal.data;

import java.util.ArrayList;

public class ScoreInfoList extends ScoreInfo {
    private ArrayList<ScoreValue> values;

    /**
     * models go to ScoreInfo; values are kept here as a separate list.
     */
    public ScoreInfoList(EKind scoreType, int id, String name, ArrayList<ScoreValue> models, ArrayList<ScoreValue> values) {
        super(scoreType, id, name, models);
        this.values = values;
    }

    public ArrayList<ScoreValue> getValues() {
        return values;
    }

    public void setValues(ArrayList<ScoreValue> values) {
        this.values = values;
    }
}
