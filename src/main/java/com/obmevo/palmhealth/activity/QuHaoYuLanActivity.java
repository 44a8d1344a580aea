/*
 * Previews a booked appointment before a number is taken: booking details from intent extras fill
 * the text views. The id extra is drawn as a QR code and as a one-dimensional barcode, and is also
 * shown as the verification code. A non-empty hzhm extra switches to the already-taken panel,
 * which shows that number and qhrq and strikes through the verification code; otherwise the code
 * panel stays. initView looks up every view first and then calls getData, which needs those views
 * in place.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.QRCodeUtils;

/**
 * 预约取号后提示界面
 */

public class QuHaoYuLanActivity extends BaseActivity {
    private TextView tv_title;
    private ImageButton ib_back;
    private ImageView iv_right;
    private ImageView oneDimCode;
    private Intent intent;
    private TextView orderType;
    private TextView tvArea;
    private TextView tvOrderDate;
    private TextView tvName;
    private TextView tvOrderTime;
    private TextView tvYanZhengMa;
    private ImageView twoDimCode;
    private String xm;
    private String yyxmmc;
    private String yyrq;
    private String jgmc;
    private String yuyue_time;
    //已取过号所用到的服务或展示的界面
    private TextView houiv_number;
    private TextView tv_quhao_date;
    private LinearLayout my_code_ll;
    private LinearLayout my_qrcode_ll;
    private String qhrq;
    private String hzhm;
    private String id;

    @Override
    protected int getLayout() {
        return R.layout.activity_quhaoyulan;
    }

    /**
     * Called only at the end of initView; every view it writes to must already be found.
     */
    private void getData() {
        intent = getIntent();
        xm = intent.getStringExtra("xm");
        yyxmmc = intent.getStringExtra("yyxmmc");
        yyrq = intent.getStringExtra("yyrq");
        jgmc = intent.getStringExtra("jgmc");
        yuyue_time = intent.getStringExtra("yuyue_time");
        id = intent.getStringExtra("id");
        qhrq = intent.getStringExtra("qhrq");
        hzhm = intent.getStringExtra("hzhm");
        tvOrderDate.setText(yyrq);

        tv_title.setText("取号预览");
        orderType.setText(yyxmmc);
        tvArea.setText(jgmc);
        tvName.setText(xm);
        tvOrderTime.setText(yuyue_time);
        // Each bitmap is sized from its image view's layout width and height.
        ViewGroup.LayoutParams layoutParams = twoDimCode.getLayoutParams();
        ViewGroup.LayoutParams oneLayoutParams = oneDimCode.getLayoutParams();
        // The same id string feeds the text, the QR image and the barcode, so all three show one
        // value.
        tvYanZhengMa.setText(id);
        twoDimCode.setImageBitmap(QRCodeUtils.getNewIntance().createQRImage(id, layoutParams.width, layoutParams.height));
        oneDimCode.setImageBitmap(QRCodeUtils.getNewIntance().CreateOneDCode(id, oneLayoutParams.width, oneLayoutParams.height));
        // hzhm must be non-null; an empty string means no number has been taken yet.
        if (!hzhm.equals("")) { //说明已经自动取过号
            // The two panels swap: my_code_ll shows the taken number and date, and my_qrcode_ll is
            // hidden.
            my_code_ll.setVisibility(View.VISIBLE);
            my_qrcode_ll.setVisibility(View.GONE);
            houiv_number.setText(hzhm);
            tv_quhao_date.setText(qhrq);
            tvYanZhengMa.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//添加中划线

        } else { //没取过号，涉及服务展示的验证码
            my_qrcode_ll.setVisibility(View.VISIBLE);
            my_code_ll.setVisibility(View.GONE);
            //显示展示的二维码
        }
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title = (TextView) findViewById(R.id.tv_title);
        orderType = (TextView) findViewById(R.id.order_type);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        twoDimCode = (ImageView) findViewById(R.id.twodim_code);
        tvYanZhengMa = (TextView) findViewById(R.id.tv_yanzhengma);
        tvOrderDate = (TextView) findViewById(R.id.tv_order_date);
        //自动取号需要加上的view
        houiv_number = (TextView) findViewById(R.id.houiv_number);
        tv_quhao_date = (TextView) findViewById(R.id.tv_quhao_date);
        oneDimCode = (ImageView) findViewById(R.id.onedim_code);
        my_code_ll = (LinearLayout) findViewById(R.id.my_code_ll);
        my_qrcode_ll = (LinearLayout) findViewById(R.id.my_qrcode_ll);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        getData();

    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every click before the back check.
        super.onClick(v);
        switch (v.getId()) {
            // When the back button's click reaches this handler, it finishes the screen.
            case R.id.ib_back:
                finish();
                break;
            default:
                break;
        }
    }
}
