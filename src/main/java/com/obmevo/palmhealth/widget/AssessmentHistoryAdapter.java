/*
 * Fills history rows from maps with the keys date, height, weight and conclusion, showing height
 * in cm, weight in kg and the date as today, yesterday or month and day. getView inflates a row
 * once and caches its TextViews in a ViewHolder stored as the row's tag, so recycled rows only
 * rebind text.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class AssessmentHistoryAdapter extends android.widget.BaseAdapter {
	private ArrayList<Map<String, String>> conclusions;
	private Context context;
	private ViewHolder viewHolder;

	public AssessmentHistoryAdapter(
			ArrayList<Map<String, String>> conclusions, Context context) {
		this.conclusions = conclusions;
		this.context = context;
	}

	public int getCount() {
		return conclusions.size();
	}
	/**
	 * getItem and getItemId both return the position itself, not the row's map.
	 */
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Inflated with a null parent, so the root layout params of the row file are not
			// applied against the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.baby_history_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_history_date = (TextView) convertView
					.findViewById(R.id.tv_history_date);
			viewHolder.tv_history_height = (TextView) convertView
					.findViewById(R.id.tv_history_item_height);
			viewHolder.tv_history_weight = (TextView) convertView
					.findViewById(R.id.tv_history_item_weight);
			viewHolder.tv_history_conclusion = (TextView) convertView
					.findViewById(R.id.tv_history_item_conclusion);
			viewHolder.dot_line = convertView.findViewById(R.id.dot_line);
			// The holder rides in the tag so a recycled row skips the findViewById calls.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> map = conclusions.get(position);
		// The stored date must be in yyyy-MM-dd form for dateChange and spiltDate.
		viewHolder.tv_history_date.setText(dateChange(map.get("date")));
		viewHolder.tv_history_height.setText("身高：" + map.get("height")
				+ "cm；");
		viewHolder.tv_history_weight.setText("体重：" + map.get("weight")
				+ "kg；");
		viewHolder.tv_history_conclusion.setText("总体评估:" + map.get("conclusion"));

		// setLayerType exists only from API 11, hence the version check; the dot line view is
		// rendered in a software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.viewHolder.dot_line.setLayerType(View.LAYER_TYPE_SOFTWARE,
					null);
		}
		return convertView;
	}

	/**
	 * 显示时间的规则 今天：今天 昨天：昨天 其余：月日
	 * 
	 * @param timeBefore
	 *            传入过来的时间（yyyy-MM-dd）
	 * @return
	 */
	private String dateChange(String timeBefore) {
		String timeNow = null;
		Calendar calendar = Calendar.getInstance();
		// %tF formats as yyyy-MM-dd, the same form as df below, so both checks are plain string
		// equality with the stored date.
		timeNow = String.format("%tF", calendar.getTime());

		Calendar cal = Calendar.getInstance();
		// Calendar.add handles month and year rollover, so yesterday is correct on the first day
		// of a month.
		cal.add(Calendar.DATE, -1);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String yesterday = df.format(cal.getTime());
		if (timeNow.equals(timeBefore)) {
			return "今天";
		} else if (yesterday.equals(timeBefore)) {
			return "昨天";
		} else {
			return spiltDate(timeBefore);
		}

	}

	private String spiltDate(String dateTime) {
		// Splitting on "-" gives year, month and day; month and day are used as they stand, so
		// leading zeros remain. Fewer than three parts makes index 2 throw
		// ArrayIndexOutOfBoundsException.
		String[] dateTimes = dateTime.split("-");
		return dateTimes[1] + "月" + dateTimes[2] + "日";
	}

	private class ViewHolder {
		private TextView tv_history_conclusion;
		private TextView tv_history_date;
		private TextView tv_history_height;
		private TextView tv_history_weight;
		private View dot_line;
	}
	
	
	
}
