/*
 * Builds a list of lab and exam reports by fetching each document named in the incoming "document
 * list" extra. initData starts one "RouteService"/"getDocument" request per entry. Each success
 * adds a row parsed according to its documenttype, and the shared count of finished requests
 * decides when the whole list is sorted newest first. Tapping a row opens the matching detail
 * screen and passes it the raw document JSON, which that screen parses again.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.DocumentListItem;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.widget.BaseAdapter;
import com.wn.exception.HttpException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Document descriptors from the intent. Its size is the number of requests, and count is
     * compared against it.
     */
    private List<DocumentListItem> documentListItems;

    /**
     * Number of requests whose end listener has run. Once it equals documentListItems.size(), the
     * list gets sorted.
     */
    private int count;
    private List<Item> items;
    private Adapter adapter;

    private ListView lvList;

    @Override
    protected void initParams(Bundle parms) {
        documentListItems = parms.getParcelableArrayList("document list");
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_inspection_list;
    }

    @Override
    protected void initView() {
        super.initView();
        lvList = (ListView) findViewById(R.id.inspection_list_list);
        lvList.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // items and adapter are created before any request is started, so the callbacks find them
        // in place.
        items = new ArrayList<>();
        adapter = new Adapter();
        lvList.setAdapter(adapter);
        for (final DocumentListItem documentListItem : documentListItems) {
            Map<String, Object> params = new HashMap<>();
            params.put("documenttype", documentListItem.documenttype);
            params.put("documentnumber", documentListItem.documentnumber);
            // Each request is issued on its own, so responses can arrive in any order; count
            // tracks completion across all of them.
            new DataLoader(this).setService("RouteService").setMethod("getDocument")
                    .setParams(params).setOnEndListener(new DataLoader.onEndListener() {
                @Override
                public void onEnd(DataLoader dataLoader) {
                    count++;
                }
            }).setOnSuccessListener(new DataLoader.OnSuccessListener() {
                @Override
                public void onSuccess(DataLoader dataLoader, String data) {
                    Item item = new Item();
                    item.detail = data;
                    // type keeps the documenttype, so the adapter label and the screen opened on a
                    // tap can be chosen later.
                    item.type = documentListItem.documenttype;
                    if (documentListItem.documenttype.equals("HDC_FZJCJY")) {
                        try {
                            JSONObject jsonRoot = new JSONObject(data);
                            JSONObject jyxx = jsonRoot.getJSONObject("jyxx");
                            item.date = jyxx.optString("BGRQ");
                            item.organization = jyxx.optString("JYJGMC");
                            item.name = item.organization + "检验报告单";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (documentListItem.documenttype.equals("HDC_FZJCJC")) {
                        try {
                            JSONObject jsonRoot = new JSONObject(data);
                            JSONArray jcmxlist = jsonRoot.getJSONArray("jcmxlist");
                            // Only the first "jcmxlist" entry is read. An empty array throws
                            // JSONException, and the row is still added with an empty date and a
                            // null name.
                            JSONObject jcmx = jcmxlist.getJSONObject(0);
                            item.date = jcmx.optString("BGRQ");
                            item.organization = jcmx.optString("YWJGMC");
                            item.name = jcmx.optString("JCXMMC");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The row is added even when parsing failed, so each successful response gives
                    // exactly one row.
                    items.add(item);
                    adapter.notifyDataSetChanged();
                    // Rows are sorted only once every request has been counted. Before that,
                    // each added row is refreshed in arrival order.
                    if (count == documentListItems.size()) {
                        Collections.sort(items);
                        adapter.notifyDataSetChanged();
                    }
                }
            }).setOnFailure(new DataLoader.onFailureListener() {
                @Override
                public void onFailure(DataLoader dataLoader, HttpException e, String data) {
                    // A failed request adds no row, but it may be the last to finish, so it can
                    // also trigger the final sort.
                    if (count == documentListItems.size()) {
                        Collections.sort(items);
                        adapter.notifyDataSetChanged();
                    }
                }
            }).load();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes items directly, which matches the rows on screen because the adapter
        // shows the same list.
        Item item = items.get(i);
        // Rows of any other type do nothing on tap.
        if (item.type.equals("HDC_FZJCJY")) {
            Intent intent = new Intent(this, InspectionActivity.class);
            intent.putExtra(InspectionActivity.INTENT_INSPECTION, item.detail);
            startActivity(intent);
        } else if (item.type.equals("HDC_FZJCJC")) {
            Intent intent = new Intent(this, CheckInspectionActivity.class);
            intent.putExtra("inspection", item.detail);
            startActivity(intent);
        }
    }

    private class Adapter extends BaseAdapter<View, Item> {

        @Override
        public List<Item> getItems() {
            return items;
        }

        @Override
        protected View getLayout() {
            return InspectionListActivity.this.inflate(R.layout.inspection_list_item);
        }

        @Override
        protected void initView(int i, View view, ViewGroup viewGroup, Item item) {
            TextView tvDate = (TextView) view.findViewById(R.id.inspection_list_item_date);
            TextView tvName = (TextView) view.findViewById(R.id.inspection_list_item_name);
            TextView tvOrganization = (TextView) view.findViewById(R.id.inspection_list_item_organization);
            tvDate.setText(formatDate(item.date));
            tvName.setText(item.name);
            if (item.type.equals("HDC_FZJCJY")) {
                tvOrganization.setText("检验机构：" + item.organization);
            } else if (item.type.equals("HDC_FZJCJC")) {
                tvOrganization.setText("检查机构：" + item.organization);
            }
        }

        /**
         * Gives month and day without leading zeros: "YYYY-03-07" becomes "3月7日". Text with fewer
         * than three hyphen parts, including the empty default, is returned unchanged.
         */
        private String formatDate(String date) {
            String[] arr = date.split("-");
            if (arr.length < 3) {
                return date;
            }
            return Integer.parseInt(arr[1]) + "月" + Integer.parseInt(arr[2]) + "日";
        }
    }

    private class Item implements Comparable<Item> {
        String detail;
        String type;
        String name;
        /**
         * Defaults to empty, so compareTo has a non-null date even when parsing failed.
         */
        String date = "";
        String organization;

        @Override
        public int compareTo(Item another) {
            // The negated string comparison sorts in descending order, so the newest report comes
            // first as long as dates share the zero-padded year-month-day layout. Empty dates sort
            // last.
            return -date.compareTo(another.date);
        }
    }
}
