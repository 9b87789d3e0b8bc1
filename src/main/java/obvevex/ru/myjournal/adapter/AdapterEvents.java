/*
 * Shows a sticky-header list of events of three kinds: city events, meetings and school events.
 * Each kind has its own row layout, a tablet variant and a small variant, and a ViewHolder class.
 * getView picks a filler by the event's class. It then chooses the row background from whether the
 * next item is of the same class. getHeaderId and the header title group rows by kind. The section
 * index lists that drive fast scrolling come from the caller and are only read here.
 */
package obvevex.ru.myjournal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.data.Event;
import obvevex.ru.myjournal.data.EventCity;
import obvevex.ru.myjournal.data.EventMeeting;
import obvevex.ru.myjournal.data.EventSchool;
import obvevex.ru.myjournal.data.PupilEvent;
import obvevex.ru.myjournal.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AdapterEvents extends ArrayAdapter<Event> implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * These constants serve both as view type ids and as header ids; they must match what
     * getEvent_type returns for the header titles to resolve.
     */
    public static final int TYPE_CITY = 1;
    public static final int TYPE_MEETING = 2;
    public static final int TYPE_SCHOOL = 3;

    private final Context context;
    private final List<Event> list;
    private LayoutInflater inflator;

    /**
     * 25 dp converted to pixels once, then applied to every row as its padding.
     */
    private int mPadding = Tools.dpToPx(25);
    /**
     * Start position of each section, expected in ascending order; the section searches below rely
     * on that order.
     */
    private ArrayList<Integer> mSectionIndices;
    private String[] mSectionLetters;

    public AdapterEvents(Context context, ArrayList<Event> list, ArrayList<Integer> mSectionIndices, String[] mSectionLetters) {
        super(context, Tools.isTablet() ? R.layout.listitem_event_city : R.layout.listitem_event_city_small, list);
        this.context = context;
        this.list = list;
        inflator = LayoutInflater.from(context);
        this.mSectionIndices = mSectionIndices;
        this.mSectionLetters = mSectionLetters;
    }

    /**
     * Four types because getItemViewType returns 1 to 3 and the framework expects view type ids
     * below this count; id 0 is never returned.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Any event that is neither a city event nor a meeting is treated as a school event.
        Event event = getItem(position);
        if (event instanceof EventCity)
            return TYPE_CITY;
        else if (event instanceof EventMeeting)
            return TYPE_MEETING;
        else
            return TYPE_SCHOOL;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = null;
        int type = getItemViewType(position);
        Event event = getItem(position);
        // The view type routes recycling, so a view passed to a filler was made by that same
        // filler and its tag holds the matching ViewHolder.
        switch (type) {
            case TYPE_CITY:
                v = fillCity(view, (EventCity) event);
                break;
            case TYPE_MEETING:
                v = fillMeeting(view, (EventMeeting) event);
                break;
            case TYPE_SCHOOL:
                v = fillSchool(view, (EventSchool) event);
                break;
        }

        // The last row of a run of same-class events, and the last row overall, gets the end
        // background; every other row gets the center one. When position is the last index the
        // condition stops before reading position + 1.
        if (getCount() == 1 || ((position == getCount() - 1) || !getItem(position).getClass().equals(getItem(position + 1).getClass())))
            v.setBackgroundResource(R.drawable.bg_event_end);
        else
            v.setBackgroundResource(R.drawable.bg_event_center);

        // Setting a background drawable can replace the view's padding, so padding is reapplied
        // after it.
        v.setPadding(mPadding, mPadding, mPadding, mPadding);
        return v;
    }

    private View fillCity(View view, EventCity event) {
        ViewHolderCity viewHolder;
        if (view == null) {
            if (Tools.isTablet())
                view = inflator.inflate(R.layout.listitem_event_city, null);
            else
                view = inflator.inflate(R.layout.listitem_event_city_small, null);
            viewHolder = new ViewHolderCity();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.date = (TextView) view.findViewById(R.id.date);
            viewHolder.place = (TextView) view.findViewById(R.id.place);
            viewHolder.text = (TextView) view.findViewById(R.id.text);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderCity) view.getTag();
        }

        // Shown as "begin — end / start time".
        viewHolder.date.setText(event.getDateBegin() + " — " + event.getDateEnd() + " / " + event.getTimeStart());
        viewHolder.place.setText(event.getPlace());
        viewHolder.title.setText(event.getName());
        viewHolder.text.setText(event.getOrganizer());

        return view;
    }

    private View fillMeeting(View view, EventMeeting event) {
        ViewHolderMeeting viewHolder;
        if (view == null) {
            if (Tools.isTablet())
                view = inflator.inflate(R.layout.listitem_event_meeting, null);
            else
                view = inflator.inflate(R.layout.listitem_event_meeting_small, null);
            viewHolder = new ViewHolderMeeting();
            viewHolder.date = (TextView) view.findViewById(R.id.date);
            viewHolder.place = (TextView) view.findViewById(R.id.place);
            viewHolder.classname = (TextView) view.findViewById(R.id.classname);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderMeeting) view.getTag();
        }

        // Shown as "date / start time — end time".
        viewHolder.date.setText(event.getDate() + " / " + event.getTime() + " — " + event.getTimeEnd());
        viewHolder.place.setText(event.getPlaceDisplay());

        // Class years joined with ", ", so years 5 and 6 give "5, 6" and an empty list gives an
        // empty label.
        String classStr = "";
        for (int i = 0; i < event.getClassYears().size(); i++) {
            if (i != 0)
                classStr += ", ";
            classStr += event.getClassYears().get(i);
        }
        viewHolder.classname.setText(classStr);

        return view;
    }

    private View fillSchool(View view, EventSchool event) {
        ViewHolderSchool viewHolder;
        if (view == null) {
            if (Tools.isTablet())
                view = inflator.inflate(R.layout.listitem_event_school, null);
            else
                view = inflator.inflate(R.layout.listitem_event_school_small, null);
            viewHolder = new ViewHolderSchool();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.date = (TextView) view.findViewById(R.id.date);
            viewHolder.place = (TextView) view.findViewById(R.id.place);
            viewHolder.text = (TextView) view.findViewById(R.id.text);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderSchool) view.getTag();
        }

        viewHolder.title.setText(event.getName());
        viewHolder.date.setText(event.getDateBegin() + " — " + event.getDateEnd());
        viewHolder.place.setText(event.getPlace());

        // One line per pupil as "name, school, class"; a newline goes only between lines, so the
        // text has no trailing blank line.
        String pupils = "";
        for (int i = 0; i < event.getPupils().size(); i++) {
            PupilEvent pupil = event.getPupils().get(i);
            pupils += pupil.getFullName() + ", " + pupil.getSchoolName() + ", " + pupil.getClassYear();
            if (i != event.getPupils().size() - 1)
                pupils += "\n";
        }
        viewHolder.text.setText(pupils);

        return view;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {

        ViewHolderHeader viewHolder;
        if (view == null) {
            view = inflator.inflate(R.layout.listitem_event_header, null);
            viewHolder = new ViewHolderHeader();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderHeader) view.getTag();
        }

        viewHolder.title.setText(getHeaderTitleForPosition(position));
        return view;
    }

    /**
     * Picks the title from the item's event type code rather than its class; an unknown code gives
     * an empty title.
     */
    private String getHeaderTitleForPosition(int position) {

        String title = "";
        Event item = list.get(position);
        int headerType = item.getEvent_type();
        switch (headerType) {
            case TYPE_CITY:
                title = context.getString(R.string.event_city);
                break;
            case TYPE_MEETING:
                title = context.getString(R.string.event_meetings);
                break;
            case TYPE_SCHOOL:
                title = context.getString(R.string.event_school);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Rows of the same class share a header id, so each run of one kind shares a header; events of
     * any other class get id 0.
     */
    @Override
    public long getHeaderId(int position) {
        Event item = list.get(position);
        if (item instanceof EventCity)
            return TYPE_CITY;
        else if (item instanceof EventMeeting)
            return TYPE_MEETING;
        else if (item instanceof EventSchool)
            return TYPE_SCHOOL;
        return 0;
    }

    /**
     * Out-of-range sections are clamped to the first or last one. With indices [0, 4, 9], section
     * 5 becomes 2 and returns position 9; with no sections it returns 0.
     */
    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.size() == 0) {
            return 0;
        }

        if (section >= mSectionIndices.size()) {
            section = mSectionIndices.size() - 1;
        } else if (section < 0) {
            section = 0;
        }

        return mSectionIndices.get(section);
    }

    /**
     * Finds the first section that starts after the position and returns the one before it. With
     * indices [0, 4, 9], position 6 stops at index 2 and returns 1, and position 12 falls through
     * to 2. A position below the first start returns -1.
     */
    @Override
    public int getSectionForPosition(int position) {

        for (int i = 0; i < mSectionIndices.size(); i++) {
            if (position < mSectionIndices.get(i)) {
                return i - 1;
            }
        }
        return mSectionIndices.size() - 1;
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    static class ViewHolderSchool {
        protected TextView title;
        protected TextView date;
        protected TextView place;
        protected TextView text;
    }

    static class ViewHolderMeeting {
        protected TextView title;
        protected TextView date;
        protected TextView place;
        protected TextView classname;
    }

    static class ViewHolderCity {
        protected TextView title;
        protected TextView date;
        protected TextView place;
        protected TextView text;
    }

    static class ViewHolderHeader {
        protected TextView title;
    }
}
