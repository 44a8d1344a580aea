/*
 * Backs a horizontal day strip in a RecyclerView, each item showing a day text from one list and a
 * week text from a parallel list. setViewSelected supplies both lists and the mzjcxq value.
 * onBindViewHolder marks positions found in tags as selected, greys out positions in bgCache, and
 * passes clicks to the OnItemClickLitener. The listener receives the shared tags, Cache and
 * bgCache lists; this adapter never changes tags itself.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.SelectOrderTimeActivity2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

	public static interface OnItemClickLitener {
		void onItemClick(View view, int position, List<Integer> tags, List<TextView> Cache, List<Integer> bgCache);
	}

	/**
	 * Every bound day TextView is appended here, including each rebind of a recycled holder, so
	 * the same view can appear more than once.
	 */
	private List<TextView> Cache = new ArrayList<TextView>();
	private List<Integer> tags = new ArrayList<Integer>();
	private String mzjcxq = null;
	private List<Integer> bgCache = new ArrayList<Integer>();
	private String targetDay = null;

	private OnItemClickLitener mOnItemClickLitener;

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView mTxt_day;
		TextView mTxt_week;

		public ViewHolder(View v) {
			super(v);
			mTxt_day = (TextView) v.findViewById(R.id.tv_month_day);
			mTxt_week = (TextView) v.findViewById(R.id.tv_week_day);
		}
	}

	private RecyclerView mView;
	private List<String> mDatas;
	private List<String> mDatas2;
	private LayoutInflater mInflater;

	public void setViewSelected(String mzjcxq, Context context, List<String> datats, List<String> datats2,
			RecyclerView view) {
		this.mzjcxq = mzjcxq;
		mInflater = LayoutInflater.from(context);
		this.mDatas = datats;
		this.mDatas2 = datats2;
		this.mView = view;
		this.notifyDataSetChanged();
	}

	/**
	 * The datats and datats2 arguments are not kept. The strip stays empty until setViewSelected
	 * supplies its lists.
	 */
	public GalleryAdapter(Context context, List<String> datats, List<String> datats2, RecyclerView view) {
		mInflater = LayoutInflater.from(context);
		mDatas = new ArrayList<String>();
		mDatas2 = new ArrayList<String>();
		mView = view;
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	@Override
	public int getItemCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = mInflater.inflate(R.layout.hr_rc_item, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
		viewHolder.mTxt_day.setText(mDatas.get(i));
		// mDatas2 needs at least as many entries as mDatas, since the item count comes from mDatas
		// alone.
		viewHolder.mTxt_week.setText(mDatas2.get(i));
		viewHolder.mTxt_day.setSelected(false);
		viewHolder.mTxt_day.setTag(i);
		Cache.add(viewHolder.mTxt_day);

		if (tags != null) {
			viewHolder.mTxt_day.setSelected(tags.contains(i));
		} else {
			viewHolder.mTxt_day.setSelected(false);
		}

		// Drops every earlier entry for this position so its grey state is worked out again from
		// the current mzjcxq.
		bgCache.removeAll(Collections.singletonList(i));
		// Today (position 0) is never selectable, as in SelectOrderTimeActivity2's own day strip.
		bgCache.add(0);
		// 判断该日期是否可选
		List<String> range = SelectOrderTimeActivity2.judgeClickable(mzjcxq);
		// A null or empty range leaves every day selectable. Otherwise a day whose week text is
		// not in the range is greyed and recorded in bgCache.
		if (range != null && range.size() != 0 && (!range.contains(mDatas2.get(i)))) {
			viewHolder.mTxt_day.setTextColor(Color.GRAY);
			viewHolder.mTxt_week.setTextColor(Color.GRAY);
			bgCache.add(i);
		}

		if (bgCache != null) {
			if (bgCache.contains(i)) {
				viewHolder.mTxt_day.setTextColor(Color.GRAY);
				viewHolder.mTxt_week.setTextColor(Color.GRAY);
				// A greyed day is deselected even when tags contains its position.
				viewHolder.mTxt_day.setSelected(false);
			} else {
				viewHolder.mTxt_day.setTextColor(Color.BLACK);
				viewHolder.mTxt_week.setTextColor(Color.BLACK);
			}
		} else {
			viewHolder.mTxt_day.setTextColor(Color.BLACK);
			viewHolder.mTxt_week.setTextColor(Color.BLACK);
		}

		// 如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null) {
			// The click handler is attached only at bind time. setOnItemClickLitener must
			// therefore be called before items are bound, or those items get no click handling.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(viewHolder.itemView, i, tags, Cache, bgCache);

				}
			});

		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		mView = recyclerView;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		mView = null;
	}
}
