/*
 * Contact-picking screen built on the em_activity_chat layout; its back method closes it.
 */
package com.obmevo.palmhealth.activity;

import android.view.View;
import android.widget.ListView;

import com.obmevo.palmhealth.R;

/**
 * 选择联系人
 */
public class PickContactNoCheckboxActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected int getLayout() {
        return R.layout.em_activity_chat;
    }

    /**
     * Takes a View so it fits the signature of a click handler.
     */
    public void back(View view) {
        finish();
    }

}
