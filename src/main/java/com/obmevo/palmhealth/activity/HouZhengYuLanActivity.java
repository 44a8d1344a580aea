/*
 * Shows the waiting preview screen with a title bar, closing on back and opening
 * TellDoctorActivity from the tv_tell_doctor view.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

public class HouZhengYuLanActivity extends BaseActivity {


	private ImageButton ib_back;
	private TextView tv_title;
	private ImageView iv_right;


	@Override
	protected int getLayout() {
		return R.layout.activity_houzheng_yulan;
	}

	@Override
	protected void initView() {
		super.initView();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("候诊预览");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.tv_tell_doctor:
				Intent intent = new Intent(HouZhengYuLanActivity.this,TellDoctorActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}




}
