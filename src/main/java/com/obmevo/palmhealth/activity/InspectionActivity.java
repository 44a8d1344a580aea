/*
 * Shows one lab report whose JSON text arrives as an intent string extra. initParams stores the
 * string, initView binds the header views, and initData parses it. Header fields come from the
 * "jyxx" object. A GridAdapter turns the same object into three patient cells, and a ListAdapter
 * turns the root's "jymxlist" array into numbered result rows. Both adapters read the JSON once in
 * their constructors and keep the parsed lists, so redrawing a row does not touch the JSON again.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionActivity extends BaseActivity {

    /**
     * Extra key under which the caller puts the report JSON; InspectionListActivity uses it when
     * it opens this screen.
     */
    public static final String INTENT_INSPECTION = "inspection";

    /**
     * Raw report JSON from the intent. Only initData reads it, so initParams must have run first.
     */
    protected String inspection;
    protected TextView tvName;
    protected GridView gvGrid;
    protected TextView tvSubmitDoctor;
    protected TextView tvSubmitDate;
    protected ListView lvList;
    protected TextView tvInspectionDoctor;
    protected TextView tvReportDoctor;
    protected TextView tvInspectionDate;
    protected TextView tvReportDate;

    protected GridAdapter gridAdapter;
    protected ListAdapter listAdapter;

    @Override
    protected void initParams(Bundle parms) {
        inspection = parms.getString(INTENT_INSPECTION);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_inspection;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("检验信息");
        tvName = (TextView) findViewById(R.id.inspection_name);
        gvGrid = (GridView) findViewById(R.id.inspection_grid);
        tvSubmitDoctor = (TextView) findViewById(R.id.inspection_submit_doctor);
        tvSubmitDate = (TextView) findViewById(R.id.inspection_submit_date);
        lvList = (ListView) findViewById(R.id.inspection_list);
        tvInspectionDoctor = (TextView) findViewById(R.id.inspection_inspection_doctor);
        tvReportDoctor = (TextView) findViewById(R.id.inspection_report_doctor);
        tvInspectionDate = (TextView) findViewById(R.id.inspection_inspection_date);
        tvReportDate = (TextView) findViewById(R.id.inspection_report_date);
    }

    @Override
    protected void initData() {
        // Malformed JSON or a missing "jyxx" throws JSONException. Every field and adapter after the
        // failing read is then left unset, and the error is only printed. A missing header key
        // shows as empty text.
        try {
            JSONObject jsonRoot = new JSONObject(inspection);
            JSONObject jyxx = jsonRoot.getJSONObject("jyxx");
            String jyjgmc = jyxx.optString("JYJGMC");
            System.out.println(jyxx);
            tvName.setText(jyjgmc + "检验报告单");
            tvSubmitDoctor.setText("申请医生：" + jyxx.optString("SQYS"));
            tvSubmitDate.setText("申请时间：" + formatDate(jyxx.optString("SQRQ")));
            tvInspectionDoctor.setText("检验医生：" + jyxx.optString("JYYS"));
            tvReportDoctor.setText("报告医生：" + jyxx.optString("JLR"));
            tvInspectionDate.setText("检验日期：" + formatDate(jyxx.optString("JYRQ")));
            tvReportDate.setText("报告日期：" + formatDate(jyxx.optString("BGRQ")));
            // The grid gets the jyxx object and the list gets the root, because the result rows
            // sit in "jymxlist" beside "jyxx", not inside it.
            gridAdapter = new GridAdapter(jyxx);
            gvGrid.setAdapter(gridAdapter);
            listAdapter = new ListAdapter(jsonRoot);
            lvList.setAdapter(listAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips every hyphen, so YYYY-MM-DD becomes YYYYMMDD. A value without hyphens is returned
     * unchanged, including the empty string that optString gives for a missing key.
     */
    protected String formatDate(String date) {
        return date.replaceAll("-", "");
    }

    /**
     * Adapter for the result table, with one row per "jymxlist" entry.
     */
    protected class ListAdapter extends BaseAdapter<View, Item> {

        protected List<Item> items;

        /**
         * Leaves items unset, so getItems returns null for an adapter built this way.
         */
        public ListAdapter() {
        }

        public ListAdapter(JSONObject jsonRoot) {
            // items is created before the first read, so it is not null after this constructor.
            // getString throws on any missing key, so parsing stops at the first incomplete entry:
            // rows added before it stay, and later entries are dropped.
            try {
                items = new ArrayList<>();
                JSONArray jymxlist = jsonRoot.getJSONArray("jymxlist");
                for (int i = 0; i < jymxlist.length(); i++) {
                    JSONObject item = jymxlist.getJSONObject(i);
                    Item entry = new Item();
                    entry.name = item.getString("JYXMMC");
                    entry.result = item.getString("JYJG");
                    entry.range = item.getString("CKFW");
                    entry.unit = item.getString("JYJGDWMC");
                    items.add(entry);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public List<Item> getItems() {
            return items;
        }

        @Override
        protected View getLayout() {
            return InspectionActivity.this.inflate(R.layout.inspection_item);
        }

        @Override
        protected void initView(int i, View view, ViewGroup viewGroup, Item item) {
            TextView tvId = (TextView) view.findViewById(R.id.inspection_item_id);
            TextView tvName = (TextView) view.findViewById(R.id.inspection_item_name);
            TextView tvResult = (TextView) view.findViewById(R.id.inspection_item_result);
            TextView tvRange = (TextView) view.findViewById(R.id.inspection_item_range);
            TextView tvUnit = (TextView) view.findViewById(R.id.inspection_item_unit);
            // Row numbers are 1-based display positions, not taken from any JSON field.
            tvId.setText(String.valueOf(i + 1));
            tvName.setText(item.name);
            tvResult.setText(item.result);
            tvRange.setText(item.range);
            tvUnit.setText(item.unit);
        }
    }

    /**
     * Holder for one result row, filled field by field in ListAdapter's constructor.
     */
    protected class Item {
        String name;
        String result;
        String range;
        String unit;
    }

    /**
     * Adapter for the patient cells in the grid: name, sex and age, in that order.
     */
    protected class GridAdapter extends BaseAdapter<View, String> {

        protected List<String> items;

        public GridAdapter(JSONObject jyxx) {
            try {
                // getString throws on a missing key, so a missing "XM" leaves the list empty,
                // while a missing "CSRQ" leaves two cells.
                items = new ArrayList<>();
                items.add("姓名：" + jyxx.getString("XM"));
                items.add("性别：" + jyxx.getString("XBMC"));
                items.add("年龄：" + getAge(jyxx.getString("CSRQ")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public List<String> getItems() {
            return items;
        }

        @Override
        protected View getLayout() {
            return InspectionActivity.this.inflate(R.layout.check_item);
        }

        @Override
        protected void initView(int i, View view, ViewGroup viewGroup, String s) {
            TextView tvText = (TextView) view.findViewById(R.id.check_item_text);
            tvText.setText(s);
        }

        /**
         * Computes whole years of age from a birthday written as year-month-day, split on hyphens.
         */
        private String getAge(String birthday) {
            String age;
            // An empty birthday gives an empty age cell, and no parsing is attempted.
            if (TextUtils.isEmpty(birthday)) {
                age = "";
            } else {
                // Needs at least three numeric parts. Otherwise an ArrayIndexOutOfBoundsException
                // or NumberFormatException propagates, since the caller catches only
                // JSONException.
                String[] arr = birthday.split("-");
                int y = Integer.parseInt(arr[0]);
                int m = Integer.parseInt(arr[1]);
                int d = Integer.parseInt(arr[2]);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, the birthday month is not
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);
                // Example: born in month 5 on day 20, and today is month 5, day 10 of a later
                // year. a starts as the year difference; then m == month and 20 > 10, so a drops
                // by one.
                int a = year - y;
                // birthday not reached yet this year
                if (m > month)
                    a--;
                else if (m == month && d > day)
                    a--;
                age = String.valueOf(a);
            }
            return age;
        }
    }
}
