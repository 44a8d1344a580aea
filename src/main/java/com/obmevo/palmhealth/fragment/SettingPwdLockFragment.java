/*
 * Collects a four-digit numeric lock code from a hidden EditText: its text watcher hands each
 * typed digit to addNum and clears the field, and four ImageViews act as dots that updateInput
 * fills. The startType given through setStartType picks the flow, and it must be set before
 * initData for the prompt to match. Closing, updating or changing the lock type first checks four
 * digits against the numLockScreenpwd held by SettingInfo. Setting a new code takes four digits
 * and then four confirmation digits, which checkPwd compares and modifyPwd saves. mInputTime,
 * mPwd1 and mPwd2 hold the shared progress and are reset to -1 and empty strings when an entry is
 * rejected.
 */
package com.obmevo.palmhealth.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.MainActivity;
import com.obmevo.palmhealth.activity.SettingDrawLockActivity;
import com.obmevo.palmhealth.bean.SettingInfo;

public class SettingPwdLockFragment extends BaseFragment {
	
	private String TAG = "SettingPwdLockActivity"; 
	private TextView 		mTip;
	private ImageView 		mImg1;
	private ImageView 		mImg2;
	private ImageView 		mImg3;
	private ImageView 		mImg4;
	private EditText 		mEditText;
	private LinearLayout 	mView;
	/**
	 * mPwd1 holds the first group (the new code or the old code being verified) and mPwd2 the
	 * confirmation group, both built by appending each digit as decimal text.
	 */
	private String 			mPwd1 = "";
	private String			mPwd2 = "";
	// Index of the last entered digit: 0-3 first entry, 4-7 confirmation entry
	private int 			mInputTime = -1;
	/**
	 * Compared against the intent_start_* literals in initData, addNum and checkPwd; any other
	 * value, null included, runs the plain set-and-confirm flow.
	 */
	private String 			startType; 
	private InputMethodManager imm;
	
