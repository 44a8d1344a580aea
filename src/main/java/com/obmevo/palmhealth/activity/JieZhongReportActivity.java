/*
 * Vaccination report screen: it sets its title, hides the right-hand icon and closes when the back
 * button is tapped.
 */
package com.obmevo.palmhealth.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

public class JieZhongReportActivity extends BaseActivity {
    private TextView tv_title;
    private ImageButton ib_back;
    private ImageView iv_right;

    @Override
    protected int getLayout() {
        return R.layout.activity_jiezhong;
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("接种报告");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        // INVISIBLE keeps the icon's space in the layout, so the other header views stay where the
        // layout places them.
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the back button finishes this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }
}
