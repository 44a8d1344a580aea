/*
 * Menu screen for pregnancy-related health tools. initData builds the list with a single entry and
 * gives it to HealthToolListView. Both the list's own item-click listener and its
 * HealthToolListener open a follow-up screen. The first item or the item named 孕期健康指导 leads to
 * GestationGuideActivity, and anything else leads to GestationWeightTestActivity.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.HealthToolListView;
import com.obmevo.palmhealth.widget.HealthToolListView.HealthToolBean;

import java.util.ArrayList;
import java.util.List;

public class MommyHealthActivity extends BaseActivity {

    private TextView tv_title;
    private ImageView iv_right;
    private ImageButton ib_back;

    private HealthToolListView listView;

    private List<HealthToolBean> list;

    @Override
    protected int getLayout() {
        return R.layout.health_tool_acitivy;
    }

    @Override
    protected void initView() {
        super.initView();

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("妈咪健康");

        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);

        ib_back = (ImageButton) findViewById(R.id.ib_back);

        listView = (HealthToolListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("ggggg", "哈哈哈哈");
                // Only position 0 exists in the list built by initData, so the else branch runs
                // only if more entries are added later.
                if (position == 0) {
                    Intent intent = new Intent(MommyHealthActivity.this, GestationGuideActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MommyHealthActivity.this, GestationWeightTestActivity.class);
                    startActivity(intent);
                }
            }
        });
        listView.setHealthToolListener(new HealthToolListView.HealthToolListener() {
            @Override
            public void onItemViewClicked(HealthToolBean itemBean, View view) {
                Log.i("ggggg", "哈哈哈哈");
                // Matching is on the display name. Renaming the entry in initData without changing
                // this string would send taps to the weight test screen.
                if (itemBean.name.equals("孕期健康指导")) {
                    Intent intent = new Intent(MommyHealthActivity.this, GestationGuideActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MommyHealthActivity.this, GestationWeightTestActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemClicked(View v, int position, long id) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // This handler only handles the back button and does not call super.onClick.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    @Override
    protected void initData() {
        // listView must already be assigned by initView. Otherwise updateList throws
        // NullPointerException.
        super.initData();
        list = new ArrayList<>();
        HealthToolBean tool1 = new HealthToolBean();
        tool1.imgRes = R.drawable.health_tool_pregnancy;
        tool1.name = "孕期健康指导";
        list.add(tool1);
        listView.updateList(list);
    }
}
