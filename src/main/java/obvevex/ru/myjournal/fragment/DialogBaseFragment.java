/*
 * Base dialog fragment for subclasses. It keeps the attaching Activity as its context, applies the
 * no-title dialog style, and dims the screen behind the dialog at 0.5 each time the dialog starts.
 * It also offers helpers that show or hide the soft keyboard and size the dialog relative to the
 * visible screen area. Each helper catches any exception and only prints its stack trace.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.tools.Tools;

public class DialogBaseFragment extends DialogFragment {

    public Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Runs on every start, so the dim level and the dim-behind flag are applied again each
        // time the dialog is shown.
        params.dimAmount = 0.5f;
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogNoTitle);
    }


    protected final void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard of the dialog's window; an already hidden one stays hidden.
            imm.hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the given view's window token, unlike the no-argument variant, which uses the dialog
     * window's decor view.
     */
    public void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Focus is requested first so the input method has a focused view to attach to.
     */
    public void showKeyboard(View view) {
        try {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            // After the implicit request, SHOW_FORCED opens the keyboard in a way that keeps it
            // open until it is explicitly hidden.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns the visible display frame of the host activity's window, which leaves out system
     * areas such as the status bar; on failure the Rect is returned unfilled.
     */
    public Rect getDialogSize() {
        Rect rect = new Rect();
        try {
            Window window = getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rect;
    }


    /**
     * On tablets the size is 600×500 dp, each side capped at 80% of the visible area. Example with
     * 600 dp = 1200 px and a 1200×1800 visible area: the width becomes min(1200, 960) = 960 and
     * the height min(1000, 1440) = 1000. On phones the width is 85% of the visible width and the
     * height is three quarters of that, capped at 85% of the visible height. Example with a
     * 1080×1920 visible area: the width is 918, and the height is 918*3/4 = 688, which is under
     * 1632, so the result is 918×688.
     */
    public void updateDialogSize() {
        try {
            Rect rect = getDialogSize();
            if (Tools.isTablet()) {
                int width = Tools.dpToPx(600);
                int height = Tools.dpToPx(500);
                int maxWidth = (int) (rect.width() * 0.8f);
                maxWidth = width > maxWidth ? maxWidth : width;
                int maxHeight = (int) (rect.height() * 0.8f);
                maxHeight = height > maxHeight ? maxHeight : height;
                getDialog().getWindow().setLayout(maxWidth, maxHeight);
            } else {
                int width = (int) (rect.width() * 0.85f);
                int height = width * 3 / 4;
                int maxWidth = width;
                int maxHeight = (int) (rect.height() * 0.85f);
                maxHeight = height > maxHeight ? maxHeight : height;
                getDialog().getWindow().setLayout(maxWidth, maxHeight);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
