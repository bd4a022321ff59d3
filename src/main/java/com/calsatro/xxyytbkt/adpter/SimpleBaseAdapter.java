/*
 * A generic adapter base over a typed list: the count and the item lookup read the held list,
 * while subclasses build row views with the shared inflater and supply item ids.
 */
package com.calsatro.xxyytbkt.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/** A list adapter over a list of rows; subclasses make the row views. */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected LayoutInflater layoutInflater;
    protected List<T> datas;

    public SimpleBaseAdapter(Context context, List<T> datas) {
        this.layoutInflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so zero rows are reported instead of throwing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }
}
