/*
 * Shows one visit record as titled sections. The JSON array text passed under
 * INTENT_MEDICAL_INFORMATION is read at element 0. Every template from medical_information.xml
 * looks up its name there to fill valueMap. The outer Adapter makes one row per SectionTemplate,
 * and each row hosts a nested ListView whose ChildAdapter lists the templates following that
 * section as label, value and unit.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.framework.bean.BaseTemplate;
import com.obmevo.framework.bean.InputTemplate;
import com.obmevo.framework.bean.SectionTemplate;
import com.obmevo.framework.util.TemplateUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalInformationDetailActivity extends BaseActivity {
	
	/**
	 * Extra key shared with MedicalInformationActivity, which puts the raw getDocument reply under
	 * it.
	 */
	public static final String INTENT_MEDICAL_INFORMATION = "medical information";
	
	private String medicalInformation;
	
	/**
	 * Maps template name to record value; optString stores an empty string for keys the record
	 * lacks, so lookups by a template's name never give null.
	 */
	private Map<String, String> valueMap;
	
	private Adapter adapter;
	
	private ListView lvList;

	@Override
	protected void initParams(Bundle bundle) {
		medicalInformation = bundle.getString(INTENT_MEDICAL_INFORMATION);
	}
	
	@Override
	protected int getLayout() {
		return R.layout.activity_medical_information_detail;
	}
	
	@Override
	protected void initView() {
		super.initView();
		lvList = (ListView) findViewById(R.id.medical_information_list);

        View vHeader = new View(this);
        lvList.addHeaderView(vHeader);

        View vFooter = new View(this);
        lvList.addFooterView(vFooter);
	}
	
	@Override
	protected void initData() {
		try {
			valueMap = new HashMap<>();
			List<BaseTemplate> templates = TemplateUtil.parseAssetsFile(this, "medical_information.xml");
			// Only the first object of the array is read; if parsing fails the adapter is never
			// set and the list stays empty.
			JSONObject jsonObject = new JSONArray(medicalInformation).getJSONObject(0);
			for (BaseTemplate template : templates) {
				valueMap.put(template.name, jsonObject.optString(template.name));
			}

			adapter = new Adapter(templates);
			lvList.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class Adapter extends BaseAdapter<View, SectionTemplate> {
		
		private List<SectionTemplate> sectionTemplates;

        private List<ChildAdapter> childAdapters;
		
		/**
		 * Groups the flat template list by section. Each SectionTemplate closes the group of plain
		 * templates seen since the previous section and starts a new one. At least one
		 * SectionTemplate is required, since remove(0) below needs an element.
		 */
		public Adapter(List<BaseTemplate> templates) {
            childAdapters = new ArrayList<>();
            sectionTemplates = new ArrayList<>();
            List<BaseTemplate> absTemplates = new ArrayList<>();
            for (BaseTemplate template : templates) {
                if (template instanceof SectionTemplate) {
                    sectionTemplates.add((SectionTemplate) template);
                    childAdapters.add(new ChildAdapter(absTemplates));
                    absTemplates = new ArrayList<>();
                } else {
                    absTemplates.add(template);
                }
            }
            // the first child list holds the entries before the first section
            childAdapters.remove(0);
            // Appending the last group aligns the two lists. For [A, S1, b, c, S2, d] the loop
            // builds groups [A] and [b, c]; removing the first and appending [d] gives S1→[b, c]
            // and S2→[d].
            childAdapters.add(new ChildAdapter(absTemplates));
		}

        @Override
		public List<SectionTemplate> getItems() {
			return sectionTemplates;
		}

		@Override
		protected View getLayout() {
			return MedicalInformationDetailActivity.this.inflate(R.layout.medical_information_item);
		}

		@Override
		protected void initView(int position, View v, ViewGroup parent, SectionTemplate item) {
			TextView tvTitle = (TextView) v.findViewById(R.id.medical_information_item_title);
            ListView lvList = (ListView) v.findViewById(R.id.medical_information_item_list);
			tvTitle.setText(item.label);
            // One position indexes both sectionTemplates and childAdapters, which the constructor
            // keeps equal in length and order.
            lvList.setAdapter(childAdapters.get(position));
		}
	}

    /**
     * Rows for one section; only InputTemplate entries get label and value text, and other entries
     * leave the row as inflated.
     */
    private class ChildAdapter extends BaseAdapter<View, BaseTemplate> {

        private List<BaseTemplate> templates;

        public ChildAdapter(List<BaseTemplate> templates) {
            this.templates = templates;
        }

        @Override
        public List<BaseTemplate> getItems() {
            return templates;
        }

        @Override
        protected View getLayout() {
            return MedicalInformationDetailActivity.this.inflate(R.layout.medical_information_item_child);
        }

        @Override
        protected void initView(int position, View v, ViewGroup parent, BaseTemplate item) {
            TextView tvTitle = (TextView) v.findViewById(R.id.medical_information_item_child_title);
            TextView tvText = (TextView) v.findViewById(R.id.medical_information_item_child_text);

            if (item instanceof InputTemplate) {
                tvTitle.setText(item.label + "：");
                String text = valueMap.get(item.name);
                // A unit, when set, is appended directly; for example, value "36.5" with unit "℃"
                // shows "36.5℃".
                if (((InputTemplate) item).unit != null) {
                    text += ((InputTemplate) item).unit;
                }
                tvText.setText(text);
            }
        }
    }
}
