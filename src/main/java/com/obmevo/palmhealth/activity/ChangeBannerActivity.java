/*
 * Lets the user choose and reorder banner subscriptions stored in the user database. initData
 * loads every Banner row into banners, which the adapter, item-click listener and drop listener
 * all share. Taps toggle isCheck and drags move items within the list, but nothing is written
 * until the confirm button. Confirm requires at least one selection, then rewrites the whole
 * Banner table in list order and records a DataUpdate entry for it.
 */
package com.obmevo.palmhealth.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Banner;
import com.obmevo.palmhealth.bean.DataUpdate;
import com.obmevo.palmhealth.widget.BaseAdapter;

import java.util.List;

public class ChangeBannerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private List<Banner> banners;
    private DragSortListView lvList;
    private Adapter adapter;

    @Override
    protected int getLayout() {
        return R.layout.activity_change_banner;
    }

    @Override
    protected void initView() {
        super.initView();
        lvList = (DragSortListView) findViewById(R.id.change_banner_list);
        // The footer is added here, before initData calls setAdapter.
        View v = inflate(R.layout.change_banner_footer);
        lvList.addFooterView(v);
    }

    @Override
    protected void initData() {
        banners = DatabaseUtil.query(getUserDatabase(), Banner.class, null, null, null);
        adapter = new Adapter();
        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(this);
        lvList.setDropListener(new MDropListener());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Banner banner = banners.get(position);
        // The toggle lives only in memory until confirm; notifyDataSetChanged redraws the tick and
        // drag handle for the row.
        banner.isCheck = !banner.isCheck;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_banner_ok:
                // Confirm is rejected with a toast when no banner is checked, leaving the table
                // untouched.
                boolean isCheck = false;
                for (Banner banner : banners) {
                    if (banner.isCheck) {
                        isCheck = true;
                        break;
                    }
                }
                if (!isCheck) {
                    Toast.makeText(this, "请至少选择一个订阅", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Delete-then-insert stores every banner, checked or not, with its isCheck flag,
                // in the current drag order.
                DatabaseUtil.delete(getUserDatabase(), Banner.class, null, null);
                for (Banner banner : banners) {
                    DatabaseUtil.insert(getUserDatabase(), banner);
                }
                // The DataUpdate row is inserted only once: the literal "Banner" in the query
                // equals Banner.class.getSimpleName() used for the insert, so later confirms find
                // the existing row.
                if (DatabaseUtil.query(getUserDatabase(), DataUpdate.class, "tableName = ?", new String[]{"Banner"}, null).isEmpty()) {
                    DatabaseUtil.insert(getUserDatabase(), new DataUpdate(Banner.class.getSimpleName()));
                }
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                onBackPressed();
                break;
        }
    }

    private class Adapter extends BaseAdapter<View, Banner> {

        @Override
        public List<Banner> getItems() {
            return banners;
        }

        @Override
        protected View getLayout() {
            return inflate(R.layout.change_banner_item);
        }

        @Override
        protected void initView(int position, View v, ViewGroup parent, Banner item) {
            CheckedTextView ctvTitle = (CheckedTextView) v.findViewById(R.id.change_banner_item_title);
            View vDrag = v.findViewById(R.id.change_banner_item_drag);
            // Checked rows are marked selected and show the drag handle; unchecked rows hide it.
            v.setSelected(item.isCheck);
            ctvTitle.setText(item.name);
            ctvTitle.setChecked(item.isCheck);
            if (item.isCheck) {
                vDrag.setVisibility(View.VISIBLE);
            } else {
                vDrag.setVisibility(View.GONE);
            }
        }
    }

    private class MDropListener implements DragSortListView.DropListener {

        @Override
        public void drop(int from, int to) {
            // Remove, then insert at the target index: moving from 0 to 2 on [A,B,C,D] yields
            // [B,C,A,D].
            Banner banner = banners.remove(from);
            banners.add(to, banner);
            adapter.notifyDataSetChanged();
        }
    }
}
