/*
 * Builds week strip cells from two parallel arrays, titles and lines, with the title count setting
 * the item count. Rows are inflated once, and their two text views are cached in a ViewHolder kept
 * as the row's tag, so a reused row is only rebound. setSelectIndex changes plain state without
 * notifying observers, so the highlight changes only when rows are bound again.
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
 * Week strip items: a title ("1周".."40周") over a second line. The item at the select index is
 * highlighted.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
    private Context context;
    private String[] titles;
    private String[] lines;
    /**
     * -1 matches no position, so nothing is highlighted until an index is set.
     */
    private int selectIndex = -1;

    public HorizontalListViewAdapter(Context context, String[] titles, String[] lines) {
        this.context = context;
        this.titles = titles;
        this.lines = lines;
    }

    public void setSelectIndex(int index) {
        selectIndex = index;
    }

    @Override
    public int getCount() {
        return titles != null ? titles.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.horizontal_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.widget_item_title);
            holder.line = (TextView) convertView.findViewById(R.id.widget_item_line);
            convertView.setTag(holder);
        } else {
            // A reused row already carries the holder set when it was inflated, so no view lookups
            // repeat.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(titles[position]);
        // A lines array that is null or shorter than titles gives an empty second line instead of
        // an index error.
        holder.line.setText(lines != null && position < lines.length ? lines[position] : "");
        boolean selected = position == selectIndex;
        convertView.setSelected(selected);
        // The title colour and row background are set on every bind, because a recycled row keeps
        // whatever its last binding gave it.
        holder.title.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
        convertView.setBackgroundColor(selected ? Color.rgb(0x4C, 0xAF, 0x50) : Color.TRANSPARENT);
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView line;
    }
}
