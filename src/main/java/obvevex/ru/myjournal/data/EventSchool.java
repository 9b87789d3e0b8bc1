/*
 * Holds one school event with its places, dates, pupils and judges, and orders events by begin
 * date, newest first. compareTo parses the date part of dateBegin as numbers. When that throws, it
 * falls back to legacyCompare, which compares reversed strings and puts empty dates last. Unlike
 * EventMeeting there is no tie-break on time, so events on the same day compare as equal.
 */
package obvevex.ru.myjournal.data;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Also inherits the public event_type from Event, which this constructor leaves unset.
 */
public class EventSchool extends Event implements Comparable<EventSchool> {
    private int id;
    private String name;
    private String directionName;
    private String organizer;
    private String schoolName;
    private String place;
    private String dateBegin;
    private String dateEnd;
    private int level;
    private String subjectName;
    private ArrayList<PupilEvent> pupils;
    private ArrayList<Judge> judges;

    public EventSchool(int id, String name, String directionName, String organizer, String schoolName, String place, String dateBegin, String dateEnd, ArrayList<PupilEvent> pupils, ArrayList<Judge> judges) {
        this.id = id;
        this.name = name;
        this.directionName = directionName;
        this.organizer = organizer;
        this.schoolName = schoolName;
        this.place = place;
        this.dateBegin = dateBegin;
        this.dateEnd = dateEnd;
        this.pupils = pupils;
        this.judges = judges;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDirectionName() {
        return directionName;
    }

    public void setDirectionName(String directionName) {
        this.directionName = directionName;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getDateBegin() {
        return dateBegin;
    }

    public void setDateBegin(String dateBegin) {
        this.dateBegin = dateBegin;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public ArrayList<PupilEvent> getPupils() {
        return pupils;
    }

    public void setPupils(ArrayList<PupilEvent> pupils) {
        this.pupils = pupils;
    }

    public ArrayList<Judge> getJudges() {
        return judges;
    }

    public void setJudges(ArrayList<Judge> judges) {
        this.judges = judges;
    }

    /**
     * Newest dateBegin first. The date before the time (dd.MM.yyyy HH:mm), split on dots, compares
     * from year back to day and returns j - i.
     * For example, 10.09.2020 against 01.09.2021 gives 2021 - 2020 = 1, so this event sorts after.
     * There is no time tie-break here; equal dates return 0.
     */
    @Override
    public int compareTo(EventSchool eventSchool) {
        try {
            // Only the text before the first space is kept, so a time after the date is dropped:
            // 10.09.2020 14:00 gives the parts 10, 09 and 2020.
            String[] arr1 = getDateBegin().split(" ")[0].split("\\.");
            String[] arr2 = eventSchool.getDateBegin().split(" ")[0].split("\\.");
            // A different number of date parts, such as 10.09 against 10.09.2020, counts as equal.
            if (arr1.length != arr2.length) {
                return 0;
            } else {
                for (int c = arr1.length - 1; c >= 0; c--) {
                    int i = Integer.parseInt(arr1[c]);
                    int j = Integer.parseInt(arr2[c]);
                    if (j - i != 0) {
                        return j - i;
                    }
                }
                // The same day, month and year count as equal, whatever the times.
                return 0;
            }
        } catch (Exception ignore) {
            // Taken when a date part is not a number or dateBegin is null.
            return legacyCompare(eventSchool);
        }
    }

    /**
     * Empty or null begin dates sort after all others. Otherwise the reversed strings are
     * compared, other against this, to keep the newest first.
     */
    private int legacyCompare(EventSchool eventSchool) {
        if (TextUtils.isEmpty(getDateBegin()) && TextUtils.isEmpty(eventSchool.getDateBegin()))
            return 0;
        else if (TextUtils.isEmpty(getDateBegin()))
            return 1;
        else if (TextUtils.isEmpty(eventSchool.getDateBegin()))
            return -1;
        else {
            // исходная дата хранится в виде dd.MM.yyyy, строка переворачивается посимвольно,
            // чтобы год сравнивался первым
            String d1 = new StringBuilder(getDateBegin()).reverse().toString();
            // Reversing puts the year in front: for 01.09.2021 against 10.09.2020, the reversed
            // 1202... is greater than 0202..., so the 2021 event comes first.
            String d2 = new StringBuilder(eventSchool.getDateBegin()).reverse().toString();
            return d2.compareTo(d1);
        }
    }
}
