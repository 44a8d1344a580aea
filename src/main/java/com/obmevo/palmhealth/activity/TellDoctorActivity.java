/*
 * Form screen whose edit fields are looked up in initView, where the header title is set to a
 * fixed heading and the right-hand header image is hidden. onClick runs the base handler first,
 * then restyles the yes/no pair or closes the screen. The yes/no choice is kept only in how the
 * two views look, not in a field.
 */
package com.obmevo.palmhealth.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

/**
 * Form screen. tv_yes and tv_no work as a two-way toggle, and back, cancel or finish closes the screen.
 */
public class TellDoctorActivity extends BaseActivity {

	private TextView tv_title;
	private ImageView iv_right;
	private ImageButton ib_back;

	private EditText et_zhou;
	private EditText et_tian;
	private EditText et_taidong;
	private EditText et_qingxu;
	private EditText et_old_weight;
	private EditText et_now_weight;
	private EditText et_shit;
	private EditText et_jibing_name;

	private TextView tv_yes;
	private TextView tv_no;

	private TextView tv_cancle;
	private TextView tv_finish;

	@Override
	protected int getLayout() {
		return R.layout.activity_tell_doctor;
	}

	@Override
	protected void initView() {
		super.initView();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("先告诉医生");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		et_zhou = (EditText) findViewById(R.id.et_zhou);
		et_tian = (EditText) findViewById(R.id.et_tian);
		et_taidong = (EditText) findViewById(R.id.et_taidong);
		et_qingxu = (EditText) findViewById(R.id.et_qingxu);
		et_old_weight = (EditText) findViewById(R.id.et_old_weight);
		et_now_weight = (EditText) findViewById(R.id.et_now_weight);
		et_shit = (EditText) findViewById(R.id.et_shit);
		et_jibing_name = (EditText) findViewById(R.id.et_jibing_name);
		tv_yes = (TextView) findViewById(R.id.tv_yes);
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		// tv_cancle is the one view given this activity as its click listener in this method.
		tv_cancle.setOnClickListener(this);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
	}

	/**
	 * setTextColor receives colour values resolved by getColor, not raw resource ids.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_yes:
			// The selected option gets white text on common_attention_button and the other gets
			// d4d4d4d text on the white button, so exactly one of the pair looks chosen.
			tv_yes.setTextColor(getResources().getColor(R.color.white));
			tv_yes.setBackgroundResource(R.drawable.common_attention_button);

			tv_no.setTextColor(getResources().getColor(R.color.d4d4d4d));
			tv_no.setBackgroundResource(R.drawable.common_attention_button_white);
			break;
		case R.id.tv_no:
			tv_no.setTextColor(getResources().getColor(R.color.white));
			tv_no.setBackgroundResource(R.drawable.common_attention_button);
			
			tv_yes.setTextColor(getResources().getColor(R.color.d4d4d4d));
			tv_yes.setBackgroundResource(R.drawable.common_attention_button_white);
			break;
		// Cancel and finish both close the screen, same as ib_back.
		case R.id.tv_cancle:
		case R.id.tv_finish:
			finish();
			break;

		default:
			break;
		}
	}

}
