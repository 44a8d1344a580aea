/*
 * Binds a list of Life records to list rows, each showing the bitmap ImageUtil.getBitmap returns
 * for the record's name, plus its name, hint and des texts. The list arrives later through
 * setLifelist and is read on every getCount and getView call. Each inflated row keeps its found
 * views in a ViewHolder stored as the row's tag, so recycled rows skip findViewById.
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
import com.obmevo.palmhealth.bean.Life;
import com.obmevo.palmhealth.util.ImageUtil;

import java.util.List;

public class SecondListAdapter extends BaseAdapter {
	/**
	 * Stays null until setLifelist is called; getCount then reports 0, so getView is not asked for
	 * rows.
	 */
	private List<Life> lifelist;
	private Context context;
	
	public SecondListAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setLifelist(List<Life> lifelist) {
		this.lifelist = lifelist;
	}

	@Override
	public int getCount() {
		return lifelist != null ? lifelist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Life record at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so one is inflated and its views
		// are looked up once.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.second_item, null);
			viewHolder = new ViewHolder();
			viewHolder.secondlist_iv = (ImageView) convertView.findViewById(R.id.secondlist_iv);
			viewHolder.secondlist_name = (TextView) convertView.findViewById(R.id.secondlist_name);
			viewHolder.secondlist_hint = (TextView) convertView.findViewById(R.id.secondlist_hint);
			viewHolder.secondlist_des = (TextView) convertView.findViewById(R.id.secondlist_des);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Life temp = lifelist.get(position);
		// The record's name is used both as the image lookup key and as the shown title.
		viewHolder.secondlist_iv.setImageBitmap(ImageUtil.getBitmap(context, temp.name));
		viewHolder.secondlist_name.setText(temp.name);
		viewHolder.secondlist_hint.setText(temp.hint);
		viewHolder.secondlist_des.setText(temp.des);
		return convertView;
	}
	private class ViewHolder {
		private ImageView secondlist_iv;
		private TextView secondlist_name;
		private TextView secondlist_hint;
		private TextView secondlist_des;
	}

}
