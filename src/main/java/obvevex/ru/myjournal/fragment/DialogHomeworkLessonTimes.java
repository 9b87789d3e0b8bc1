/*
 * Shows a list of homework date entries and reports which one the user taps. The list is turned
 * into JSON with Gson in newInstance, parsed back in onAttach and bound to an
 * AdapterHomeworkLessonTimes in onCreateView. A tap posts EventHomeWorkDateSelected on the bus and
 * closes the dialog. After the first layout pass the window is centered and the screen behind it
 * is lightly dimmed.
 */
package obvevex.ru.myjournal.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterHomeworkLessonTimes;
import obvevex.ru.myjournal.data.HomeWorkDateInfo;
import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventHomeWorkDateSelected;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class DialogHomeworkLessonTimes extends DialogFragment implements AdapterView.OnItemClickListener {
    private View mView;
    private Context mContext;
    private ArrayList<HomeWorkDateInfo> mData;
    private AdapterHomeworkLessonTimes mAdapter;
    /**
     * One static Gson serves both the static newInstance and onAttach.
     */
    private static Gson gson = new Gson();
    private static final String BUNDLE_DATA = "data";

    public static DialogHomeworkLessonTimes newInstance(ArrayList<HomeWorkDateInfo> data) {
        DialogHomeworkLessonTimes dialog = new DialogHomeworkLessonTimes();
        Bundle arguments = new Bundle();
        // Passing the list as a JSON string needs nothing from HomeWorkDateInfo beyond being
        // mappable by Gson.
        arguments.putString(BUNDLE_DATA, gson.toJson(data));
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogNoTitle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        String json = getArguments().getString(BUNDLE_DATA);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // HomeWorkDateInfo objects rather than maps; parsing here means mData exists before
        // onCreateView builds the adapter.
        mData = gson.fromJson(json, new TypeToken<ArrayList<HomeWorkDateInfo>>() {
        }.getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_groups, container, false);
        getDialog().setCanceledOnTouchOutside(true);
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so initWindowParams runs once;
                // before API 16 only the removeGlobalOnLayoutListener name exists, hence the
                // branch and the lint suppressions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                initWindowParams();
            }
        });
        ListView listView = (ListView) mView.findViewById(R.id.listview);
        mAdapter = new AdapterHomeworkLessonTimes(mContext, mData);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return mView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the adapter, so the tapped position maps to whatever the adapter
        // returns for it.
        HomeWorkDateInfo selectedInfo = (HomeWorkDateInfo) parent.getAdapter().getItem(position);
        BusProvider.getInstance().post(new EventHomeWorkDateSelected(selectedInfo));
        dismiss();
    }

    private void initWindowParams() {
        final Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams wlp = window.getAttributes();
        // The dim amount runs from 0 (no dimming) to 1 (fully dark); 0.2 only takes effect because
        // FLAG_DIM_BEHIND is also set.
        wlp.dimAmount = 0.2f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }


    @Override
    public int getTheme() {
        // Returns the same style that onCreate passes to setStyle.
        return R.style.DialogNoTitle;
    }
}
