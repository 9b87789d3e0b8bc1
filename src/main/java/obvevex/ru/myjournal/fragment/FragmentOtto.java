package obvevex.ru.myjournal.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import obvevex.ru.myjournal.event.BusProvider;

/**
 * Screen that receives bus events. It is registered only between onStart and onStop, when its
 * view exists, so the @Subscribe methods of subclasses may touch their views.
 */
public class FragmentOtto extends FragmentBase {

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        // Otto throws on an unregister without a register, and both calls are paired here.
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    protected void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
