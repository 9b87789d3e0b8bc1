/*
 * Shows a list of score types fetched from the server and posts the chosen one on the shared event
 * bus before closing. The list lives in mScoreTypes, which the adapter wraps, so each change to it
 * is followed by notifyDataSetChanged. Across a restore the list travels through the saved state
 * as JSON. A new request runs only when the restored list is missing or empty.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterDialogScoreTypes;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestScoreTypes;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultScoreTypes;
import obvevex.ru.myjournal.data.ScoreType;
import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventScoreTypeSelected;
import obvevex.ru.myjournal.tools.Tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class DialogScoreTypes extends DialogFragment implements AdapterView.OnItemClickListener {

    private Context mContext;
    private View mView;
    private AdapterDialogScoreTypes mAdapter;
    private View mProgress;
    /**
     * Backing list shared with mAdapter. It is filled in place with clear and addAll rather than
     * replaced, so the adapter keeps seeing the same list.
     */
    private ArrayList<ScoreType> mScoreTypes;
    /**
     * Turns mScoreTypes into JSON in onSaveInstanceState and back into a list in onCreateView.
     */
    private Gson gson = new Gson();

    public static final String EXTRA_SCORE_TYPES = "score_types";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogNoTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_scoretypes, container, false);


        // A touch outside closes the dialog without a selection, so no event is posted.
        getDialog().setCanceledOnTouchOutside(true);


        mProgress = mView.findViewById(R.id.progressBar);

        // A fresh list is made each time the view is built, and the adapter below is created
        // around this instance.
        mScoreTypes = new ArrayList<>();

        ListView listView = (ListView) mView.findViewById(R.id.listView);
        mAdapter = new AdapterDialogScoreTypes(mContext, mScoreTypes);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);


        if(savedInstanceState != null) {
            String json = savedInstanceState.getString(EXTRA_SCORE_TYPES);
            // The TypeToken keeps the generic element type, so Gson builds ScoreType objects
            // rather than generic maps.
            ArrayList<ScoreType> scoreTypes = gson.fromJson(json, new TypeToken<ArrayList<ScoreType>>(){}.getType());
            mScoreTypes.addAll(scoreTypes);
            mAdapter.notifyDataSetChanged();
        }

        // A request runs on first creation, or after a restore whose saved list was empty. For
        // example, state saved as "[]" before the first request finished triggers a new request.
        if(savedInstanceState == null || mScoreTypes.size() == 0) {
            makeRequest();
        }

        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current list, even when empty, so a recreated dialog can show it without
        // asking the server again.
        outState.putString(EXTRA_SCORE_TYPES, gson.toJson(mScoreTypes));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ScoreType scoreType = mAdapter.getItem(position);
        // Subscribers receive the selection through the bus; the dialog keeps no result of its
        // own.
        BusProvider.getInstance().post(new EventScoreTypeSelected(scoreType));
        dismiss();
    }

    private void makeRequest(){
        if (Tools.isOnline(mContext)) {
            new AsyncScoreTypes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }

    private class AsyncScoreTypes extends AsyncRequest {

        public AsyncScoreTypes(){
            super(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar stays visible until onPostExecute hides it, which happens only while the
            // fragment is still added.
            setProgress(true);
        }

        @Override
        protected Result doInBackground(Void... params) {
            request = new RequestScoreTypes();
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if(!isAdded()){
                return;
            }
            setProgress(false);
            // On success the whole list is replaced. On failure the previous contents stay and
            // only an error toast is shown.
            if(result != null && result.isResponseOk() && result instanceof ResultScoreTypes){
                ResultScoreTypes resultScoreTypes = (ResultScoreTypes) result;
                mScoreTypes.clear();
                mScoreTypes.addAll(resultScoreTypes.getScoreTypes());
                mAdapter.notifyDataSetChanged();
            }else{
                Toast.makeText(mContext, R.string.error_get_scoretypes, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setProgress(boolean progress){
        if(progress){
            mProgress.setVisibility(View.VISIBLE);
        }else{
            mProgress.setVisibility(View.GONE);
        }
    }
}
