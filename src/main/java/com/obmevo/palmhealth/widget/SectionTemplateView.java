/*
 * Shows a section template as a nested ListView of its child templates. A second TemplateAdapter
 * is built over those children and given the outer adapter's out map and mode.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.widget.ListView;

import com.obmevo.framework.bean.SectionTemplate;
import com.obmevo.framework.widget.BaseTemplateView;
import com.obmevo.framework.widget.TemplateAdapter;
import com.obmevo.palmhealth.R;

public class SectionTemplateView extends BaseTemplateView<SectionTemplate> {

	private ListView lvList;
	private TemplateAdapter childAdapter;

	public SectionTemplateView(Context context) {
		super(context);
	}

	@Override
	public int getlayout() {
		return R.layout.childarchives_detail_item;
	}

	@Override
	public void initView(TemplateAdapter adapter, String info,
			SectionTemplate template) {
		super.initView(adapter, info, template);
		lvList = (ListView) findViewById(R.id.template_list_list);
		// Casts to the app's SectionTemplate subclass to read its child templates; any other
		// template type throws ClassCastException here.
		childAdapter = new TemplateAdapter(getContext(), ((com.obmevo.palmhealth.bean.SectionTemplate)template)
				.getTemplates());
		childAdapter.setOutMap(adapter.getOutMap());
		childAdapter.setMode(adapter.getMode());
		lvList.setAdapter(childAdapter);
	}

}
