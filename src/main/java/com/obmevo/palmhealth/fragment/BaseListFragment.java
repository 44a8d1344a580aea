package com.obmevo.palmhealth.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Fragment around a list: the subclass layout must hold a ListView with id @android:id/list.
 * Taps on its rows go to onListItemClick. Usable from initView on.
 */
public abstract class BaseListFragment extends BaseFragment {
    private ListView listView;
    private ListAdapter listAdapter;

    public ListView getListView() {
        if (listView == null) {
            listView = (ListView) getV().findViewById(android.R.id.list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onListItemClick((ListView) parent, view, position, id);
                }
            });
        }
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        listAdapter = adapter;
        getListView().setAdapter(adapter);
    }

    /**
     * Refreshes the list after its data changed.
     */
    public void notifyDataSetChanged() {
        if (listAdapter instanceof BaseAdapter) {
            ((BaseAdapter) listAdapter).notifyDataSetChanged();
        }
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
