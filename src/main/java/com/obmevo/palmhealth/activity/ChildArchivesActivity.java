/*
 * Shows a child health record list built from the DocumentListItem list passed as "document list".
 * initData sends one getDocument request per item. Each reply's "result" is parsed, its "sfrq"
 * date is reformatted, and the record is collected. Once the reply count reaches the list size,
 * the adapter is built and row taps are enabled. A tap opens ChildArchivesDetailActivity with that
 * record's JSON and title.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.DocumentListItem;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.StringUtils;
import com.obmevo.palmhealth.widget.ChildArchivesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildArchivesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	
	private ListView archives_listview;
	
	private ArrayList<DocumentListItem> list;			//待选择的档案列表
	

	
	private ChildArchivesAdapter adapter;
	
	private List<JSONObject> fangshi_data;				//填充到listview里的展示数据
	
	/**
	 * Counts replies that reached onSuccess, including ones whose parsing failed. If any request
	 * never succeeds, the count never reaches the list size and no adapter is set.
	 */
	private int count=0;
	@Override
	protected int getLayout() {
		
		return R.layout.activity_child_archives;
	}
	@Override
	protected void initView() {
		super.initView();
		
		
		archives_listview = (ListView) this.findViewById(R.id.child_archives_list);
		
		
		
	}
	/**
	 * 获取intent传过来的值
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void initParams(Bundle params) {
		list = (ArrayList<DocumentListItem>) getIntent().getSerializableExtra("document list");		//intent传过来的是档案列表
	}
	@Override
	protected void initData() {
		
		setTitle("儿童保健档案");
		fangshi_data = new ArrayList<JSONObject>();
		// An empty list sends no requests, so the screen stays with an empty list view.
		for (int i = 0; i < list.size(); i++)						//加载档案详情内容
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("documenttype", list.get(i).documenttype);
			map.put("documentnumber", list.get(i).documentnumber);
			new DataLoader(this).setService("RouteService").setMethod("getDocument").setParams(map).setOnSuccessListener(new DataLoader.OnSuccessListener() {

				@Override
				public void onSuccess(DataLoader loader, String load) {
					try {
						JSONObject json = new JSONObject(load);
						String result = json.optString("result");
						JSONObject single = new JSONObject(result);

						String sfrq = single.optString("sfrq");
						// The old value is removed and put back formatted, so the adapter and
						// detail screen see the converted date.
						single.remove("sfrq");
						single.put("sfrq", StringUtils.DateChange(sfrq));
						// Records are stored in the order replies arrive, which can differ from
						// the order of list.
						fangshi_data.add(single);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					count++;
					if(count == list.size())			//全部装载完之后实例化adapter
					{
						System.out.println(fangshi_data);
						adapter = new ChildArchivesAdapter(fangshi_data, ChildArchivesActivity.this);
						// Replaced with the adapter's own list so that positions in onItemClick
						// refer to the rows the adapter shows.
						fangshi_data = adapter.getData();
						archives_listview.setAdapter(adapter);
						archives_listview.setOnItemClickListener(ChildArchivesActivity.this);
					}

				}
			}).load();
		}

	}
	@Override
	public void onItemClick(AdapterView<?>  arg0, View arg1, int arg2, long arg3) {
		JSONObject json = fangshi_data.get(arg2);
		Intent i = new Intent(ChildArchivesActivity.this, ChildArchivesDetailActivity.class);
		i.putExtra("detail", json.toString());	//档案详情
		i.putExtra("title", (String) adapter.getTitle().get(arg2));
		startActivity(i);
		
	}

}
