/*
 * Binds each MessageContent in a list into an item_ordermsg_detail row, with getLayout inflating
 * the row and initView filling it. The name and memo go into two text views, and null, empty or
 * the literal text "null" are shown as blank. When the adapter is built with type 2, memo2 picks a
 * state label and icon. For any other type, those two views are hidden.
 */
package com.obmevo.palmhealth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.MessageContent;
import com.obmevo.palmhealth.widget.BaseAdapter;

import java.util.List;

public class OrderMsgItemAdapter extends BaseAdapter {
	private Context context;
	private List<MessageContent> items;
	/**
	 * Fixed at construction, and only the value 2 turns on the state label and icon in initView.
	 */
	private int type;
	public OrderMsgItemAdapter(Context context,List<MessageContent> items,int type) {
		this.context = context;
		this.items = items;
		this.type = type;
	}
	@Override
	protected View getLayout() {
		return LayoutInflater.from(context).inflate(R.layout.item_ordermsg_detail, null);
	}

	@Override
	public List<MessageContent> getItems() {
		return items;
	}
	@Override
	protected void initView(int position, View v, ViewGroup parent, Object item) {
		super.initView(position, v, parent, item);
		// Casts without checking, so every object in items must be a MessageContent.
		MessageContent bean = (MessageContent)item;
		TextView typeName = (TextView)v.findViewById(R.id.type_name2);
		TextView realName = (TextView)v.findViewById(R.id.real_name2);
		ImageView ivState = (ImageView) v.findViewById(R.id.iv_state2);
		TextView tvState = (TextView) v.findViewById(R.id.tv_state2);

		tvSet(typeName,bean.getName());
		tvSet(realName,bean.getMemo());
		// Example: with type 2, memo2 "1" shows 偏低 (low) with jiance_piaodi and "2" shows 偏高
		// (high) with jiance_piaogao. Null or any other value clears both the text and the
		// background.
		if(type==2){
			if("1".equals(bean.getMemo2())){
				tvState.setText("偏低");
				ivState.setBackgroundResource(R.drawable.jiance_piaodi);
			}
			else if("2".equals(bean.getMemo2())){
				tvState.setText("偏高");
				ivState.setBackgroundResource(R.drawable.jiance_piaogao);
			}
			else{
				tvState.setText("");
				ivState.setBackground(null);
			}
		}else{
			// Sets the views to GONE, and nothing in this class sets them back to VISIBLE.
			ivState.setVisibility(View.GONE);
			tvState.setVisibility(View.GONE);
		}
	}
	/**
	 * Treats the literal text "null" as empty, along with null and "", so a stringified null is
	 * never displayed.
	 */
	private boolean isEmptyString(String content){
		return TextUtils.isEmpty(content)||"null".equals(content);
	}
	private void tvSet(TextView tv,String content){
		if(isEmptyString(content)){
			tv.setText("");
		}else{
			tv.setText(content);
		}
	}
}
