/*
 * Shows one family member's health records grouped into fixed categories, with a constant "体征监测"
 * row above the list. initData asks the "RouteService" getDocumentList call for the member's
 * documents and sorts each document into one of the NAMES categories by its documenttype. It then
 * builds one list row per non-empty category, always in NAMES order. Tapping a row maps its name
 * back to its NAMES index to choose the detail activity, and passes that category's documents as a
 * parcelable list extra. The title's refresh action reruns initData with a one-shot refresh flag.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.DocumentListItem;
import com.obmevo.palmhealth.bean.FamilyMember;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FamilyMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String INTENT_DOCUMENT_LIST = "document list";
    public static final String INTENT_FAMILY_MEMBER = "family member";

    /**
     * The order of these names fixes both the order of rows and the index that onItemClick
     * switches on, so a change here must match the switch cases.
     */
    private static final String[] NAMES = {"检验检查报告", "就诊信息", "体检报告", "孕产期档案", "儿童保健档案"};

    private ListView lvList;
    private Adapter adapter;
    private List<Item> items;
    private FamilyMember familyMember;

    /**
     * Set only by the title refresh action and cleared after one request, so only that request
     * sends refresh "1".
     */
    private boolean isRefresh = false;

    @Override
    protected void initParams(Bundle params) {
        // familyMember must be present in the start bundle, since initData reads its fields
        // without a null check.
        familyMember = (FamilyMember) params.getSerializable(INTENT_FAMILY_MEMBER);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_family_member;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleRight("刷新");
        lvList = (ListView) findViewById(R.id.family_member_list);
        lvList.setOnItemClickListener(this);
        // The extra row reuses the list item layout with a fixed label and is added to
        // weight_monitor, whose click opens the weight screen in onClick.
        LinearLayout weight = (LinearLayout) findViewById(R.id.weight_monitor);
        View inflate = LayoutInflater.from(this).inflate(R.layout.family_member_item, null);
        TextView textView = (TextView) inflate.findViewById(R.id.family_member_item_name);
        textView.setText("体征监测");
        weight.addView(inflate);
    }

    @Override
    protected void onTitleRightPressed() {
        isRefresh = true;
        initData();
    }

    @Override
    protected void initData() {
        // The title shows "我" when the member's ID number equals the app's own ID number, and the
        // member's name otherwise.
        if (getApp().getIdcard().equals(familyMember.idcard)) {
            setTitle("我");
        } else {
            setTitle(familyMember.name);
        }
        // Each load starts from a new empty list and adapter, so a refresh replaces the rows
        // instead of adding to the old ones.
        items = new ArrayList<>();
        adapter = new Adapter();
        lvList.setAdapter(adapter);
        Map<String, Object> mData = new HashMap<>();
        mData.put("label", familyMember.label);
        mData.put("detail", familyMember.detail);
        mData.put("idcard", familyMember.idcard);
        if (isRefresh) {
            mData.put("refresh", "1");
            isRefresh = false;
        } else {
            mData.put("refresh", "0");
        }
        new DataLoader(this).setService("RouteService")
                .setMethod("getDocumentList")
                .setParams(mData)
                .setOnLogicSuccessListener(new DataLoader.OnLogicSuccessListener() {
                    @Override
                    public void onLogicSuccess(DataLoader loader, String result) {
                        try {
                            // The result is expected to be a JSON array of document objects. A
                            // JSONException is caught, which leaves the list empty.
                            JSONArray jayData = new JSONArray(result);
                            Gson gson = new Gson();
                            Map<String, ArrayList<DocumentListItem>> map = new HashMap<>();
                            for (int i = 0; i < jayData.length(); i++) {
                                DocumentListItem item =
                                        gson.fromJson(jayData.getJSONObject(i).toString(), DocumentListItem.class);
                                String key = null;
                                String documenttype = item.documenttype;
                                // Each document type maps to one category, and types not listed
                                // here give a null key and are dropped. For example,
                                // "RHM3_FB_FMDJ" is filed under 孕产期档案.
                                if (documenttype.equals("HDC_FZJCJY") || documenttype.equals("HDC_FZJCJC")) {
                                    key = NAMES[0];
                                } else if (documenttype.equals("HDC_MZJZJL")) {
                                    key = NAMES[1];
                                } else if (documenttype.equals("HDC_TJ") || documenttype.equals("RHM3_TJ_TJJL")) {
                                    key = NAMES[2];
                                } else if (documenttype.equals("RHM3_FB_CQSFFW") ||
                                        documenttype.equals("RHM3_FB_FMDJ") ||
                                        documenttype.equals("RHM3_FB_FS")) {
                                    key = NAMES[3];
                                } else if (documenttype.equals("RHM3_EB_BJTJ")) {
                                    key = NAMES[4];
                                }
                                if (key != null) {
                                    // The bucket is created the first time a category is seen, so
                                    // duplicate types all go into one list.
                                    if (!map.containsKey(key)) {
                                        map.put(key, new ArrayList<DocumentListItem>());
                                    }
                                    map.get(key).add(item);
                                }
                            }
                            // Iterating NAMES instead of the map keeps the row order fixed and
                            // skips categories with no documents.
                            for (String name : NAMES) {
                                if (map.get(name) != null) {
                                    Item item = new Item();
                                    item.name = name;
                                    item.documentListItems = map.get(name);
                                    items.add(item);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .load();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weight_monitor:
                Intent intent = new Intent(this, WeightMonitortActivity.class);
                intent.putExtra("name",familyMember.name);
                intent.putExtra("idcard", familyMember.idcard);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = items.get(position).name;
        Intent intent = null;
        // The row name is looked up in NAMES to recover its category index, and indexes 0 to 4
        // pick the matching detail activity.
        switch (Arrays.asList(NAMES).indexOf(name)) {
            case 0:
                intent = new Intent(this, InspectionListActivity.class);
                break;
            case 1:
                intent = new Intent(this, MedicalInformationActivity.class);
                break;
            case 2:
                intent = new Intent(this, HealthReportActivity.class);
                break;
            case 3:
                intent = new Intent(this, MaternalFileActivity.class);
                break;
            case 4:
                intent = new Intent(this, ChildArchivesActivity.class);
                break;
        }
        // The tapped category's documents are passed under INTENT_DOCUMENT_LIST for the detail
        // screen to read.
        intent.putParcelableArrayListExtra(INTENT_DOCUMENT_LIST, items.get(position).documentListItems);
        startActivity(intent);
    }

    /**
     * Holds one list row: a category name from NAMES and the documents filed under it.
     */
    private class Item {
        String name;
        ArrayList<DocumentListItem> documentListItems;

    }

    private class Adapter extends BaseAdapter<View, Item> {
        @Override
        public List<Item> getItems() {
            // Reads the activity's current items field on every call, so rows reflect the list
            // that initData last filled.
            return FamilyMemberActivity.this.items;
        }

        @Override
        protected View getLayout() {
            return FamilyMemberActivity.this.inflate(R.layout.family_member_item);
        }

        @Override
        protected void initView(int position, View v, ViewGroup parent, Item item) {
            TextView tvName = (TextView) v.findViewById(R.id.family_member_item_name);
            tvName.setText(item.name);
        }
    }
}
