/*
 * Models one schedule slot: either a holiday that carries only its flag and date, or a full lesson
 * with its time range, room, discipline group and state. The two constructors build the two cases.
 * The holiday flag has no getter here. closed and groupJournalClosed are the only fields with
 * setters. Neither constructor sets groupJournalClosed, so it reads false until
 * setGroupJournalClosed is called.
 */
package obvevex.ru.myjournal.data;

import java.util.ArrayList;

/**
 * One scheduled lesson. A holiday carries only its flag and date.
 */
public class Lesson {
    private boolean isHoliday;
    // номер урока в дне
    private int index;
    private Office office;
    private boolean closed;
    // HH:mm:ss
    private String timeBegin;
    // dd.MM.yyyy
    private String date;
    private int id;
    private DisciplineGroup disciplineGroup;
    // HH:mm:ss
    private String timeEnd;
    // название группы
    private String name;
    // журнал группы закрыт; вычисляется на клиенте, с сервера не приходит
    private boolean groupJournalClosed;

    /**
     * Every other field keeps its default: null for office, the times, disciplineGroup and name, 0
     * for index and id, and false for closed. So getOffice().getNumber() on a holiday throws
     * NullPointerException.
     */
    public Lesson(boolean isHoliday, String date) {
        this.isHoliday = isHoliday;
        this.date = date;
    }

    /**
     * Sets every field except groupJournalClosed, which starts out false.
     */
    public Lesson(boolean isHoliday, int index, Office office, boolean closed, String timeBegin, String date, int id, DisciplineGroup disciplineGroup, String timeEnd, String name) {
        this.isHoliday = isHoliday;
        this.index = index;
        this.office = office;
        this.closed = closed;
        this.timeBegin = timeBegin;
        this.date = date;
        this.id = id;
        this.disciplineGroup = disciplineGroup;
        this.timeEnd = timeEnd;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public Office getOffice() {
        return office;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Lets a lesson be marked closed or reopened in place, without rebuilding the object.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public String getTimeBegin() {
        return timeBegin;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public DisciplineGroup getDisciplineGroup() {
        return disciplineGroup;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public String getName() {
        return name;
    }

    public boolean isGroupJournalClosed() {
        return groupJournalClosed;
    }

    /**
     * The value is not read from the server data in this class, so it stays false until a caller
     * sets it.
     */
    public void setGroupJournalClosed(boolean groupJournalClosed) {
        this.groupJournalClosed = groupJournalClosed;
    }

    /**
     * Кабинет
     */
    public static class Office {
        /**
         * Only number has a getter; purpose, location and id are stored but not exposed.
         */
        private String purpose;
        private String location;
        private int id;
        private String number;

        public Office(String purpose, String location, int id, String number) {
            this.purpose = purpose;
            this.location = location;
            this.id = id;
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }

    /**
     * Joins one Discipline with a list of class years; isDefault, id and name are stored but have
     * no getters here.
     */
    public static class DisciplineGroup {
        private boolean isDefault;
        private Discipline discipline;
        private ArrayList<Classyear> classyear;
        private int id;
        private String name;

        public DisciplineGroup(boolean isDefault, Discipline discipline, ArrayList<Classyear> classyear, int id, String name) {
            this.isDefault = isDefault;
            this.discipline = discipline;
            this.classyear = classyear;
            this.id = id;
            this.name = name;
        }

        public Discipline getDiscipline() {
            return discipline;
        }

        /**
         * Returns the stored list itself, so a null or empty list comes through unchanged.
         */
        public ArrayList<Classyear> getClassyear() {
            return classyear;
        }

        /**
         * Only the name is exposed; the id is stored without a getter.
         */
        public static class Discipline {
            private int id;
            private String name;

            public Discipline(int id, String name) {
                this.id = id;
                this.name = name;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * Класс: параллель и буква. The letter may be null or the text "null".
         */
        public static class Classyear {
            private int levelIndex;
            private int id;
            private String letter;

            public Classyear(int levelIndex, int id, String letter) {
                this.levelIndex = levelIndex;
                this.id = id;
                this.letter = letter;
            }

            public int getLevelIndex() {
                return levelIndex;
            }

            public int getId() {
                return id;
            }

            /**
             * No normalisation is done here, so any caller that builds a class label from
             * levelIndex and the letter must handle the letter itself.
             */
            public String getLetter() {
                return letter;
            }
        }
    }
}
