/*
 * Shows one health tip, with its title, date, image and content, taken from the HealthTip passed
 * under INTENT_HEALTH_TIP.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.HealthTip;
import com.obmevo.palmhealth.util.HttpUtil;

public class HealthTipsActivity extends BaseActivity {
    public static final String INTENT_HEALTH_TIP = "health tip";

    private HealthTip healthTip;

    private TextView tvTitle;
    private TextView tvDate;
    private ImageView ivImage;
    private TextView tvContent;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the tip under the intent key lets initParams restore it from the saved bundle
        // when the activity is recreated.
        outState.putSerializable(INTENT_HEALTH_TIP, healthTip);
    }

    @Override
    protected void initParams(Bundle bundle) {
        // The bundle must hold a tip, because initData reads its fields without a check.
        healthTip = (HealthTip) bundle.getSerializable(INTENT_HEALTH_TIP);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_health_tips;
    }

    @Override
    protected void initView() {
        super.initView();

        tvTitle = (TextView) findViewById(R.id.health_tips_title);
        tvDate = (TextView) findViewById(R.id.health_tips_date);
        ivImage = (ImageView) findViewById(R.id.health_tips_image);
        tvContent = (TextView) findViewById(R.id.health_tips_content);
    }

    @Override
    protected void initData() {
        tvTitle.setText(healthTip.title);
        tvDate.setText(healthTip.date);

        // The image goes through HttpUtil into ivImage, while the text fields are set directly.
        HttpUtil.loadImage(this, healthTip.image, ivImage);

        tvContent.setText(healthTip.content);
    }
}
