/*
 * Shows one child health record in a template form chosen by the record's "jclx" value. The detail
 * JSON and title come from ChildArchivesActivity. initData puts the adapter in mode 2 and supplies
 * the record's fields as a map.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;

import com.obmevo.framework.bean.TemplateList;
import com.obmevo.framework.util.JsonUtil;
import com.obmevo.palmhealth.util.TemplateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 儿童保健档案详情
 */
public class ChildArchivesDetailActivity extends BaseTemplateListActivity {
    //从儿童保健档案的第一页的list中点击选择其中的某一个，将选中需要查看内容传到此页
	private String title;    //儿童保健档案名称
    private String detail;   //模板对应的内容


	@Override
	protected void initParams(Bundle params) {
		super.initParams(params);
		title = params.getString("title");

		detail = params.getString("detail");
	}
	@Override
	protected void initView() {
		super.initView();
		setTitle(title);//儿童保健档名称
	}


	@Override
	protected TemplateList getTemplateList() {
		TemplateList tl = null;
		String[] xmls = {"eb_xse.xml","eb_sf1.xml","eb_sf2.xml","eb_sf3.xml"};//模板的名称
		try {
            String jclx = new JSONObject(detail).getString("jclx");//根据jclx的值判断是什么模板
			// jclx is a 1-based index into xmls, so "1" selects eb_xse.xml and "2" selects
			// eb_sf1.xml; values outside "1" to "4" do not map to a template.
			tl = TemplateUtil.parseAssetsFile(this,xmls[Integer.parseInt(jclx)-1]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tl;
	}
	@Override
	protected void initData() {
		super.initData();
		adapter.setMode(2);
		adapter.setOutMap(JsonUtil.getMap(detail));
	}

}
