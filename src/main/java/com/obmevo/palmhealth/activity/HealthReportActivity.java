/*
 * Loads one health-examination record for each document passed in the intent and lists them newest
 * first. initData reads the DocumentListItem list and sends one "getDocument" request per item.
 * Each success builds an Item, either from nested JSON in the response or from the document's own
 * extra JSON, and appends it to items. The shared count field is raised by each request's end
 * listener and tells the callbacks when the last response has arrived; at that point items is
 * sorted and the adapter refreshed. Tapping a row copies that Item into a Maternal and opens
 * HealthReportDetailActivity.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.DocumentListItem;
import com.obmevo.palmhealth.bean.Maternal;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.JsonUtils;
import com.wn.exception.HttpException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HealthReportActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Documents from the intent; its size is the number of finished requests the callbacks wait
     * for before showing anything.
     */
    private ArrayList<DocumentListItem> documentListItems;
    /**
     * Rows shown by the list, appended in response order and sorted only once the last request has
     * finished.
     */
    private List<Item> items;
    private ListView mListView;
    private MyAdapter adapter;

    /**
     * Number of requests that have reached their end listener; compared with
     * documentListItems.size() to detect the last response.
     */
    private int count;


    @Override
    protected int getLayout() {
        return R.layout.activity_health_report;
    }

    @Override
    protected void initView() {
        super.initView();
        mListView = (ListView) findViewById(R.id.listview_health_report);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // The extra must be present because the loop iterates it directly; the adapter is attached
        // first, so the list stays empty until the final sort.
        documentListItems = getIntent().getParcelableArrayListExtra("document list");
        items = new ArrayList<Item>();
        adapter = new MyAdapter(this);
        mListView.setAdapter(adapter);
        // The loop variable is final so each listener captures its own document, whose type
        // decides how its response is parsed.
        for (final DocumentListItem documentListItem : documentListItems) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("documenttype", documentListItem.documenttype);
            params.put("documentnumber", documentListItem.documentnumber);
            new DataLoader(this).setService("RouteService")
                    .setMethod("getDocument")
                    .setParams(params)
                    .setOnEndListener(new DataLoader.onEndListener() {
                        @Override
                        public void onEnd(DataLoader dataLoader) {
                            count ++;
                        }
                    })
                    .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                        @Override
                        public void onSuccess(DataLoader dataLoader, String result) {
                            Item tempMaternal = new Item();
                            // For this type the response is unwrapped three times: "result" holds
                            // a JSON string, whose "tjjl" field holds another JSON string with the
                            // organization, date and rating. The whole "result" string is kept as
                            // detail for the detail screen.
                            if (documentListItem.documenttype.equals("RHM3_TJ_TJJL")) {
                                String resultTmp = JsonUtils.from(result).optString("result");
                                String tjjl = JsonUtils.from(resultTmp).optString("tjjl");
                                JSONObject object3 = JsonUtils.from(tjjl);
                                String tjjgmc = object3.optString("tjjgmc");
                                String tjrq = object3.optString("tjrq");
                                tempMaternal.detail = resultTmp;
                                tempMaternal.organization = tjjgmc;
                                tempMaternal.date = tjrq;
                                tempMaternal.name = object3.optString("jkpj");
                            } else {
                                // Other types take their display fields from the document's extra
                                // JSON, whose keys are upper case, and keep the raw response as
                                // detail; zxid is set only in this branch.
                                String str = documentListItem.extra;
                                System.out.println(str);
                                JSONObject object = JsonUtils.from(str);
                                tempMaternal.detail = result;
                                tempMaternal.date = object.optString("TJRQ");
                                tempMaternal.organization = object.optString("TJJGMC");
                                tempMaternal.zxid = object.optString("ZXID");
                                tempMaternal.name = object.optString("JKPJ");
                            }
                            tempMaternal.type = documentListItem.documenttype;
                            items.add(tempMaternal);
                            // Rows are sorted and shown only once count has reached the total; an
                            // earlier response just adds its row.
                            if (count == documentListItems.size()) {//最后一个
                                Collections.sort(items);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    })
                    .setOnFailure(new DataLoader.onFailureListener() {
                        @Override
                        public void onFailure(DataLoader dataLoader, HttpException error, String msg) {
                            // A failed request adds no row, but if it is the last to finish it
                            // still triggers the sort and refresh, so the successful rows appear.
                            if (count == documentListItems.size()) {//最后一个
                                Collections.sort(items);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    })
                    .load();
        }
    }

    /**
     * Reads three dash-separated numeric parts; a date with fewer parts is returned as it is.
     * Leading zeros drop through parseInt, so the parts 03 and 07 give "3月7日".
     */
    private String formatDate(String date) {
        String[] strings = date.split("-");
        if (strings.length < 3) {
            return date;
        }
        return Integer.parseInt(strings[1])+"月" + Integer.parseInt(strings[2])+ "日";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // No header view is added to this list, so position indexes items directly.
        Item item = items.get(position);
        // The Maternal carries the Item to the detail screen under "health_detail", the key
        // HealthReportDetailActivity reads back in initParams.
        Maternal health = new Maternal();
        health.cqjcdwmc = item.organization;
        health.msg = item.detail;
        health.sfrq = item.date;
        health.type = item.type;
        health.zxid = item.zxid;
        Intent intent = new Intent(this, HealthReportDetailActivity.class);
        intent.putExtra("health_detail", health);
        startActivity(intent);
    }

    private class MyAdapter extends BaseAdapter {
        private Context context;
        /**
         * One holder reference shared by all rows; getView reassigns it before each use.
         */
        private ViewHolder viewHolder;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the index, not the Item; onItemClick reads items itself.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row inflates its views once and stores their holder in the tag; a recycled row
            // takes that holder back from the tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_medical_informaiton, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_symptom = (TextView) view.findViewById(R.id.tv_medical_symptom);
                viewHolder.tv_institutions = (TextView) view.findViewById(R.id.tv_medical_medical_institutions);
                viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_medical_date);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tv_symptom.setText(items.get(i).name);
            viewHolder.tv_institutions.setText(items.get(i).organization);
            viewHolder.tv_date.setText(formatDate(items.get(i).date));
            return view;
        }

        private class ViewHolder {
            private TextView tv_symptom;
            private TextView tv_institutions;
            private TextView tv_date;
        }
    }

    /**
     * One list row; date is the sort key and detail is the JSON handed to the detail screen.
     */
    private class Item implements Comparable<Item> {
        String name;
        String organization;
        String date;
        String detail;
        String type;
        String zxid;

        /**
         * Negating the string comparison gives descending order, so of two dash-separated dates in
         * the same format the later one comes first. Both branches fill date with optString, so it
         * is never null here.
         */
        @Override
        public int compareTo(Item another) {
            //为了倒序
            return - date.compareTo(another.date);
        }
    }
}
