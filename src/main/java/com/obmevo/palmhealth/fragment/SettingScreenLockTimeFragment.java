/*
 * Shows seven selectable rows, each paired with an image that marks the chosen one. The initial
 * index is read from the arguments and drawn when the view is built. A tap on a row stores its
 * index through setSelected, then finishActivity hands that index back to the starting activity
 * and closes it.
 */
package com.obmevo.palmhealth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmevo.palmhealth.R;

/**
 * The initial selection comes in as a constructor argument and is kept in the arguments under
 * TIME_INDEX, so the system can recreate the fragment through the no-argument constructor.
 */
public class SettingScreenLockTimeFragment extends BaseFragment {
	
	/**
	 * Bundle key written by the int constructor and read in initView.
	 */
	public static final String TIME_INDEX = "index";
	
	/**
	 * Row n, counting from 0, is the click target for index n; the image field in the same
	 * position shows whether it is chosen.
	 */
	private LinearLayout mFirstSelect;
	private LinearLayout mSecondSelect;
	private LinearLayout mThirdSelect;
	private LinearLayout mFourthSelect;
	private LinearLayout mFiveSelect;
	private LinearLayout mSixSelect;
	private LinearLayout mSevenSelect;
	
	private ImageView mFirstImage;
	private ImageView mSecondImage;
	private ImageView mThirdImage;
	private ImageView mFourthImage;
	private ImageView mFiveImage;
	private ImageView mSixImage;
	private ImageView mSevenImage;
	
	/**
	 * Index 0-6 of the seven rows. It is set from the arguments when the view is built and then by
	 * each click.
	 */
	private int mSelectIndex = 0;
	
	public SettingScreenLockTimeFragment() {
	}

	public SettingScreenLockTimeFragment(int selectindex) {
		Bundle args = new Bundle();
		args.putInt(TIME_INDEX, selectindex);
		setArguments(args);
	}

	@Override
	protected int getLayout() {
		return R.layout.mine_settings_screen_locktime;
	}
	
	@Override
	protected void initView(View v) {
		mFirstSelect = (LinearLayout)v.findViewById(R.id.first_select);
		mSecondSelect = (LinearLayout)v.findViewById(R.id.secend_select);
		mThirdSelect = (LinearLayout)v.findViewById(R.id.third_select);
		mFourthSelect = (LinearLayout)v.findViewById(R.id.fourth_select);
		mFiveSelect = (LinearLayout)v.findViewById(R.id.five_select);
		mSixSelect = (LinearLayout)v.findViewById(R.id.six_select);
		mSevenSelect = (LinearLayout)v.findViewById(R.id.seven_select);
		
		mFirstImage = (ImageView)v.findViewById(R.id.first_image);
		mSecondImage = (ImageView)v.findViewById(R.id.second_image);
		mThirdImage = (ImageView)v.findViewById(R.id.third_image);
		mFourthImage = (ImageView)v.findViewById(R.id.fourth_image);
		mFiveImage = (ImageView)v.findViewById(R.id.five_image);
		mSixImage = (ImageView)v.findViewById(R.id.six_image);
		mSevenImage = (ImageView)v.findViewById(R.id.seven_image);
		
		// setSelected runs before finishActivity so mSelectIndex already holds this row's index
		// when the result is built; every row follows this pattern with its fixed index 0 to 6.
		mFirstSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(0);
				finishActivity();
			}
		});
		
		mSecondSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(1);
				finishActivity();
			}
		});
		
		mThirdSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(2);
				finishActivity();
			}
		});
		
		mFourthSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(3);
				finishActivity();
			}
		});
		
		mFiveSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(4);
				finishActivity();
			}
		});
		
		mSixSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(5);
				finishActivity();
			}
		});
		
		mSevenSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(6);
				finishActivity();
			}
		});
		
		// Arguments must be present, as the int constructor ensures; Bundle.getInt returns 0 for a
		// missing key, which would select the first row.
		setSelected(getArguments().getInt(TIME_INDEX));
	}
	
	@Override
	protected void initData() {
		super.initData();
	}
	
	/**
	 * Each case gives the select drawable to one image and the unselect drawable to the other six,
	 * e.g. index 3 marks only the fourth image. An index outside 0 to 6 leaves every image
	 * unchanged.
	 */
	private void setSelected(int index) {
		switch (index) {
		case 0:
			mFirstImage.setBackgroundResource(R.drawable.mine_settings_select);
			mSecondImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mThirdImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mFourthImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mFiveImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSixImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSevenImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			break;
		case 1:
			mFirstImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSecondImage.setBackgroundResource(R.drawable.mine_settings_select);
			mThirdImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mFourthImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mFiveImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSixImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSevenImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			break;
		case 2:
			mFirstImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSecondImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mThirdImage.setBackgroundResource(R.drawable.mine_settings_select);
			mFourthImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mFiveImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSixImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSevenImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			break;
		case 3:
			mFirstImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSecondImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mThirdImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mFourthImage.setBackgroundResource(R.drawable.mine_settings_select);
			mFiveImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSixImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSevenImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			break;
		case 4:
			mFirstImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSecondImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mThirdImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mFourthImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mFiveImage.setBackgroundResource(R.drawable.mine_settings_select);
			mSixImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSevenImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			break;
		case 5:
			mFirstImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSecondImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mThirdImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mFourthImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mFiveImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSixImage.setBackgroundResource(R.drawable.mine_settings_select);
			mSevenImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			break;
		case 6:
			mFirstImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSecondImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mThirdImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mFourthImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mFiveImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSixImage.setBackgroundResource(R.drawable.mine_settings_unselect);
			mSevenImage.setBackgroundResource(R.drawable.mine_settings_select);
			break;

		default:
			break;
		}
		// Stored after the switch whatever the index, so finishActivity reports exactly what was
		// last passed in, even when no image changed.
		mSelectIndex = index;
	}
	
	/**
	 * Packs mSelectIndex under "selectindex" with result code 1 for the activity that started this
	 * one for a result, then finishes the host.
	 */
	private void finishActivity() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("selectindex", mSelectIndex);
		intent.putExtras(bundle);
		getActivity().setResult(1, intent);
		getActivity().finish();
	}
	
}
