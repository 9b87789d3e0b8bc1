/*
 * Holds a pupil's mark for one period, keyed by scale id, subperiod type id and subperiod index.
 * These are the same three values a ClassPeriodColumn carries as scoretypeId, subperiodtypeId and
 * subperiodIdx.
 */
package obvevex.ru.myjournal.data;

public class PeriodMark {
    private int scoreTypeId;
    private int subperiodTypeId;
    private int subperiodIdx;
    /**
     * The mark stays a String as given, so non-numeric marks are kept unchanged.
     */
    private String mark;

    public PeriodMark(int scoreTypeId, int subperiodTypeId, int subperiodIdx, String mark) {
        this.scoreTypeId = scoreTypeId;
        this.subperiodTypeId = subperiodTypeId;
        this.subperiodIdx = subperiodIdx;
        this.mark = mark;
    }

    public int getScoreTypeId() {
        return scoreTypeId;
    }

    public void setScoreTypeId(int scoreTypeId) {
        this.scoreTypeId = scoreTypeId;
    }

    public int getSubperiodTypeId() {
        return subperiodTypeId;
    }

    public void setSubperiodTypeId(int subperiodTypeId) {
        this.subperiodTypeId = subperiodTypeId;
    }

    public int getSubperiodIdx() {
        return subperiodIdx;
    }

    public void setSubperiodIdx(int subperiodIdx) {
        this.subperiodIdx = subperiodIdx;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
