/*
 * Fills the inspection report screen inherited from InspectionActivity using the JSON string in
 * inspection. The header texts come from the first entry of "jcmxlist", the grid from the nested
 * "jcxx" object, and the list from every "jcmxlist" entry.
 */
package com.obmevo.palmhealth.activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInspectionActivity extends InspectionActivity {

	@Override
	protected void initData() {
		try {
			JSONObject jcxx = new JSONObject(inspection);
			JSONArray jcmxlist = jcxx.getJSONArray("jcmxlist");
			// An empty "jcmxlist" makes getJSONObject(0) throw; the catch below then leaves every
			// view and adapter unset.
			JSONObject jyxx = jcmxlist.getJSONObject(0);
			tvName.setText(jyxx.optString("JCXMMC"));
			tvSubmitDoctor.setText("送检医生：" + jyxx.optString("SJYSXM"));
			tvSubmitDate.setText("开单日期：" + formatDate(jyxx.optString("KDRQ")));
			tvInspectionDoctor.setText("检验医生：" + jyxx.optString("JYYSXM"));
			tvReportDoctor.setText("报告医生：" + jyxx.optString("BGYSXM"));
			tvInspectionDate.setText("检查日期：" + formatDate(jyxx.optString("JCRQ")));
			tvReportDate.setText("报告日期：" + formatDate(jyxx.optString("BGRQ")));
			gridAdapter = new GridAdapter(jcxx.getJSONObject("jcxx"));
			gvGrid.setAdapter(gridAdapter);
			listAdapter = new ListAdapter(jcmxlist);
			lvList.setAdapter(listAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class ListAdapter extends InspectionActivity.ListAdapter {
		public ListAdapter(JSONArray jcxx) {
			try {
				super.items = new ArrayList<>();
				// getString throws on a missing key, which ends the loop; rows added before that
				// stay in the list.
				for (int i = 0; i< jcxx.length(); i++) {
					JSONObject item = jcxx.getJSONObject(i);
					Item jcxmjg = new Item();
					jcxmjg.name = item.getString("JCMC");
					jcxmjg.result = item.getString("JCJGMC");
					jcxmjg.range = item.getString("CKFW");
					jcxmjg.unit = item.getString("JLDW");
					super.items.add(jcxmjg);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
