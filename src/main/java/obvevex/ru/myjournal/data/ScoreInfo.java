package obvevex.ru.myjournal.data;

import java.util.ArrayList;

/**
 * A marking scale: a list of values (ScoreInfoList) or number ranges (ScoreInfoRange), plus the
 * suffixes that may follow a mark.
 */
public abstract class ScoreInfo {
    private EKind kind;
    private int id;
    private String name;
    private ArrayList<ScoreValue> suffixes;

    protected ScoreInfo(EKind kind, int id, String name, ArrayList<ScoreValue> suffixes) {
        this.kind = kind;
        this.id = id;
        this.name = name;
        this.suffixes = suffixes;
    }

    public EKind getKind() {
        return kind;
    }

    public ArrayList<ScoreValue> getSuffixes() {
        return suffixes;
    }

    /**
     * Server kind 1 is LIST, kind 2 is RANGES.
     */
    public enum EKind {
        LIST, RANGES
    }

    public static class ScoreValue {
        private String value;
        private int id;
        private int weight;

        public ScoreValue(String value, int id, int weight) {
            this.value = value;
            this.id = id;
            this.weight = weight;
        }

        public String getValue() {
            return value;
        }
    }
}
