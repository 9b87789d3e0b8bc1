package obvevex.ru.myjournal.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's screens. The host activity opens the navigation drawer through IMainMenu
 * when a phone screen's menu button is pressed.
 */
public class FragmentBase extends Fragment {

    public interface IMainMenu {
        void onMainMenuClick();
    }
}
