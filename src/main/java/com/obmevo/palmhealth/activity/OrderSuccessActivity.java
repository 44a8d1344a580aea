/*
 * Shows the confirmation after a booking is made, filling its views from intent extras: name,
 * date, time slot, organization and the yyxmbm code. The start of the time slot is cut from the
 * time string and put into the reminder about taking a number, and the yyxmbm code picks the
 * heading text. One button starts another booking and closes this screen. The other opens the main
 * screen on top of it.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

/**
 * 预约成功
 */

public class OrderSuccessActivity extends BaseActivity {
    private TextView tv_title;
    private ImageButton ib_back;
    private ImageView iv_right;
    private TextView tv_date_detail;
    private TextView tv_time_detail;
    private TextView tv_dizhi;
    private TextView tv;
    private String name;
    private String date;
    private String time;
    private String organization;
    private String time_start;
    private String yyxmbm;
    private TextView tv_time_start;
    private TextView tv_name;

    @Override
    protected int getLayout() {
        return R.layout.activity_order_success;
    }

    @Override
    protected void initView() {
        super.initView();
        initTitle();
        tv_name= (TextView) findViewById(R.id.tv_name);
        tv_date_detail= (TextView) findViewById(R.id.tv_date_detail);
        tv_time_detail= (TextView) findViewById(R.id.tv_time_detail);
        tv_dizhi= (TextView) findViewById(R.id.tv_dizhi);
        tv_time_start= (TextView) findViewById(R.id.tv_time_start);
        tv= (TextView) findViewById(R.id.tv);
        // time must be present, since parseTime splits it directly.
        Intent intent=getIntent();
        name=intent.getStringExtra("name");
        date=intent.getStringExtra("date");
        time=intent.getStringExtra("time");
        organization=intent.getStringExtra("organization");
        yyxmbm=intent.getStringExtra("yyxmbm");
        time_start=parseTime(time);
        tv_time_start.setText("请在预约当天"+time_start+"前，前往医院使用取号机进行取号");
        tv_name.setText("姓名："+name);
        tv_date_detail.setText(date);
        tv_time_detail.setText(time);
        tv_dizhi.setText("地址："+organization);
        // Codes 1, 2, 3 and 6 each set a heading; any other code, or a null one, keeps whatever
        // text the layout gives tv.
        if ("1".equals(yyxmbm)){
            tv.setText("产检预约");
        }else if ("2".equals(yyxmbm)){
            tv.setText("儿保预约");
        } else if ("3".equals(yyxmbm)){
            tv.setText("接种预约");
        }else if ("6".equals(yyxmbm)){
            tv.setText("老年人预约");
        }

    }

    /**
     * Returns the text before the first hyphen: for "08:30-09:00" it yields "08:30". A time with
     * no hyphen comes back whole.
     */
    public String parseTime(String time) {
        String[] s = time.split("-");
        return s[0];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jixu_order://继续预约
                Intent intent=new Intent(OrderSuccessActivity.this,QuickOrderActivity.class);
                startActivity(intent);
                // Because this screen is finished, going back from the new booking screen skips
                // this confirmation.
                finish();
                break;
            case R.id.back_to_home://回到首页
                Intent intent2=new Intent(OrderSuccessActivity.this,MainActivity.class);
                // There is no finish here, so this confirmation stays under the main screen on the
                // back stack.
                startActivity(intent2);
                break;
        }
    }
    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title is blanked and the right icon hidden but kept in the layout, since INVISIBLE
        // still takes up space.
        tv_title.setText("");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }
}
