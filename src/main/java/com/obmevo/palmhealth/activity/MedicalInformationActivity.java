/*
 * Lists visit records. For each document in the "document list" bundle extra, it calls
 * RouteService.getDocument and reads JZRQ, YWJGMC and MZZDMC from the first object of the returned
 * JSON array. The items are shown in descending order of their date text. Tapping a row passes
 * that record's raw reply to MedicalInformationDetailActivity, which parses the same first
 * element.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.DocumentListItem;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.widget.BaseAdapter;
import com.wn.exception.HttpException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description
 *	就诊记录
 */
public class MedicalInformationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private List<DocumentListItem> documentListItems;
	
	private List<Item> items;
	
	private Adapter adapter;
	
	private ListView lvList;

	/**
	 * Advanced by each request's end listener; the success and failure handlers compare it with
	 * the document count to decide when to sort and refresh.
	 */
	private int count;
	
	@Override
	protected void initParams(Bundle bundle) {
		documentListItems = bundle.getParcelableArrayList("document list");
	}
	
	@Override
	protected int getLayout() {
		return R.layout.activity_inspection_list;
	}
	
	@Override
	protected void initView() {
		super.initView();
		lvList = (ListView) findViewById(R.id.inspection_list_list);
		lvList.setOnItemClickListener(this);
	}
	
	@Override
	protected void initData() {
		items = new ArrayList<>();
		adapter = new Adapter();
		lvList.setAdapter(adapter);
		
		for (final DocumentListItem documentListItem : documentListItems) {
			Map<String, Object> params = new HashMap<>();
			params.put("documenttype", documentListItem.documenttype);
			params.put("documentnumber", documentListItem.documentnumber);
			new DataLoader(this)
				.setService("RouteService")
				.setMethod("getDocument")
				.setParams(params)
				.setOnEndListener(new DataLoader.onEndListener() {
					@Override
					public void onEnd(DataLoader dataLoader) {
						count++;
					}
				})
				.setOnSuccessListener(new DataLoader.OnSuccessListener() {
					@Override
					public void onSuccess(DataLoader dataLoader, String result) {
						try {
							Item item = new Item();
							// The whole reply is kept, not just element 0, because the detail
							// screen parses the array itself.
							item.detail = result;
							// An empty array or a non-array reply throws JSONException, so that
							// document adds no item.
							JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
							item.date = jsonObject.optString("JZRQ");
							item.organization = jsonObject.optString("YWJGMC");
							item.name = jsonObject.optString("MZZDMC");
							items.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Sorting and refreshing run only when count equals the number of
						// documents.
						if (count == documentListItems.size()) {
							Collections.sort(items);
							adapter.notifyDataSetChanged();
						}
					}
				})
				.setOnFailure(new DataLoader.onFailureListener() {
					@Override
					public void onFailure(DataLoader dataLoader, HttpException error, String msg) {
						// Failures add nothing but run the same completion check.
						if (count == documentListItems.size()) {
							Collections.sort(items);
							adapter.notifyDataSetChanged();
						}
					}
				})
				.load();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Item item = items.get(position);
		Intent intent = new Intent(this, MedicalInformationDetailActivity.class);
		intent.putExtra(MedicalInformationDetailActivity.INTENT_MEDICAL_INFORMATION, item.detail);
		startActivity(intent);
	}
	
	/**
	 * Rows are inflated by getLayout and filled by initView through the project's BaseAdapter, and
	 * getItems hands it the shared items list.
	 */
	private class Adapter extends BaseAdapter<View, Item> {

		@Override
		public List<Item> getItems() {
			return items;
		}

		@Override
		protected View getLayout() {
			return MedicalInformationActivity.this.inflate(R.layout.inspection_list_item);
		}

		@Override
		protected void initView(int position, View v, ViewGroup parent, Item item) {
			TextView tvDate = (TextView) v.findViewById(R.id.inspection_list_item_date);
			TextView tvName = (TextView) v.findViewById(R.id.inspection_list_item_name);
			TextView tvOrganization = (TextView) v.findViewById(R.id.inspection_list_item_organization);

			tvDate.setText(formatDate(item.date));
			tvName.setText(item.name);
			tvOrganization.setText("就诊机构：" + item.organization);
		}
		
		/**
		 * Splits on "-" and shows the second and third parts as month and day without leading
		 * zeros; for example, parts "03" and "05" give "3月5日". Text with fewer than three parts is
		 * shown unchanged.
		 */
		private String formatDate(String date) {
			String[] strings = date.split("-");
			if (strings.length < 3) {
				return date;
			}
			return Integer.parseInt(strings[1]) + "月" + Integer.parseInt(strings[2]) + "日";
		}
	}
	
	private class Item implements Comparable<Item> {
		
		String name;
		
		String organization;
		
		String date;
		
		String detail;

		/**
		 * Sorts by the raw date text in descending order; being a String comparison, it orders by
		 * characters, not by parsed dates.
		 */
		@Override
		public int compareTo(Item another) {
			return - date.compareTo(another.date);
		}
	}
}
