/*
 * Lets the user search drugs by name and keeps a per-user search history. With an empty search
 * box, the list shows up to ten history rows from the user database, each with a clear icon, plus
 * a footer that wipes all history. Once text is typed, it shows name-prefix matches from the
 * common database with a cleaned category line. The shared state field and drugs list drive both
 * the watcher callback and the adapter, so every change refills or reassigns drugs and then calls
 * notifyDataSetChanged. Tapping a row records it as history and opens MedicationDetailActivity.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Drug;
import com.obmevo.palmhealth.widget.MedicationAutoEdittext;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MedicationSearchActivity extends BaseActivity implements MedicationAutoEdittext.CleanEditTextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView list_medication_search;
    private MedicationAutoEdittext mAutoEdittext;
    /**
     * drugs is whatever the list shows and is read live by the adapter; drughistory holds the last
     * history query and may be the very same list object as drugs.
     */
    private List<Drug> drugs, drughistory;
    /**
     * 0 means the box is empty and history rows are listed; 1 means text is present and search
     * results are listed; getView and the adapter's onClick both branch on it.
     */
    private int state = 0;
    private Drawable searchDrawable = null;
    private MedicationSearchAdapter adapter;
    /**
     * db is the common database holding the Drug catalogue searched by selectDrugs; dbUser is the
     * per-user database where history rows live, flagged by isHistory '1' or '0'.
     */
    private SQLiteDatabase db, dbUser;
    private TextView no_search;
    private FrameLayout frameLayout;
    private TextView tv_medication_clear;
    private View no_search_tv;

    @Override
    protected int getLayout() {
        return R.layout.activity_medication_search;
    }

    @Override
    protected void initView() {
        super.initView();
        list_medication_search = (ListView) findViewById(R.id.list_medication_search);
        mAutoEdittext = (MedicationAutoEdittext) findViewById(R.id.et_medication_search);
        no_search = (TextView) findViewById(R.id.no_search_history);
        // Footer built in code: a padded grey 清空搜索记录 label whose container sends clicks to this
        // activity's onClick, which clears all history.
        frameLayout = new FrameLayout(this);
        tv_medication_clear = new TextView(this);
        tv_medication_clear.setText("清空搜索记录");
        tv_medication_clear.setGravity(Gravity.CENTER);
        tv_medication_clear.setPadding(30, 30, 30, 30);
        tv_medication_clear.setTextColor(Color.rgb(182, 182, 182));
        frameLayout.addView(tv_medication_clear);
        frameLayout.setOnClickListener(this);
        if (searchDrawable == null) {
            searchDrawable = ContextCompat.getDrawable(this, R.drawable.lens);
        }
        // Put the lens icon on the left, keep the existing top and bottom drawables, and drop
        // whatever was on the right.
        Drawable left = searchDrawable;
        Drawable top = mAutoEdittext.getCompoundDrawables()[1];
        Drawable right = null;
        Drawable bottom = mAutoEdittext.getCompoundDrawables()[3];
        mAutoEdittext.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        // Registers this activity so afterTextChanged runs on every edit of the search box.
        mAutoEdittext.setWatcher(this);
        no_search_tv = findViewById(R.id.no_search_tv);
    }

    /**
     * The footer belongs only under listed history rows; search results and an empty history both
     * hide it.
     */
    private void hideFootView() {
        list_medication_search.removeFooterView(frameLayout);

    }

    private void showFootView() {
        list_medication_search.addFooterView(frameLayout);
    }

    @Override
    protected void initData() {
        db = getCommonDatabase();
        dbUser = getUserDatabase();
        drugs = new ArrayList<>();
        // The order string '_id desc limit 10' asks for the ten newest history rows, newest first.
        drughistory = DatabaseUtil.query(dbUser, Drug.class, "isHistory = ?", new String[]{"1"}, "_id desc limit 10");
        // From here drugs and drughistory are one list object, so a later drugs.clear() empties
        // both.
        drugs = drughistory;
        // No history means the footer is hidden and both empty-history hints are shown instead of
        // a bare list.
        if (drugs.size() == 0) {
            hideFootView();
            no_search.setVisibility(View.VISIBLE);
            no_search_tv.setVisibility(View.VISIBLE);
        } else {
            showFootView();
            no_search.setVisibility(View.GONE);
            no_search_tv.setVisibility(View.GONE);
        }

        adapter = new MedicationSearchAdapter(this);
        list_medication_search.setAdapter(adapter);
        list_medication_search.setOnItemClickListener(this);
    }

    @Override
    public void afterTextChanged(MedicationAutoEdittext editText, Editable s) {
        // Only reacts to this screen's own search box. For example, deleting the last character
        // sets state 0 and reloads history, while typing '阿' sets state 1 and lists catalogue
        // names starting with 阿.
        if (mAutoEdittext == editText) {
            if (mAutoEdittext.getText().toString().equals("")) {
                state = 0;
            } else if (!mAutoEdittext.getText().toString().equals("")) {
                state = 1;
            }
            // Clearing first matters because selectDrugs appends into the list it is given;
            // otherwise earlier rows would stay above the new matches.
            drugs.clear();
            if (state == 0) {
                drughistory = DatabaseUtil.query(dbUser, Drug.class, "isHistory = ?", new String[]{"1"}, "_id desc limit 10");
                // With no history, drugs stays the just-cleared list, so the adapter shows no
                // rows.
                if (drughistory.size() == 0) {
                    hideFootView();
                    no_search.setVisibility(View.VISIBLE);
                    no_search_tv.setVisibility(View.VISIBLE);
                } else {
                    showFootView();
                    no_search_tv.setVisibility(View.GONE);
                    no_search.setVisibility(View.GONE);
                    drugs = drughistory;
                }
            } else if (state == 1) {
                hideFootView();
                no_search.setVisibility(View.GONE);
                String data = mAutoEdittext.getText().toString();
                // selectDrugs fills the cleared list and returns it, so drugs keeps the same
                // object.
                drugs = selectDrugs(data, drugs);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Queries the common Drug table for names starting with data, ordered by name, and appends one
     * Drug per row carrying mc, scqy, ml2 and syz to the given list, which is also returned. The
     * text is bound as an argument rather than spliced into the SQL, but a % or _ the user types
     * still acts as a LIKE wildcard. The two trailing % behave as one, so '阿' becomes '阿%%'.
     */
    protected List<Drug> selectDrugs(String data, List<Drug> drugs) {
        Cursor cursor = db.query("Drug", new String[]{"mc", "scqy", "ml2", "syz"}, "mc like ?", new String[]{data
                + "%" + "%"}, null, null, "mc");
        while (cursor.moveToNext()) {
            Drug drug = new Drug();
            drug.setMc(cursor.getString(0));
            drug.setScqy(cursor.getString(1));
            drug.setMl2(cursor.getString(2));
            drug.setSyz(cursor.getString(3));
            drugs.add(drug);
        }
        cursor.close();
        return drugs;
    }

    @Override
    public void beforeTextChanged(MedicationAutoEdittext editText, CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(MedicationAutoEdittext editText, CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The position indexes drugs directly, so it must match what the adapter rendered from the
        // same list.
        Drug drug = drugs.get(arg2);
        drug.setIsHistory("1");
        // Looks for a user-database row with the same name and scqy, so a repeat tap re-flags that
        // row as history instead of inserting a duplicate.
        List<Drug> templist = DatabaseUtil.query(dbUser, Drug.class, "mc = ? and scqy = ?", new String[]{drug.getMc(), drug.getScqy()}, "_id");
        if (templist.size() == 0) {
            DatabaseUtil.insert(dbUser, drug);
        } else {
            templist.get(0).setIsHistory("1");
            DatabaseUtil.update(dbUser, templist.get(0), "mc = ? and scqy = ?", new String[]{drug.getMc(), drug.getScqy()});
        }
        Intent intent = new Intent(this, MedicationDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("drug", drug);
        intent.putExtra("where", "0");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Reads the outer drugs and state fields on every call, so reassigning drugs in the activity
     * takes effect at the next notifyDataSetChanged. It also handles clicks on each row's clear
     * icon.
     */
    private class MedicationSearchAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;
        private ViewHolder viewHolder;

        public MedicationSearchAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return drugs.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a Drug; rows are fetched from drugs by index
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder reuse: a new row inflates the item layout and caches its three views in the
            // tag, while a recycled row reads the tag back. The viewHolder field is overwritten on
            // each call and only used within it.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.medication_search_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_medication_history_item_name = (TextView) convertView
                        .findViewById(R.id.tv_medication_history_item_name);
                viewHolder.tv_medication_history_item_ml2 = (TextView) convertView
                        .findViewById(R.id.tv_medication_history_item_ml2);
                viewHolder.img_medication_history_arrow = (ImageView) convertView
                        .findViewById(R.id.img_medication_history);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Drug drug = drugs.get(position);

            viewHolder.tv_medication_history_item_name.setText(drug.getMc());

            // History mode hides the category line and turns the icon into a delete button that
            // carries its Drug as the tag for onClick.
            if (state == 0) {
                viewHolder.tv_medication_history_item_ml2.setVisibility(View.GONE);
                viewHolder.img_medication_history_arrow.setImageResource(R.drawable.edit_clear);
                viewHolder.img_medication_history_arrow.setTag(drug);
                viewHolder.img_medication_history_arrow.setOnClickListener(this);
            } else if (state == 1) {
                viewHolder.tv_medication_history_item_ml2.setVisibility(View.VISIBLE);
                viewHolder.img_medication_history_arrow.setImageResource(R.drawable.common_item_arrow);
                viewHolder.tv_medication_history_item_ml2.setText((NumDelete(drug.getMl2())));
                viewHolder.img_medication_history_arrow.setImageResource(R.drawable.common_item_arrow);
            }

            return convertView;
        }

        /**
         * Cuts ml2 down to a label. If it contains 章, it keeps only the text starting two
         * characters after it, then removes every run of digits and every period. For example,
         * '第12章 抗感染药 12.1' has 章 at index 3, becomes '抗感染药 12.1' from index 5, then '抗感染药 .', and
         * finally '抗感染药 '.
         */
        private String NumDelete(String itemString) {
            String string = itemString;
            if (string.contains("章")) {
                string = string.subSequence(string.indexOf("章") + 2, string.length()).toString();
            }

            String regex = "\\d+";

            String regex2 = "[.]";
            string = string.replaceAll(regex, "");
            string = string.replaceAll(regex2, "");
            return string;
        }

        private class ViewHolder {
            private TextView tv_medication_history_item_name, tv_medication_history_item_ml2;
            private ImageView img_medication_history_arrow;
        }

        @Override
        public void onClick(View v) {
            // Deletes one history entry: sets isHistory '0' on every history row with that name
            // (scqy is not matched), reloads up to ten history rows into drugs, and shows the
            // empty hints without the footer once none remain.
            if (state == 0) {
                Drug drug = (Drug) v.getTag();
                drug.setIsHistory("0");
                DatabaseUtil.update(dbUser, drug, "mc = ? and isHistory = ?", new String[]{drug.getMc(), "1"});
                drugs = DatabaseUtil.query(dbUser, Drug.class, "isHistory = ?", new String[]{"1"}, "_id desc limit 10");
                if (drugs.size() == 0) {
                    state = 0;
                    no_search.setVisibility(View.VISIBLE);
                    no_search_tv.setVisibility(View.VISIBLE);
                    hideFootView();
                }
                notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View v) {
        List<Drug> templist = DatabaseUtil.query(dbUser, Drug.class, "isHistory = ?", new String[]{"1"}, "_id");
        for (int i = 0; i < templist.size(); i++) {
            templist.get(i).setIsHistory("0");
            DatabaseUtil.update(dbUser, templist.get(i), "isHistory = ? and mc = ? and scqy = ?", new String[]{"1",
                    templist.get(i).getMc(), templist.get(i).getScqy()});
        }
        drugs = DatabaseUtil.query(dbUser, Drug.class, "isHistory = ?", new String[]{"1"}, "_id desc limit 10");
        adapter.notifyDataSetChanged();
        hideFootView();
        no_search.setVisibility(View.VISIBLE);
        no_search_tv.setVisibility(View.VISIBLE);

    }

}
