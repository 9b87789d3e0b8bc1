/*
 * Holds the RANGES form of a marking scale: the superclass stores kind, id, name and suffixes, and
 * this adds an integer list of ranges, kept and returned as the same list it was given.
 */
package obvevex.ru.myjournal.data;

import java.util.ArrayList;

public class ScoreInfoRange extends ScoreInfo {
    private ArrayList<Integer> ranges;

    public ScoreInfoRange(EKind kind, int id, String name, ArrayList<ScoreValue> suffixes, ArrayList<Integer> ranges) {
        super(kind, id, name, suffixes);
        this.ranges = ranges;
    }

    public ArrayList<Integer> getRanges() {
        return ranges;
    }
}
