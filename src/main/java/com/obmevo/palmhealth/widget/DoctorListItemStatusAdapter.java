/*
 * updateBodyStatusItems replaces the whole list and refreshes the grid; getView then reuses
 * recycled cells and sets each cell's background from the item's resource id.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obmevo.palmhealth.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the doctor's specialty badges: one image cell per item, showing the item's drawable.
 */
public class DoctorListItemStatusAdapter extends BaseAdapter {
    private Context context;
    private List<BodyStatusGridItem> items = new ArrayList<>();

    public DoctorListItemStatusAdapter(Context context) {
        this.context = context;
    }

    public void updateBodyStatusItems(List<BodyStatusGridItem> items) {
        // null becomes an empty list, so getCount and getView need no null checks.
        this.items = items != null ? items : new ArrayList<BodyStatusGridItem>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled cell is reused as it is; only its background is reset below.
            convertView = LayoutInflater.from(context).inflate(R.layout.doctor_status_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.doctor_status_image);
        // The resource is set as the background, not as the image source; an id of 0 clears the
        // background, so a recycled cell keeps no stale badge.
        image.setBackgroundResource(items.get(position).backgroud);
        return convertView;
    }

    /**
     * One badge; backgroud (sic) is a drawable resource id.
     */
    public static class BodyStatusGridItem {
        public int backgroud;
    }
}
