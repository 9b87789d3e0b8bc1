/*
 * Asks the user to confirm logging out and shows the stored "fio" preference as the account name.
 * Yes calls Tools.logout with the inherited context and then dismisses; Cancel only dismisses.
 * After the first layout pass the window is centered and sized to wrap its content.
 */
package obvevex.ru.myjournal.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import obvevex.ru.myjournal.Prefs;
import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.tools.Tools;

public class DialogLogout extends DialogBaseFragment implements View.OnClickListener {
    private View mView;

    public static DialogLogout newInstance() {
        DialogLogout dialog = new DialogLogout();
        // An empty bundle still means getArguments() returns non-null for any code that reads it.
        Bundle arguments = new Bundle();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_logout, container, false);
        getDialog().setCanceledOnTouchOutside(true);
        mView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mView.findViewById(R.id.btn_yes).setOnClickListener(this);
        TextView usernameView = (TextView) mView.findViewById(R.id.username);
        // The name is read from preferences each time the view is created.
        usernameView.setText(Prefs.getPref("fio"));
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the window is sized only once.
                mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initWindowParams();
            }
        });
        return mView;
    }

    private void initWindowParams() {
        final Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        // Wraps content in both directions, so the dialog is only as large as its layout.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_yes:
                // Logout runs before the dialog closes, while mContext is still available.
                Tools.logout(mContext);
                dismiss();
                break;
        }
    }

    @Override
    public int getTheme() {
        return R.style.DialogLogoutTheme;
    }
}
