/*
 * Hosts SelectJianChaRenFragment for picking the person a booking is for, and passes on the
 * booking details it received. getFragment creates the fragment and fills its arguments from the
 * launching intent. initView then sets the title and the fragment's swipe option, so getFragment
 * must have run first or fragment is still null.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.fragment.BaseFragment;
import com.obmevo.palmhealth.fragment.SelectJianChaRenFragment;

public class SelectJianChaRenActivity extends BaseFragmentActivity {

    private ImageButton ib_back;
    private TextView tv_title;
    private ImageView iv_right;

    private SelectJianChaRenFragment  fragment;
    public static String LIST_SWIPE = "list_swipe";
    public static String ACTIVITY_NAME = "activity_name";
    private String date;
    private String organization;
    private String time;
    private String jgbh;
    private String yyxmbm;
    private int from;
    @Override
    protected void initView() {
        super.initView();
        setTitle("选择预约人");
        getIntent().getStringExtra(ACTIVITY_NAME);
        // When the extra is absent, swiping defaults to true.
        boolean ret = getIntent().getBooleanExtra(LIST_SWIPE,true);
        fragment.setListSwipe(ret);
    }

    @Override
    protected BaseFragment getFragment() {
        fragment = new SelectJianChaRenFragment();
        from = getIntent().getIntExtra("from",0);
        preserverUrl = getIntent().getStringExtra("preserverUrl");
        yyxmbm = getIntent().getStringExtra("yyxmbm");
        // Cases 1 and 2 read the same four extras; for 0 or any other value they stay null.
        switch (from) {
            case 1:
                organization = getIntent().getStringExtra("organization");
                date = getIntent().getStringExtra("date");
                time = getIntent().getStringExtra("time");
                jgbh = getIntent().getStringExtra("jgbh");
                break;
            case 2:
                organization = getIntent().getStringExtra("organization");
                date = getIntent().getStringExtra("date");
                time = getIntent().getStringExtra("time");
                jgbh = getIntent().getStringExtra("jgbh");
                break;
            default:
                break;
        }
        Bundle bundle = new Bundle();
        // The booking fields and preserverUrl are added only for a nonzero from, so with from 0
        // the fragment gets only from and yyxmbm. A from other than 1 or 2 adds these keys with
        // null values.
        if (from != 0){
            bundle.putString("organization", organization);
            bundle.putString("date", date);
            bundle.putString("time", time);
            bundle.putString("jgbh", jgbh);
            bundle.putString("preserverUrl", preserverUrl);
        }

        bundle.putInt("from", from);
        bundle.putString("yyxmbm",yyxmbm);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets up a title bar with a hidden right icon and a back button that finishes the activity.
     * It needs tv_title, iv_right and ib_back in the current layout.
     */
    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择预约人");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                SelectJianChaRenActivity.this.finish();
            }
        });
    }


    String preserverUrl;

}
