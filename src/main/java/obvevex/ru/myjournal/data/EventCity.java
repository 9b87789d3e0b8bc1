/*
 * Describes a city event and orders events so that the newest dateBegin comes first. compareTo
 * splits both dates on dots and compares the numeric parts from the last part back to the first.
 * If a part cannot be parsed, or a date is null, it falls back to legacyCompare, which compares
 * the reversed date strings. Both paths break ties with compareTime.
 */
package obvevex.ru.myjournal.data;

import android.text.TextUtils;

public class EventCity extends Event implements Comparable<EventCity> {
    private int id;
    private String dateBegin;
    private String dateEnd;
    private String timeStart;
    private String place;
    private String organizer;
    private String description;
    private String name;

    public EventCity(int id, String dateBegin, String dateEnd, String timeStart, String place, String organizer, String description, String name) {
        this.id = id;
        this.dateBegin = dateBegin;
        this.dateEnd = dateEnd;
        this.timeStart = timeStart;
        this.place = place;
        this.organizer = organizer;
        this.description = description;
        this.name = name;
    }

    public String getDateBegin() {
        return dateBegin;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public String getPlace() {
        return place;
    }

    public String getOrganizer() {
        return organizer;
    }

    public String getName() {
        return name;
    }

    /**
     * Newest dateBegin first, as in EventMeeting: parts split on dots compare from year back to
     * day, and equal dates fall back to the start time.
     */
    @Override
    public int compareTo(EventCity eventCity) {
        try {
            String[] arr1 = getDateBegin().split("\\.");
            String[] arr2 = eventCity.getDateBegin().split("\\.");
            if (arr1.length != arr2.length) {
                // Dates with different part counts are treated as equal, so their order depends
                // only on the sort that calls this method.
                return 0;
            } else {
                // Example: this "01.02.2020" and other "05.01.2020". The year part gives 0. The
                // month part gives j - i = 1 - 2 = -1, so the February event sorts first.
                for (int c = arr1.length - 1; c >= 0; c--) {
                    int i = Integer.parseInt(arr1[c]);
                    int j = Integer.parseInt(arr2[c]);
                    if (j - i != 0) {
                        return j - i;
                    }
                }
                // All parts are equal, so the later start time decides the order.
                return compareTime(eventCity);
            }
        } catch (Exception ignore) {
            // Dates arrive as raw server strings, so a null or non-numeric part falls back here.
            return legacyCompare(eventCity);
        }
    }

    private int legacyCompare(EventCity eventCity) {
        // An empty or null date sorts after any set date. For example, a null dateBegin throws in
        // split above and ends up here, where this method returns 1.
        if (TextUtils.isEmpty(getDateBegin()) && TextUtils.isEmpty(eventCity.getDateBegin()))
            return 0;
        else if (TextUtils.isEmpty(getDateBegin()))
            return 1;
        else if (TextUtils.isEmpty(eventCity.getDateBegin()))
            return -1;
        else {
            String d1 = new StringBuilder(getDateBegin()).reverse().toString();
            String d2 = new StringBuilder(eventCity.getDateBegin()).reverse().toString();
            // Comparing the other event's reversed string with this one's gives a descending
            // character order of the reversed dates.
            int compare = d2.compareTo(d1);
            if (compare != 0) {
                return compare;
            } else {
                return compareTime(eventCity);
            }
        }
    }

    private int compareTime(EventCity eventCity) {
        // An empty time sorts last. Otherwise the strings are compared in descending order, so
        // "10:00" comes before "09:30" when both use the same zero-padded width.
        if (TextUtils.isEmpty(getTimeStart()) && TextUtils.isEmpty(eventCity.getTimeStart()))
            return 0;
        else if (TextUtils.isEmpty(getTimeStart()))
            return 1;
        else if (TextUtils.isEmpty(eventCity.getTimeStart()))
            return -1;
        else
            return eventCity.getTimeStart().compareTo(getTimeStart());
    }
}
