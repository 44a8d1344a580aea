/*
 * Shows one appointment, either as a report page in a WebView or as queue details in text views,
 * depending on the "flag" extra. initView binds the views and calls setData, which reads every
 * extra into fields and shows one layout while hiding the other. In the web case, the report type
 * comes from the project name and the patient's age at the visit, and the URL combines it with the
 * appointment id.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.DateUtil;
import com.obmevo.palmhealth.widget.WWebView;

import java.util.HashMap;

public class WaitPreviewActivity extends BaseActivity {

	private TextView hzqh;// 患者号码
	private TextView examine_project;// 检查项目
	private TextView current_num;// 当前等到号码
	private TextView tv_name;
	private HashMap<String, String> dataMap;
	private ImageView iv_right;
	private LinearLayout houzhenpre_ll;
	/* 床边预览 */
	private WWebView webview;
	private String flag, xm, hzhm, yyxmmc, sfzh, yyrq, dqhzhm;

	@Override
	protected int getLayout() {
		return R.layout.waitpreview;
	}
	@Override
	protected void initView() {
		super.initView();
		hzqh = (TextView) findViewById(R.id.hzqh);
		current_num = (TextView) findViewById(R.id.current_num);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_name = (TextView) findViewById(R.id.tv_name);
		examine_project = (TextView) findViewById(R.id.examine_project);
		houzhenpre_ll = (LinearLayout) findViewById(R.id.houzhenpre_ll);
		webview = (WWebView) findViewById(R.id.webview);
		// 4 is the value of View.INVISIBLE, so the header image keeps its space but is not drawn.
		iv_right.setVisibility(4);
		setData();

	}

	private void setData() {
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");// 预约单号
		hzhm = intent.getStringExtra("hzhm");// 患者号码
		yyxmmc = intent.getStringExtra("yyxmmc");// 预约项目名称
		xm = intent.getStringExtra("xm");// 姓名
		flag = intent.getStringExtra("flag");// 1为床边预览
		sfzh = intent.getStringExtra("sfzh");
		yyrq = intent.getStringExtra("yyrq");// 预约日期
		dqhzhm = intent.getStringExtra("dqhzhm");// 当前号码
		// flag must be supplied; "1" selects the web report and any other value selects the queue
		// details.
		if (flag.equals("1")) {
			houzhenpre_ll.setVisibility(LinearLayout.GONE);
			webview.setVisibility(WebView.VISIBLE);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setBuiltInZoomControls(true);
			// This needs sfzh to be at least 14 characters and yyrq at least 10 with separators at
			// positions 4 and 7, so a yyyy-MM-dd date becomes yyyyMMdd.
			String temp = sfzh.substring(6, 14);// 身份证出生日期
			String Pressingdate = yyrq.substring(0, 4) + yyrq.substring(5, 7)
					+ yyrq.substring(8, 10);// 就诊时就诊日期用于传参
			double am = DateUtil.getDifferData(temp, Pressingdate);
			// The cast applies before the division, so am = 1200 gives tempam 3 and tempam2 (1200
			// % 365) / 30 = 3, while am = 800 gives tempam 2.
			int tempam = (int) am / 365;
			int tempam2 = ((int) am % 365) / 30;// 算月数
			int bglx = 0;
			// bglx always ends as 1, 2 or 3: an exact project-name match gives 1; otherwise tempam
			// of 3 or more gives 3 and anything lower gives 2.
			if ("孕妇检查".equals(yyxmmc)) {
				bglx = 1;// 产检
			} else {
				if (tempam >= 3) {
					bglx = 3;// 体检
				} else if (tempam < 3) {
					bglx = 2;// 婴幼儿
				}
			}
			String url = App.getUrl() + "yyjdbg?bglx=" + bglx + "&yyid=" + id;
			webview.getSettings().setDefaultTextEncodingName("utf-8");
			Log.i("TTTG", "setData:URL== " + url);
			webview.loadUrl(url);
		} else {
			webview.setVisibility(WebView.GONE);
			houzhenpre_ll.setVisibility(LinearLayout.VISIBLE);
			current_num.setText(dqhzhm);
			hzqh.setText(hzhm);
			tv_name.setText(xm);
			examine_project.setText(yyxmmc);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		default:
			break;
		}
	}

}
