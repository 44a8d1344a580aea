/*
 * Lists the health tool functions by title and opens the activity that Function maps each title
 * to. The adapter reads titles straight from Function.HEALTH_TOOL_FUNCTION, so list order and
 * count follow that array. Each title serves as both the row label and the lookup key on click.
 */
package com.obmevo.palmhealth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Function;
import com.obmevo.palmhealth.widget.BaseAdapter;

public class HealthToolFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView lvList;
    private Adapter adapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_health_tool;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        lvList = (ListView) v.findViewById(R.id.health_tool_list);
        lvList.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        adapter = new Adapter();
        lvList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A title with no mapped activity returns null, and the tap does nothing.
        Class<? extends Activity> cls = Function.getActivity((String) adapter.getItem(position));
        if (cls != null) {
            Intent intent = new Intent(getActivity(), cls);
            startActivity(intent);
        }
    }

    /**
     * Uses the app's own widget BaseAdapter, whose getLayout and initView take no view type.
     */
    private class Adapter extends BaseAdapter<View, String> {

        @Override
        public int getCount() {
            return Function.HEALTH_TOOL_FUNCTION.length;
        }

        @Override
        public Object getItem(int position) {
            return Function.HEALTH_TOOL_FUNCTION[position];
        }

        @Override
        protected View getLayout() {
            return inflate(R.layout.health_tool_item);
        }

        @Override
        protected void initView(int position, View v, ViewGroup parent, String item) {
            TextView tvTitle = (TextView) v.findViewById(R.id.health_tool_item_title);
            tvTitle.setText(item);
            if (item.equals("肥胖评估")){
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_grid_item_fat_selector, 0,
                        R.drawable.common_item_arrow, 0);
            }else if (item.equals("发育评估")){
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_grid_item_developmental_assessment_selector, 0,
                        R.drawable.common_item_arrow, 0);
            }else if (item.equals("用药指南")){
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_grid_item_medication_guide_selector, 0,
                        R.drawable.common_item_arrow, 0);
            }else if (item.equals("孕期健康指导")){
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_grid_item_pregnancy_health_guide_selector, 0,
                        R.drawable.common_item_arrow, 0);
            }else if (item.equals("孕期体重监测")){
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_grid_item_pregnancy_weight_monitoring_selector, 0,
                        R.drawable.common_item_arrow, 0);
            }else if (item.equals("中医体质辨识")){
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_grid_item_chinese_constitution_selector, 0,
                        R.drawable.common_item_arrow, 0);
            }
        }
    }
}
