/*
 * A section template that, after the base class reads its XML element, also parses that element's
 * child templates and returns a SectionTemplateView as its layout. The child list is kept only
 * when none of the children is itself a section template.
 */
package com.obmevo.palmhealth.bean;

import android.content.Context;
import android.view.View;

import com.obmevo.framework.bean.BaseTemplate;
import com.obmevo.framework.bean.TemplateList;
import com.obmevo.framework.util.TemplateUtil;
import com.obmevo.palmhealth.widget.SectionTemplateView;

import org.w3c.dom.Element;

/**
 * 章节模板
 * 
 */
public class SectionTemplate extends com.obmevo.framework.bean.SectionTemplate {

	protected TemplateList templates;

	@Override
	public void initTemplate(Element element) {
		super.initTemplate(element);
		templates = TemplateUtil.parseElement(element);
		// 子模板中含有章节模板时不保留子模板
		for (int i = 0; i < templates.size(); i++) {
			BaseTemplate template = templates.get(i);
			if (template instanceof com.obmevo.framework.bean.SectionTemplate) {
				// Clears every child, not just the nested section. The break then stops the loop,
				// since the list is now empty.
				templates.clear();
				break;
			}
		}
	}

	public TemplateList getTemplates() {
		return templates;
	}

	public void setTemplates(TemplateList templates) {
		this.templates = templates;
	}

	@Override
	public View getLayout(Context context) {
		return new SectionTemplateView(context);
	}
}
