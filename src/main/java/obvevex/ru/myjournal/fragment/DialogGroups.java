/*
 * Shows a list of groups for a date range, loaded from the server, and reports the group that is
 * tapped. newInstance stores the two date strings, onCreate reads them, and onCreateView builds
 * the list and starts AsyncLoad unless groups were restored from saved state. Loaded groups
 * replace the contents of mData, which the adapter reads; onSaveInstanceState writes mData as Gson
 * JSON so a recreated dialog can reuse it. Tapping a row posts EventGroupSelected on the bus and
 * dismisses the dialog.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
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
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterGroups;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestGroups;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultGroups;
import obvevex.ru.myjournal.data.Group;
import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventGroupSelected;
import obvevex.ru.myjournal.tools.Tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class DialogGroups extends DialogFragment implements AdapterView.OnItemClickListener{

    /**
     * The dates are passed unchanged to RequestGroups; their format is whatever that request
     * expects.
     */
    public static DialogGroups newInstance(String dateFrom, String dateTo) {
        DialogGroups f = new DialogGroups();
        Bundle args = new Bundle();
        args.putString(BUNDLE_DATE_FROM, dateFrom);
        args.putString(BUNDLE_DATE_TO, dateTo);
        f.setArguments(args);
        return f;
    }

    private static final String BUNDLE_DATE_FROM = "date_from";
    private static final String BUNDLE_DATE_TO = "date_to";

    private static final String EXTRA_DATA = "groups";
    private static Gson gson = new Gson();

    private String mDateFrom;
    private String mDateTo;

    /**
     * Set in onAttach and used for the adapter, the connectivity check and the toasts.
     */
    private Context mContext;
    private AdapterGroups mAdapter;
    private View mView;
    private View mProgress;
    /**
     * The adapter is built on this same list object, so the list has to be filled in place, then
     * notifyDataSetChanged, rather than replaced by a new list.
     */
    private ArrayList<Group> mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same style is also returned by getTheme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogLessonsTheme);

        mDateFrom = getArguments().getString(BUNDLE_DATE_FROM);
        mDateTo = getArguments().getString(BUNDLE_DATE_TO);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_groups, container, false);

        getDialog().setCanceledOnTouchOutside(true);

        mProgress = mView.findViewById(R.id.progressBar);

        // Removes itself on the first layout pass, so the window parameters are applied once.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                initWindowParams();
            }
        });

        ListView listView = (ListView) mView.findViewById(R.id.listview);

        mData = new ArrayList<Group>();

        mAdapter = new AdapterGroups(mContext, mData);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // The groups are parsed from the JSON that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            String groupsString = savedInstanceState.getString(EXTRA_DATA);
            ArrayList<Group> groups = gson.fromJson(groupsString, new TypeToken<ArrayList<Group>>(){}.getType());
            mData.addAll(groups);
            mAdapter.notifyDataSetChanged();
        }

        // A request is made on first creation and also after recreation when the saved list was
        // empty, for example because the earlier load failed or had not finished.
        if (savedInstanceState == null || mData.size() == 0) {
            makeRequest();
        }

        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_DATA, gson.toJson(mData));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The group comes from the adapter at the tapped position.
        Group group = (Group) parent.getAdapter().getItem(position);
        BusProvider.getInstance().post(new EventGroupSelected(group));
        dismiss();
    }

    private void initWindowParams() {
        Window window = getDialog().getWindow();
        // The window sits at the top-left; dimAmount 0 with FLAG_DIM_BEHIND keeps the dim flag set
        // but darkens nothing, so the content behind stays fully visible.
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    private void makeRequest() {
        if (Tools.isOnline(mContext)) {
            new AsyncLoad()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }

    private class AsyncLoad extends AsyncRequest {

        public AsyncLoad() {
            super(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result doInBackground(Void... params) {
            request = new RequestGroups(mDateFrom, mDateTo);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            // Stops here when the dialog is no longer added, before any view is touched.
            if (!isAdded()) {
                return;
            }

            mProgress.setVisibility(View.GONE);

            // On failure the list stays as it was and no toast is shown; only the progress
            // indicator is hidden.
            if (result != null && result.isResponseOk() &&
                    result instanceof ResultGroups) {
                ResultGroups response = (ResultGroups) result;
                // Clearing first keeps a repeated load from adding the same groups twice.
                mData.clear();
                mData.addAll(response.getGroups());
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public int getTheme() {
        // Matches the style set in onCreate.
        return R.style.DialogLessonsTheme;
    }
}
