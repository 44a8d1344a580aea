/*
 * Adapts a list of health activities to rows that show the activity name and a status image.
 * Callers hand data in through setList or addList; each skips null or empty input and then
 * refreshes the list. getView recycles rows through a ViewHolder and picks the image from the
 * status fields parsed as integers. At most the first three items are shown, whatever the list
 * size.
 */
package com.obmevo.palmhealth.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.JkhdList;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康活动列表适配器
 *
 */
class ActivityAdapter extends BaseAdapter {

	private Context context;
	private String jmid;
	private List<JkhdList> list;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param jmid
	 */
	public ActivityAdapter(Context context, String jmid) {
		this.context = context;
		this.jmid = jmid;
		list = new ArrayList<JkhdList>();
	}

	/**
	 * 设置适配器数据
	 * 
	 * @param list
	 */
	public void setList(List<JkhdList> list) {
		// Empty or null input leaves the current items in place rather than clearing them.
		if (list == null || list.size() == 0)
			return;
		// Keeps the caller's list itself, so a later addList appends into that same list.
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 添加数据
	 * 
	 * @param list
	 */
	public void addList(List<JkhdList> list) {
		if (list == null || list.size() == 0)
			return;
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Caps the row count at three: a list of 5 shows 3 rows, and a list of 2 shows 2.
		return list != null ? (list.size() < 3 ? list.size() : 3) : 0;
	}

	@Override
	public JkhdList getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_activity_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.state = (ImageView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (getItem(position) != null) {
			holder.title.setText(getItem(position).getJhmc());
			int jhzt = -1;
			if (!TextUtils.isEmpty(getItem(position).getJhzt())) {
				// A missing status stays -1 and falls to the default case; a non-numeric value
				// throws NumberFormatException here.
				jhzt = Integer.parseInt(getItem(position).getJhzt());
			}
			int bmzt = -1;
			// The literal text "null" is treated like a missing value, leaving bmzt at -1.
			if (!TextUtils.isEmpty(getItem(position).getBmzt()) && !"null".equals(getItem(position).getBmzt())) {
				bmzt = Integer.parseInt(getItem(position).getBmzt());
			}
			if ("zhoushanjiankang".equals("zhoushanjiankang")) {
				// Status 1, 2 and 3 map to the sign-up, ongoing and finished images. Any other
				// value clears the image.
				switch (jhzt) {
				case 1:
					holder.state.setBackgroundResource(R.drawable.health_activity_sign);
					break;
				case 2:
					holder.state.setBackgroundResource(R.drawable.health_activity_ongoing);
					break;
				case 3:
					holder.state.setBackgroundResource(R.drawable.health_activity_finished);
					break;

				default:
					holder.state.setBackgroundResource(0);
					break;
				}
			} else if ("wandinjiankang".equals("zhoushanjiankang")) {
				// With no jmid, the status images are shown without looking at bmzt.
				if (TextUtils.isEmpty(jmid)) {
					switch (jhzt) {
					case 1:
						holder.state.setBackgroundResource(R.drawable.health_activity_sign);
						break;
					case 2:
						holder.state.setBackgroundResource(R.drawable.health_activity_ongoing);
						break;
					case 3:
						holder.state.setBackgroundResource(R.drawable.health_activity_finished);
						break;

					default:
						break;
					}
				} else {
					switch (jhzt) {
					case 1:
						// Only bmzt 0 shows the sign-up image; any other value, including -1 when
						// the field was missing, shows the signed image.
						if (bmzt == 0) {
							holder.state.setBackgroundResource(R.drawable.health_activity_sign);
						} else {
							holder.state.setBackgroundResource(R.drawable.health_activity_signed);
						}
						break;
					case 2:
						holder.state.setBackgroundResource(R.drawable.health_activity_ongoing);
						break;
					case 3:
						holder.state.setBackgroundResource(R.drawable.health_activity_finished);
						break;
					default:
						break;
					}
				}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		ImageView state;
	}
}
