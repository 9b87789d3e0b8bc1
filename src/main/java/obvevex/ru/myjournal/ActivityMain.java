/*
 * Hosts the journal's screens as fragments and switches between them from a side navigation pane
 * on tablets or a drawer on phones. Picks from the drawer and from FragmentNavigation both end in
 * onNavigationClick, which builds a fragment and passes it to showFragment. There, top-level
 * screens are kept alive and toggled by their EFragments tag, while other screens go on the back
 * stack. While started, the activity is registered on the shared Otto bus, so note-edit and
 * individual-homework events posted elsewhere open a dialog or a fragment here.
 */
package obvevex.ru.myjournal;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventOpenHomeworkIndividual;
import obvevex.ru.myjournal.event.EventOpenNotesEdit;
import obvevex.ru.myjournal.fragment.DialogLogout;
import obvevex.ru.myjournal.fragment.DialogNotesEdit;
import obvevex.ru.myjournal.fragment.EFragments;
import obvevex.ru.myjournal.fragment.FragmentBase;
import obvevex.ru.myjournal.fragment.FragmentClasses;
import obvevex.ru.myjournal.fragment.FragmentEvents;
import obvevex.ru.myjournal.fragment.FragmentHomeworkInd;
import obvevex.ru.myjournal.fragment.FragmentIHWcurPhone;
import obvevex.ru.myjournal.fragment.FragmentIHWnextPhone;
import obvevex.ru.myjournal.fragment.FragmentJournal;
import obvevex.ru.myjournal.fragment.FragmentNavigation;
import obvevex.ru.myjournal.fragment.FragmentNotes;
import obvevex.ru.myjournal.fragment.FragmentSchedule;
import obvevex.ru.myjournal.tools.Tools;

import com.squareup.otto.Subscribe;

public class ActivityMain extends FragmentActivity implements FragmentNavigation.INavigation, FragmentBase.IMainMenu {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets get a fixed landscape layout with a navigation container. Phones get a fixed
        // portrait layout whose navigation lives in a drawer, which is wired here before any item
        // can be tapped.
        if(Tools.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_main);
        } else {//smartphone/small tablet
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_main_small);
            setupDrawer();
        }

        // Only on a fresh start: after recreation the fragment manager restores the fragments it
        // held, and adding them again would leave duplicates under the same tags.
        if (savedInstanceState == null) {
            if(Tools.isTablet()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container_navigation, new FragmentNavigation())
                        .commit();
            }
            showFragment(new FragmentJournal(), EFragments.JOURNAL);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits the @Subscribe handlers below
        // to the time the activity is visible; events posted while it is stopped do not reach it.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onNavigationClick(EFragments fragmentId) {
        // Types not listed here are ignored. A new fragment is built on every click, even when
        // showFragment ends up reshowing the kept instance instead.
        switch(fragmentId) {
            case EVENTS:
                showFragment(new FragmentEvents(), EFragments.EVENTS);
                break;
            case NOTES:
                showFragment(new FragmentNotes(), EFragments.NOTES);
                break;
            case SCHEDULE:
                showFragment(new FragmentSchedule(), EFragments.SCHEDULE);
                break;
            case CLASSES:
                showFragment(new FragmentClasses(), EFragments.CLASSES);
                break;
            case JOURNAL:
                showFragment(new FragmentJournal(), EFragments.JOURNAL);
                break;
        }
    }

    /**
     * Shows a fragment under the tag type.toString(); a null fragment is ignored. For a top-level
     * type, every fragment tagged with any EFragments name is hidden, then the kept one for this
     * type is shown, or the given one is added if none exists, with no back stack entry. Other
     * types are added above the current screen and pushed to the back stack under their tag, so
     * Back removes them. If JOURNAL and NOTES are top-level, JOURNAL, then NOTES, then JOURNAL
     * hides notes and reshows the first journal instance, and the newly passed one is never added.
     */
    public void showFragment(Fragment fragment, EFragments type) {
        if(fragment == null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if(type.isTop()) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment oldFr = fm.findFragmentByTag(type.toString());
            for(int i=0; i<EFragments.values().length; i++) {
                Fragment someFragment = fm.findFragmentByTag(EFragments.values()[i].toString());
                if(someFragment != null) {
                    transaction.hide(someFragment);
                }
            }
            if(oldFr != null) {
                transaction.show(oldFr);
            } else {
                transaction.add(R.id.container_fragments, fragment, type.toString());
            }

        } else {
            transaction.add(R.id.container_fragments, fragment, type.toString());
            transaction.addToBackStack(type.toString());
        }
        transaction.commit();
    }

    /**
     * Each tap checks the item, closes the drawer and maps the item id to a screen type; unknown
     * ids fall back to JOURNAL. The logout item only opens the logout dialog and returns early, so
     * the screen stays as it is.
     */
    private void setupDrawer() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);
                        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                        drawerLayout.closeDrawers();

                        EFragments type = EFragments.JOURNAL;
                        switch (menuItem.getItemId()) {
                            case R.id.nav_journal:
                                type = EFragments.JOURNAL;
                                break;
                            case R.id.nav_schedule:
                                type = EFragments.SCHEDULE;
                                break;
                            case R.id.nav_events:
                                type = EFragments.EVENTS;
                                break;
                            case R.id.nav_classes:
                                type = EFragments.CLASSES;
                                break;
                            case R.id.nav_notes:
                                type = EFragments.NOTES;
                                break;
                            case R.id.nav_logout:
                                DialogLogout.newInstance().show(getSupportFragmentManager(), "logout");
                                return true;
                        }
                        onNavigationClick(type);
                        return true;
                    }
                }
        );
    }

    @Override
    public void onMainMenuClick() {
        // Opens the drawer from its start edge, found by the same drawer_layout id the drawer
        // listener uses.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Subscribe
    public void eventOpenNotesEdit(EventOpenNotesEdit event) {
        DialogNotesEdit.newInstance(event.getNote()).show(getSupportFragmentManager(), "dialog_edit_note");
    }

    @Subscribe
    public void eventOpenHomeworkIndividual(EventOpenHomeworkIndividual event) {
        if(Tools.isTablet()) {
            showFragment(FragmentHomeworkInd.newInstance(event.getMode(), event.getLessonId(), event.getPupilId(), event.getPupils(), event.getIndividualHomeworks()), EFragments.JOURNAL_HOMEWORK_IND);
        }
        else {
            if(event.getMode() == FragmentHomeworkInd.Mode.current_lesson) {
                showFragment(FragmentIHWcurPhone.newInstance(event.getPupilId(), event.getIndividualHomeworks()), EFragments.JOURNAL_HOMEWORK_IND);
            }
            else {
                showFragment(FragmentIHWnextPhone.newInstance(event.getLessonId()), EFragments.JOURNAL_HOMEWORK_IND);
            }
        }
    }
}
