/*
 * Shows one maternal record received as the "maternaldetail" parcelable. The record is laid out
 * with a template asset chosen from its type and fslb, and the values come from the record's JSON.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;

import com.obmevo.framework.bean.TemplateList;
import com.obmevo.framework.util.JsonUtil;
import com.obmevo.palmhealth.bean.Maternal;
import com.obmevo.palmhealth.util.TemplateUtil;

/**
 * @description
 *	妈妈文件详情
 */
public class MaternalFileDetailActivity extends BaseTemplateListActivity {
	
	private Maternal maternal;
	
	@Override
	protected void initParams(Bundle bundle) {
		super.initParams(bundle);
		maternal = bundle.getParcelable("maternaldetail");
	}
	
	@Override
	protected TemplateList getTemplateList() {
		// RHM3_FB_CQSFFW and RHM3_FB_FMDJ each have one template; any other type is picked by
		// fslb, and any value other than "1" or "2" falls through to maternal_ch3.xml.
		if (maternal.type.equals("RHM3_FB_CQSFFW")) {
			return TemplateUtil.parseAssetsFile(this, "fb_cq.xml");
		} else if(maternal.type.equals("RHM3_FB_FMDJ")) {
			return TemplateUtil.parseAssetsFile(this, "fb_cs.xml");
		} else if(maternal.fslb.equals("1")) {
            return TemplateUtil.parseAssetsFile(this, "fb_ch.xml");
        } else if(maternal.fslb.equals("2")) {
            return TemplateUtil.parseAssetsFile(this, "maternal_ch2.xml");
        } else {
            return TemplateUtil.parseAssetsFile(this, "maternal_ch3.xml");
        }
	}
	
	@Override
	protected void initData() {
		super.initData();
		// Values come from maternal.msg, the record JSON, parsed into a map by JsonUtil.getMap.
		adapter.setMode(2);
		adapter.setOutMap(JsonUtil.getMap(maternal.msg));
	}

}
