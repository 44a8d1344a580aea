/*
 * Backs a list of child visit records given as JSON objects. The list constructor sorts the
 * records by age converted to days and builds one title per record. The context-only constructor
 * starts with no records and no titles. getView fills recycled rows with an age-group label, the
 * title, the doctor and the visit date. typeChange and typeReturn classify the same age into a
 * label and a matching number.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.ChildArchives;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 儿童档案Adapter
 *
 */
public class ChildArchivesAdapter extends android.widget.BaseAdapter {

	private Context context;
	/**
	 * Filled only by initData, in the same order as the sorted item_data.
	 */
	private List<String> item_title = new ArrayList<String>();

	/**
	 * A single holder field reused by every getView call; it only holds the holder of the row
	 * being filled at that moment.
	 */
	private ViewHolder holder;
	private List<JSONObject> item_data;

	/**
	 * 构造函数
	 * @param item_data 要显示的数据
	 * @param context 上下文
	 */
	public ChildArchivesAdapter(List<JSONObject> item_data, Context context) {
		this.item_data = item_data;
		this.context = context;
		// Sorts the given records and builds their titles; the caller's list itself is left in its
		// original order.
		initData();
	}

	public ChildArchivesAdapter(Context context) {
		this.context = context;
		this.item_data = new ArrayList<JSONObject>();
	}

	/**
	 * 获取填入Listview的数据
	 * @return Listview展示的数据
	 */
	public List<JSONObject> getData() {
		// After the list constructor, this is the sorted list, not the one that was passed in.
		return item_data;
	}

	public List<String> getTitle() {
		return item_title;
	}

	private void initData() {
		// Declared outside the loop, so a record with an unknown unit keeps the previous record's
		// order (0 for the first record).
		int item_order = 0;
		List<ChildArchives> archives_list = new ArrayList<ChildArchives>();
		List<JSONObject> data = new ArrayList<JSONObject>();
		for (int i = 0; i < item_data.size(); i++) {
			String nldw = item_data.get(i).optString("nldw");
			if (nldw.equals("1")) {
				item_order = Integer.valueOf(item_data.get(i).optInt("nl"));
			} else if (nldw.equals("2")) {
				// Months and years are approximated as 30 and 365 days; for example, nl 6 with
				// unit "2" gives 180.
				item_order = Integer.valueOf(item_data.get(i).optInt("nl"))*30;
			} else if (nldw.equals("3")) {
				item_order = Integer.valueOf(item_data.get(i).optInt("nl"))*365;
			}
			ChildArchives childArchives = new ChildArchives();
			childArchives.setJsonObject(item_data.get(i));
			childArchives.setOrder(item_order);
			archives_list.add(childArchives);
		}
		// The sort is stable, so records with equal age keep their input order.
		Collections.sort(archives_list, new Comparator<ChildArchives>() {

			@Override
			public int compare(ChildArchives lhs, ChildArchives rhs) {
				return lhs.getOrder().compareTo(rhs.getOrder());
			}
		});
		for (int i = 0; i < archives_list.size(); i++) {
			JSONObject json = archives_list.get(i).getJsonObject();
			data.add(json);
			// one title per record, in row order
			item_title.add(json.optString("nl")+nldwChange(json.optString("nldw"))+"访视记录");
		}
		item_data = data;
	}

	@Override
	public int getCount() {
		return item_data.size();
	}

	@Override
	public Object getItem(int position) {
		return item_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.child_archives_item, null);
			holder = new ViewHolder();
			holder.item_age = (TextView) convertView.findViewById(R.id.archives_type);
			holder.item_address = (TextView) convertView.findViewById(R.id.archives_address);
			holder.item_data = (TextView) convertView.findViewById(R.id.archives_report_date);
			holder.item_test_time = (TextView) convertView.findViewById(R.id.archives_time);
			holder.dot_line = convertView.findViewById(R.id.archives_dot_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject json = item_data.get(position);

		// An nl value that is not an integer makes typeChange throw NumberFormatException when the
		// unit is "2" or "3".
		holder.item_data.setText(typeChange(json.optString("nl"), json.optString("nldw")));
		holder.item_age.setText(json.optString("nl")+nldwChange(json.optString("nldw"))+"访视记录");
		holder.item_address.setText("体检医生: " + json.optString("sfysxm"));
		holder.item_test_time.setText("体检时间: " + json.optString("sfrq"));
		// setLayerType exists only from API 11, so the dotted line is switched to software
		// rendering only on those versions.
		if (Build.VERSION.SDK_INT >= 11) {
			holder.dot_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		}
		return convertView;
	}

	public String typeChange(String str, String danwei) {
		// Unit "1" (days) is always a newborn. Months split at 12 and 36, and years at 3; for
		// example, 18 months gives "1-2岁". Any other unit gives an empty label.
		String type = "";
		if (danwei.equals("1")) {
			type = "新生儿";
		} else if (danwei.equals("2")) {
			if (Integer.valueOf(str) < 12) {
				type = "一岁内";
			} else if (Integer.valueOf(str) < 36) {
				type = "1-2岁";
			} else {
				type = "3-6岁";
			}
		} else if (danwei.equals("3")) {
			if (Integer.valueOf(str) < 3) {
				type = "1-2岁";
			} else {
				type = "3-6岁";
			}
		}

		return type;
	}

	public int typeReturn(String str, String danwei) {
		// Uses the same thresholds as typeChange: 1 is newborn, 2 is under one year, 3 is 1–2
		// years, 4 is 3–6 years, and 0 means an unknown unit.
		int i = 0;
		if (danwei.equals("1")) {
			i = 1;
		} else if (danwei.equals("2")) {
			if (Integer.valueOf(str) < 12) {
				i = 2;
			} else if (Integer.valueOf(str) < 36) {
				i = 3;
			} else {
				i = 4;
			}
		} else if (danwei.equals("3")) {
			if (Integer.valueOf(str) < 3) {
				i = 3;
			} else {
				i = 4;
			}
		}

		return i;
	}

	/**
	 * 单位变换
	 * @param str 年龄单位代码
	 * @return 单位名称
	 */
	private String nldwChange(String str) {
		// Any unit other than "1", "2" or "3" gives an empty suffix.
		String nl = "";
		if (str.equals("1")) {
			nl = "天";
		} else if (str.equals("2")) {
			nl = "月";
		} else if (str.equals("3")) {
			nl = "岁";
		}
		return nl;
	}

	private class ViewHolder {
		private TextView item_age;
		private TextView item_address;
		private TextView item_data;
		private TextView item_test_time;
		private View dot_line;
	}
}
