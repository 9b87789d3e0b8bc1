/*
 * Shows the name of each server in a simple list, one TextView per row. A holder in the view tag
 * is reused when Android hands back a recycled row.
 */
package obvevex.ru.myjournal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.api.pojo.servers.Server;

import java.util.List;

public class AdapterServers extends ArrayAdapter<Server> {

    private final Context context;
    private final List<Server> list;

    public AdapterServers(Context context, List<Server> list) {
        super(context, R.layout.listitem_server, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listitem_server, null);

            holder = new ViewHolder();

            holder.title = view.findViewById(R.id.listitem_server_title);

            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        // Reads from the list held here, which is the same list passed to super, instead of
        // calling getItem.
        Server server = list.get(position);

        holder.title.setText(server.getName());

        return view;
    }

    static class ViewHolder {
        protected TextView title;
    }
}
