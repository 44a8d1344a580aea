/*
 * Guidance screen with three image buttons, each of which hides itself when tapped. The name
 * button also shows the name text and opens a popup at the bottom from PopupDialogFactory. The
 * window is dimmed while the popup is up, and the popup's dismiss callback restores full opacity.
 * The two menstrual buttons change nothing else.
 */
package com.obmevo.palmhealth.activity;

import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.dialog.PopupDialog;
import com.obmevo.palmhealth.widget.dialog.PopupDialogFactory;

/**
 * 孕期保健
 * 
 */
public class PregnancyHealthGuideActivity extends BaseActivity implements
		View.OnClickListener {
	private PopupDialog dialog;
	private LinearLayout layout;
	private ImageView nameButton;
	private ImageView menstrualButton;
	private ImageView lastMenstrualButton;
	private TextView name;
	private TextView menstrual;
	private TextView lastMenstrual;

	@Override
	protected int getLayout() {
		return R.layout.pregnancy_health_guide;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("孕期健康指导");
		layout = (LinearLayout) findViewById(R.id.layout);
		nameButton = (ImageView) findViewById(R.id.name_button);
		menstrualButton = (ImageView) findViewById(R.id.menstrual_button);
		lastMenstrualButton = (ImageView) findViewById(R.id.last_menstrual_button);
		name = (TextView) findViewById(R.id.name);
		menstrual = (TextView) findViewById(R.id.menstrual_cycle);
		lastMenstrual = (TextView) findViewById(R.id.last_menstrual);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs for every click before the id switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.name_button:
			nameButton.setVisibility(View.GONE);
			name.setVisibility(View.VISIBLE);
			// The popup spans the full display width, with a fixed height of 200.
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = 200;
			dialog = PopupDialogFactory.getPopupDialog(
					2,
					PregnancyHealthGuideActivity.this, width, height);
			// Window alpha drops to 0.7 while the popup is up; onDialogDismiss below sets it back
			// to 1.0.
			WindowManager.LayoutParams winlp = getWindow().getAttributes();
			winlp.alpha = 0.7f;
			getWindow().setAttributes(winlp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
			// Item taps are ignored; only dismissal does any work, by restoring opacity.
			dialog.setPopupDialogListener(new PopupDialog.PopupDialogInterface() {

				@Override
				public void onPopupDialogItemClicked(View v) {
				}

				@Override
				public void onItemClicked(View v, int itemIndex) {
				}

				@Override
				public void onDialogDismiss() {
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					lp.alpha = 1.0f;
					getWindow().setAttributes(lp);
				}
			});
			break;
		case R.id.menstrual_button:
			// The menstrual buttons only hide themselves; their text views are not shown here.
			menstrualButton.setVisibility(View.GONE);
			break;
		case R.id.last_menstrual_button:
			lastMenstrualButton.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

}
