package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: holds the rows (as both list and items) and the inflater.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected List list;
    protected List items;

    public BaseListAdapter(Context context, List list) {
        this.inflater = LayoutInflater.from(context);
        this.list = this.items = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
}
