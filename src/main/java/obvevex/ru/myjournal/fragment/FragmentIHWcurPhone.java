/*
 * Shows one pupil's individual homeworks in a list, with a back button. The pupil id and the
 * homework list come in through newInstance arguments, with the list stored as a Gson JSON string.
 * onCreate decodes them, and onCreateView gives them to AdapterIndHomeworkCurrent.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterIndHomeworkCurrent;
import obvevex.ru.myjournal.data.JournalLessonData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FragmentIHWcurPhone extends FragmentOtto implements View.OnClickListener {

    private static Gson gson = new Gson();

    protected int mPupilId;
    protected ArrayList<JournalLessonData.IndividualHomework> mHomeworks;

    protected Context mContext;

    private static final String BUNDLE_PUPIL_ID = "pupil_id";
    private static final String BUNDLE_INDIVIDUAL_HOMEWORKS = "homeworks";

    public static FragmentIHWcurPhone newInstance(int pupilId, ArrayList<JournalLessonData.IndividualHomework> individualHomeworks) {
        FragmentIHWcurPhone fragment = new FragmentIHWcurPhone();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_PUPIL_ID, pupilId);
        // The list is stored as a JSON string so it fits in the Bundle without the homework type
        // implementing Parcelable.
        args.putString(BUNDLE_INDIVIDUAL_HOMEWORKS, gson.toJson(individualHomeworks));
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
        mPupilId = getArguments().getInt(BUNDLE_PUPIL_ID);
        // Decoded from the arguments, so a fragment re-created by the system gets the same list
        // again.
        mHomeworks = gson.fromJson(getArguments().getString(BUNDLE_INDIVIDUAL_HOMEWORKS),
                new TypeToken<ArrayList<JournalLessonData.IndividualHomework>>() {}.getType());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework_ind_cur_small, container, false);

        // кнопка Назад
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        // выводим список ИД
        ListView listHomeworks = (ListView) view.findViewById(R.id.list_homeworks);

        AdapterIndHomeworkCurrent adapterIndHomework = new AdapterIndHomeworkCurrent(mContext, mHomeworks);
        listHomeworks.setAdapter(adapterIndHomework);
        // The adapter receives the pupil id after being attached to the list.
        adapterIndHomework.setSelectedPupilId(mPupilId);


        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The back button behaves exactly like the system back key.
                getActivity().onBackPressed();
                break;
        }
    }


}
