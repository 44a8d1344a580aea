/*
 * Assessment form with height and weight inputs, four yes/no rows and an assess button, all
 * handled in onClick after the base handler. Tapping one side of a row paints it blue and the
 * other side white, so each answer lives only in the backgrounds. The assess button checks only
 * that height and weight are filled in.
 */
package com.obmevo.palmhealth.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.palmhealth.R;

public class TestActivity extends com.obmevo.palmhealth.activity.BaseActivity{

	private EditText et_height;
	private EditText et_weight;
	private TextView tv_1_1,tv_1_2;
	private TextView tv_2_1,tv_2_2;
	private TextView tv_3_1,tv_3_2;
	private TextView tv_4_1,tv_4_2;

	private Button bt_pinggu;

	@Override
	protected int getLayout() {
		return R.layout.activity_development_test;
	}
	
	@Override
	protected void initView() {
		super.initView();
		setTitle("发育评估");
		et_height = (EditText) findViewById(R.id.et_height);
		et_weight = (EditText) findViewById(R.id.et_weight);
		tv_1_1 = (TextView) findViewById(R.id.tv_1_1);
		tv_1_2 = (TextView) findViewById(R.id.tv_1_2);
		tv_2_1 = (TextView) findViewById(R.id.tv_2_1);
		tv_2_2 = (TextView) findViewById(R.id.tv_2_2);
		tv_3_1 = (TextView) findViewById(R.id.tv_3_1);
		tv_3_2 = (TextView) findViewById(R.id.tv_3_2);
		tv_4_1 = (TextView) findViewById(R.id.tv_4_1);
		tv_4_2 = (TextView) findViewById(R.id.tv_4_2);
		bt_pinggu = (Button) findViewById(R.id.bt_pinggu);
		
	}
	
	
	/**
	 * Returns false if either field is empty; TextUtils.isEmpty treats whitespace-only text such
	 * as " " as filled, and no number check is made.
	 */
	public  boolean isOk(){
		String hight=et_height.getText().toString();
		String weight=et_weight.getText().toString();
		if (TextUtils.isEmpty(hight)||TextUtils.isEmpty(weight))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Rows 1 to 4 follow the same pattern: tv_n_1 is the shi option and tv_n_2 the fou option,
		// each painted with its own blue or white drawable.
		case R.id.tv_1_1:
			tv_1_1.setBackgroundResource(R.drawable.shi_blue);
			tv_1_2.setBackgroundResource(R.drawable.fou_white);
			break;
			
		case R.id.tv_1_2:
			tv_1_1.setBackgroundResource(R.drawable.shi_white);
			tv_1_2.setBackgroundResource(R.drawable.fou_blue);
			break;
			
		case R.id.tv_2_1:
			tv_2_1.setBackgroundResource(R.drawable.shi_blue);
			tv_2_2.setBackgroundResource(R.drawable.fou_white);
			break;
			
		case R.id.tv_2_2:
			tv_2_1.setBackgroundResource(R.drawable.shi_white);
			tv_2_2.setBackgroundResource(R.drawable.fou_blue);
			break;
			
		case R.id.tv_3_1:
			tv_3_1.setBackgroundResource(R.drawable.shi_blue);
			tv_3_2.setBackgroundResource(R.drawable.fou_white);
			break;
			
		case R.id.tv_3_2:
			tv_3_1.setBackgroundResource(R.drawable.shi_white);
			tv_3_2.setBackgroundResource(R.drawable.fou_blue);
			break;
			
		case R.id.tv_4_1:
			tv_4_1.setBackgroundResource(R.drawable.shi_blue);
			tv_4_2.setBackgroundResource(R.drawable.fou_white);
			break;
			
		case R.id.tv_4_2:
			tv_4_1.setBackgroundResource(R.drawable.shi_white);
			tv_4_2.setBackgroundResource(R.drawable.fou_blue);
			break;
		case R.id.bt_pinggu:
			// Shows a toast when isOk fails, for example when a height is entered but the weight
			// is blank.
			if (!isOk()) {
				Toast.makeText(TestActivity.this, "请补充完整", Toast.LENGTH_SHORT).show();;
			}
			break;
			
		default:
			break;
		}
		
	}

}
