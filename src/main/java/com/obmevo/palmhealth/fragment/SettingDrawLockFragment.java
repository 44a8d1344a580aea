/*
 * Drives a pattern-lock settings screen. DrawLockView reports each finished pattern to onComplete,
 * which holds it in mTmpResult until the user taps confirm or redraw. The confirm handler is a
 * two-stage state machine keyed on mDrawResult. When it is empty, the tap is a first draw, which
 * some startType modes first check against the stored SettingInfo pattern; when it is non-empty,
 * the tap is a confirmation draw that must match. A matching confirmation is saved by
 * modifyDrawPwd, then the screen either opens MainActivity or returns the pattern to its caller.
 */
package com.obmevo.palmhealth.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.MainActivity;
import com.obmevo.palmhealth.activity.SettingPwdLockActivity;
import com.obmevo.palmhealth.bean.SettingInfo;
import com.obmevo.palmhealth.view.DrawLockView;

/**
 * The mode string comes in through the constructor instead of fragment arguments, so the lint
 * check asking for a public no-argument fragment constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class SettingDrawLockFragment extends BaseFragment implements DrawLockView.DrawLockDelegate, View.OnClickListener {

    private String TAG = "SettingDrawLockActivity";
    /**
     * Mode chosen by the caller and compared against the intent_start_* strings in the confirm
     * handler; any other value, including the empty string it can be reset to, means a plain
     * set-new-pattern flow.
     */
    private String startType;


    private DrawLockView mLockView;
    private TextView mTip;
    private LinearLayout mFoot;
    private TextView mRedraw;
    private TextView mConfirm;
    /**
     * First accepted pattern; empty marks the first stage and non-empty marks the confirmation
     * stage.
     */
    private String mDrawResult = "";
    /**
     * Latest pattern reported by the lock view and not yet confirmed; while it is empty, confirm
     * taps do nothing.
     */
    private String mTmpResult = "";

    public SettingDrawLockFragment(String startType){
        this.startType = startType;
    }

    @Override
    protected int getLayout() {
        return R.layout.mine_settings_drawlock;
    }

    @Override
    protected void initView(View v) {
        mLockView = (DrawLockView) v.findViewById(R.id.lock);
        // Registers this fragment so onComplete receives each finished pattern.
        mLockView.delegate = this;
        mLockView.isHapticEnable = true;
        mTip = (TextView) v.findViewById(R.id.tip);
        mFoot = (LinearLayout) v.findViewById(R.id.foot);
        mRedraw = (TextView) v.findViewById(R.id.redraw);
        mConfirm = (TextView) v.findViewById(R.id.confirm);

        // The redraw/confirm footer stays hidden until a pattern is completed; INVISIBLE keeps its
        // space in the layout.
        mFoot.setVisibility(View.INVISIBLE);

        mRedraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraw discards only the pending pattern and keeps mDrawResult, so during
                // confirmation the user redraws the second pattern rather than starting over.
                mLockView.reset();
                mTip.setText("绘制解锁图案");
                mTmpResult = "";

            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(mTmpResult)) {
                    if ("".equals(mDrawResult)) {
                        // Disabling the lock: a matching pattern sets lockType to -1, clears the
                        // stored pattern, writes the row and finishes the hosting activity.
                        if ("intent_start_close_lock".equals(startType)) {
                            //关闭上锁显示了，验证是不是原始图案
                            SettingInfo info = SettingInfo.getSettingInfo();
                            if (mTmpResult.equals(info.drawLockScreenPwd)) {
                                //原始图案正确
                                info.lockType = -1;
                                info.drawLockScreenPwd = "";
                                DatabaseUtil.update(getUserDatabase(), info, null, null);

                                getActivity().finish();
                            } else {
                                // A wrong pattern clears the pending value and returns with
                                // mDrawResult still empty, so the next attempt is verified again.
                                mTmpResult = "";
                                mLockView.setError();
                                showToast("绘制的图案不正确");
                                return;
                            }
                        } else if ("intent_start_update_lock".equals(startType)) {
                            //修改上锁图案，验证是不是原始图案
                            SettingInfo info = SettingInfo.getSettingInfo();
                            if (mTmpResult.equals(info.drawLockScreenPwd)) {
                                //原始图案正确
                                mTmpResult = "";
                                mLockView.reset();
                                mDrawResult = "";
                                // Clearing startType makes the next confirm skip every
                                // verification branch and take the ordinary first-draw step, so
                                // the new pattern is then drawn twice like a fresh setup.
                                startType = "";
                                mTip.setText("绘制新的解锁图案");
                                return;
                            } else {
                                mTmpResult = "";
                                mLockView.setError();
                                showToast("绘制的图案不正确");
                                return;
                            }
                        } else if ("intent_start_update_lock_type".equals(startType)) {
                            //修改解锁方式，验证是不是原始图案
                            SettingInfo info = SettingInfo.getSettingInfo();
                            if (mTmpResult.equals(info.drawLockScreenPwd)) {
                                //原始图案正确
                                Intent intent = new Intent(getActivity(),SettingPwdLockActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                mTmpResult = "";
                                mLockView.setError();
                                showToast("绘制的图案不正确");
                                return;
                            }
                        }

                        // Reached in modes without verification and after a successful close-lock
                        // check; the first pattern is kept and the view is reset for the
                        // confirmation draw.
                        mDrawResult = mTmpResult;
                        mTmpResult = "";
                        mTip.setText("再次绘制图案进行确认");
                        mLockView.reset();
                    } else {
                        // Example: the first draw is held in mDrawResult and the second arrives in
                        // mTmpResult; equal strings save and leave, while different strings flag
                        // an error and stay in the confirmation stage with mDrawResult unchanged.
                        if (mTmpResult.equals(mDrawResult)) {
                            //图案相同，保存
                            modifyDrawPwd();

                            // From login the app goes on to MainActivity; in every other mode the
                            // pattern goes back to the caller under the extra key drawresult with
                            // result code 0.
                            if ("intent_start_login".equals(startType)) {
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                getActivity().startActivity(intent);
                                getActivity().finish();
                            } else {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("drawresult", mDrawResult);
                                intent.putExtras(bundle);
                                getActivity().setResult(0, intent);
                                getActivity().finish();
                            }
                        } else {
                            //图案不相同，重试
                            mTip.setText("请重试");
                            mLockView.setError();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Only the two modes that begin by verifying the stored pattern change the first prompt;
        // other modes keep whatever tip the layout provides.
        if ("intent_start_close_lock".equals(startType)
                ||"intent_start_update_lock".equals(startType)) {
            mTip.setText("请绘制原始图案");
        }
    }

    @Override
    public void onComplete(DrawLockView lockView, String outString) {
        // Each completed pattern replaces any pending one and shows the footer so the user can
        // confirm or redraw.
        mTip.setText("您的解锁图案");
        mFoot.setVisibility(View.VISIBLE);
        mTmpResult = outString;

    }

    /**
     * Saves mDrawResult as the pattern with lockType 1: it inserts a new SettingInfo row when none
     * is returned and otherwise updates the existing data through ContentValues.
     */
    private void modifyDrawPwd() {
        SettingInfo settinginfo = SettingInfo.getSettingInfo();
        if (settinginfo == null) {
            settinginfo = new SettingInfo();
            settinginfo.drawLockScreenPwd = mDrawResult;
            settinginfo.lockType = 1;
            DatabaseUtil.insert(getUserDatabase(), settinginfo);
        } else {
            // UPDATE
            ContentValues contentvalue = new ContentValues();
            contentvalue.put("drawLockScreenPwd", mDrawResult);
            contentvalue.put("lockType", Integer.valueOf(1));
            // The table name is the class's simple name and the column keys mirror the SettingInfo
            // field names; the null where clause updates every row of that table.
            String t = settinginfo.getClass().getSimpleName();
            getUserDatabase().update(t, contentvalue, null, null);
        }
    }
}
