/*
 * Lists a mother's maternal documents. For each document handed in through the intent, it requests
 * the full record from RouteService.getDocument and turns the reply into an Item with a display
 * date, organization, notes and a sort key. The items are shown in descending order of that key.
 * Codes in the bjzd field are turned into names through two code maps, which are read from the
 * maternal.xml template asset before any request is sent. Tapping an item opens
 * MaternalFileDetailActivity with the record's JSON, and two header buttons open the health and
 * weight screens.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.framework.bean.SelectTemplate;
import com.obmevo.framework.bean.TemplateList;
import com.obmevo.framework.util.TemplateUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.DocumentListItem;
import com.obmevo.palmhealth.bean.Maternal;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.JsonUtils;
import com.wn.exception.HttpException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description
 *	妈妈文件
 */
public class MaternalFileActivity extends BaseActivity  implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Filled by the request callbacks; MyAdapter reads this list directly, so it is sorted and the
	 * adapter refreshed only when the completion check sees every request counted.
	 */
	private List<Item> items;

	ArrayList<DocumentListItem> documentListItems;
	ArrayList<Maternal> maternal_items;
	
	private MyAdapter mAdapter;
	
	private ListView mf_list;
	private LinearLayout ll_toyunfuhealth;
    private LinearLayout ll_toyunfuweight;

    /**
     * Code-to-name maps from the first and second templates of maternal.xml, used by replace for
     * RHM3_FB_CQSFFW and RHM3_FB_FS notes respectively.
     */
    private Map<String, String> chanQianBJZD;
    private Map<String, String> chanHouBJZD;
    /**
     * Number of requests whose end listener has fired; the success and failure handlers compare it
     * with documentListItems.size().
     */
    private int count;

	@Override
	protected int getLayout() {
		return R.layout.activity_maternal_file;
	}
	
	@Override
	protected void initView() {
		super.initView();
		mf_list = (ListView) findViewById(R.id.listview_maternal_file);
        ll_toyunfuhealth=(LinearLayout)this.findViewById(R.id.ll_toyunfuhealth);
        ll_toyunfuweight=(LinearLayout)this.findViewById(R.id.ll_toyunfuweight);
        ll_toyunfuhealth.setOnClickListener(this);
        ll_toyunfuweight.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
        // Both maps must be ready before the loop below, because the success callbacks call
        // replace with them. Templates 0 and 1 are cast to SelectTemplate, so the asset must list
        // those two first.
        TemplateList templates = TemplateUtil.parseAssetsFile(this, "maternal.xml");
        SelectTemplate  selectTemplate = (SelectTemplate) templates.get(0);
        chanQianBJZD = selectTemplate.getCodeMap();
        selectTemplate = (SelectTemplate) templates.get(1);
        chanHouBJZD = selectTemplate.getCodeMap();
		Intent intent = getIntent();
		// The loop below iterates this list, so the caller must put one under "document list".
		documentListItems = intent.getParcelableArrayListExtra("document list");
		items = new ArrayList<>();
		mAdapter = new MyAdapter(this);
		mf_list.setAdapter(mAdapter);
		mf_list.setOnItemClickListener(this);
		// One request per document; items are sorted once at the end, so the order in which
		// replies are added does not matter.
		for (final DocumentListItem documentListItem : documentListItems) {
			Map<String, Object> params = new HashMap<>();
			params.put("documenttype", documentListItem.documenttype);
			params.put("documentnumber", documentListItem.documentnumber);
			new DataLoader(this)
				.setService("RouteService")
				.setMethod("getDocument")
				.setParams(params)
				.setOnSuccessListener(new DataLoader.OnSuccessListener() {
					@Override
					public void onSuccess(DataLoader dataLoader, String result) {
						try {
                            // The reply's "result" field holds the record as JSON text, so it is
                            // parsed a second time; that inner text is also kept as detail for the
                            // detail screen.
                            String resultTmp = new JSONObject(result).optString("result");
						    JSONObject detail = new JSONObject(resultTmp);
                            Item  tempMaternal = new  Item();
                            tempMaternal.detail = resultTmp;
                            tempMaternal.type = documentListItem.documenttype;
							// Each document type stores its date, notes and organization under
							// different keys, and the date fields are themselves JSON text read by
							// formatTime and formatDate. A type outside these three is still added
							// with only detail and type set.
							if(tempMaternal.type.equals("RHM3_FB_CQSFFW")){
                                tempMaternal.time = formatTime(detail.optString("sfrq"));
								tempMaternal.date = formatDate(detail.optString("sfrq"));
								tempMaternal.name = "注意事项：" + replace(chanQianBJZD, detail.optString("bjzd"));
								tempMaternal.organization = detail.optString("cqjcdwmc");
							} else  if(tempMaternal.type.equals("RHM3_FB_FMDJ")){ 
                                tempMaternal.time = formatTime(detail.optString("tbrq"));
								tempMaternal.date = formatDate(detail.optString("tbrq"));
								// Unlike the other two types, the bjzd value here is shown as
								// stored, without code translation.
								tempMaternal.name = "注意事项：" + detail.optString("bjzd");
                                //分娩医院
								tempMaternal.organization = detail.optString("fmyy");
                            }  else if(tempMaternal.type.equals("RHM3_FB_FS") ) {
                                tempMaternal.time = formatTime(detail.optString("fsrq"));
                                tempMaternal.date = formatDate(detail.optString("fsrq"));
                                tempMaternal.name = "注意事项：" + replace(chanHouBJZD, detail.optString("bjzd"));
                                tempMaternal.organization = detail.optString("fsjgmc");
                                // fslb is kept only for this type; changeDwName and the detail
                                // screen use it to pick the row title and the template.
                                tempMaternal.fslb = detail.optString("fslb");
                            }
							items.add(tempMaternal);
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
						}

						// Sorting and refreshing happen only in a callback that sees count equal
						// to the number of documents; count itself is advanced in onEnd, not here.
						if (count == documentListItems.size()) {
							Collections.sort(items);
							mAdapter.notifyDataSetChanged();
						}
					}
				})
				.setOnFailure(new DataLoader.onFailureListener() {
					@Override
					public void onFailure(DataLoader dataLoader, HttpException error, String msg) {
						// A failed request adds no item; it runs the same completion check as the
						// success path.
						if (count == documentListItems.size()) {
							Collections.sort(items);
							mAdapter.notifyDataSetChanged();
						}
					}
				})
				.setOnEndListener(new DataLoader.onEndListener() {
					@Override
					public void onEnd(DataLoader dataLoader) {
						count++;
					}
				})
				.load();
		}
	}
    /**
     * Builds the row title from the document type and, for RHM3_FB_FS, from fslb "1", "2" or "3";
     * any other combination yields an empty string.
     */
    private String changeDwName(String type,String fslb) {
        String strDwName = "";
        if(type.equals("RHM3_FB_CQSFFW")){
            strDwName = "产前随访访问";
        }else if(type.equals("RHM3_FB_FMDJ")){
            strDwName = "分娩登记";
        }else if(type.equals("RHM3_FB_FS")){
            if(fslb.equals("1")){
                strDwName = "产后访视孕妇";
            }else if(fslb.equals("3")) {
                strDwName = "产后42天健康检查";
            }else if(fslb.equals("2")){
                strDwName = "产后访视新生儿";
            }
        }
        return strDwName;
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the display fields and the inner record JSON go to the detail screen; sfrq here
		// carries the formatted date such as "3月5日", not the raw field.
		Maternal maternal = new Maternal();
		maternal.cqjcdwmc = items.get(position).organization;
		maternal.msg = items.get(position).detail;
		maternal.sfrq = items.get(position).date;
		maternal.type = items.get(position).type;
        maternal.fslb = items.get(position).fslb;
		Intent intent = new Intent(MaternalFileActivity.this, MaternalFileDetailActivity.class);
		intent.putExtra("maternaldetail", maternal);
		startActivity(intent);
	}
	
	/**
	 * Reads the activity's items list directly, so new rows appear only after
	 * notifyDataSetChanged; getItem returns the position, not the Item.
	 */
	private class MyAdapter extends BaseAdapter {
		
		private Context context;
		
		private ViewHolder viewHolder;
		
		public MyAdapter(Context context) {
			this.context = context;
		}
		
		
		@Override
		public int getCount() {
			return items.size();
		}
	
		@Override
		public Object getItem(int position) {
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view's tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_medical_informaiton, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_symptom = (TextView) convertView.findViewById(R.id.tv_medical_symptom);
				viewHolder.tv_institutions = (TextView) convertView.findViewById(R.id.tv_medical_medical_institutions);
				viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_medical_date);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Item  tempmaternal = items.get(position);
			viewHolder.tv_symptom.setText(changeDwName(tempmaternal.type, tempmaternal.fslb));
			viewHolder.tv_institutions.setText(tempmaternal.organization);
			viewHolder.tv_date.setText(tempmaternal.date);
			return convertView;
		}

		private class ViewHolder {
			
			private TextView tv_symptom;
			
			private TextView tv_institutions;
			
			private TextView tv_date;
		}
		
	}

	@Override
	public void onClick(View v) {
        // Each header button opens its own screen with no extras.
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_toyunfuhealth:
                intent = new Intent(MaternalFileActivity.this, YunfuHealthActivity.class);
                startActivity(intent);
               break;
            case R.id.ll_toyunfuweight:
                intent = new Intent(MaternalFileActivity.this, YunfuWeightActivity.class);
                startActivity(intent);
               break;
        }
     }

    /**
     * The argument is JSON text with numeric month and date fields. Month is zero-based, so month
     * "2" and date "05" give "3月5日". An empty or non-numeric field makes parseInt throw
     * NumberFormatException, which onSuccess catches.
     */
    private String formatDate(String date) {
        JSONObject object = JsonUtils.from(date);
        String month = object.optString("month");
        String day = object.optString("date");
        String strDate = "";
        strDate = ""+ (Integer.parseInt(month) + 1);
        strDate += "月";
        strDate += "" +Integer.parseInt(day);
        strDate += "日";
        return strDate;
    }
    /**
     * Returns the record's time field as text; it serves only as the sort key in Item.compareTo.
     */
    private String formatTime(String date) {
        JSONObject object = JsonUtils.from(date);
        String time = object.optString("time");
        return time;
    }
    /**
     * Splits the code string on "#", keeps the names of codes present in the map and joins them
     * with "、", dropping unknown codes. With map {1→A, 3→B}, "1#2#3" builds "A、B、", and the
     * trailing separator is cut to give "A、B". Empty or null input returns an empty string.
     */
    private String replace(Map<String, String> codeNameMap, String codeString) {
        String result = "";
        if (TextUtils.isEmpty(codeString)) {
            return result;
        } else {
            for (String code : codeString.split("#")) {
                result += codeNameMap.containsKey(code) ? codeNameMap.get(code) + "、" : "";
            }
            if (result.length() > 0) {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        }
    }
	/**
	 * compareTo negates a String comparison of time, so items sort in descending order of that
	 * text; the comparison is by characters, not numeric.
	 */
	private class Item implements Comparable <Item>{
		
		String name;
		
		String organization;
		
		String date;
		
		String detail;
		
		String type;
        //访视类别
        String fslb;
		//用于排序的时间
		String time;


		@Override
		public int compareTo(Item another) {
			return - time.compareTo(another.time);
		}
	}

}
