/*
 * Creates or recovers a row holder: a new row is inflated with the holder stored in its tag, and a
 * recycled row returns that same holder.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row of a CommonAdapter: inflated once, then kept in the row's tag and reused.
 */
public class ViewHolder {

    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params without adding it; the list view adds the row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }
}
