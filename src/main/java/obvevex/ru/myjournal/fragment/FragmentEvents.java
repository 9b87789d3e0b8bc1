/*
 * Shows a list with sticky headers holding up to three event sections (school, city, meetings),
 * which the user can reload by swiping. onViewCreated wires the list, the buttons and the swipe
 * gesture, then calls makeRequest, which checks connectivity and starts an AsyncLoad. AsyncLoad
 * fetches each section only when PermissionsManager grants its permission, sorts it, appends it to
 * one flat list and records where it starts. onPostExecute then builds a new AdapterEvents from
 * that list, the start indices and the header titles. The swipe spinner is changed only through
 * setRefreshing, and every change takes effect one second late.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obvevex.ru.myjournal.App;
import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterEvents;
import obvevex.ru.myjournal.api.RequestEventCity;
import obvevex.ru.myjournal.api.RequestEventMeetings;
import obvevex.ru.myjournal.api.RequestEventSchool;
import obvevex.ru.myjournal.api.ResultEventCity;
import obvevex.ru.myjournal.api.ResultEventMeeting;
import obvevex.ru.myjournal.api.ResultEventSchool;
import obvevex.ru.myjournal.api.pojo.user_permissions.PermissionTypes;
import obvevex.ru.myjournal.data.Event;
import obvevex.ru.myjournal.data.EventCity;
import obvevex.ru.myjournal.data.EventMeeting;
import obvevex.ru.myjournal.data.EventSchool;
import obvevex.ru.myjournal.manager.PermissionsManager;
import obvevex.ru.myjournal.tools.Tools;
import obvevex.ru.myjournal.view.AnimationExecutorListCollapse;

import java.util.ArrayList;
import java.util.Collections;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FragmentEvents extends FragmentOtto implements View.OnClickListener{

    private Context mContext;
    private AdapterEvents mAdapter;
    private View mView;
    private SwipeRefreshLayout mRefreshLayout;

    private ExpandableStickyListHeadersListView stickyList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tablets get fragment_events and other devices get fragment_events_small; onViewCreated
        // relies on this, looking up btn_logout only in the tablet layout and btn_menu only in the
        // other one.
        if (Tools.isTablet())
            return inflater.inflate(R.layout.fragment_events, container, false);
        else
            return inflater.inflate(R.layout.fragment_events_small, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;

        stickyList = (ExpandableStickyListHeadersListView) mView.findViewById(R.id.list);
        stickyList.setAnimExecutor(new AnimationExecutorListCollapse());
        // Tapping a section header toggles that section between collapsed and expanded, animated
        // by the executor set above.
        stickyList.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                if (stickyList.isHeaderCollapsed(headerId))
                    stickyList.expand(headerId);
                else
                    stickyList.collapse(headerId);
            }
        });
        stickyList.setStickyHeaderTopOffset(-8);

        if (Tools.isTablet())
            mView.findViewById(R.id.btn_logout).setOnClickListener(this);
        else
            mView.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host activity must implement FragmentBase.IMainMenu, or this cast throws
                    // ClassCastException when the menu button is tapped.
                    FragmentBase.IMainMenu activity = (FragmentBase.IMainMenu) getActivity();
                    activity.onMainMenuClick();
                }
            });

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        // A swipe reloads all sections through makeRequest, the same path as the first load.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeRequest();
            }
        });

        // The first load starts as soon as the view exists, so mRefreshLayout must already be
        // assigned for setRefreshing to use it.
        makeRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                DialogLogout.newInstance().show(getActivity().getSupportFragmentManager(), "dialog_logout");
                break;
        }
    }

    /**
     * When offline, a snackbar is shown, the spinner is turned off and the current adapter stays
     * as it is. Otherwise each call starts its own AsyncLoad on the shared thread pool executor.
     */
    private void makeRequest() {
        if (!Tools.isOnline(mContext)) {
            Snackbar.make(mView, R.string.error_internet, Snackbar.LENGTH_LONG).show();
            setRefreshing(false);
            return;
        }

        new AsyncLoad().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Every spinner change is posted with a 1000 ms delay on App.handler. Starts and stops both go
     * through the same delay on the same handler, so a stop posted after a start still runs after
     * it, even when the load takes under a second.
     */
    private void setRefreshing(final boolean refreshing) {
        App.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        }, 1000);
    }

    /**
     * indices and headers are filled in doInBackground and read in onPostExecute, so each load
     * hands its own section layout to the adapter together with the list.
     */
    private class AsyncLoad extends AsyncTask<Void, Void, ArrayList<Event>> {

        private ArrayList<Integer> indices;
        private String[] headers;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setRefreshing(true);
        }

        @Override
        protected ArrayList<Event> doInBackground(Void... params) {
            // headers has a fixed slot for each section type (0 school, 1 city, 2 meetings), and a
            // slot stays null when its section is skipped. indices gets one entry for each loaded
            // section, in load order. For example, 3 school events, no city permission and 2
            // meetings give 5 events, indices [0, 3] and headers [school title, null, meetings
            // title].
            headers = new String[3];
            indices = new ArrayList<>();
            ArrayList<Event> events = new ArrayList<>();
            PermissionsManager permManager = PermissionsManager.getInstance();
            // A section is added only if its permission is granted and its result is non-null with
            // an OK response; otherwise it adds nothing to events, indices or headers.
            if (permManager.checkPermission(PermissionTypes.perm_shlesson_close)) {
                RequestEventSchool  eventRequest = new RequestEventSchool();
                ResultEventSchool eventResult = eventRequest.execute();
                if (eventResult != null) {
                    if (eventResult.isResponseOk()) {
                        headers[0] = mContext.getString(R.string.event_school);
                        indices.add(events.size());
                        ArrayList<EventSchool> sectionEvents = eventResult.getEvents();
                        // Each section is sorted on its own before it is appended, so the list is
                        // ordered by section first and by the events' natural ordering within a
                        // section.
                        Collections.sort(sectionEvents);
                        events.addAll(sectionEvents);
                    }
                }
            }

            if (permManager.checkPermission(PermissionTypes.city_events_view)) {
                RequestEventCity eventRequest = new RequestEventCity();
                ResultEventCity eventResult = eventRequest.execute();
                if (eventResult != null) {
                    if (eventResult.isResponseOk()) {
                        headers[1] = mContext.getString(R.string.event_city);
                        indices.add(events.size());
                        ArrayList<EventCity> sectionEvents = eventResult.getEvents();
                        Collections.sort(sectionEvents);
                        events.addAll(sectionEvents);
                    }
                }
            }

            if (permManager.checkPermission(PermissionTypes.sch_meets_view)) {
                RequestEventMeetings eventRequest = new RequestEventMeetings();
                ResultEventMeeting eventResult = eventRequest.execute();
                if (eventResult != null) {
                    if (eventResult.isResponseOk()) {
                        headers[2] = mContext.getString(R.string.event_meetings);
                        indices.add(events.size());
                        ArrayList<EventMeeting> sectionEvents = eventResult.getEvents();
                        Collections.sort(sectionEvents);
                        events.addAll(sectionEvents);
                    }
                }
            }

            setEventTypes(events);

            return events;
        }

        /**
         * Each event is checked against the three subclasses; an event that matches none keeps the
         * type it already had.
         */
        public void setEventTypes(ArrayList<Event> array) {
            for (Event event : array) {
                if (event instanceof EventMeeting)
                    event.setEvent_type(AdapterEvents.TYPE_MEETING);
                if (event instanceof EventCity)
                    event.setEvent_type(AdapterEvents.TYPE_CITY);
                if (event instanceof EventSchool)
                    event.setEvent_type(AdapterEvents.TYPE_SCHOOL);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Event> events) {
            super.onPostExecute(events);
            // If the fragment was detached during the load, the result is dropped and the spinner
            // is left unchanged.
            if (!isAdded())
                return;
            setRefreshing(false);
            // Each load builds a new adapter and swaps it in, rather than updating the old one in
            // place.
            mAdapter = new AdapterEvents(mContext, events, indices, headers);
            stickyList.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }
}
