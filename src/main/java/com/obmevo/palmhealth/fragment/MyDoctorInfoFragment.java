/*
 * Displays a doctor's profile and opens a chat with that doctor through the Hyphenate client. The
 * hosting code passes the doctor's fields in through the setters before the view is built.
 * initView fills the text views and wires the send button, and initData, which needs fortes from
 * initView, loads preferences, the specialty grid, the avatar and the user's own txid. Tapping
 * send logs in with the user's stored hxid and hxpwd, and on success starts ChatActivity with the
 * doctor's id, avatar key, the user's txid and the doctor's name. The avatar and txid arrive
 * through ResultBean callbacks from xUtils requests.
 */
package com.obmevo.palmhealth.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.ChatActivity;
import com.obmevo.palmhealth.interFace.ResultBean;
import com.obmevo.palmhealth.view.CircleImageView;
import com.obmevo.palmhealth.widget.DoctorListItemStatusAdapter;
import com.obmevo.palmhealth.widget.DoctorListItemStatusAdapter.BodyStatusGridItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的医生资料
 *
 */
public class MyDoctorInfoFragment extends BaseFragment {

    private TextView tv_title;
    private ImageView iv_right;
    private ImageButton ib_back;
    private GridView fortes;
    private TextView skilful;

    private CircleImageView head;//头像
    private TextView name;//医生名称
    private TextView duty;//职务
    /**
     * Resource key of the doctor's avatar; it is appended to common/resource/ to fetch the image
     * and is passed to the chat as uesrImage.
     */
    private String txtbid;//头像
    private TextView institutions;//机构
    private String jg;//机构
    private String doctorName;//医生姓名
    private String doctorHxid;//医生环信ID
    private String doctorDuty;//医生职务
    private String sc;//擅长
    private TextView sendMsg;//发送消息

    private DoctorListItemStatusAdapter statusAdapter;
    /**
     * The logged-in user's own account and password, not the doctor's; hxid is read in initData
     * and hxpwd on every tap.
     */
    private String hxid,hxpwd;
    private Boolean hxState;
    private SharedPreferences sp;
    /**
     * Filled asynchronously by gethxById and stays null until that response arrives, so a tap
     * before then sends a null myImage to the chat.
     */
    private String txid;

    private TextView qyys;//签约医生

    @Override
    protected int getLayout() {
        return R.layout.my_doctor_info;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        initTitle();
        head = (CircleImageView) v.findViewById(R.id.head);
        name = (TextView) v.findViewById(R.id.name);
        qyys = (TextView) v.findViewById(R.id.qyys);
        duty = (TextView) v.findViewById(R.id.duty);
        institutions = (TextView) v.findViewById(R.id.institutions);
        fortes = (GridView) v.findViewById(R.id.fortes);
        sendMsg = (TextView) v.findViewById(R.id.send_msg);
        skilful = (TextView) v.findViewById(R.id.doctorsc);

        // The setters must have run before this point, or the views show nothing. duty is set raw
        // here and then overwritten by judgeString below, so the string "null" ends up as empty
        // text.
        name.setText(doctorName);
        duty.setText(doctorDuty);
        skilful.setVisibility(View.GONE);
        judgeString(institutions,jg);
        judgeString(duty,doctorDuty);

        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sp is assigned in initData, so taps rely on initData having run; the password is
                // reread on each tap, so a value saved later is used.
                hxState = sp.getBoolean("hxstate",false);
                hxpwd = sp.getString("hxpwd","");
                loginEase(hxid,hxpwd);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        hxid = sp.getString("hxid", "");

        DoctorListItemStatusAdapter mBodyStatusAdapter = new DoctorListItemStatusAdapter(getActivity());
        fortes.setAdapter(mBodyStatusAdapter);

        // judgeSC returns null for an empty or "null" specialty, and in that case the adapter is
        // left without items.
        List<BodyStatusGridItem> bodyStatusData = judgeSC(sc);
        if (bodyStatusData != null) {
            mBodyStatusAdapter.updateBodyStatusItems(bodyStatusData);
        }

        // Without an avatar key no request is made, and the head view keeps its layout image.
        if (!TextUtils.isEmpty(txtbid)){
            String urlString = App.getUrl() + "common/resource/" + txtbid;
            getImage(urlString, new ResultBean<Bitmap>() {

                @Override
                public void setData(Bitmap data) {
                    if (data != null) {
                        head.setImageBitmap(data);
                    }
                }
            });
        }
        Log.e("TTTG", "doctorHxid:" + doctorHxid);

        // Looks up the txid for the user's own hxid, not for the doctor's.
        gethxById(hxid, new ResultBean<String>() {
            @Override
            public void setData(String data) {
                txid = data;
            }
        });
    }

