/*
 * Shows a titled list of three health tools and opens a different screen for each one tapped.
 * initView binds the list and title bar and installs the click handlers, and initData fills the
 * list with beans whose name strings are exactly what the item handler matches on, so the two must
 * stay in step. The list view has three click paths: the per-item view callback dispatches by
 * name, the list callback always opens the medication collection screen, and the adapter-level
 * listener always opens the medication guide screen.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.HealthToolListView;
import com.obmevo.palmhealth.widget.HealthToolListView.HealthToolBean;
import com.obmevo.palmhealth.widget.HealthToolListView.HealthToolListener;

import java.util.ArrayList;
import java.util.List;

public class HealthToolActivity extends BaseActivity {
    private ImageButton ib_back;
    private TextView tv_title;
    private ImageView iv_right;
    private HealthToolListView listView;
    private List<HealthToolBean> list;

    @Override
    protected int getLayout() {
        return R.layout.health_tool_acitivy;
    }

    @Override
    protected void initView() {
        super.initView();
        listView = (HealthToolListView) findViewById(R.id.listview);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        initTitle();
        // Dispatch is by exact string match on healthBean.name; renaming a tool in initData
        // without changing the matching check here leaves its tap doing nothing.
        listView.setHealthToolListener(new HealthToolListener() {
            @Override
            public void onItemViewClicked(HealthToolBean healthBean, View v) {
                Log.i("TTTG", "1111");
                if(healthBean.name.equals("肥胖评估")){
                    Intent intent = new Intent(HealthToolActivity.this,WeightDetectionActivity.class);
                    startActivity(intent);

                }
                if(healthBean.name.equals("孕期健康指导")){
                    Intent intent = new Intent(HealthToolActivity.this,GestationGuideActivity.class);
                    startActivity(intent);
                }
                if(healthBean.name.equals("发育评估")){
                    Intent intent = new Intent(HealthToolActivity.this,DevelopmentTestActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemClicked(View v, int position, long id) {
                Log.i("TTTG", "222");
                Intent intent = new Intent(HealthToolActivity.this, MedicationCollectionActivity.class);
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HealthToolActivity.this, MedicationGuideActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("健康小工具");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        // INVISIBLE rather than GONE keeps the right icon's space in the title bar layout.
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthToolActivity.this.finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        list = new ArrayList<>();
        HealthToolBean bean1 = new HealthToolBean();
        bean1.imgRes = R.drawable.health_tool_fat;
        bean1.name = "肥胖评估";
        list.add(bean1);

        HealthToolBean bean3 = new HealthToolBean();
        bean3.imgRes = R.drawable.health_tool_pregnancy;
        bean3.name = "孕期健康指导";
        list.add(bean3);

        HealthToolBean bean5 = new HealthToolBean();
        bean5.imgRes = R.drawable.health_tool_attains;
        bean5.name = "发育评估";
        list.add(bean5);
        listView.updateList(list);
    }
}
