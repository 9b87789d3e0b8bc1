/*
 * Lets the user pick one lesson from a list and hands it back to the target fragment. The lessons
 * arrive as Gson JSON in the arguments and are parsed in onCreate. onCreateView binds them to an
 * AdapterLessons and takes the target fragment as the OnLessonChangedListener. After the first
 * layout pass the window is anchored at the top-start corner. The caller must set a target
 * fragment that implements OnLessonChangedListener before showing the dialog.
 */
package obvevex.ru.myjournal.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterLessons;
import obvevex.ru.myjournal.data.Lesson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class DialogLessons extends DialogBaseFragment implements AdapterView.OnItemClickListener {
    private View mView;
    private ArrayList<Lesson> mLessons;
    private AdapterLessons mAdapter;
    private OnLessonChangedListener onLessonChangedListener;
    private static Gson gson = new Gson();
    public static final String BUNDLE_LESSONS = "lessons";

    public static DialogLessons newInstance(ArrayList<Lesson> lessons) {
        DialogLessons dialog = new DialogLessons();
        Bundle arguments = new Bundle();
        arguments.putString(BUNDLE_LESSONS, gson.toJson(lessons));
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments().getString(BUNDLE_LESSONS);
        // Parsed in onCreate, which runs before onCreateView needs mLessons for the adapter.
        mLessons = gson.fromJson(json, new TypeToken<ArrayList<Lesson>>() {
        }.getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_lessons, container, false);
        getDialog().setCanceledOnTouchOutside(true);
        // A target that does not implement the interface throws ClassCastException here; with no
        // target set the listener is null and the first item tap fails.
        onLessonChangedListener = (OnLessonChangedListener) getTargetFragment();
        ListView lessonsListView = (ListView) mView.findViewById(R.id.listview);
        // mContext is inherited from DialogBaseFragment.
        mAdapter = new AdapterLessons(mContext, mLessons);
        lessonsListView.setAdapter(mAdapter);
        lessonsListView.setOnItemClickListener(this);
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback so the window is positioned only once.
                mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initWindowParams();
            }
        });
        return mView;
    }

    private void initWindowParams() {
        final Window window = getDialog().getWindow();
        // START maps to the left edge in left-to-right layouts and to the right edge in
        // right-to-left ones.
        window.setGravity(Gravity.TOP | Gravity.START);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Lesson selectedLesson = (Lesson) parent.getAdapter().getItem(position);
        onLessonChangedListener.onLessonChanged(selectedLesson);
        dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.DialogLessonsTheme;
    }

    /**
     * Implemented by the target fragment to receive the lesson the user tapped.
     */
    public interface OnLessonChangedListener {
        void onLessonChanged(Lesson lesson);
    }
}
