package com.obmevo.framework.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * List adapter over getItems(): a row view comes from getLayout when there is none to reuse, and
 * is then filled by initView with the row's item. A null item list counts as empty.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    public List<T> getItems() {
        return null;
    }

    @Override
    public int getCount() {
        List<T> items = getItems();
        return items == null ? 0 : items.size();
    }

    /**
     * The item at position, or null when there is no such item (subclasses may override getCount
     * without having items).
     */
    @Override
    public Object getItem(int position) {
        List<T> items = getItems();
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        if (convertView == null) {
            convertView = getLayout(itemViewType, position);
        }
        initView(position, itemViewType, convertView, parent, (T) getItem(position));
        return convertView;
    }

    protected abstract View getLayout(int itemViewType, int position);

    protected void initView(int position, int itemViewType, View v, ViewGroup parent, T item) {
    }
}
