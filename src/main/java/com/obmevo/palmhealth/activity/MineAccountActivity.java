/*
 * Shows the signed-in user's stored profile details and lets them replace their avatar image.
 * initView reads the "UserInfo" preferences and fills the text fields only when the login flag is
 * "yes"; the avatar comes from a saved path returned by CommonUtil, otherwise a girl's picture
 * when the stored gender is "女". Tapping the head area opens a popup offering gallery or camera,
 * and either result (request code 0 or 1) goes to cropPhoto, which starts a crop with request code
 * 2. The cropped bitmap is then saved through CommonUtil and displayed. The window is dimmed to
 * 70% opacity while the popup is open and restored when it is dismissed.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.CommonUtil;
import com.obmevo.palmhealth.widget.dialog.PopupDialog;
import com.obmevo.palmhealth.widget.dialog.PopupDialogFactory;

import java.io.File;

public class MineAccountActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_title;
    private ImageView iv_right;
    private ImageButton ib_back;
    private LinearLayout layout;
    private TextView modify_pwd;
    private TextView logout;
    private TextView archives_state_button;
    private LinearLayout head_layout;
    private boolean isPositive = false;
    private TextView tv_phone;
    private String phone;
    private SharedPreferences sp;
    /**
     * Overwritten in initView from preferences; only the exact value "yes" reveals the profile
     * text, and anything else blanks it.
     */
    private String isLogin = "no";
    private String lxdh;//联系电话
    private String xbmc;//性别名称
    private String xm;//姓名
    private String sfzh;//身份证号
    private String jmid;
    private String password;
    private TextView tv_email;
    private TextView tv_name;
    private TextView tv_sfzh;
    private TextView tv_xbmc;
    private ImageView mHeadPortrait;

    @Override
    protected int getLayout() {
        return R.layout.mine_account;
    }

    @Override
    protected void initView() {
        super.initView();
        // Each missing key falls back to an empty string, or "no" for the login flag, so with
        // nothing stored the screen shows as logged out and blank.
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        isLogin = sp.getString("isLogin", "no");
        phone = sp.getString("lxdh","");
        xm = sp.getString("xm","");
        sfzh = sp.getString("sfzh","");
        xbmc = sp.getString("xbmc","");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("账号管理");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        head_layout = (LinearLayout)findViewById(R.id.mine_head) ;
        layout = (LinearLayout) findViewById(R.id.layout);
        archives_state_button = (TextView) findViewById(R.id.archives_state_button);

        tv_phone = (TextView) findViewById(R.id.tv_phone_number);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sfzh = (TextView) findViewById(R.id.tv_sfzh);
        tv_xbmc = (TextView) findViewById(R.id.tv_xbmc);

        mHeadPortrait = (ImageView) findViewById(R.id.head_portrait);
        // A saved avatar path wins over the gender default; with no saved path and any gender
        // other than "女", the layout's own image stays.
        String headphoto = CommonUtil.getHeadPortrait();
        if (headphoto!= null) {
            mHeadPortrait.setImageBitmap(BitmapFactory.decodeFile(headphoto));
        } else if ("女".equals(xbmc)){
            mHeadPortrait.setImageResource(R.drawable.mine_head_girl);
        }

        if(isLogin.equals("yes")){
            tv_phone.setText(phone);
            tv_name.setText(xm);
            tv_sfzh.setText(sfzh);
            tv_xbmc.setText(xbmc);
        }else{
            tv_phone.setText("");
            tv_name.setText("");
            tv_sfzh.setText("");
            tv_xbmc.setText("");
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick sees every click first; here only the back button and the head area are
        // acted on.
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
            case R.id.mine_head:
                popupDialog();
                break;
        }
    }

    private void popupDialog(){
        // The popup spans the display width minus 40 pixels, so 1080 becomes 1040. It wraps its
        // content in height and is anchored to the bottom of layout with a 10 pixel offset.
        Display display = getWindowManager().getDefaultDisplay();
        int popupDialogWidth = display.getWidth();
        popupDialogWidth -= 40;
        final PopupDialog dialog = PopupDialogFactory.getPopupDialog(1, this, popupDialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.showAtLocation(layout, Gravity.BOTTOM, 0, 10);
        dialog.setPopupDialogListener(new PopupDialog.PopupDialogInterface() {
            @Override
            public void onItemClicked(View v, int position) {
            }

            @Override
            public void onPopupDialogItemClicked(View v) {
                // Each choice starts an outside activity whose result returns to onActivityResult
                // under request code 0 for the gallery or 1 for the camera. The dialog is
                // dismissed after any click here, matched or not.
                switch(v.getId()) {
                    case R.id.select_from_photo:
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent, 0);
                        break;
                    case R.id.select_from_camera:
                        Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full photo to head.png in external storage instead
                        // of returning it, so case 1 of onActivityResult reads that same path
                        // back.
                        intent2.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment
                                        .getExternalStorageDirectory(), "head.png")));
                        startActivityForResult(intent2, 1);
                        break;
                }
                dialog.dismiss();
            }

            @Override
            public void onDialogDismiss() {
                // Undoes the 0.7 alpha set when the popup opened.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // Dimming is applied after the popup is shown and its listener attached, so dismissal
        // always has a listener to restore full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes chain: 0 and 1 both feed cropPhoto, which starts request 2. A cancelled
        // pick or capture, meaning any result other than RESULT_OK, ends the chain with no change.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    cropPhoto(intent.getData());
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    File tmp = new File(Environment.getExternalStorageDirectory() + "/head.png");
                    cropPhoto(Uri.fromFile(tmp));
                }
                break;
            case 2:
                // Case 2 checks that data came back rather than resultCode. The cropped image
                // travels in the "data" extra, and a null bitmap leaves the avatar unchanged.
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    Bitmap bitmap = extras.getParcelable("data");
                    if (bitmap != null) {
                        CommonUtil.saveHeadPortait(bitmap);
                        setHeadPortrait(bitmap);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void cropPhoto(Uri uri){
        // Asks a crop activity for a square 1:1 selection scaled to 150 by 150 pixels. Through
        // return-data, the bitmap comes back inside the result intent rather than as a file,
        // arriving under request code 2.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 150);
        cropIntent.putExtra("outputY", 150);
        cropIntent.putExtra("return-data", true);
        startActivityForResult(cropIntent, 2);
    }

    public void setHeadPortrait(Bitmap bitmap){
        mHeadPortrait.setImageBitmap(bitmap);
    }
}
