/*
 * Builds a five-tab bar and reports each tab change to the host activity as an EFragments value.
 * The tabs serve only as selectors: each has an empty View as content. The host activity must
 * implement INavigation, because onAttach casts it. The selected tab tag is saved and restored
 * across recreation.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import obvevex.ru.myjournal.R;

public class FragmentNavigation extends Fragment implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {
    public static final String TAG = "FragmentNavigation";
    private final String BUNDLE_TAB = "tab";

    private Context context;
    private INavigation callbackListener;

    private TabHost tabs;

    public interface INavigation {
        void onNavigationClick(EFragments fragment);
    }

    public FragmentNavigation() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // Throws ClassCastException if the activity does not implement INavigation.
        callbackListener = (INavigation) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragmentView = inflater.inflate(R.layout.fragment_navigation, container, false);
        tabs = (TabHost) fragmentView.findViewById(R.id.tabhost_navigation);

        initTabs(tabs);

        // The listener is set only after the initial or restored tab has been chosen, so that
        // selection does not call back into the activity. After a restore, the activity gets no
        // new callback.
        if (savedInstanceState != null) {
            String tag = savedInstanceState.getString(BUNDLE_TAB);
            if (tag != null)
                tabs.setCurrentTabByTag(tag);
        } else {
            tabs.setCurrentTab(0);
        }

        tabs.setOnTabChangedListener(this);

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the tag, which is EFragments.toString(), so that setCurrentTabByTag can find the
        // same tab again.
        outState.putString(BUNDLE_TAB, tabs.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }

    private void initTabs(TabHost tabs) {
        tabs.setup();

        // setShowDividers needs Honeycomb and setDividerPadding needs Ice Cream Sandwich, so each
        // call is guarded by its SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            tabs.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            tabs.getTabWidget().setDividerPadding(0);

        // The tab order here sets the indices, so setCurrentTab(0) selects JOURNAL.
        tabs.addTab(createTabSpec(EFragments.JOURNAL.toString(), R.drawable.selector_ic_journal, R.string.tab_journal));
        tabs.addTab(createTabSpec(EFragments.CLASSES.toString(), R.drawable.selector_ic_classes, R.string.tab_classes));
        tabs.addTab(createTabSpec(EFragments.SCHEDULE.toString(), R.drawable.selector_ic_schedule, R.string.tab_schedule));
        tabs.addTab(createTabSpec(EFragments.NOTES.toString(), R.drawable.selector_ic_notes, R.string.tab_notes));
        tabs.addTab(createTabSpec(EFragments.EVENTS.toString(), R.drawable.selector_ic_events, R.string.tab_events));
    }

    private TabHost.TabSpec createTabSpec(String tag, int tabImageId, int tabTextId) {
        TabHost.TabSpec spec = tabs.newTabSpec(tag);
        spec.setContent(this);
        spec.setIndicator(createIndicator(tabImageId, tabTextId));
        return spec;
    }

    private View createIndicator(int imageId, int textId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, since TabHost attaches the indicator itself.
        View indicator = inflater.inflate(R.layout.tab_navigation, null);
        ((ImageView) indicator.findViewById(R.id.tab_navigation_image)).setImageResource(imageId);
        ((TextView) indicator.findViewById(R.id.tab_navigation_text)).setText(textId);

        return indicator;
    }

    @Override
    public View createTabContent(String tag) {
        return new View(context);
    }

    @Override
    public void onTabChanged(String tabId) {
        if (tabId != null && tabId.length() > 0) {
            // valueOf matches constant names, so each tag built from EFragments.toString() must
            // equal its name(). Otherwise it throws IllegalArgumentException.
            EFragments fragment = EFragments.valueOf(tabId);
            callbackListener.onNavigationClick(fragment);
        }
    }
}
