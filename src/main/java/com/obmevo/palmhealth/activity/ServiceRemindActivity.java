/*
 * Shows a reminder list. initData attaches an inner adapter whose count is fixed at 4 and whose
 * rows are inflated from service_remind_item, so the list always has four rows and no data is
 * bound to them.
 */
package com.obmevo.palmhealth.activity;

import android.view.View;
import android.widget.ListView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.BaseAdapter;

public class ServiceRemindActivity extends BaseActivity {
    private ListView lvList;
    private Adapter adapter;

    @Override
    protected int getLayout() {
        return R.layout.activity_service_remind;
    }

    @Override
    protected void initView() {
        super.initView();
        lvList = (ListView) this.findViewById(R.id.service_remind_list);
    }

    @Override
    protected void initData() {
        adapter = new Adapter();
        lvList.setAdapter(adapter);


    }

    private class Adapter extends BaseAdapter<View, Object> {
        @Override
        protected View getLayout() {
            return ServiceRemindActivity.this.inflate(R.layout.service_remind_item);
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
