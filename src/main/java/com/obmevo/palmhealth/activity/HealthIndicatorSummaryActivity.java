/*
 * Lists the health indicator types for one resident and opens the monitoring detail screen for the
 * tapped type. The resident id is read in initParams and written back in onSaveInstanceState under
 * the same key. initData wraps Physiology.TYPES in a list that both the adapter and
 * onListItemClick read, so each row position maps straight to a type code.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Physiology;

import java.util.Arrays;
import java.util.List;

public class HealthIndicatorSummaryActivity extends BaseListActivity {
    /**
     * The key for the resident id both in saved state and in the intent sent to the detail screen.
     */
    public static final String INTENT_RESIDENT_ID = "resident id";
    
    private String residentId;
    private List<Integer> types;

    private TextView tv_title;
    private ImageView iv_right;
    private ImageButton ib_back;
    
    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Reads the id under the same key onSaveInstanceState writes.
        residentId = bundle.getString(INTENT_RESIDENT_ID);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INTENT_RESIDENT_ID, residentId);
    }
    
    @Override
    protected int getLayout() {
        return R.layout.health_indicator_summary;
    }
    
    @Override
    protected void initView() {
        super.initView();
        initTitle();
    }

    @Override
    protected void initData() {
        super.initData();
        // Arrays.asList keeps the order of TYPES, so row p shows TYPES[p]; a tap on row 0 sends
        // TYPES[0] as the type extra.
        types = Arrays.asList(Physiology.TYPES);
        setListAdapter(new Adapter());
    }
    
    private void initTitle() {
    	tv_title = (TextView) findViewById(R.id.tv_title);
    	tv_title.setText("");

    	iv_right = (ImageView) findViewById(R.id.iv_right);
    	iv_right.setVisibility(View.INVISIBLE);

    	ib_back = (ImageButton) findViewById(R.id.ib_back);
    	ib_back.setOnClickListener(new View.OnClickListener() {
    		@Override public void onClick(View v) {
    			finish();
    		}
    	});
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The detail screen gets the resident id under INTENT_RESIDENT_ID and the type code under
        // "type".
        Intent intent = new Intent(this, HealthMonitoringDetailActivity.class);
        intent.putExtra(INTENT_RESIDENT_ID, residentId);
        intent.putExtra("type", types.get(position));
        startActivity(intent);
    }
    
    private class Adapter extends BaseAdapter<Integer>{
        
        @Override
        public List<Integer> getItems() {
            return types;
        }
        
        @Override
        protected View getLayout(int itemViewType, int position) {
            return inflate(R.layout.health_indicator_summary_item);
        }
        
        @Override
        protected void initView(int position, int itemViewType, View v, ViewGroup parent, Integer item) {
            TextView tvText = (TextView) v.findViewById(R.id.health_indicator_summary_item_text);
            int left = 0;
            // Only types 1 and 2 get an icon; any other type keeps left at 0, which
            // setCompoundDrawablesWithIntrinsicBounds treats as no drawable.
            switch (item) {
            case 1: // blood pressure
                left = R.drawable.health_indicator_summary_item_blood_pressure;
                break;
            case 2: // blood glucose
                left = R.drawable.health_indicator_summary_item_blood_glucose;
                break;
            }
            tvText.setCompoundDrawablesWithIntrinsicBounds(left, 0, 0, 0);
            // The row label is the name Physiology.getName returns for the type code.
            tvText.setText(Physiology.getName(item));
        }
    }
    
}
