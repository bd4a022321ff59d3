/*
 * Adapts a List to BaseAdapter: the row count and the item lookup read the held list, and
 * subclasses supply getItemId and getView, building rows with the shared inflater made from the
 * context.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: holds the rows and the inflater.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected List items;

    public BaseListAdapter(Context context, List list) {
        this.inflater = LayoutInflater.from(context);
        this.items = list;
    }

    @Override
    public int getCount() {
        // The list is held by reference, not copied, so rows added to it change this count; a null
        // list throws here.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
}
