/*
 * Holds the rows and an inflater for subclasses. Count, item and id all come from the list
 * position, and each subclass builds its own views.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.melbetra.forest.utils.PathMap;

import java.util.List;

/**
 * 以PathMap为数据行的列表适配器基类，子类实现getView
 */
public abstract class VTBaseAdapter extends BaseAdapter {

    protected final LayoutInflater layoutInflater;
    protected final List<PathMap> datas;

    public VTBaseAdapter(Context context, List<PathMap> datas) {
        this.layoutInflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list reads as zero rows, so getItem is never asked for a row.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