	@Override
	protected void initView(View v) {
		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mTip = (TextView)v.findViewById(R.id.tip);
	    mImg1 = (ImageView)v.findViewById(R.id.img1);
	    mImg2 = (ImageView)v.findViewById(R.id.img2);
	    mImg3 = (ImageView)v.findViewById(R.id.img3);
	    mImg4 = (ImageView)v.findViewById(R.id.img4);
	    mEditText = (EditText)v.findViewById(R.id.edit);
	    mView = (LinearLayout)v.findViewById(R.id.pwdlock); 
	    
		// The digits arrive only through the EditText, so the keyboard is forced open as soon as
		// the view is built.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

	    
	    mImg1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openKeybord();
			}
		});
	    mImg2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openKeybord();
			}
		});
	    mImg3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openKeybord();
			}
		});
	    mImg4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openKeybord();
			}
		});
	    
	    mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Clearing the field fires this watcher again with an empty string, which the
				// isEmpty check ignores, so each keystroke reaches addNum once.
				if (!TextUtils.isEmpty(str)) {
					mEditText.setText("");
					addNum(Integer.parseInt(str));
				}
			}
		});
	    
	}
	
	@Override
	protected void initData() {
		super.initData();
		// Both verification flows ask for the old code here; intent_start_update_lock_type is not
		// listed and keeps the layout's prompt.
		if ("intent_start_close_lock".equals(startType) || "intent_start_update_lock".equals(startType)) {
			mTip.setText("请输入旧密码");
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.mine_settings_pwdlock;
	}
	
	public void setStartType(String type) {
		startType = type;
	}
	
	/**
	 * toggleSoftInput flips the keyboard state rather than forcing it shut; the isActive check
	 * skips it when the input method is not active.
	 */
	public void closeKeyBoard(){
		if (imm !=null && imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
    }
	
	/**
	 * Appends the digit to mPwd1 for indices 0-3 or to mPwd2 for 4-7, then redraws the dots. Index
	 * 7 completes the confirmation and goes to checkPwd, and index 3 completes the first group.
	 * For example, after typing 1, 2, 3, 4, mInputTime is 3 and mPwd1 is "1234".
	 */
	public void addNum(int num) {
		mInputTime = mInputTime + 1;
		if (mInputTime < 4) {
			mPwd1+=num;
		}
		else {
			mPwd2+=num;
		}
		updateInput();
		if (mInputTime >= 7) {
			mImg4.setBackgroundResource(R.drawable.mine_settings_pwd);
			checkPwd();
		}
		else if (mInputTime == 3) {
			// Closing the lock: a wrong code resets the first group and stays on screen, and a
			// correct one writes lockType -1 with an empty code before finishing.
			if ("intent_start_close_lock".equals(startType)) {
				SettingInfo info =  SettingInfo.getSettingInfo();
				if (!mPwd1.equals(info.numLockScreenpwd)){
					mImg1.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
					mImg2.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
					mImg3.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
					mImg4.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
					mInputTime =-1;
					mPwd1 = "";
					showToast("输入的密码不正确");
					return;
				}
				info.lockType = -1;
				info.numLockScreenpwd = "";
				DatabaseUtil.update(getUserDatabase(), info,null,null);
				
				closeKeyBoard();
				getActivity().finish();
				
			}
			else if ("intent_start_update_lock".equals(startType)) {
				SettingInfo info = SettingInfo.getSettingInfo();
				if (!mPwd1.equals(info.numLockScreenpwd)){
					mImg1.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
					mImg2.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
					mImg3.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
					mImg4.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
					mInputTime =-1;
					mPwd1 = "";
					showToast("输入的密码不正确");
					return;
				}
				// Old code accepted: progress is reset and startType blanked so the next eight
				// digits go through the plain set-and-confirm path. The return keeps the
				// confirmation prompt below from replacing the new-code prompt.
				mPwd1 ="";
				mPwd2 ="";
				mInputTime = -1;
				mImg1.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
				mImg2.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
				mImg3.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
				mImg4.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
				startType ="";
				mTip.setText("请输入新的密码");
				return;
			}
			else if ("intent_start_update_lock_type".equals(startType)) {
				SettingInfo info = SettingInfo.getSettingInfo();
				if (!mPwd1.equals(info.numLockScreenpwd)){
					mImg1.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
					mImg2.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
					mImg3.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
					mImg4.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
					mInputTime =-1;
					mPwd1 = "";
					showToast("输入的密码不正确");
					return;
				}
				Intent intent = new Intent(getActivity(),SettingDrawLockActivity.class);
				startActivity(intent);
				closeKeyBoard();
				getActivity().finish();
				
			}
			// Plain flow after the first group: ask for the same code again and empty the dots so
			// the confirmation starts from none filled.
			mTip.setText("请再次输入密码");
			mImg1.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			mImg2.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			mImg3.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			mImg4.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			
		}
	}
	
	/**
	 * Removes only the last digit of the current group. (mInputTime+1)%4==0 holds at -1, 3 and 7,
	 * meaning nothing is typed yet or a group is complete, so deletion never reaches back into a
	 * finished group. At 0 or 4 the group's only digit goes, so its string is emptied and all dots
	 * cleared. Otherwise one character is cut, e.g. mInputTime 5 with mPwd2 "12" becomes 4 with
	 * "1" and one dot filled.
	 */
	public void ondelete() {
		Log.e("xxxxx", "mInputTime is "+mInputTime);
		if ((mInputTime+1) % 4 == 0){
			return;
		}
		if (mInputTime ==0||mInputTime ==4) {
			mImg1.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			mImg2.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			mImg3.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			mImg4.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			if (mInputTime==0) {
				mPwd1 = "";
			}
			if (mInputTime==4){
				mPwd2=  "";
			}
			mInputTime = mInputTime -1;
		}
		else {
			if(mInputTime >0) {
				mInputTime = mInputTime -1;
				if (mInputTime < 4) {
					mPwd1 = mPwd1.substring(0, mPwd1.length()-1);
				}
				else {
					mPwd2 = mPwd2.substring(0, mPwd2.length()-1);
				}
				if ((mInputTime+1) % 4 != 0){
					updateInput();
				}
			}
		}
	}
	
	/**
	 * Both groups reuse the same four images: index = mInputTime % 4 fills index+1 dots, so
	 * mInputTime 6 gives index 2 and three filled dots.
	 */
	private void updateInput() {
		int index = mInputTime % 4;
		switch (index) {
		case 0:
			mImg1.setBackgroundResource(R.drawable.mine_settings_pwd);
			mImg2.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			mImg3.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			mImg4.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			break;
		case 1:
			mImg1.setBackgroundResource(R.drawable.mine_settings_pwd);
			mImg2.setBackgroundResource(R.drawable.mine_settings_pwd);
			mImg3.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			mImg4.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			break;
		case 2:
			mImg1.setBackgroundResource(R.drawable.mine_settings_pwd);
			mImg2.setBackgroundResource(R.drawable.mine_settings_pwd);
			mImg3.setBackgroundResource(R.drawable.mine_settings_pwd);
			mImg4.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			break;
		case 3:
			mImg1.setBackgroundResource(R.drawable.mine_settings_pwd);
			mImg2.setBackgroundResource(R.drawable.mine_settings_pwd);
			mImg3.setBackgroundResource(R.drawable.mine_settings_pwd);
			mImg4.setBackgroundResource(R.drawable.mine_settings_pwd);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs after the eighth digit. On a match the code is saved, and the login flow opens
	 * MainActivity while other flows return the code under "pwdlock" with result code 0. On a
	 * mismatch both groups restart with a new prompt.
	 */
	private void checkPwd() {
		Log.d(TAG, "checkPwd");
		if (mPwd1.equals(mPwd2)) {
			modifyPwd();
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			if ("intent_start_login".equals(startType)){
				Intent intent = new Intent(getActivity(),MainActivity.class);
				getActivity().startActivity(intent);
				closeKeyBoard();
				getActivity().finish();
				
				return;
			}
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("pwdlock", mPwd1);
			intent.putExtras(bundle);
			getActivity().setResult(0, intent);
			closeKeyBoard();
			getActivity().finish();
		}
		else {
			mInputTime = -1;
			mPwd1 = "";
			mPwd2 = "";
			mTip.setText("您两次输入的密码不一样,请输入密码");
			mImg1.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			mImg2.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			mImg3.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
			mImg4.setBackgroundResource(R.drawable.mine_settings_pwdlayout);
		}
	}
	
	public void openKeybord() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.showSoftInput(null, InputMethodManager.SHOW_FORCED);
		 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,1); 
     }
	
	/**
	 * With no SettingInfo yet a new row is inserted; otherwise the update has a null where clause,
	 * so every row of the table named after the SettingInfo class gets mPwd1 and lockType 0.
	 */
	private void modifyPwd() {
		SettingInfo settingInfo = SettingInfo.getSettingInfo();
		if (settingInfo == null) {
			SettingInfo settinginfo = new SettingInfo();
			settinginfo.numLockScreenpwd = mPwd1;
			settinginfo.lockType = 0;
			DatabaseUtil.insert(getUserDatabase(), settinginfo);
		}else {
			ContentValues contentvalue = new ContentValues();  
	        contentvalue.put("numLockScreenpwd", mPwd1);
	        contentvalue.put("lockType", 0);
	        getUserDatabase().update(SettingInfo.class.getSimpleName(), contentvalue, null, null);    
		}
	}
}
