/*
 * Shows a list of servers loaded from the server and reports the chosen one to a listener set on
 * the dialog. Loading starts in onCreate into an empty adapter, and onCreateDialog builds the list
 * dialog around that same adapter, so rows appear once the request adds them. The debug flag from
 * the arguments is passed on to the request. When loading fails, the dialog shows a toast and
 * closes itself.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterServers;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestServers;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.pojo.servers.ResultGetServers;
import obvevex.ru.myjournal.api.pojo.servers.Server;
import obvevex.ru.myjournal.tools.Tools;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

/**
 * Диалоговое окно с выбором серверов
 */
public class DialogServers extends DialogFragment {

    /**
     * Receives the server the user taps. Only one listener is kept, so a later
     * setServerChangeListener call replaces the earlier one.
     */
    public interface OnServerChangeListener{
        void onServerChanged(Server server);
    }

    private static final String ARG_DEBUG = "debug";

    private Activity activity;
    private OnServerChangeListener listener;
    private AdapterServers adapter;

    /**
     * Read from the arguments in onCreate; it stays false when the dialog has no arguments.
     */
    private boolean debug;

    public static DialogServers newInstance(boolean debug){
        DialogServers dialogServers = new DialogServers();
        Bundle args = new Bundle();
        args.putBoolean(ARG_DEBUG, debug);
        dialogServers.setArguments(args);
        return dialogServers;
    }

    public DialogServers() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist before fillData starts the request and before onCreateDialog
        // attaches it, because both use this instance.
        adapter = new AdapterServers(activity, new ArrayList<Server>());
        if(getArguments() != null){
            this.debug = getArguments().getBoolean(ARG_DEBUG);
        }
        fillData();

    }

    /**
     * Must be called before a row is tapped, because the selection callback calls the listener
     * directly.
     */
    public void setServerChangeListener(OnServerChangeListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder's show() both displays the dialog and returns it, and that dialog becomes
        // the fragment's dialog.
        return new MaterialDialog.Builder(activity)
                .title(R.string.dialog_servers_title)
                .adapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Server server = adapter.getItem(which);
                        listener.onServerChanged(server);
                        dismiss();
                    }
                })
                .negativeText(R.string.close)
                .negativeColor(getResources().getColor(R.color.main_color_blue))
                .show();
    }

    private void fillData(){
        new AsyncGetServers().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class AsyncGetServers extends AsyncRequest {

        public AsyncGetServers(){
            super(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Result doInBackground(Void... params) {
            request = new RequestServers(debug);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Any failure (a null result, a non-OK response or a result of another type) gives a
            // toast, which names the connection as the cause only when the device is offline. The
            // dialog then closes.
            if(result == null || !result.isResponseOk() || !(result instanceof ResultGetServers)){
                if(!Tools.isOnline(DialogServers.this.activity)){
                    Toast.makeText(DialogServers.this.activity, R.string.error_internet, Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(DialogServers.this.activity, R.string.error_get_data, Toast.LENGTH_LONG).show();
                }
                dismissAllowingStateLoss();
            }else{
                // Each server is added in the order returned, and a single notifyDataSetChanged
                // follows the loop.
                for(Server server : ((ResultGetServers) result).getServers()){
                    adapter.add(server);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

}
