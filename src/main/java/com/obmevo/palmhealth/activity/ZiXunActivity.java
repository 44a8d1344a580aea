package com.obmevo.palmhealth.activity;

import android.content.Intent;

/**
 * Opens one health article. Same job as HealthGuideDetailActivity (extra "jkzdId", health
 * knowledge) and HealthInfoDetail2Activity (extra "id", health news): forwards the extras to the
 * matching screen and closes.
 */
public class ZiXunActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return 0;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = new Intent(this, getIntent().hasExtra("jkzdId")
                ? HealthGuideDetailActivity.class : HealthInfoDetail2Activity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
