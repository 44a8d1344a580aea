/*
 * Lists health tools as icon-and-name rows. updateList copies the given beans into a list that the
 * inner adapter reads through getItems, then refreshes the rows. Each bound row passes taps on its
 * arrow area to HealthToolListener.onItemViewClicked, together with that row's bean.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;

import java.util.ArrayList;
import java.util.List;

public class HealthToolListView extends ListView {
	
	private Context mContext;
	private HealthToolListAdapter adapter;
	/**
	 * Owned by this view and shared with the adapter; updateList refills it in place, so the
	 * adapter keeps the same reference.
	 */
	private List<HealthToolBean> list = new ArrayList<HealthToolListView.HealthToolBean>();
	private HealthToolListener listener;
	public HealthToolListView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public HealthToolListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.mContext = context;
		initView();
	}
	
	public HealthToolListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}
	
	public void setHealthToolListener(HealthToolListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Copies the caller's items, so later changes to the passed list don't reach the rows until
	 * the next call.
	 */
	public void updateList(List<HealthToolBean> list) {
		this.list.clear();
		this.list.addAll(list);
		adapter.notifyDataSetChanged();
	}
	private void initView() {
		adapter = new HealthToolListAdapter();
		setAdapter(adapter);
	}
	
	private class HealthToolListAdapter extends BaseAdapter<HealthToolBean> {

		@Override
		protected View getLayout(int itemViewType, int position) {
			// Inflated without a parent, so the layout params on the item's XML root are not
			// applied.
			return LayoutInflater.from(mContext).inflate(R.layout.health_tool_list_item, null);
		}

		@Override
		protected void initView(int i, int viewType, View convertView,
				ViewGroup parent, final HealthToolBean item) {
			ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
			TextView name = (TextView)convertView.findViewById(R.id.name);
			LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.arrow_layout);
			// The listener is read at click time, so a listener set after binding still receives
			// taps.
			layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) 
						listener.onItemViewClicked(item, v);
				}
			});
			icon.setImageResource(item.imgRes);
			name.setText(item.name);
		}

		@Override
		public List<HealthToolBean> getItems() {
			return list;
		}
		
	}
	
	public static class HealthToolBean {
		public int imgRes;
		public String name;
	}

	public static interface HealthToolListener {
		public void onItemViewClicked(HealthToolBean t, View itemView);
		public void onItemClicked(View itemView, int index, long id);
	}
}
