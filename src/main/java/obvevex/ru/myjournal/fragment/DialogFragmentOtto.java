package obvevex.ru.myjournal.fragment;

import obvevex.ru.myjournal.event.BusProvider;

/**
 * Dialog that receives bus events while it is started.
 */
public class DialogFragmentOtto extends DialogBaseFragment {

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }
}
