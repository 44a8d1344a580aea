/*
 * After a binding, shows a confirmation screen whose home button either closes it or restarts the
 * task at a record screen. The choice follows the "openNext" value stored in the UserInfo
 * preferences. initView reads that value and the person fields (xm, grdabz, xb, jmid, sfzh) from
 * the same preferences. The two record screens receive those fields as extras.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

public class AttentionBindingSuccActivity extends BaseActivity {
    private TextView back;// 返回首页
    private SharedPreferences sp;
    private String next;
    private String account,xb, jmid,sfzh,grdabz;
    private ImageView iv_right;
    //标题
    private TextView tv_title;

    @Override
    protected int getLayout() {
        return R.layout.attention_binding_success;
    }

    @Override
    protected void initView() {
        super.initView();
        back = (TextView) findViewById(R.id.back_to_home);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("人工绑定");

        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // An absent key falls back to "MyAttentionFragment", whose branch only finishes.
        next = sp.getString("openNext", "MyAttentionFragment");
        account = sp.getString("xm", "");
        grdabz = sp.getString("grdabz", "");
        xb = sp.getString("xb", "");
        jmid = sp.getString("jmid", "");
        sfzh = sp.getString("sfzh", "");
        Log.i("TTTG", "initView: NEXT "+next);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.back_to_home:
                // Two of the four names only finish. A next value matching none of them leaves the
                // screen open.
                if ("MyAttentionFragment".equals(next)) {
                    finish();
                } else if ("MyRecordAcitivity".equals(next)) {
                    finish();
                } else if ("HealthRecordActivity".equals(next)) {
                    Intent intent = new Intent(this, HealthRecordActivity.class);
                    // 清空以前的activity
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("grdabz", grdabz);
                    intent.putExtra("name", account);
                    intent.putExtra("xb", xb);
                    intent.putExtra("jmid", jmid);
                    intent.putExtra("sfzh",sfzh);
                    startActivity(intent);
                    finish();
                } else if ("HealthRecordStateActivity".equals(next)) {
                    Intent intent = new Intent(this, HealthRecordStateActivity.class);
                    // 清空以前的activity
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("grdabz", grdabz);
                    intent.putExtra("name", account);
                    intent.putExtra("xb", xb);
                    intent.putExtra("jmid", jmid);
                    intent.putExtra("sfzh",sfzh);
                    // Only the state screen receives zt, and it is always the empty string.
                    intent.putExtra("zt", "");
                    startActivity(intent);
                    finish();
                }
                break;
        }

    }

}
