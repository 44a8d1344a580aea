/*
 * Shows the user's own page: a header with either the stored name or a login prompt, an avatar,
 * and a set of entries that open other screens. initView reads the login flag and profile fields
 * from the UserInfo preferences once and draws the header through refreshList. Each onResume after
 * the first rereads the name, login flag and sex and redraws the header. onClick sends a
 * logged-out user to the login screen with a numeric from code for the tapped entry. Otherwise it
 * opens that entry's own screen, reading jmid from the same preferences at tap time.
 */
package com.obmevo.palmhealth.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.IdearReportActivity;
import com.obmevo.palmhealth.activity.LineupWebActivity;
import com.obmevo.palmhealth.activity.LoginActivity;
import com.obmevo.palmhealth.activity.MenZhenActivity;
import com.obmevo.palmhealth.activity.MineAccountActivity;
import com.obmevo.palmhealth.activity.MineHealthActivity;
import com.obmevo.palmhealth.activity.MyOrderActivity;
import com.obmevo.palmhealth.activity.SettingActivity;
import com.obmevo.palmhealth.dialog.TwoDCodeDialog;
import com.obmevo.palmhealth.util.CommonUtil;
import com.obmevo.palmhealth.view.CircleImageView;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView mine_head;
    private LinearLayout mine_account;
    private LinearLayout mine_settings;
    private LinearLayout mine_idea;
    private LinearLayout mine_appoinment;
    private LinearLayout myMenZhen;
    private LinearLayout mine_report;
    private LinearLayout ll_login_register;
    private TextView tv_phone;
    private LinearLayout myEvent;
    private LinearLayout paiduijiaohao;
    /**
     * Display name read from the xm key, shown in place of the login prompt when the user is
     * logged in.
     */
    private String account;

    private SharedPreferences sp;
    /**
     * Login flag from the isLogin key, defaulting to no. refreshList and setData treat only yes as
     * logged in, while onClick treats only no as logged out.
     */
    private String denglu_zhangtai;
    private String isLogin;
    /**
     * True until the first onResume, which skips rereading because initView has just read the same
     * values.
     */
    private boolean isFirst = true;
    private String grdabz;
    private String xb;
    private String sfzh;

    @Override
    protected int getLayout() {
        return R.layout.mine;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        mine_head = (CircleImageView) v.findViewById(R.id.avatar);
        mine_appoinment = (LinearLayout) v.findViewById(R.id.mine_appoinment);
        mine_account = (LinearLayout) v.findViewById(R.id.mine_account);
        mine_settings = (LinearLayout) v.findViewById(R.id.mine_settings);
        mine_idea = (LinearLayout) v.findViewById(R.id.mine_idea);
        myMenZhen = (LinearLayout) v.findViewById(R.id.mine_menzhen);
        tv_phone = (TextView) v.findViewById(R.id.phone_number);
        ll_login_register = (LinearLayout) v.findViewById(R.id.mine_login_register);
        myEvent = (LinearLayout) v.findViewById(R.id.mine_event);
        paiduijiaohao = (LinearLayout) v.findViewById(R.id.paiduijiaohao);
        // 读取登录用户信息
        sp = getActivity().getSharedPreferences("UserInfo", 0);
        // The preferences opened just above stay in sp, so onClick can later read jmid from them
        // without opening them again.
        isLogin = sp.getString("isLogin", "no");

        account = sp.getString("xm", "");
        grdabz = sp.getString("grdabz", "");
        xb = sp.getString("xb", "");
        sfzh = sp.getString("sfzh", "");
        // Reads the same key as isLogin. The other methods read this copy, not isLogin.
        denglu_zhangtai = sp.getString("isLogin", "no");
        System.out.print("账号2:" + account);
        System.out.print("登录状态2:" + denglu_zhangtai);
        // Draws the header at once, so the first screen matches the stored state before any resume
        // happens.
        refreshList();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        } else {
            // This local sp shadows the field. Only name, login flag and sex are reread here;
            // grdabz and sfzh keep their initView values.
            SharedPreferences sp = getActivity().getSharedPreferences("UserInfo",
                    0);
            account = sp.getString("xm", "");
            denglu_zhangtai = sp.getString("isLogin", "no");
            xb = sp.getString("xb", "");
            refreshList();
        }

    }

    /**
     * Sets only the header text and its clickability. Unlike refreshList, it leaves the avatar as
     * it is.
     */
    protected void setData() {
        if ("yes".equals(denglu_zhangtai)) {
            tv_phone.setText(account);
            ll_login_register.setClickable(false);

        } else {
            tv_phone.setText("登录/注册");
            ll_login_register.setClickable(true);
        }
    }

    private void refreshList() {
        // Sex defaults to 1 and stays 1 when xb is empty or not a number. For example, xb = ""
        // gives the default head and xb = "2" gives the girl head below.
        int sex = 1;
        try {
            sex = Integer.parseInt(xb);
        } catch (Exception e) {
        }
        if ("yes".equals(denglu_zhangtai)) {
            tv_phone.setText(account);
            ll_login_register.setClickable(false);

            // A stored head portrait path takes priority over the sex-based drawables, which are
            // used only when it is null.
            String headphoto = CommonUtil.getHeadPortrait();
            if (headphoto != null) {
                mine_head.setImageBitmap(BitmapFactory
                        .decodeFile(headphoto));
            } else {
                if (sex == 2) {
                    mine_head.setImageResource(R.drawable.mine_head_girl);
                } else {
                    mine_head.setImageResource(R.drawable.mine_head);
                }
            }

        } else {
            tv_phone.setText("登录/注册");
            ll_login_register.setClickable(true);
            // A logged-out user always gets the default head, whatever the stored sex.
            mine_head.setImageResource(R.drawable.mine_head);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the view id picks the target screen.
        super.onClick(v);
        // Stays null for the dialog entry and for unknown ids, so no activity is started for them.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.mine_login_register:
                intent = new Intent(this.getActivity(), LoginActivity.class);
                break;
            case R.id.mine_account:
                // Each guarded entry passes its own from code to the login screen: 8 here, 9 for
                // appointments, 7 for outpatient, 11 for both queue and settings, 6 for events and
                // 12 for ideas.
                if ("no".equals(denglu_zhangtai)) {
                    intent = new Intent(this.getActivity(), LoginActivity.class);
                    intent.putExtra("from", 8);
                } else {
                    intent = new Intent(this.getActivity(),
                            MineAccountActivity.class);
                }
                break;
            case R.id.mine_guanzhuwomen:
                // This entry shows a dialog instead of starting an activity and has no login
                // check, so it also works when logged out.
                TwoDCodeDialog dCodeDialog = new TwoDCodeDialog(
                        getActivity());
                dCodeDialog.show();
                break;
            case R.id.mine_appoinment:
                if (denglu_zhangtai.equals("no")) {
                    intent = new Intent(this.getActivity(), LoginActivity.class);
                    intent.putExtra("from", 9);
                } else {
                    intent = new Intent(this.getActivity(),
                            MyOrderActivity.class);
                }
                break;
            case R.id.mine_menzhen:

                if (denglu_zhangtai.equals("no")) {
                    intent = new Intent(this.getActivity(), LoginActivity.class);
                    intent.putExtra("from", 7);
                } else {
                    // jmid is read at tap time, so a value saved after this fragment was created
                    // is still picked up.
                    String jmid = sp.getString("jmid", "");
                    intent = new Intent(this.getActivity(), MenZhenActivity.class);
                    Bundle bundle = new Bundle();
                    // The bundle tells MenZhenActivity the caller is MineFragment and passes jmid
                    // along with type "2".
                    bundle.putString("value", "MineFragment");
                    bundle.putString("jmid", jmid);
                    bundle.putString("type", "2");
                    intent.putExtras(bundle);
                }
                break;
            case R.id.paiduijiaohao:
                if ("no".equals(denglu_zhangtai)) {
                    intent = new Intent(this.getActivity(), LoginActivity.class);
                    intent.putExtra("from", 11);
                } else {
                    String jmid = sp.getString("jmid", "");
                    intent = new Intent(this.getActivity(), LineupWebActivity.class);
                    // The queue page gets jmid as a plain extra rather than inside a bundle.
                    intent.putExtra("jmid", jmid);
                }

                break;
            case R.id.mine_event:
                if (denglu_zhangtai.equals("no")) {
                    intent = new Intent(this.getActivity(), LoginActivity.class);
                    intent.putExtra("from", 6);
                } else {
                    intent = new Intent(this.getActivity(), MineHealthActivity.class);
                }
                break;
            case R.id.mine_settings:
                if ("no".equals(denglu_zhangtai)) {
                    intent = new Intent(this.getActivity(), LoginActivity.class);
                    intent.putExtra("from", 11);
                } else {
                    intent = new Intent(this.getActivity(), SettingActivity.class);
                }
                break;
            case R.id.mine_idea:
                if ("no".equals(denglu_zhangtai)) {
                    intent = new Intent(this.getActivity(), LoginActivity.class);
                    intent.putExtra("from", 12);
                } else {
                    intent = new Intent(this.getActivity(),
                            IdearReportActivity.class);
                }
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

}
