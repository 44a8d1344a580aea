/*
 * Supplies a fixed set of forty week cells to a grid. getItem and getView both build the label
 * from position + 1, so position 0 is "1周" and position 39 is "40周". The selected index lives in
 * the adapter. Changing it through setSelectedIndex notifies observers, so the grid binds its
 * cells again and repaints the highlight.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

/**
 * The 40 pregnancy weeks "1周".."40周" for the week pop-up grid. The cell at the selected index
 * (0-based; -1 selects none) is highlighted.
 */
public class GridAdapter extends BaseAdapter {
    private static final int WEEKS = 40;
    private Context context;
    /**
     * Compared with the 0-based position in getView. Any value outside 0..39, such as -1, leaves
     * every cell unhighlighted.
     */
    private int selectedIndex;

    public GridAdapter(Context context, int selectedIndex) {
        this.context = context;
        this.selectedIndex = selectedIndex;
    }

    protected void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Without this notification the grid keeps the old highlight until its cells are bound
        // again for some other reason.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return WEEKS;
    }

    @Override
    public Object getItem(int position) {
        return (position + 1) + "周";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no view to reuse. A recycled cell keeps the colours of
            // its last binding.
            convertView = LayoutInflater.from(context).inflate(R.layout.widget_week_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.widget_item_text);
        text.setText((position + 1) + "周");
        boolean selected = position == selectedIndex;
        // Both colours are set on every bind, selected or not, so a recycled cell never carries
        // over an old highlight.
        text.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
        text.setBackgroundColor(selected ? Color.rgb(0x4C, 0xAF, 0x50) : Color.TRANSPARENT);
        return convertView;
    }
}
