/*
 * Generic list adapter. Subclasses supply bindViewHolder and, for more than one row type,
 * getItemViewType. This class inflates the matching layout and caches child lookups in a
 * ViewHolder stored as the row's tag. Data enters through setList, which replaces the list and
 * notifies observers.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a List<T>. Rows are inflated from the layouts given to the constructor (one per
 * view type, getItemViewType picks the index; 0 by default) and filled by bindViewHolder.
 */
public abstract class TeachBaseAdapter<T> extends android.widget.BaseAdapter {

    protected Context context;
    private int[] layoutRes;
    /**
     * Starts empty so getCount works before setList is called.
     */
    private List<T> list = new ArrayList<>();

    public TeachBaseAdapter(Context context, int... layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setList(List<T> list) {
        // A null list becomes an empty one, so getCount never sees null.
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // At least 1, as a list view requires. With the default item type 0, only the first layout
        // is used.
        return Math.max(1, layoutRes.length);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // getItemViewType must return an index into layoutRes.
            convertView = LayoutInflater.from(context).inflate(layoutRes[getItemViewType(position)], parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The tag set when the row was inflated carries its cached lookups into this binding.
            holder = (ViewHolder) convertView.getTag();
        }
        bindViewHolder(holder, getItem(position));
        return convertView;
    }

    public abstract void bindViewHolder(ViewHolder holder, T model);

    /**
     * Caches the row's child views by id.
     */
    public static class ViewHolder {
        private final View convertView;
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                // Each id is looked up in the row once; later calls are served from the array.
                views.put(id, view);
            }
            return view;
        }
    }
}
