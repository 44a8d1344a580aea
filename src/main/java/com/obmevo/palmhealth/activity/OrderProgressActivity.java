/*
 * Shows the appointment-progress screen. initView titles the shared header, hides its right icon
 * and binds the text views for the user's basic details, the appointment number details and the
 * check results. Only the title text is set in this class, so the other views keep their layout
 * content. onClick passes each click to BaseActivity first, then routes by view id either to
 * finish() or to one of three follow-up screens.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

/**
 * @title 预约进度界面
 */
public class OrderProgressActivity extends BaseActivity {

    private ImageButton ib_back;
    private TextView tv_title;
    private ImageView iv_right;
    private TextView tv_name;
    private TextView tv_leixing;
    private TextView tv_date;
    private TextView tv_dizhi;
    private TextView tv_time;
    private TextView tv_recode;
    private TextView tv_quhao_date;
    private TextView tv_number;
    private TextView tv_dangqian_renshu;
    private TextView tv_haiyou_renshu;
    private TextView tv_tell_doctor;
    private TextView tv_baogao_jieguo;
    private TextView tv_yunzhou;
    private TextView tv_weight;
    private TextView tv_xieya;
    private TextView tv_height;


    @Override
    protected int getLayout() {
        return R.layout.activity_order_progress;
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("预约进度");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        // No listener is attached to ib_back here; its back action is the ib_back case in onClick.
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        //用户基本信息
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_leixing = (TextView) findViewById(R.id.tv_leixing);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_dizhi = (TextView) findViewById(R.id.tv_dizhi);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_recode = (TextView) findViewById(R.id.tv_recode);
        //预约取号信息
        tv_quhao_date = (TextView) findViewById(R.id.tv_quhao_date);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_dangqian_renshu = (TextView) findViewById(R.id.tv_dangqian_renshu);
        tv_haiyou_renshu = (TextView) findViewById(R.id.tv_haiyou_renshu);
        tv_tell_doctor = (TextView) findViewById(R.id.tv_tell_doctor);
        tv_baogao_jieguo = (TextView) findViewById(R.id.tv_baogao_jieguo);
        //检查结果
        tv_yunzhou = (TextView) findViewById(R.id.tv_yunzhou);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_xieya = (TextView) findViewById(R.id.tv_xieya);
        tv_height = (TextView) findViewById(R.id.tv_height);
    }


    @Override
    public void onClick(View v) {
        // The base class handler runs for every click before the id switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            // tv_tell_doctor, ll_quhao and ll_houzheng each open their screen with a bare intent
            // that carries no extras.
            case R.id.tv_tell_doctor:
                Intent intent = new Intent(this,TellDoctorActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_quhao:
                Intent intent1 = new Intent(this,QuHaoYuLanActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_houzheng:
                Intent intent2 = new Intent(this,HouZhengYuLanActivity.class);
                startActivity(intent2);
                break;
        }

    }
}