    private List<BodyStatusGridItem> judgeSC(String sc) {
        List<BodyStatusGridItem> bodyStatusData = null;
        // For sc "高血压,糖尿病" the list gets two entries, both the same tmp object with the same
        // drawable; text containing neither word gives an empty list rather than null.
        if (TextUtils.isEmpty(sc) || "null".equals(sc)) {

        } else {
            bodyStatusData = new ArrayList<BodyStatusGridItem>();
            BodyStatusGridItem tmp = new BodyStatusGridItem();
            if (sc.contains("高血压")) {
                tmp.backgroud = R.drawable.doctor_sugar;
                bodyStatusData.add(tmp);
            }
            if (sc.contains("糖尿病")) {
                tmp.backgroud = R.drawable.doctor_sugar;
                bodyStatusData.add(tmp);
            }
        }
        return bodyStatusData;
    }

    /**
     * Sets the header text, hides the right icon and makes the back button finish the hosting
     * activity.
     */
    private void initTitle() {
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_title.setText("详细资料");
        iv_right = (ImageView) v.findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) v.findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    public void setJg(String jg) {
        this.jg = jg;
    }

    public void setTxtbid(String txtbid) {
        this.txtbid = txtbid;
    }

    public void setDoctorName(String name) {
        this.doctorName = name;
    }

    public void setHxId(String hxid) {
        this.doctorHxid = hxid;
    }

    public void setDuty(String duty) {
        this.doctorDuty = duty;
    }


    public void setSc(String sc) {
        this.sc = sc;
    }


    /**
     * Treats both an empty value and the literal string "null" as missing; for example, jg "null"
     * clears the view instead of showing the word.
     */
    private void judgeString(TextView textView,String msg){
        if (!TextUtils.isEmpty(msg) && !"null".equals(msg) ){
            textView.setText(msg);
        }else {
            textView.setText("");
        }
    }

    private void loginEase(String account,String password){
        // The dialog cannot be closed by tapping outside it; it is dismissed in both the success
        // and error callbacks.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("MyDoctorInfoFragment", "EMClient.getInstance().onCancel");
            }
        });
        pd.setMessage(getString(R.string.Is_landing));
        pd.show();
        EMClient.getInstance().login(account,password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Records the successful login in preferences under hxstate; this is written even
                // if the fragment has already been detached.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("hxstate",true);
                editor.commit();
                Log.d("MyDoctorInfoFragment","Ease登录成功");
                pd.dismiss();
                // The callback may arrive after the fragment is detached; returning then avoids
                // calling getActivity() and startActivity() on a fragment with no host.
                if (!isAdded()) {
                    return;
                }
                //携带聊天对象的ID跳转到聊天页面
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // userId carries the doctor's id, not the account just used to log in; myImage is
                // the txid fetched in initData.
                intent.putExtra("userId",doctorHxid);
                intent.putExtra("uesrImage",txtbid);
                intent.putExtra("myImage",txid);
                intent.putExtra("doctorName", doctorName);
                startActivity(intent);
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                Log.e("MyDoctorInfoFragment",s);
                pd.dismiss();
                // On any login failure the dialog closes and an account is created with the same
                // credentials. A createAccount failure is only printed, and the login is not
                // retried.
                try {
                    EMClient.getInstance().createAccount(account,password);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 获取图片
     *
     * @param url
     * @param resultBean
     */
    private void getImage(String url, final ResultBean<Bitmap> resultBean) {
        // The same placeholder image is used while loading and on failure.
        ImageOptions options = new ImageOptions.Builder().setFailureDrawableId(R.drawable.health_education_detail_temp_image)
                .setLoadingDrawableId(R.drawable.health_education_detail_temp_image).build();
        x.image().loadDrawable(url, options, new Callback.CommonCallback<Drawable>() {

            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Drawable arg0) {
                // The drawable is cast to BitmapDrawable so that a Bitmap can be handed to the
                // caller; errors and cancellation are ignored, so resultBean is not called in
                // those cases.
                BitmapDrawable bd = (BitmapDrawable) arg0;
                Bitmap bit = bd.getBitmap();
                resultBean.setData(bit);
            }
        });
    }

    private void gethxById(String hxid, final ResultBean<String> resultBean) {
        String url = App.getUrl()+"yhzx/hxxxById/"+hxid;
        RequestParams params = new RequestParams(url);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Log.e("MyDoctorInfoFragment","gethxByIdError:"+arg0.getMessage());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    // Only code "0" reports a value. optString gives an empty string if result
                    // lacks txid, while a missing code or result throws JSONException, which is
                    // only printed.
                    if ("0".equals(code)){
                        String txid = object.getJSONObject("result").optString("txid");
                        resultBean.setData(txid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
