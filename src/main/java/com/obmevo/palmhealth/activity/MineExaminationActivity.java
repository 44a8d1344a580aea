/*
 * Shows a list of examination report rows, each labelled with a report number and an institution,
 * using an inner adapter with a fixed row count.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;

public class MineExaminationActivity extends BaseActivity{
    public static final String EXAMINATION_TYPE = "examination_type";
    public static final String EXAMINATION_JY = "";

    private ListView listView;
    private Adapter adapter;

    @Override
    protected int getLayout() {
        return R.layout.listview;
    }

    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("的检验报告");
        listView = (ListView) findViewById(R.id.listview);
        adapter = new Adapter();
        listView.setAdapter(adapter);
    }

    /**
     * The row data is never read: each row only gets the two label texts, with nothing after the
     * colons.
     */
    private class Adapter extends BaseAdapter<String> {

        @Override
        protected View getLayout(int viewType, int position) {
            // Every row, whatever its view type or position, inflates the same item layout through
            // the activity's inflate helper.
            return MineExaminationActivity.this.inflate(R.layout.mine_examination_item);
        }

        @Override
        protected void initView(int position, int type, View layout, ViewGroup parentView, String data) {
            TextView number = (TextView)layout.findViewById(R.id.examination_number);
            TextView jg = (TextView)layout.findViewById(R.id.examination_jg);

            number.setText("检验单号：");
            jg.setText("检验机构：");
        }

        @Override
        public int getCount() {
            // Fixed count, so the list always shows five rows regardless of any data the adapter
            // holds.
            return 5;
        }
    }
}
