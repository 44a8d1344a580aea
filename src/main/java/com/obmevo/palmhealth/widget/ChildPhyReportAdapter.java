/*
 * Shows physical exam report rows from maps keyed report_date, report_type and report_address. A
 * report date equal to today's or yesterday's date in yyyy-MM-dd form is shown as "今天" or "昨天".
 * Any other date is cut down to month and day.
 */
package com.obmevo.palmhealth.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * 儿童记录查看体检报告
 *
 */
public class ChildPhyReportAdapter extends android.widget.BaseAdapter {

    private Context context;
    private ArrayList<Map<String, String>> data;

    /**
     * A single holder field reused by every getView call; it only holds the holder of the row
     * being filled.
     */
    private ViewHolder viewHolder;

    public ChildPhyReportAdapter(ArrayList<Map<String, String>> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the row's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InlinedApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.child_report_item, null);
            viewHolder = new ViewHolder();
            viewHolder.report_date = (TextView) convertView.findViewById(R.id.report_date);
            viewHolder.report_type = (TextView) convertView.findViewById(R.id.report_type);
            viewHolder.report_address = (TextView) convertView.findViewById(R.id.report_address);
            viewHolder.report_dot_line = convertView.findViewById(R.id.report_dot_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = data.get(position);
        viewHolder.report_date.setText(dateChange(map.get("report_date")));
        viewHolder.report_type.setText(map.get("report_type") + "体检报告");
        viewHolder.report_address.setText("体检机构:" + map.get("report_address"));
        // setLayerType exists only from API 11, so the dotted line is switched to software
        // rendering only on those versions.
        if (Build.VERSION.SDK_INT >= 11) {
            viewHolder.report_dot_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        return convertView;
    }

    private String dateChange(String s) {
        Calendar calendar = Calendar.getInstance();
        // %tF yields yyyy-MM-dd, the same form as the yesterday string below, so both compare
        // directly against the report date.
        String now = String.format("%tF", calendar.getTime());
        Calendar ca = Calendar.getInstance();
        // Subtracting one day also handles month and year boundaries, because Calendar rolls the
        // larger fields over.
        ca.add(Calendar.DAY_OF_MONTH, -1);
        String nd = new SimpleDateFormat("yyyy-MM-dd").format(ca.getTime());
        if (now.equals(s)) {
            s = "今天";
        } else if (nd.equals(s)) {
            s = "昨天";
        } else {
            s = spiltDate(s);
        }
        return s;
    }

    private String spiltDate(String date) {
        // Expects yyyy-MM-dd and keeps leading zeros, so a month of 03 and a day of 05 become
        // "03月05日". Input with fewer than three dash-separated parts throws
        // ArrayIndexOutOfBoundsException, and null throws NullPointerException.
        String[] time = date.split("-");
        return time[1] + "月" + time[2] + "日";
    }

    private class ViewHolder {
        private TextView report_address;
        private TextView report_type;
        private TextView report_date;
        private View report_dot_line;
    }
}
