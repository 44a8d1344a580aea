/*
 * Drawer menu adapter over a template list: each row shows a template's label, and tapping it
 * jumps the template ListView to the same position and closes the drawer.
 */
package com.obmevo.framework.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevo.framework.bean.BaseTemplate;
import com.obmevo.framework.bean.TemplateList;

/**
 * Drawer menu of a template screen: one row per template with its label. Tapping a row scrolls
 * the template list to that template and closes the drawer.
 */
public class TemplateMenuAdapter extends android.widget.BaseAdapter {
    private Context context;
    private TemplateList templates;
    private TemplateListView listView;
    private DrawerLayout drawerLayout;

    public TemplateMenuAdapter(Context context, TemplateList templates, TemplateListView listView, DrawerLayout drawerLayout) {
        this.context = context;
        this.templates = templates;
        this.listView = listView;
        this.drawerLayout = drawerLayout;
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public BaseTemplate getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows use the platform's single-TextView layout, so the reused view is cast straight
            // to TextView.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).label);
        // Set on every call, since a recycled row must now point at its new position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List positions count header views first, so with one header the template at menu
                // row 0 is list position 1.
                listView.setSelection(position + listView.getHeaderViewsCount());
                drawerLayout.closeDrawers();
            }
        });
        return convertView;
    }
}
