/*
 * Shows the maternal_guide layout through BaseActivity with no further setup here.
 */
package com.obmevo.palmhealth.activity;

import android.widget.ListView;

import com.obmevo.palmhealth.R;

public class MaternalGuideActivity extends BaseActivity {


    private ListView guideListView;

    @Override
    protected int getLayout() {
        return R.layout.maternal_guide;
    }

}
