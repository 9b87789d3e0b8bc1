/*
 * Describes one journal group: its discipline, class-year id, name and display strings, closing
 * message and readiness flag. Group and its nested Discipline both implement Serializable, so a
 * Group can be written through Java serialization together with its discipline. Any field type
 * added later must also be serializable, or writing fails.
 */
package obvevex.ru.myjournal.data;

import java.io.Serializable;

public class Group implements Serializable {
    private Discipline discipline;
    private int classyearId;
    private String name;
    private String itemOption;
    /**
     * close_message is kept as the raw string passed in; nothing here ties it to isReadyToClose.
     */
    private String close_message;
    private String classyearsInDatesDisplay;
    private boolean isReadyToClose;
    private int id;
    private String display;

    /**
     * All values are stored unchecked, including a null discipline.
     */
    public Group(Discipline discipline, int classyearId, String name, String itemOption, String close_message, String classyearsInDatesDisplay, boolean isReadyToClose, int id, String display) {
        this.discipline = discipline;
        this.classyearId = classyearId;
        this.name = name;
        this.itemOption = itemOption;
        this.close_message = close_message;
        this.classyearsInDatesDisplay = classyearsInDatesDisplay;
        // The flag field is named isReadyToClose; its accessors are isReadyToClose() and
        // setIsReadyToClose(), not setReadyToClose.
        this.isReadyToClose = isReadyToClose;
        this.id = id;
        this.display = display;
    }

    public Discipline getDiscipline() {
        return discipline;
    }

    public void setDiscipline(Discipline discipline) {
        this.discipline = discipline;
    }

    public int getClassyearId() {
        return classyearId;
    }

    public void setClassyearId(int classyearId) {
        this.classyearId = classyearId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getItemOption() {
        return itemOption;
    }

    public void setItemOption(String itemOption) {
        this.itemOption = itemOption;
    }

    public String getClose_message() {
        return close_message;
    }

    public void setClose_message(String close_message) {
        this.close_message = close_message;
    }

    public String getClassyearsInDatesDisplay() {
        return classyearsInDatesDisplay;
    }

    public void setClassyearsInDatesDisplay(String classyearsInDatesDisplay) {
        this.classyearsInDatesDisplay = classyearsInDatesDisplay;
    }

    public boolean isReadyToClose() {
        return isReadyToClose;
    }

    public void setIsReadyToClose(boolean isReadyToClose) {
        this.isReadyToClose = isReadyToClose;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * Because it is static nested, it carries no hidden link to an outer Group and serializes on
     * its own; it holds only the discipline name.
     */
    public static class Discipline implements Serializable {
        private String name;

        public Discipline(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
