/*
 * Generic list adapter: a subclass supplies the data through getItems and a new row view through
 * getLayout, and binds one row in initView. getView reuses a recycled view when given one, so
 * initView must set every field it shows.
 */
package com.obmevo.palmhealth.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/*
 * 通用的适配器
 * 参数 TA 具体子视图
 * 参数 TB 具体子数据
 */
public abstract class BaseAdapter<TA extends View, TB> extends android.widget.BaseAdapter {


	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return getItems() != null ? getItems().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItems() != null ? getItems().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayout();
		}
		// Both casts are unchecked; getLayout must return a TA and getItems must hold TB values.
		TB data = (TB)getItem(position);
		initView(position,(TA) convertView,parent,data);
		return convertView;
	}

	/*
	 * 初始化视图
	 */
	protected void initView(int position, TA view,ViewGroup parent, TB data ){
	}
	
	protected abstract View getLayout();
	
	// 子类重写以提供数据
	public List<TB> getItems(){
		return null;
	}

}
