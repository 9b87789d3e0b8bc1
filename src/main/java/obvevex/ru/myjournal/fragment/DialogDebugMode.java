package obvevex.ru.myjournal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import obvevex.ru.myjournal.R;

/**
 * Hidden dialog asking for the debug password. The text goes to the host activity, which checks
 * it; the dialog itself knows no password.
 */
public class DialogDebugMode extends DialogBaseFragment implements View.OnClickListener {

    private EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_debug_mode, container, false);
        getDialog().setCanceledOnTouchOutside(true);
        editText = (EditText) view.findViewById(R.id.password);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The host is read before dismiss, while the fragment is still attached.
                DialogDebugModeCallback callback = (DialogDebugModeCallback) getActivity();
                hideKeyboard(editText);
                dismiss();
                callback.onDebugPasswordEntered(editText.getText().toString());
                break;
        }
    }

    public interface DialogDebugModeCallback {
        void onDebugPasswordEntered(String password);
    }
}
