/*
 * Bundles what one class table needs: the pupil rows, the ordinary columns and the period columns.
 * Each list is kept by reference as passed in and returned as is by its getter, so changes made to
 * a returned list show up in this object.
 */
package obvevex.ru.myjournal.data;

import java.util.ArrayList;

public class ClassesData {
    private ArrayList<PupilClass> data;
    private ArrayList<ClassColumn> columns;
    private ArrayList<ClassPeriodColumn> periodColumns;

    public ClassesData(ArrayList<PupilClass> data, ArrayList<ClassColumn> columns, ArrayList<ClassPeriodColumn> periodColumns) {
        this.data = data;
        this.columns = columns;
        this.periodColumns = periodColumns;
    }

    public ArrayList<PupilClass> getData() {
        return data;
    }

    public void setData(ArrayList<PupilClass> data) {
        this.data = data;
    }

    public ArrayList<ClassColumn> getColumns() {
        return columns;
    }

    public void setColumns(ArrayList<ClassColumn> columns) {
        this.columns = columns;
    }

    public ArrayList<ClassPeriodColumn> getPeriodColumns() {
        return periodColumns;
    }

    public void setPeriodColumns(ArrayList<ClassPeriodColumn> periodColumns) {
        this.periodColumns = periodColumns;
    }
}
