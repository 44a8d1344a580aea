/*
 * Fills a list view with one row per Weather item, using the first_item layout. setWeatherlist
 * supplies the list, and getView reads it by position. Each row's child views are cached in a
 * ViewHolder stored as the row's tag. The day label is computed from the row position, not from
 * the item.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Weather;
import com.obmevo.palmhealth.util.ImageUtil;
import com.obmevo.palmhealth.util.TextUtil;

import java.util.List;

public class FirstListAdapter extends BaseAdapter {
	private Context context;
	private List<Weather> weatherlist;
	
	public FirstListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only stores the reference. A list view shows the new rows after notifyDataSetChanged is
	 * called on this adapter.
	 */
	public void setWeatherlist(List<Weather> weatherlist) {
		this.weatherlist = weatherlist;
	}


	@Override
	public int getCount() {
		// A null list, as before setWeatherlist is first called, shows as an empty list rather
		// than failing.
		return weatherlist != null ? weatherlist.size() : 0;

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
		ViewHolder viewHolder;
		if (convertView == null) {
			// For a new row, the child views are looked up once and kept in the tag. Recycled rows
			// in the else branch reuse them without calling findViewById again.
			convertView=LayoutInflater.from(context).inflate(R.layout.first_item, null);
			viewHolder=new ViewHolder();
			
			viewHolder.tv_firstday=(TextView) convertView.findViewById(R.id.weather_first_day);
			viewHolder.tv_firstdirection=(TextView) convertView.findViewById(R.id.weather_first_direction);
			viewHolder.tv_firsttemperature=(TextView) convertView.findViewById(R.id.weather_first_temperature);
			viewHolder.tv_firstpower=(TextView) convertView.findViewById(R.id.weather_first_power);
			viewHolder.iv_first=(ImageView) convertView.findViewById(R.id.weather_first_iv);
			viewHolder.tv_firstweather=(TextView) convertView.findViewById(R.id.weather_first_weather);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		
		
		Weather weather=weatherlist.get(position);
		
		viewHolder.tv_firstday.setText(TextUtil.dateChange(position));
		viewHolder.tv_firstweather.setText(weather.weather_tv);
		viewHolder.tv_firsttemperature.setText(weather.temperature);
		viewHolder.tv_firstdirection.setText(TextUtil.spiltWind(weather.direction));
		viewHolder.tv_firstpower.setText(TextUtil.splitPower(weather.power));
		viewHolder.iv_first.setImageResource(ImageUtil.getResource(context,weather.weather_iv1,"b"));
		

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_firstday;
		private TextView tv_firstdirection;
		private TextView tv_firsttemperature;
		private TextView tv_firstpower;
		private TextView tv_firstweather;
		private ImageView iv_first;


	}

}
