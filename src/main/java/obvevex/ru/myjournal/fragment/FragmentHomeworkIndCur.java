/*
 * Shows a list of pupils next to a list of individual homeworks; picking a pupil marks that row
 * and points the homework list at that pupil's id. The arguments are packed the same way as in the
 * parent fragment, with the pupil and homework lists carried as Gson JSON strings and rebuilt in
 * onCreate. onCreateView builds both adapters and then sets the starting selection. It comes from
 * the pupil id in the arguments, or from the row index and pupil id saved in onSaveInstanceState.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterIndHomeworkCurrent;
import obvevex.ru.myjournal.adapter.AdapterIndHomeworkPupilCur;
import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.data.PupilClass;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentHomeworkIndCur extends Fragment {
    private static final String BUNDLE_LESSON_ID = "lesson_id";
    private static final String BUNDLE_PUPIL_ID = "pupil_id";
    private static final String BUNDLE_PUPILS = "pupils";
    private static final String BUNDLE_INDIVIDUAL_HOMEWORKS = "homeworks";
    /**
     * Shared by all instances for the JSON round trip of the two lists.
     */
    private static Gson gson = new Gson();
    private Context mContext;
    private ArrayList<PupilClass> mPupils;
    private int mLessonId, mPupilId;
    private ArrayList<JournalLessonData.IndividualHomework> mHomeworks;
    private Calendar mDate;
    private ListView listViewHomeworks;
    /**
     * Saved-state keys for the selected row index in the pupil list and for that pupil's id, one
     * for each adapter.
     */
    private final String EXTRA_SELECTED_PUPIL = "selected_pupil";
    private final String EXTRA_SELECTED_PUPIL_ID = "selected_pupil_id";
    private AdapterIndHomeworkPupilCur mAdapterPupils;
    private AdapterIndHomeworkCurrent mAdapterHomeworksCur;

    /**
     * Both lists go into the Bundle as JSON strings and are rebuilt as new objects in onCreate, so
     * this fragment does not share list instances with its caller.
     */
    public static FragmentHomeworkIndCur newInstance(int lesson_id, int pupil_id,
                                                     ArrayList<PupilClass> pupils,
                                                     ArrayList<JournalLessonData.IndividualHomework> homeworks) {
        FragmentHomeworkIndCur fragment = new FragmentHomeworkIndCur();
        Bundle args = new Bundle();
        args.putString(BUNDLE_PUPILS, gson.toJson(pupils));
        args.putInt(BUNDLE_LESSON_ID, lesson_id);
        args.putInt(BUNDLE_PUPIL_ID, pupil_id);
        args.putString(BUNDLE_INDIVIDUAL_HOMEWORKS, gson.toJson(homeworks));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLessonId = getArguments().getInt(BUNDLE_LESSON_ID);
        mPupilId = getArguments().getInt(BUNDLE_PUPIL_ID);
        // The TypeToken keeps the element types, so the lists come back as PupilClass and
        // IndividualHomework objects.
        mPupils = gson.<ArrayList<PupilClass>>fromJson(getArguments().getString(BUNDLE_PUPILS),
                new TypeToken<ArrayList<PupilClass>>() {}.getType());
        mHomeworks = gson.<ArrayList<JournalLessonData.IndividualHomework>>fromJson(getArguments().getString(BUNDLE_INDIVIDUAL_HOMEWORKS),
                new TypeToken<ArrayList<JournalLessonData.IndividualHomework>>() {}.getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework_ind_cur, container, false);

        ListView listViewPupils = (ListView)view.findViewById(R.id.list_pupils);
        // Both adapters receive the same deserialized homework list.
        mAdapterPupils = new AdapterIndHomeworkPupilCur(mContext, mPupils, mHomeworks);
        listViewPupils.setAdapter(mAdapterPupils);
        listViewPupils.setOnItemClickListener(onPupilItemClickListener);

        listViewHomeworks = (ListView)view.findViewById(R.id.list_homeworks);
        mAdapterHomeworksCur = new AdapterIndHomeworkCurrent(mContext, mHomeworks);
        listViewHomeworks.setAdapter(mAdapterHomeworksCur);

        // Runs only after both adapters exist, since it sets the selection on each of them.
        initDataBasedOnState(savedInstanceState);

        return view;
    }

    /**
     * On a fresh start, looks for the row whose pupil id equals the argument id; for ids [12, 7,
     * 30] and id 7, row 1 is marked. If no row matches, no row is marked here, but the homework
     * adapter still gets the id. On restore, both values come from the saved Bundle, and a missing
     * key reads as 0.
     */
    private void initDataBasedOnState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            for (int i = 0; i < mPupils.size(); ++i) {
                PupilClass pupil = mPupils.get(i);
                if (pupil.getId() == mPupilId) {
                    mAdapterPupils.setSelectedItem(i);
                    break;
                }
            }
            mAdapterHomeworksCur.setSelectedPupilId(mPupilId);
            return;
        }

        int selectedItem = savedInstanceState.getInt(EXTRA_SELECTED_PUPIL);
        mAdapterPupils.setSelectedItem(selectedItem);

        int pupilId = savedInstanceState.getInt(EXTRA_SELECTED_PUPIL_ID);
        mAdapterHomeworksCur.setSelectedPupilId(pupilId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are read from the adapters, so a restore shows the pupil last picked by the
        // user rather than the one given in the arguments.
        outState.putInt(EXTRA_SELECTED_PUPIL, mAdapterPupils.getSelectedItem());
        outState.putInt(EXTRA_SELECTED_PUPIL_ID, mAdapterHomeworksCur.getSelectedPupilId());
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads the clicked pupil from the adapter by its position, then moves both selections to it.
     */
    private AdapterView.OnItemClickListener onPupilItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Both adapters are updated together so the marked row and the homework selection
            // stay in sync.
            PupilClass item = mAdapterPupils.getItem(position);
            mAdapterPupils.setSelectedItem(position);
            mAdapterHomeworksCur.setSelectedPupilId(item.getId());
        }
    };

}
