/*
 * Holds one meeting with its date, start and end time, place and class years, and orders meetings
 * newest first. compareTo tries a numeric date comparison and falls back to legacyCompare when
 * that throws. Both break date ties with compareTime, which puts later times first and empty times
 * last.
 */
package obvevex.ru.myjournal.data;

import android.text.TextUtils;

import java.util.ArrayList;

public class EventMeeting extends Event implements Comparable<EventMeeting> {
    private int id;
    private String date;
    private String time;
    private String timeEnd;
    private String placeDisplay;
    private ArrayList<String> classYears;

    public EventMeeting(int id, String date, String time, String timeEnd, String placeDisplay, ArrayList<String> classYears) {
        this.id = id;
        this.date = date;
        this.time = time;
        this.timeEnd = timeEnd;
        this.placeDisplay = placeDisplay;
        this.classYears = classYears;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getPlaceDisplay() {
        return placeDisplay;
    }

    public void setPlaceDisplay(String placeDisplay) {
        this.placeDisplay = placeDisplay;
    }

    public ArrayList<String> getClassYears() {
        return classYears;
    }

    public void setClassYears(ArrayList<String> classYears) {
        this.classYears = classYears;
    }

    @Override
    public int compareTo(EventMeeting eventMeeting) {
        try {
            // Dates are split on dots, so 05.03.2021 becomes day, month and year parts; a null
            // date throws here and is handled by the catch below.
            String[] arr1 = getDate().split("\\.");
            String[] arr2 = eventMeeting.getDate().split("\\.");
            // Dates with a different number of parts are treated as equal rather than compared.
            if (arr1.length != arr2.length) {
                return 0;
            } else {
                // Walking from the last part back checks year, then month, then day. Returning j -
                // i sorts the later date first: this 10.09.2020 against 01.09.2021 gives 2021 -
                // 2020 = 1.
                for (int c = arr1.length - 1; c >= 0; c--) {
                    int i = Integer.parseInt(arr1[c]);
                    int j = Integer.parseInt(arr2[c]);
                    if (j - i != 0) {
                        return j - i;
                    }
                }
                return compareTime(eventMeeting);
            }
        } catch (Exception ignore) {
            // Reached when a date part is not a number or a date is null.
            return legacyCompare(eventMeeting);
        }
    }

    private int legacyCompare(EventMeeting eventMeeting) {
        // Empty or null dates sort after any non-empty date.
        if (TextUtils.isEmpty(getDate()) && TextUtils.isEmpty(eventMeeting.getDate()))
            return 0;
        else if (TextUtils.isEmpty(getDate()))
            return 1;
        else if (TextUtils.isEmpty(eventMeeting.getDate()))
            return -1;
        else {
            // исходная дата хранится в виде dd.MM.yyyy, строка переворачивается посимвольно,
            // чтобы год сравнивался первым

            String d1 = new StringBuilder(getDate()).reverse().toString();
            String d2 = new StringBuilder(eventMeeting.getDate()).reverse().toString();
            // Comparing the other date against this one keeps the newest-first order of compareTo.
            int compare = d2.compareTo(d1);
            if (compare != 0) {
                return compare;
            } else { // сравнение по времени
                return compareTime(eventMeeting);
            }
        }
    }

    /**
     * Times compare as plain strings, other against this, so 14:00 sorts before 09:30; empty or
     * null times go last.
     */
    private int compareTime(EventMeeting eventMeeting) {
        if (TextUtils.isEmpty(getTime()) && TextUtils.isEmpty(eventMeeting.getTime()))
            return 0;
        else if (TextUtils.isEmpty(getTime()))
            return 1;
        else if (TextUtils.isEmpty(eventMeeting.getTime()))
            return -1;
        else
            return eventMeeting.getTime().compareTo(getTime());
    }
}
