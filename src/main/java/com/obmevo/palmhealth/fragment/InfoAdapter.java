/*
 * Feeds the home page's hot news rows from JkzxList items, each row showing title, publication
 * time and title image. setList swaps in a new list and redraws, getCount limits the rows to
 * three, and initView fills each inflated row from the item for its position.
 */
package com.obmevo.palmhealth.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.JkzxList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门资讯列表适配器 (home page hot news: title, date and title image).
 */
class InfoAdapter extends BaseAdapter<JkzxList> {

	private Context context;
	private List<JkzxList> list;
	private final ImageOptions options = new ImageOptions.Builder()
			.setFailureDrawableId(R.drawable.default_no_image)
			.setLoadingDrawableId(R.drawable.default_no_image)
			.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
			.build();

	public InfoAdapter(Context context) {
		this.context = context;
		// Starts empty rather than null, so getCount returns 0 before any data arrives.
		list = new ArrayList<JkzxList>();
	}

	/**
	 * 设置适配器数据
	 *
	 * @param list
	 */
	public void setList(List<JkzxList> list) {
		// Null or empty input keeps the current data, as in ActivityAdapter.
		if (list == null || list.size() == 0)
			return;
		// The caller's list is kept by reference, not copied.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public List<JkzxList> getItems() {
		return list;
	}

	/**
	 * Example: 5 items give 3 rows, 2 items give 2 rows.
	 */
	@Override
	public int getCount() {
		// The home page shows at most three news items.
		return list != null ? (list.size() < 3 ? list.size() : 3) : 0;
	}

	@Override
	protected View getLayout(int itemViewType, int position) {
		// Inflated with a null parent, so the layout parameters on the row's XML root are not
		// applied.
		return LayoutInflater.from(context).inflate(R.layout.health_information_item, null);
	}

	@Override
	protected void initView(int position, int itemViewType, View v, ViewGroup parent, JkzxList item) {
		// A null item leaves the row as inflated, with no text or image set.
		if (item == null)
			return;
		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		((TextView) v.findViewById(R.id.title)).setText(item.getBt());
		((TextView) v.findViewById(R.id.time)).setText(item.getFbsj());
		if (TextUtils.isEmpty(item.getBttb())) {
			icon.setImageResource(R.drawable.default_no_image);
		} else {
			// An empty or null bttb shows the default image; otherwise the image at App.getUrl() +
			// "common/resource/" + bttb is loaded, cropped to fill the icon.
			x.image().bind(icon, App.getUrl() + "common/resource/" + item.getBttb(), options);
		}
	}
}
