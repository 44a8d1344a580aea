/*
 * Builds a two-level list in which each outer row shows a heading and an embedded InternalListView
 * of label/value lines. The constructor takes, for each row, a list of strings whose first entry
 * is the heading and whose later entries are keys into one JSON document (msg), plus a matching
 * list of maps that give each line's label, code-to-text mappings, an optional unit and a date
 * flag. getView hands a row's key list and map list to a new inner MyAdapter. MyAdapter looks each
 * key up in msg, translates #-separated codes through the map, formats dates through DateChange
 * and appends units. Both lists are read at the same index, so entry i of one must describe entry
 * i of the other.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.JsonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaternalAndHealthAdapter extends BaseAdapter {
    // 声明变量
    private Context context;
    /**
     * One entry per outer row, and its size is the outer count. Entry 0 of each inner list is the
     * heading and the remaining entries are JSON keys.
     */
    private List<List<String>> lists;
    /**
     * Holds only the row most recently bound by getView. Every call overwrites it and nothing else
     * reads it.
     */
    private List<String> mlist;
    private String msg;
    /**
     * Matches lists: labellists.get(p).get(i) describes the key at lists.get(p).get(i) through the
     * keys "label", "unit" and "date" plus code-to-text entries. Index 0 lines up with the
     * heading, and MyAdapter never reads it.
     */
    private List<List<HashMap<String, String>>> labellists;

    // 初始化构造方法
    public MaternalAndHealthAdapter(Context context, List<List<String>> lists,
                                    String msg, List<List<HashMap<String, String>>> labellists) {
        this.context = context;
        this.lists = lists;
        this.msg = msg;
        this.labellists = labellists;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_maternal, null);
            viewHolder.listView = (InternalListView) convertView
                    .findViewById(R.id.mater_internal_list);
            viewHolder.tv_jbxx = (TextView) convertView
                    .findViewById(R.id.tv_jbxx);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each row list needs at least its heading entry at index 0.
        mlist = lists.get(position);
        // 标题
        viewHolder.tv_jbxx.setText(mlist.get(0));

        // A fresh inner adapter is built on every bind, so a recycled row view never keeps the
        // previous row's lines.
        MyAdapter myAdapter = new MyAdapter(context, mlist,
                labellists.get(position));
        viewHolder.listView.setAdapter(myAdapter);

        return convertView;
    }

    private class ViewHolder {
        InternalListView listView;
        TextView tv_jbxx;

    }

    private class MyAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> mmlist;
        private List<HashMap<String, String>> label_list;

        public MyAdapter(Context mContext, List<String> mlist,
                         List<HashMap<String, String>> labellists) {
            this.mContext = mContext;
            mmlist = mlist;
            label_list = labellists;
        }

        @Override
        public int getCount() {
            // The heading at index 0 is not a line, so a row ["Checks", "k1", "k2"] yields 2
            // lines, and inner position p reads key index p + 1.
            return mmlist.size() - 1;
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_familydetailuniversal, null);
                viewHolder.tv_xmmc = (TextView) convertView
                        .findViewById(R.id.tv_xmmc);
                viewHolder.tv_xmjg = (TextView) convertView
                        .findViewById(R.id.tv_xmjg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // mlist记录key hashmap记录value
            // value = hashmap.get(value)
            JSONObject object = JsonUtils.from(msg);
            // msg is parsed again for every line shown. optString gives the value stored under
            // this line's key as text.
            String string = object.optString(mmlist.get(position + 1));
            if (string == null) {
                convertView = null;
            } else {
                // Uses the same +1 offset as the key, so line p uses map p + 1.
                HashMap<String, String> tempmap = label_list.get(position + 1);
                viewHolder.tv_xmmc.setText(tempmap.get("label") + "：");
                // 将key拆开来取被隔开的value
                String[] tempstr = string.split("#");

                // 特别处理胎心率
                if (tempmap.get("label").equals("胎心率")) {
                    // For this label the #-separated parts are rejoined with commas, so "140#150"
                    // becomes "140,150". This result is kept only when no part is also a key in
                    // the map.
                    string = "";
                    for (int i = 0; i < tempstr.length; i++) {
                        if (i == tempstr.length - 1) {
                            string += tempstr[i];
                        } else {
                            string += tempstr[i] + ",";
                        }
                    }
                }

                String mapped = null;
                // Each #-separated part that the map knows is replaced by its text, parts without
                // a mapping are dropped, and the rest are joined with commas. For example, value
                // "1#3" with map {1: A, 3: C} gives "A,C". If no part maps, the raw or
                // comma-joined string is kept.
                for (int i = 0; i < tempstr.length; i++) {
                    if (tempmap.get(tempstr[i]) != null) {
                        if (mapped == null) {
                            mapped = tempmap.get(tempstr[i]);
                        } else {
                            mapped += "," + tempmap.get(tempstr[i]);
                        }
                    }
                }
                if (mapped != null) {
                    string = mapped;
                }
                // 时间的处理
                if ("date".equals(tempmap.get("date"))) {
                    // The value is treated as a JSON date object only when the map's "date" entry
                    // is the literal "date".
                    string = DateChange(string);
                }
                // 单位的处理
                if (tempmap.get("unit") != null) {
                    // A unit is appended after a space, so "36.5" with unit °C shows as "36.5 °C".
                    string += " " + tempmap.get("unit");
                }

                viewHolder.tv_xmjg.setText(string);

            }
            return convertView;
        }

        private class ViewHolder {
            TextView tv_xmmc, tv_xmjg;
        }

    }


    /**
     * Reads year as an offset from 1900 and month as zero-based, so
     * {"year":120,"month":0,"date":5} gives "2020-1-5", with no zero padding. If the text is not a
     * JSON object, the exception is printed and an empty string is returned.
     */
    private String DateChange(String date) {
        String dateString = "";
        try {
            JSONObject object = new JSONObject(date);
            int year = Integer.valueOf(object.optString("year")) + 1900;
            int month = Integer.valueOf(object.optInt("month")) + 1;
            int day = Integer.valueOf(object.optInt("date"));
            dateString = year + "-" + month + "-" + day;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dateString;
    }
}
